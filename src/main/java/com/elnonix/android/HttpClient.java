package com.elnonix.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs HTTP calls on the calling thread and reports each through the request's callbacks before
 * returning.
 */
class HttpClient {

    void send(String url, HashMap<String, String> headers, HttpCallback success, HttpCallback failure) {
        execute(new HttpRequest.Builder()
                .setUrl(url)
                .setMethod("GET")
                .setHeaders(headers)
                .setSuccessCallback(success)
                .setFailureCallback(failure)
                .build());
    }

    /**
     * The success callback gets a 2xx answer; the failure callback gets any other answer, or a
     * response holding only the error when the call could not be made.
     */
    void execute(HttpRequest request) {
        HttpResponse response;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getMethod());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.getBody() != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            connection.disconnect();
            response = new HttpResponse.Builder().setStatusCode(code).setBody(body).build();
        } catch (IOException e) {
            response = new HttpResponse.Builder().setError(new Error(e)).build();
        }
        HttpCallback callback = response.isSuccessful() ? request.getSuccessCallback() : request.getFailureCallback();
        if (callback != null) {
            callback.onResponse(request, response);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
