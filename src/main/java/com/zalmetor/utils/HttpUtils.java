/*
 * Sends a blocking POST through one shared OkHttpClient and returns the response body as text.
 * When AppConfig.serverUrl is set, the request goes to that server under the path of the given
 * URL.
 */
package com.zalmetor.utils;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request body and returns the answer's text, or "" when the request fails.
 */
public class HttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public static String postRequest(String url, RequestBody requestBody) {
        try {
            HttpUrl target = HttpUrl.get(url);
            // Only the path carries over: scheme, host and port come from serverUrl, and any query
            // on url is dropped.
            if (AppConfig.serverUrl != null) {
                target = HttpUrl.get(AppConfig.serverUrl).newBuilder().encodedPath(target.encodedPath()).build();
            }
            Request request = new Request.Builder().url(target).post(requestBody).build();
            // execute() blocks, so callers must run off the main thread. Any failure, a malformed
            // URL included, yields "".
            try (Response response = client.newCall(request).execute()) {
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
