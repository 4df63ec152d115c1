/*
 * Callback that receives a SpeedTestResult together with the TestState it belongs to.
 */
package com.raltatia.datacollection.internal;

import com.raltatia.datacollection.measurements.speed.TestState;

public abstract interface SpeedTestResultListener
{
    public abstract void onResult(SpeedTestResult result, TestState state);
}
