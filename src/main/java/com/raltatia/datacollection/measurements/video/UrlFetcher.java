/*
 * Downloads a page and turns it into a MediaSource. fetch() gets the page from downloadPage(),
 * passes the text to the subclass's parseSource() and reports onSuccess for a valid source or
 * onFailure otherwise. The download runs synchronously on the caller's thread. Every handled
 * failure yields an empty page, so parseSource() must accept empty input.
 */
package com.raltatia.datacollection.measurements.video;

import android.text.TextUtils;

import com.raltatia.datacollection.fields.NetworkStateProvider;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public abstract class UrlFetcher {
    private NetworkStateProvider client;

    public abstract MediaSource parseSource(String page);

    UrlFetcher(NetworkStateProvider networkStateProvider) {
        this.client = networkStateProvider;
    }

    public final void fetch(String id, String urlFormat, ResultListener resultListener) {
        MediaSource mediaSource = resolve(id, urlFormat);
        if (mediaSource.isValid()) {
            resultListener.onSuccess(mediaSource);
        } else {
            resultListener.onFailure();
        }
    }

    private MediaSource resolve(String id, String urlFormat) {
        return parseSource(downloadPage(id, urlFormat));
    }

    private String downloadPage(String id, String urlFormat) {
        String page = "";
        // An empty id or no connection skips the request and returns the empty page.
        if (TextUtils.isEmpty(id) || !this.client.isConnected()) {
            return page;
        }
        OkHttpClient httpClient = new OkHttpClient();
        // urlFormat needs one format specifier for the id; for example, a format ending in /v/%s
        // with id 42 requests a path ending in /v/42.
        Request request = new Request.Builder().url(String.format(urlFormat, id))
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36 Edge/12.0")
                .build();
        ResponseBody body = null;
        try {
            body = httpClient.newCall(request).execute().body();
            // execute() blocks until the response arrives, and the body is closed in finally
            // whether or not reading succeeded.
            page = body.string();
        } catch (IOException | IllegalStateException ignored) {
            // the page stays empty on failure
        } finally {
            if (body != null) {
                body.close();
            }
        }
        return page;
    }
}
