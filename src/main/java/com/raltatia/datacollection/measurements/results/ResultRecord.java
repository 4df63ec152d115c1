/*
 * Marker type joining result records to the Database contract, with no members.
 */
package com.raltatia.datacollection.measurements.results;

import com.raltatia.datacollection.fields.Database;

public interface ResultRecord extends Database {
}
