/*
 * Sends requests through OKHttpUtils to a local HTTP server that records each request's
 * Content-Type, token header, presence of the user-id and sign headers, and body. The server
 * answers every request with the same JSON body, with status 500 on "/err" and 200 elsewhere. The
 * tests check what goes out and that replies, HTTP errors and refused connections all arrive on
 * the main thread. waitUntil and reply are shared with the other network tests and drive the
 * Robolectric main looper while they wait.
 */
package com.quarivo.borrower.network;

import android.os.Looper;

import com.quarivo.TestBackend;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.request.SendSmsRequest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** OKHttpUtils against a small local server: what goes out, and where the reply comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OKHttpUtilsTest {

    private HttpServer http;
    /**
     * Written on the server's thread and read by the test, so every add is made under its lock.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // Port 0 lets the system pick a free port, and url() reads it back from the server's
        // address.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            synchronized (seen) {
                // Each entry is Content-Type|token|has UserId header|has Sign header|body, with
                // missing headers shown as null or false.
                seen.add(ex.getRequestHeaders().getFirst("Content-Type") + "|" + ex.getRequestHeaders().getFirst("X-Authentication-Token")
                        + "|" + ex.getRequestHeaders().containsKey("X-Authentication-UserId") + "|" + ex.getRequestHeaders().containsKey("X-Authentication-Sign")
                        + "|" + body.toString("UTF-8"));
            }
            // The body is the same on every path, so only the status code tells "/err" apart.
            byte[] reply = "{\"success\":false,\"message\":\"短信验证码错误\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/err") ? 500 : 200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        http.start();
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit. Idling the main looper each round runs
        // callbacks posted to the main thread, which would not run otherwise.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a condition that turns true on the last round still
        // passes.
        assertTrue("no reply within 10 s", condition.getAsBoolean());
    }

    /** Runs one request and returns the reply envelope, or null when onFailure was called. */
    static JSONObject reply(Consumer<IOkHttpResult> request) throws Exception {
        // One-element arrays let the anonymous callback hand values back to this method.
        final String[] body = new String[1];
        final boolean[] done = new boolean[1];
        request.accept(new IOkHttpResult() {
            @Override
            public void onSuccess(String b) {
                body[0] = b;
                done[0] = true;
            }

            @Override
            public void onFailure(Response response) {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        // onFailure leaves the body null, so callers get null instead of an envelope.
        return body[0] == null ? null : new JSONObject(body[0]);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    @Test
    public void sendsTheRequestAsJsonWithTheAuthHeadersSetAndAnswersOnTheMainThread() throws Exception {
        BaseHeader header = new BaseHeader();
        header.token = "w2net-token";
        // With userId null and sign empty, the recorded line shows neither header was sent.
        header.userId = null;   // guest and login calls: no user id yet
        header.sign = "";
        SendSmsRequest request = new SendSmsRequest();
        request.mobile = "17720000000";
        request.smsType = "02";
        final List<String> got = new ArrayList<>();
        OKHttpUtils.postJsonRequest(url("/ok"), header, request, new IOkHttpResult() {
            @Override
            public void onSuccess(String body) {
                got.add((Looper.myLooper() == Looper.getMainLooper()) + "|" + body);
            }

            @Override
            public void onFailure(Response response) {
                got.add("failure");
            }
        });
        waitUntil(() -> !got.isEmpty());
        assertEquals("true|{\"success\":false,\"message\":\"短信验证码错误\"}", got.get(0));
        // The body is the request fields as JSON, sent with the utf-8 JSON content type and the
        // token header.
        assertEquals("application/json; charset=utf-8|w2net-token|false|false|{\"mobile\":\"17720000000\",\"smsType\":\"02\"}", seen.get(0));
    }

    @Test
    public void httpErrorsAndUnreachableServersEndInOnFailureOnTheMainThread() throws Exception {
        int closedPort;
        // The socket is closed when the block ends, so connecting to this port is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        final List<String> got = new ArrayList<>();
        for (String u : new String[]{url("/err"), "http://127.0.0.1:" + closedPort + "/x"}) {
            OKHttpUtils.postJsonRequest(u, new BaseHeader(), new SendSmsRequest(), new IOkHttpResult() {
                @Override
                public void onSuccess(String body) {
                    got.add("success");
                }

                @Override
                public void onFailure(Response response) {
                    // A 500 reply passes its Response with code 500, while a refused connection
                    // passes null.
                    got.add((Looper.myLooper() == Looper.getMainLooper()) + "|" + (response == null ? null : response.code()));
                }
            });
            final int n = got.size() + 1;
            // Each request must answer before the next is sent, so the results keep the order of
            // the URLs.
            waitUntil(() -> got.size() == n);
        }
        assertEquals("[true|500, true|null]", got.toString());
    }
}
