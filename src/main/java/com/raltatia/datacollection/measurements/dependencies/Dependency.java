package com.raltatia.datacollection.measurements.dependencies;

/**
 * Something a measurement needs running while it collects, such as a phone-state listener.
 * Starting or stopping twice does nothing more.
 */
public interface Dependency {
    void start();

    void stop();
}
