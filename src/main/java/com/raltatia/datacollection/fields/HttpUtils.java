/*
 * Probes URLs with a short HEAD request and signs request bodies with HMAC-SHA256 for okhttp
 * requests. Failures surface as sentinel values, -1 for the response code and an empty signature,
 * rather than as exceptions.
 */
package com.raltatia.datacollection.fields;

import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utilities for working with HTTP data.
 */
public final class HttpUtils {
    /**
     * Applied separately to connect and read, so one probe can wait up to about two seconds.
     */
    private static final int HTTP_TIMEOUT_MS = 1000;

    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    private static final int HMAC_CURRENT_VERSION = 2;

    /**
     * Returns -1 for a URL that URLUtil rejects or for any IOException or RuntimeException,
     * including timeouts. This also covers NetworkOnMainThreadException when it is called on the
     * Android main thread.
     */
    public static int getResponseCode(String url) {
        if (!URLUtil.isValidUrl(url)) {
            return -1;
        }

        int responseCode = -1;
        HttpURLConnection httpURLConnection = null;

        try {
            URL scheduledExecutorService = new URL(url);

            httpURLConnection = (HttpURLConnection) scheduledExecutorService.openConnection();
            httpURLConnection.setConnectTimeout(HTTP_TIMEOUT_MS);
            httpURLConnection.setReadTimeout(HTTP_TIMEOUT_MS);
            // HEAD fetches only the status line and headers, not a body.
            httpURLConnection.setRequestMethod("HEAD");

            responseCode = httpURLConnection.getResponseCode();
        } catch (IOException
                | RuntimeException e) {
            //ignore
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return responseCode;
    }

    /**
     * The signature covers exactly requestBody, so those same bytes must be the body that is sent.
     * The version header tells the receiver which scheme, currently 2, produced the signature.
     */
    public static void addHmacHeaders(byte[] requestBody, final okhttp3.Request.Builder requestBuilder, String hmacKey) {
        requestBuilder.addHeader("X-hmac", computeHmac(requestBody, hmacKey));
        requestBuilder.addHeader("X-hmac-version", String.valueOf(HMAC_CURRENT_VERSION));
    }

    /**
     * hmacKey is Base64 text that is decoded into the raw key. The 32-byte MAC is rendered as text
     * through Util.toHex. An unavailable algorithm or a rejected key yields an empty string.
     */
    public static String computeHmac(byte[] message, String hmacKey) {
        String encoded = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            byte[] encode = okio.ByteString.decodeBase64(hmacKey).toByteArray();
            SecretKeySpec secret_key = new SecretKeySpec(encode, "HmacSHA256");
            sha256_HMAC.init(secret_key);
            byte[] bytes = sha256_HMAC.doFinal(message);
            encoded = new String(Util.toHex(bytes));
        } catch (NoSuchAlgorithmException
                | InvalidKeyException ex) {
            // falls through with an empty result
        }
        return encoded;
    }

    public static boolean isSuccessCode(int responseCode) {
        return responseCode >= HttpURLConnection.HTTP_OK
                && responseCode < 299;
    }

}
