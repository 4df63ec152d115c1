/*
 * Lazily creates one shared registry: INSTANCE is built when InstanceHolder is first loaded, which
 * JVM class initialization makes happen once.
 */
package com.raltatia.datacollection.fields;

/**
 * Singleton holding a shared map.
 */
public final class IntMapRegistry {
    private final androidx.collection.LongSparseArray<Integer> map = new androidx.collection.LongSparseArray<>();

    private IntMapRegistry() {
    }

    public static final class InstanceHolder {
        private static final IntMapRegistry INSTANCE = new IntMapRegistry();

        public static IntMapRegistry getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

}
