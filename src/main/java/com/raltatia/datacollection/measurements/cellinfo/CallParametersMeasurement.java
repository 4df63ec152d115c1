/*
 * Exposes the call event record as a measurement result. perform takes the object returned by
 * CallEventRecord.getInstance and builds no new record. getResult marks the measurement finished
 * and returns that object, so the result is null until perform has run. The timeout is zero.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import java.util.HashSet;
import java.util.Set;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.dependencies.Dependency;
import com.raltatia.datacollection.measurements.results.MeasurementGroup;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;

/**
 * Supports measuring call parameters
 */
public final class CallParametersMeasurement extends BaseMeasurement
        implements MeasurementGroup, ResultMeasurement {
    private CallEventRecord parametersState;

    @Override
    public final void perform(final MeasurementRequest instruction) {
        parametersState = CallEventRecord.getInstance();
    }

    @Override
    public final ContentValuesSource getResult() {
        finish();
        return parametersState;
    }

    @Override
    public final MeasurementTypes.MeasurementType getType() {
        return MeasurementTypes.MeasurementType.CALL_PARAMETERS;
    }

    @Override
    public final Set<Dependency> getDependencies() {
        final Set<Dependency> dependencies = new HashSet<>();
        // Each call builds a new HashSet holding one dependency, so a caller can change the set
        // without affecting later calls.
        dependencies.add(com.raltatia.datacollection.measurements.dependencies.Dependencies.DependencyType.getInstance());
        return dependencies;
    }

    @Override
    public final int getTimeout() {
        return 0;
    }
}
