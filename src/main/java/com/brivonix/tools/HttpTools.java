/*
 * Fetches a URL with query parameters over a blocking HTTP GET, so it must run off Android's main
 * thread.
 */
package com.brivonix.tools;

import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTools {
    /**
     * GETs url with params URL-encoded in its query, waiting timeoutMillis at most to connect and
     * to read, and returns the body. A failure, an error status among them, throws.
     */
    public static String httpGet(String url, Bundle params, int timeoutMillis) throws IOException {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (String key : params.keySet()) {
            // The builder percent-encodes each key and value, a space as %20, and keeps any query
            // url already had.
            builder.appendQueryParameter(key, params.getString(key));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        // For a status of 400 or more getInputStream throws, which is how an error status reaches
        // the caller as an IOException.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
