package com.raltatia.datacollection.measurements.video;

/**
 * Named events of a video test, with optional extra values.
 */
public final class VideoEvents {
    /**
     * Never instantiated; the class only groups Extra.
     */
    private VideoEvents() {
    }

    /** One extra value of an event. */
    public static final class Extra {
        public final String name;
        public final Object value;

        /**
         * The value may be of any type.
         */
        public Extra(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }
}
