/*
 * Opens one HttpURLConnection per request from the stored URL and cookie, writes a URL-encoded
 * form for POST, reads the whole body into memory and posts each stage as a message to a handler
 * bound to the main looper and the processor. Messages go in the order START, one PROCESS per
 * chunk read, then SUCCESS or FAILURE, and FINISH always last from the finally block.
 */
package com.torvanex.base.http;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP client over HttpURLConnection. A request runs on the caller's thread and reports to its
 * processor on the main looper. A response with any status is a success; only a request that gets
 * no response fails.
 */
public class BepHttpClient {
    public enum Method { GET, POST }

    /**
     * Message codes for the handler; the object of START is a ContentHeaderField, of SUCCESS the
     * body bytes, of FAILURE the error text.
     */
    private static final int START = 0;
    private static final int PROCESS = 1;
    private static final int FINISH = 2;
    private static final int SUCCESS = 3;
    private static final int FAILURE = 4;

    private final String stringUrl;
    private String cookie = null;

    public BepHttpClient(String stringUrl) {
        this.stringUrl = stringUrl;
    }

    /**
     * Sent as the Cookie header of each request, when not empty.
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void get(BaseProcessor baseProcessor) {
        request(Method.GET, null, baseProcessor);
    }

    public void post(Map<String, String> postParamsMap, BaseProcessor baseProcessor) {
        request(Method.POST, postParamsMap, baseProcessor);
    }

    public void request(Method method, Map<String, String> postParamsMap, BaseProcessor baseProcessor) {
        IHandler handler = new IHandler(Looper.getMainLooper(), baseProcessor);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(stringUrl).openConnection();
            connection.setRequestMethod(method.name());
            // A null or empty cookie sends no Cookie header.
            if (cookie != null && !cookie.isEmpty()) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (method == Method.POST) {
                byte[] form = formOf(postParamsMap).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form);
                }
            }
            // Sends the request and waits for the status; an unreachable server or a timeout
            // throws here and becomes FAILURE.
            int code = connection.getResponseCode();
            handler.obtainMessage(START, new ContentHeaderField(code)).sendToTarget();
            // HttpURLConnection throws on getInputStream for statuses of 400 and above, so those
            // read the error stream: a 404 page arrives as SUCCESS with code 404. getErrorStream
            // can be null when there is no body, which leaves the body empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                        // One PROCESS message per read of up to 8192 bytes, carrying no byte
                        // count.
                        handler.sendEmptyMessage(PROCESS);
                    }
                }
            }
            handler.obtainMessage(SUCCESS, body.toByteArray()).sendToTarget();
        } catch (IOException | RuntimeException e) {
            handler.obtainMessage(FAILURE, String.valueOf(e)).sendToTarget();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            handler.sendEmptyMessage(FINISH);
        }
    }

    /**
     * Joins the fields as name=value pairs with '&', each part encoded: {"a":"1 2","b":"x&y"}
     * gives "a=1+2&b=x%26y", and a null map gives an empty body.
     */
    private static String formOf(Map<String, String> fields) throws IOException {
        StringBuilder form = new StringBuilder();
        if (fields != null) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }
}
