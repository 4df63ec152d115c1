/*
 * Bound service that runs a speed test on request and reports back through the caller's callback.
 * Each startSpeedTest call first asks the config downloader for the configuration, then checks the
 * stored config download time. On success it starts a measurement runner whose results pass
 * through a ResultRelay to the callback; otherwise it sends the download's result code to onError.
 * onCreate initialises the SDK, and onBind hands out the single stub held in a field.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.configurations.ConfigDownloader;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.configurations.ConfigResult;
import com.raltatia.datacollection.fields.Prefs;
import com.raltatia.datacollection.fields.SdkInitializer;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementRunner;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.ResultRelay;
import com.raltatia.datacollection.measurements.speed.TestState;

public class SpeedTestService extends Service {
    /**
     * One stub for the service's whole life; every bound client gets this same binder.
     */
    private SpeedTestInterface.SpeedTestInterfaceStub speedTestBinder =
            new SpeedTestInterface.SpeedTestInterfaceStub() {
                @Override
                public final void startSpeedTest(boolean flag, final SpeedTestCallback speedTestCallback) {
                    final ConfigResult download = ConfigDownloader.InstanceHolder.getInstance().download(AppContext.context, ConfigManager.get());
                    // leftover log arguments, never used
                    // The test runs only when the stored config download time passes the check;
                    // otherwise the caller gets the download's result code via onError.
                    if (ConfigResult.checkDownloadTime(Prefs.InstanceHolder.INSTANCE.getConfigDownloadTime()) == ConfigResult.Status.SUCCESS) {
                        // The request is tagged manual and of type speed, and the client's flag is
                        // passed through unchanged. startTime is stamped right after creation, so
                        // it marks when the client asked.
                        MeasurementRequest measurementRequest = new MeasurementRequest("manual", MeasurementTypes.MeasurementType.SPEED, null, flag);
                        measurementRequest.startTime = System.currentTimeMillis();
                        MeasurementRunner measurementRunner = new MeasurementRunner();
                        // Results reach the client along this chain: the runner's listener, then
                        // the ResultRelay, then this anonymous listener, which forwards each
                        // result and state to the callback.
                        measurementRunner.listener = new ResultRelay(new SpeedTestResultListener(){

                            @Override
                            public final void onResult(SpeedTestResult speedTestResult, TestState testState) {
                                try {
                                    speedTestCallback.onSpeedTestResult(speedTestResult, testState);
                                }
                                catch (RemoteException remoteException) {
                                    // A RemoteException from the client is swallowed here, so it
                                    // does not propagate into the relay or the runner.
                                    return;
                                }
                            }
                        });
                        measurementRunner.start(measurementRequest);
                        return;
                    }
                    // On this path the code reported comes from the download made above, not from
                    // the time check.
                    int resultCode = download.code;
                    try {
                        speedTestCallback.onError(resultCode);
                        return;
                    }
                    catch (RemoteException remoteException) {
                        return;
                    }
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onBind hands out the binder, so calls on the stub find the SDK
        // already set up.
        SdkInitializer.initialize(this.getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.speedTestBinder;
    }
}
