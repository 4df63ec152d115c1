package com.raltatia.datacollection.fields;

/**
 * Least common denominator for data field definitions.
 */
public interface ColumnDef {
    /**
     * Each implementation supplies a name, a target class and an integer code for one field.
     */
    String getName();

    /**
     * The class this field refers to
     */
    Class getTargetClass();

    /**
     * The code of this field
     */
    int getCode();
}
