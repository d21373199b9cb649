package com.zalnovia.pennote.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpImageResponse {

    private static final int TIMEOUT = 15000;

    private HttpImageResponse() {
    } //suppress instantiation

    /**
     * Downloads and decodes a picture. The url must be absolute. Returns null when the response is
     * not a picture BitmapFactory can decode.
     *
     * @throws IOException when the url is malformed, the connection fails or the answer is not 200.
     */
    public static Bitmap getImageResponse(String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        InputStream inputStream = null;
        try {
            final int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Bad response for " + url + ". Response code: "
                        + responseCode);
            }
            inputStream = connection.getInputStream();
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            StreamUtil.close(inputStream);
            connection.disconnect();
        }
    }
}
