/*
 * buildRequest pairs a url with a JSON body, execute posts it and returns the reply text, and
 * downloadBitmap fetches and decodes an image. Each network call opens its own HttpURLConnection
 * with the same connect and read limits and disconnects it in finally. Any exception is printed
 * and turned into null. Both calls block, so they must run off the main thread.
 */
package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for the self-serve ad SDK: JSON posts to the ad server and image downloads. Failures
 * give null.
 */
public class HttpClient {

    /**
     * Connect and read limits apply separately, so one call can take longer than 10 seconds
     * overall.
     */
    private static final int TIMEOUT_MS = 10000;

    /** A POST of a JSON body to a url. */
    public static class Request {
        final String url;
        final String body;

        Request(String url, String body) {
            this.url = url;
            this.body = body;
        }
    }

    public static Request buildRequest(String url, String body) {
        return new Request(url, body);
    }

    /** Sends the request; the response text on HTTP 200, else null. */
    public static String execute(Request request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // A null body is sent as an empty payload, encoded as UTF-8 to match the declared
            // Content-Type charset.
            byte[] data = (request.body == null ? "" : request.body).getBytes("UTF-8");
            // The body must be fully written and the stream closed before getResponseCode, which
            // completes the request and waits for the reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            // Only 200 counts as success; 201, 204 or a redirect also give null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                // Collects 4096-byte chunks and decodes them only at the end, so a UTF-8 character
                // split across two chunks stays intact.
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The image at url, or null. */
    public static Bitmap downloadBitmap(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // The request stays a GET; a non-200 status returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null by itself when the bytes are not an image.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
