/*
 * Exposes the dependencies of a measurement group as a set.
 */
package com.raltatia.datacollection.measurements.results;

import com.raltatia.datacollection.measurements.dependencies.Dependency;

import java.util.Set;

public interface MeasurementGroup {
    Set<Dependency> getDependencies();
}
