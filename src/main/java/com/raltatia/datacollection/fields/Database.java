package com.raltatia.datacollection.fields;

import android.database.sqlite.SQLiteDatabase;

/**
 * Opening and closing the returned database is up to the implementation.
 */
public interface Database {

    /**
     * Provides the database.
     *
     * @return the database
     */
    SQLiteDatabase getDatabase();
}
