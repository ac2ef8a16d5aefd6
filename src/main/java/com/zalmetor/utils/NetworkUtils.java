/*
 * Hands the URL and body straight to HttpUtils.postRequest, with the same server redirect and the
 * same "" on failure.
 */
package com.zalmetor.utils;

import okhttp3.RequestBody;

/**
 * Posts a request body and returns the answer's text, or "" when the request fails.
 */
public class NetworkUtils {

    public static String getResponse(String url, RequestBody requestBody) {
        return HttpUtils.postRequest(url, requestBody);
    }
}
