/*
 * Installs one Picasso singleton whose request transformer sends http and https image loads to the
 * stub server, keeping the original path under /images. The transformer reads AppConfig.serverUrl
 * on each request, so one install serves every server started later, whatever its url.
 */
package com.zalmetor.utils;

import android.net.Uri;

import com.squareup.picasso.Picasso;

import org.robolectric.RuntimeEnvironment;

/**
 * Points every web image the app loads at the stub server named by AppConfig.serverUrl, so that
 * no test or start reaches an outside host (YouTube thumbnails are built on YouTube's image host).
 */
public final class LocalImages {

    private LocalImages() {
    }

    public static void install() {
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                    .requestTransformer(request -> {
                        Uri uri = request.uri;
                        // Leaves the request unchanged when no server is set, when there is no
                        // URI, when the scheme is not http or https, or when the URL is already on
                        // the server.
                        if (AppConfig.serverUrl == null || uri == null || !uri.getScheme().startsWith("http")
                                || uri.toString().startsWith(AppConfig.serverUrl)) {
                            return request;
                        }
                        return request.buildUpon().setUri(Uri.parse(AppConfig.serverUrl + "/images" + uri.getPath())).build();
                    }).build());
        } catch (IllegalStateException alreadyInstalled) {
            // one instance serves every test: it reads AppConfig.serverUrl on each request
        }
    }
}
