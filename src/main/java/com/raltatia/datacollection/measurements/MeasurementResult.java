package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.results.ContentValuesSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The results of one pass over several measurements, under the pass's name.
 */
public final class MeasurementResult {
    public final String name;
    public final List<ContentValuesSource> results;

    private MeasurementResult(String name, List<ContentValuesSource> results) {
        this.name = name;
        // An unmodifiable view over the copy build() passes in, so later add() calls on the
        // builder never show here.
        this.results = Collections.unmodifiableList(results);
    }

    /** The first result of the given class, or null. */
    public <T> T find(Class<T> resultClass) {
        for (ContentValuesSource result : results) {
            if (resultClass.isInstance(result)) {
                return resultClass.cast(result);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "MeasurementResult{" + name + ", " + results.size() + " results}";
    }

    public static final class Builder {
        /**
         * name may stay null; build() does not check it.
         */
        public String name;
        private final List<ContentValuesSource> results = new ArrayList<>();

        public Builder add(ContentValuesSource result) {
            results.add(result);
            return this;
        }

        public MeasurementResult build() {
            // Copying lets one builder make several results that never share a list.
            return new MeasurementResult(name, new ArrayList<>(results));
        }
    }
}
