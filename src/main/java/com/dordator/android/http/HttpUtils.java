/*
 * Runs GET, POST and download requests on a shared pool of daemon threads and reports back on the
 * main thread through a RequestCallBack. send and download both call start first. On the worker
 * they open a configured HttpURLConnection, check the status with response(), read the body, and
 * post either deliver or fail. EGRequestParams decides the body: text fields are form-encoded into
 * the query or the body, and any File switches a POST to multipart.
 */
package com.dordator.android.http;

import android.os.Handler;
import android.os.Looper;

import com.dordator.android.http.callback.RequestCallBack;
import com.dordator.android.http.client.HttpRequest;
import com.dordator.android.http.exception.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP客户端: 在后台线程用 HttpURLConnection 请求, 在主线程回调结果
 */
public class HttpUtils {

    /**
     * Cached pool: idle threads are reused and new ones are created as needed; daemon threads do
     * not keep the JVM from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    private final int timeout;
    /**
     * Read in open(), so a change affects only connections opened afterwards.
     */
    private boolean useCaches = true;

    public HttpUtils() {
        this(15000);
    }

    /** @param timeout 连接和读取超时, 毫秒 */
    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    /** 0 表示不使用 HTTP 缓存 */
    public void configCurrentHttpCacheExpiry(long expiry) {
        // Only the sign matters: any positive expiry turns caches on, and zero or less turns them
        // off; the amount itself is not stored.
        useCaches = expiry > 0;
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final EGRequestParams params,
                     final RequestCallBack<String> callBack) {
        // Called before the task is queued, so onStart runs or is posted ahead of the result.
        start(callBack);
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection conn;
                if (method == HttpRequest.HttpMethod.GET) {
                    // formBody drops File entries, so a GET sends only the text fields.
                    String query = params == null ? "" : formBody(params);
                    // Appends with & when the URL already has a query; a URL ending in "?x=1" with
                    // field b=2 ends in "?x=1&b=2".
                    conn = open(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query);
                } else {
                    conn = open(url);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    if (params != null && params.hasFile()) {
                        writeMultipart(conn, params);
                    } else {
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            // Null params still send an empty form body.
                            out.write(formBody(params == null ? new EGRequestParams() : params).getBytes(StandardCharsets.UTF_8));
                        }
                    }
                }
                InputStream in = response(conn);
                // The whole body is buffered and decoded as UTF-8, whatever charset the server
                // declares.
                String body = new String(readAll(in), StandardCharsets.UTF_8);
                conn.disconnect();
                deliver(callBack, body);
            } catch (Exception e) {
                // Any failure, including a non-2xx status from response(), ends in onFailure.
                fail(callBack, e);
            }
        });
    }

    /** 下载到 target 路径, 成功时 result 为该文件 */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        start(callBack);
        EXECUTOR.execute(() -> {
            File file = new File(target);
            try {
                HttpURLConnection conn = open(url);
                InputStream in = response(conn);
                File parent = file.getParentFile();
                // Creates missing parent directories so that FileOutputStream can open the target.
                if (parent != null) parent.mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // copy closes the response stream, and this try closes the file.
                    copy(in, out);
                }
                conn.disconnect();
                deliver(callBack, file);
            } catch (Exception e) {
                // On any failure the file at target is deleted, so a partial download is not left
                // behind.
                file.delete();
                fail(callBack, e);
            }
        });
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(useCaches);
        return conn;
    }

    /** 2xx 时返回响应流, 否则抛出带状态和响应内容的 HttpException */
    private static InputStream response(HttpURLConnection conn) throws IOException, HttpException {
        // A 204 returns the stream; a 404 reads the error stream and throws "HTTP 404 Not Found:
        // <body>".
        int code = conn.getResponseCode();
        if (code >= 200 && code < 300) {
            return conn.getInputStream();
        }
        InputStream err = conn.getErrorStream();
        // getErrorStream can be null when the server sent no body, which gives the shorter message
        // without a colon.
        String body = err == null ? "" : new String(readAll(err), StandardCharsets.UTF_8);
        conn.disconnect();
        throw new HttpException("HTTP " + code + " " + conn.getResponseMessage() + (body.isEmpty() ? "" : ": " + body));
    }

    private static String formBody(EGRequestParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Object[] p : params.params) {
            if (p[1] instanceof File) continue;
            if (sb.length() > 0) sb.append('&');
            // Keys and values are URL-encoded as UTF-8; a null value becomes "name=", and File
            // entries are skipped.
            sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(p[1] == null ? "" : (String) p[1], "UTF-8"));
        }
        return sb.toString();
    }

    private static void writeMultipart(HttpURLConnection conn, EGRequestParams params) throws IOException {
        // nanoTime makes the boundary differ between requests.
        String boundary = "----EGBoundary" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            for (Object[] p : params.params) {
                StringBuilder head = new StringBuilder("--").append(boundary)
                        .append("\r\nContent-Disposition: form-data; name=\"").append(p[0]).append('"');
                if (p[1] instanceof File) {
                    File file = (File) p[1];
                    // The content type is guessed from the file name, with
                    // application/octet-stream as the fallback.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: ")
                            .append(type == null ? "application/octet-stream" : type);
                }
                head.append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                if (p[1] instanceof File) {
                    // File bytes are streamed straight into the request body without buffering the
                    // whole file.
                    Files.copy(((File) p[1]).toPath(), out);
                } else if (p[1] != null) {
                    out.write(((String) p[1]).getBytes(StandardCharsets.UTF_8));
                }
                // Each part ends with CRLF before the next boundary, and the final boundary
                // carries the trailing "--".
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // The input is closed here, but closing the output is left to the caller.
        try (InputStream input = in) {
            byte[] buf = new byte[8192];
            for (int n; (n = input.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
    }

    /** onStart 也在主线程: 在主线程调用时立即执行, 否则排在结果之前 */
    private static void start(final RequestCallBack<?> callBack) {
        // Calls onStart directly on the main thread. From any other thread it posts to the main
        // looper, where it runs before the result posted later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onStart();
        } else {
            new Handler(Looper.getMainLooper()).post(callBack::onStart);
        }
    }

    private static <T> void deliver(final RequestCallBack<T> callBack, final T result) {
        new Handler(Looper.getMainLooper()).post(() -> callBack.onSuccess(new ResponseInfo<>(result)));
    }

    private static void fail(final RequestCallBack<?> callBack, Exception e) {
        // Other errors are wrapped so that onFailure always receives an HttpException; msg falls
        // back to toString when the exception has no message.
        final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
        final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
        new Handler(Looper.getMainLooper()).post(() -> callBack.onFailure(error, msg));
    }
}
