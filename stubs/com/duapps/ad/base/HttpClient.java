/*
 * Stands in for the DU ad SDK (com.duapps.ad): a blocking GET that answers with the JSON body.
 * When the setting duad.server is set, the request goes there (same path and query), whatever
 * host the URL names.
 */
package com.duapps.ad.base;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

    public static class Response {
        public JSONObject json;
        /** The answer's Date header, ms. */
        public long serverTime;
    }

    public interface ResponseCallback {
        /** Any HTTP answer; json is null when the body is no JSON object. */
        void onResponse(int responseCode, Response response);

        /** No answer: code -1. */
        void onFailed(int responseCode, String reason);
    }

    public static void request(URL url, ResponseCallback callback, String requestKey) {
        HttpURLConnection conn = null;
        Response response = new Response();
        int code;
        try {
            String server = AdConfigProvider.getServerUrl();
            if (!TextUtils.isEmpty(server) && !url.toString().startsWith(server)) {
                url = new URL(server + url.getFile().substring(1));
            }
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (!TextUtils.isEmpty(requestKey)) {
                conn.setRequestProperty("If-None-Match", requestKey);
            }
            code = conn.getResponseCode();
            response.serverTime = conn.getDate();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                try {
                    response.json = new JSONObject(out.toString("UTF-8"));
                } catch (Exception e) {
                    response.json = null;
                }
            }
        } catch (IOException e) {
            callback.onFailed(-1, e.toString());
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        callback.onResponse(code, response);
    }
}
