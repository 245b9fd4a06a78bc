/*
 * Sends a string as a UTF-8 POST body, either plain or encrypted with Encryptor, and hands back
 * the response body stream. Each method returns the stream only on HTTP 200; any other status or
 * exception disconnects and yields null, so callers must check for null and close the stream they
 * receive.
 */
package com.obsavel.videoeditor.net;

import security.crypto.cipher.util.Encryptor;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {
    private static byte[] EMPTY_BYTES = new byte[0];

    public static InputStream postRequest(String url, String postData) {
        HttpURLConnection httpURLConnection = null;
        try {
            // A null postData throws here; the exception is caught below and the method returns
            // null.
            byte[] data = postData.getBytes("UTF-8");
            URL uploadUrl = new URL(url);
            httpURLConnection = (HttpURLConnection) uploadUrl
                    .openConnection();
            // Only the connect timeout is set; reads use the connection's default timeout.
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Length",
                    String.valueOf(data.length));
            httpURLConnection.setRequestProperty("Content-Type",
                    "application/octet-stream");

            DataOutputStream outta = new DataOutputStream(
                    httpURLConnection.getOutputStream());
            // The finally block closes the body stream even when writing fails.
            try {
                outta.write(data);
                outta.flush();
            } finally {
                outta.close();
            }

            // getResponseCode completes the request and waits for the status line.
            int resCode = httpURLConnection.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                // The connection is not disconnected on this path, since the returned stream still
                // reads from it.
                return httpURLConnection.getInputStream();
            }
            httpURLConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }

    public static InputStream postEncryptedRequest(String url , String postData) {
        HttpURLConnection httpURLConnection = null;
        try {

            byte[] data = postData.getBytes("UTF-8");
            // The key bytes come from KeyTransformer applied to a fixed string with argument 3,
            // then encoded as UTF-8.
            byte[] key = security.crypto.cipher.util.KeyTransformer.transform("KEY_SEED_PLACEHOLDER",3, "UTF-8").getBytes("UTF-8");
            // Content-Length below uses the encrypted length, not the plaintext length.
            byte[] encryptData = Encryptor.encrypt(key, data);

            URL uploadUrl = new URL(url);
            httpURLConnection = (HttpURLConnection) uploadUrl
                    .openConnection();
            // Connect timeout is 15 seconds here against 10 seconds in postRequest.
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Length",
                    String.valueOf(encryptData.length));
            httpURLConnection.setRequestProperty("Content-Type",
                    "application/octet-stream");

            // Connects explicitly; all request properties must be set before this call.
            httpURLConnection.connect();

            DataOutputStream outta = new DataOutputStream(
                    httpURLConnection.getOutputStream());
            try {
                outta.write(encryptData);
                outta.flush();
            } finally {
                outta.close();
            }

            int resCode = httpURLConnection.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                return httpURLConnection.getInputStream();
            }
            httpURLConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }

}
