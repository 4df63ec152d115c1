package com.raltatia.datacollection.configurations;

import android.content.Context;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.crypto.ClientConfig;
import com.raltatia.datacollection.fields.HttpUtils;
import com.raltatia.datacollection.fields.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the SDK's config from the data server (AppContext.getServerUrl() + "config"), signed
 * like the uploads, and takes it into use and stores it when it parses.
 */
public final class ConfigDownloader {
    private ConfigDownloader() {
    }

    public final ConfigResult download(Context context, ConfigManager configManager) {
        ClientConfig client = ClientConfig.getInstance();
        Request.Builder builder = new Request.Builder().url(AppContext.getServerUrl() + "config");
        // Without both the id and the key, the request goes out unsigned.
        if (client.getClientId() != null && client.getHmac() != null) {
            builder.header("X-CLIENT-ID", client.getClientId());
            // The signature covers an empty body, since this GET sends none.
            HttpUtils.addHmacHeaders(new byte[0], builder, client.getHmac());
        }
        // try-with-resources closes the response on every path, including the early FAILURE
        // return.
        try (Response response = AppContext.getHttpClient().newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                return new ConfigResult(response.code(), ConfigResult.Status.FAILURE);
            }
            String body = response.body().string();
            // The body is applied before it is stored, so a body that fails to parse leaves the
            // live and stored config as they were.
            configManager.apply(new JSONObject(body));
            Prefs.getPreferences().edit().putString(ConfigManager.PREF_CONFIG_JSON, body).commit();
            // The time is set only after a config was applied; checkDownloadTime judges the
            // config's age from it.
            Prefs.setConfigDownloadTime(System.currentTimeMillis());
            return new ConfigResult(response.code(), ConfigResult.Status.SUCCESS);
        } catch (IOException | JSONException | RuntimeException e) {
            // -1 marks no answer or an unreadable one, as distinct from any HTTP status.
            return new ConfigResult(-1, ConfigResult.Status.FAILURE);
        }
    }

    public static final class InstanceHolder {
        private static final ConfigDownloader INSTANCE = new ConfigDownloader();

        public static ConfigDownloader getInstance() {
            return INSTANCE;
        }
    }
}
