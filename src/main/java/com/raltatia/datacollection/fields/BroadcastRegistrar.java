/*
 * Builds one IntentFilter from every given action and registers the receiver on the shared
 * AppContext.context, which must already be set, for example through Util.setContext.
 */
package com.raltatia.datacollection.fields;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.raltatia.datacollection.AppContext;

public final class BroadcastRegistrar {
    public static void registerReceiver(BroadcastReceiver receiver, String... actions) {
        IntentFilter intentFilter = new IntentFilter();

        for (String action: actions) {
            intentFilter.addAction(action);
        }

        AppContext.context.registerReceiver(receiver, intentFilter);
    }
}
