// Stand-in for Play services' GoogleApiClient (play-services-base). Play services' host app isn't
// on these machines: connecting succeeds at once, and onConnected reaches the callbacks on the
// builder's handler.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final Handler handler;
    private final List<ConnectionCallbacks> callbacks;
    private volatile boolean connected;
    private volatile boolean connecting;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        handler = builder.handler != null ? builder.handler : new Handler(Looper.getMainLooper());
        callbacks = new ArrayList<>(builder.callbacks);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private Handler handler;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // Connecting never fails here.
            return this;
        }

        /**
         * The API is ignored here; Play services connects each API that was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * This builds even with no API added; Play services' builder throws unless addApi was
         * called.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
