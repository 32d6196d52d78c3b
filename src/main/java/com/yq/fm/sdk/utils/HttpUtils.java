/*
 * Sends HTTP GET and form-encoded POST requests and returns the response body as a UTF-8 string;
 * each call blocks the calling thread. Both methods open the connection through openConnection,
 * which sets the timeouts, and read the reply through readResponse, which accepts only status 200.
 * Every failure, whether an exception or another status, is logged and turned into a null result.
 * Any connection that was opened is disconnected in finally.
 */
package com.yq.fm.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 相关工具类： HTTP 请求（GET / 表单 POST），返回响应内容，失败时返回 null
 * Package：com.yq.fm.sdk.utils
 */
public class HttpUtils {

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds (10 000).
     */
    private static final int TIMEOUT = 10 * 1000;

    public static String httpGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = openConnection(url);
            conn.setRequestMethod("GET");
            return readResponse(conn);
        } catch (Exception e) {
            LogUtils.e("HttpUtils", "httpGet 请求失败：" + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String httpPost(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // A null map sends an empty body.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Example: {a=1, b=x y} becomes a=1&b=x+y. The order of the pairs follows the
                    // map's iteration order.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // String.valueOf makes a null value encode as the text null instead of
                    // throwing.
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
            byte[] data = body.toString().getBytes("UTF-8");

            conn = openConnection(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length streaming sends a Content-Length taken from the byte count instead of
            // buffering the body. It has to be set before getOutputStream is called.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            return readResponse(conn);
        } catch (Exception e) {
            LogUtils.e("HttpUtils", "httpPost 请求失败：" + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String readResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Any other status, including other 2xx codes such as 201 or 204, yields null without
        // reading the body.
        if (code != HttpURLConnection.HTTP_OK) {
            LogUtils.e("HttpUtils", "响应码：" + code);
            return null;
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }
}
