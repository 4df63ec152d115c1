/*
 * Converts between bytes and standard Base64 text using Android's Base64 with NO_WRAP, so the
 * encoded text has no line breaks.
 */
package com.raltatia.datacollection.crypto;

import android.util.Base64;

final class Base64Codec implements StringCodec {

    @Override
    public final String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Override
    public final byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
