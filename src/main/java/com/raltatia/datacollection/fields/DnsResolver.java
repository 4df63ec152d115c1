/*
 * Resolves the host of a URL off the calling thread through an AsyncTask. It reports the numeric
 * address and the canonical host name, or an error, to a Callback.
 */
package com.raltatia.datacollection.fields;

import android.os.AsyncTask;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public final class DnsResolver {

    public static void resolve(String hostname, Callback callback) {
        // From API 11 on the task runs on the shared thread pool, so separate lookups can proceed
        // in parallel.
        if (Build.VERSION.SDK_INT >= 11) {
            new ResolveTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hostname);
        } else {
            new ResolveTask(callback).execute(hostname);
        }
    }

    public interface Callback {

        /**
         * Will be called with the results of the query
         * @param address used for packet routing (eg: 127.0.0.1)
         * @param fqdn used for identification (eg: host.example)
         * */
        void onResult(String address, String fqdn);

        /** Will be called in case of an error */
        void onError();
    }

    /**
     * Holds the callback weakly, so a pending lookup does not keep its receiver alive. If the
     * receiver has been collected, no result or error is delivered.
     */
    static final class ResolveTask extends AsyncTask<String, Void, Void> {
        private WeakReference<Callback> callbackRef;

        ResolveTask(Callback callback) {
            callbackRef = new WeakReference<Callback>(callback);
        }

        @Override
        protected Void doInBackground(String... params) {
            String url = params[0];
            // The callback is read once, before the network lookup, and is invoked on the
            // background worker thread, not the main thread.
            Callback callback = callbackRef.get();
            try {
                // The argument must be a full URL; a bare host name throws MalformedURLException
                // and leads to onError.
                URL u = new URL(url);
                InetAddress inetAddress = InetAddress.getByName(u.getHost());
                String address = inetAddress.getHostAddress();
                String fqdn = inetAddress.getCanonicalHostName();

                if (callback != null) {
                    callback.onResult(address, fqdn);
                }
            } catch (UnknownHostException
                    | SecurityException
                    | MalformedURLException e) {
                if (callback != null) {
                    callback.onError();
                }
            }
            return null;
        }
    }
}
