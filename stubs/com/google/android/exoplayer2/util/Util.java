// Stand-in for ExoPlayer 2's Util (not served): the user agent only.
package com.google.android.exoplayer2.util;

import android.content.Context;

public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        // Unlike ExoPlayer, this leaves out the app and library versions.
        return applicationName + " (Linux;Android " + android.os.Build.VERSION.RELEASE + ") ExoPlayerLib";
    }
}
