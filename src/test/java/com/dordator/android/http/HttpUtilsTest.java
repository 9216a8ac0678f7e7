/*
 * Drives HttpUtils against a loopback HttpServer whose echoed reply lets each test check what the
 * client actually sent. A new server is bound before each test and stopped after it, and base
 * holds its address. Each request reports to a Recorder, and await() pumps Robolectric's main
 * looper until the success or failure callback has run there. The tests cover a form POST, a GET
 * that merges query and body parameters, a multipart upload, a download to a file and two
 * failures.
 */
package com.dordator.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dordator.android.http.callback.RequestCallBack;
import com.dordator.android.http.client.HttpRequest.HttpMethod;
import com.dordator.android.http.exception.HttpException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;

    /** Each request is answered with what the server received: method, query, content type, body. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so runs do not collide; the real port is read
        // back once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // With no query or no Content-Type header these fields come out as the text "null",
            // which the download test relies on ("GET|null|null|").
            String reply = ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
                    + ex.getRequestHeaders().getFirst("Content-Type") + "|"
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only the /missing path answers 404, and it still sends the echo body, so the failure
            // test can check that the status reaches onFailure.
            int status = ex.getRequestURI().getPath().equals("/missing") ? 404 : 200;
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Records the outcome and checks it arrives on the main thread, after onStart. */
    static class Recorder<T> extends RequestCallBack<T> {
        /**
         * Written by the callbacks and read by await(); onMain stays false if no terminal callback
         * ran, so await() fails in that case.
         */
        boolean started, onMain;
        T result;
        HttpException error;

        @Override public void onStart() { started = true; }

        @Override public void onSuccess(ResponseInfo<T> info) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            result = info.result;
        }

        @Override public void onFailure(HttpException e, String msg) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            error = e;
        }

        Recorder<T> await() throws InterruptedException {
            // onStart must already have run inside send() or download(), before any result is
            // waited for.
            assertTrue("onStart before the request", started);
            // At most 500 rounds of 10 ms, about five seconds, ending early once a result or an
            // error is set.
            for (int i = 0; i < 500 && result == null && error == null; i++) {
                Thread.sleep(10);
                // The paused main looper runs posted work only when idled, so without this the
                // callbacks would never be delivered.
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("delivered on the main thread", onMain);
            return this;
        }
    }

    @Test
    public void formPostAndGetWithQueryReachTheServer() throws Exception {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("name", "张 三&");
        params.addBodyParameter("token", "t");
        Recorder<String> post = new Recorder<>();
        new HttpUtils(20000).send(HttpMethod.POST, base + "/post", params, post);
        // A limit of 4 keeps any '|' inside the body in the last field.
        String[] got = post.await().result.split("\\|", 4);
        assertEquals("POST", got[0]);
        assertTrue(got[2].startsWith("application/x-www-form-urlencoded"));
        // The value is percent-encoded as UTF-8: each of the two Chinese characters gives three
        // bytes, the space becomes '+', and '&' becomes %26 so it cannot start a new pair.
        assertEquals("name=%E5%BC%A0+%E4%B8%89%26&token=t", got[3]);

        HttpUtils utils = new HttpUtils();
        utils.configCurrentHttpCacheExpiry(0);
        Recorder<String> get = new Recorder<>();
        utils.send(HttpMethod.GET, base + "/get?a=1", params, get);
        got = get.await().result.split("\\|", 4);
        assertEquals("GET", got[0]);
        // The body parameters of a GET are appended to the query after the a=1 already in the URL,
        // in the order they were added.
        assertEquals("a=1&name=%E5%BC%A0+%E4%B8%89%26&token=t", got[1]);
    }

    @Test
    public void multipartPostCarriesEveryFileUnderItsKey() throws Exception {
        File a = tmp.newFile("a.jpg"), b = tmp.newFile("b.jpg");
        Files.write(a.toPath(), "AAA".getBytes());
        Files.write(b.toPath(), "BBB".getBytes());
        EGRequestParams params = new EGRequestParams();
        // Two files under one key must become two separate parts that share the name "file".
        params.addBodyParameter("file", new File[]{a, b});
        params.addBodyParameter("id", "7");
        Recorder<String> post = new Recorder<>();
        new HttpUtils().send(HttpMethod.POST, base + "/upload", params, post);
        String reply = post.await().result;
        assertTrue(reply, reply.contains("|multipart/form-data; boundary="));
        assertTrue(reply, reply.contains("name=\"file\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nAAA\r\n"));
        assertTrue(reply, reply.contains("name=\"file\"; filename=\"b.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nBBB\r\n"));
        assertTrue(reply, reply.contains("name=\"id\"\r\n\r\n7\r\n"));
    }

    @Test
    public void downloadWritesTheBodyToTheTargetPath() throws Exception {
        // The sub folder does not exist yet, so the download has to create the parent folder
        // itself.
        File target = new File(tmp.getRoot(), "sub/sound.amr");
        Recorder<File> download = new Recorder<>();
        new HttpUtils().download(base + "/sound.amr", target.getPath(), download);
        assertEquals(target, download.await().result);
        // The file holds the echo of a plain GET: no query, no content type, empty body.
        assertEquals("GET|null|null|", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void closedPortAndErrorStatusReachOnFailure() throws Exception {
        int closedPort;
        // Binding a socket and then closing it yields a port that nothing listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Recorder<String> refused = new Recorder<>();
        new HttpUtils(2000).send(HttpMethod.POST, "http://127.0.0.1:" + closedPort + "/x", new EGRequestParams(), refused);
        assertNotNull(refused.await().error);
        assertNull(refused.result);

        Recorder<String> missing = new Recorder<>();
        new HttpUtils().send(HttpMethod.GET, base + "/missing", null, missing);
        assertNotNull(missing.await().error);
        assertTrue(missing.error.getMessage().contains("404"));
    }
}
