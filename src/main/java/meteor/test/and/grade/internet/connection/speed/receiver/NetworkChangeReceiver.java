/*
 * Passes network change broadcasts to the context that created the receiver, telling it through
 * StateCallback whether a network is active.
 */
package meteor.test.and.grade.internet.connection.speed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import meteor.test.and.grade.internet.connection.speed.callback.StateCallback;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public final class NetworkChangeReceiver extends BroadcastReceiver {

    private StateCallback listener;

    /**
     * Throws ClassCastException here if the context does not implement StateCallback; a null
     * context gives a null listener, and broadcasts are then ignored.
     */
    public NetworkChangeReceiver(Context context) {
        // The registering context is expected to implement the callback.
        listener = (StateCallback) context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context != null && listener != null) {
            listener.onStateChanged(ViewUtils.isNetworkActive(context));
        }
    }
}
