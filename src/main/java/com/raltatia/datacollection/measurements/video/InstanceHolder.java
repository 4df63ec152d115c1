/*
 * Holds a static, package-visible slot for a single InstanceHolder, null until something assigns
 * it.
 */
package com.raltatia.datacollection.measurements.video;

public final class InstanceHolder {
    static InstanceHolder instance;
}
