/*
 * Measures whether a call is active on the default telephony manager and keeps a cell-information
 * snapshot for each manager. perform resets the state and stores a CellInfoSnapshot for every
 * manager the provider lists. It then maps the default manager's call state to CallState.inCall.
 * getResult finishes the measurement and returns the CallState. getSources hands out the live
 * snapshot map, which the next perform clears and refills.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.telephony.TelephonyManager;

import com.raltatia.datacollection.fields.TelephonyHolderHost;
import com.raltatia.datacollection.fields.TelephonyProvider;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;
import com.raltatia.datacollection.measurements.results.TelephonyMeasurement;

import java.util.HashMap;
import java.util.Map;

/**
 * Supports  measuring call state details
 */
public final class CallStateMeasurement extends BaseMeasurement
        implements TelephonyMeasurement, ResultMeasurement {

    private CallState callState;
    // Telephony related states
    private final Map<TelephonyManager, ContentValuesSource> telephonyStates;

    private transient TelephonyProvider telephonyProvider;

    public CallStateMeasurement() {
        telephonyStates = new HashMap<>();
        telephonyProvider = TelephonyHolderHost.InstanceHolder.provider;
    }

    @Override
    public final void perform(final MeasurementRequest instruction) {

        callState = new CallState();
        // Clearing the map first drops entries for managers that the provider no longer lists.
        telephonyStates.clear();

        for (TelephonyManager telephony : telephonyProvider.getTelephonyManagers()) {
            telephonyStates.put(telephony, new CellInfoSnapshot(telephony));
        }

        final TelephonyManager activeTelephony = getActiveTelephony();

        if (activeTelephony != null) {
            // IDLE sets inCall to false, and OFFHOOK or RINGING set it to true. Any other value,
            // or a missing default manager, leaves inCall null, which CallState maps to the EMPTY
            // constraint.
            final int callStateKey = activeTelephony.getCallState();
            if (callStateKey == TelephonyManager.CALL_STATE_IDLE) {
                callState.inCall = false;
            }

            if (callStateKey == TelephonyManager.CALL_STATE_OFFHOOK
                    || callStateKey == TelephonyManager.CALL_STATE_RINGING) {
                callState.inCall = true;
            }
        }
    }

    private TelephonyManager getActiveTelephony() {
        return telephonyProvider.getDefaultTelephonyManager();
    }

    @Override
    public final ContentValuesSource getResult() {
        // This fallback runs only when perform has not set callState and the map has entries. It
        // reads the default manager's entry from the map.
        if (callState == null && !telephonyStates.isEmpty()) {
            callState = (CallState) telephonyStates.get(getActiveTelephony());
        }

        finish();
        return callState;
    }

    @Override
    public final MeasurementTypes.MeasurementType getType() {
        return MeasurementTypes.MeasurementType.CALL_IN_OUT;
    }


    @Override
    public final Map<TelephonyManager, ContentValuesSource> getSources() {
        return telephonyStates;
    }

    @Override
    public final int getTimeout() {
        return 0;
    }
}
