/*
 * Drives HttpRequester against an in-process HTTP server on a free local port. The server echoes
 * method and path, records each request with its X-Test header, answers 404 under /missing and
 * sets a cookie on /cookie. The tests cover the supported methods and headers, the retry on a
 * refused connection, how downloaded files are named, and that failed downloads release their
 * connections. Each test gets its own server, started before it and stopped after it.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.webkit.CookieManager;

import com.garvevo.mobilesdk.commons.io.IOUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /** "METHOD path header" per request the server got. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the real one is read back into base after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // A missing X-Test header is recorded as "null", as string concatenation turns a
                // null into that text.
                requests.add(exchange.getRequestMethod() + " " + path + " "
                        + exchange.getRequestHeaders().getFirst("X-Test"));
                byte[] body = ("reply to " + exchange.getRequestMethod() + " " + path).getBytes("UTF-8");
                // Any path starting with /missing gets 404, which the download test uses for
                // failed downloads.
                int status = path.startsWith("/missing") ? 404 : 200;
                if (path.equals("/cookie")) {
                    exchange.getResponseHeaders().add("Set-Cookie", "session=abc42; Path=/");
                }
                // For HEAD, length -1 means no body, and nothing is written below. Other methods
                // get the exact body length.
                exchange.sendResponseHeaders(status, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
                if (!"HEAD".equals(exchange.getRequestMethod())) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Reads the whole response entity as text.
     */
    private static String body(HttpResponse response) throws IOException {
        return IOUtils.toString(response.getEntity().getContent());
    }

    @Test
    public void getAndPostReachTheServerWithHeaders() throws Exception {
        HttpRequester requester = new HttpRequester();

        // Lower-case "get" is accepted, as the recorded "GET /ad 1" shows.
        HttpResponse get = requester.performHttpRequest(base + "/ad", "get",
                Collections.singletonMap("X-Test", "1"));
        assertEquals(200, get.getStatusLine().getStatusCode());
        assertEquals("reply to GET /ad", body(get));

        HttpResponse post = requester.performHttpRequest(base + "/track", "POST", null);
        assertEquals("reply to POST /track", body(post));

        HttpResponse plainGet = requester.performHttpGet(base + "/img", Collections.singletonMap("X-Test", "2"));
        assertEquals("reply to GET /img", body(plainGet));

        assertEquals(200, requester.performHttpRequest(base + "/h", "HEAD", null).getStatusLine().getStatusCode());

        // A method the requester does not know is refused without a request.
        assertNull(requester.performHttpRequest(base + "/x", "PATCH", null));

        // performGet hands the cookies it got to the WebView's cookie store.
        assertEquals("reply to GET /cookie", body(requester.performGet(RuntimeEnvironment.getApplication(),
                base + "/cookie", null)));
        // The cookie store returns only name=value, without the Path attribute.
        assertEquals("session=abc42", CookieManager.getInstance().getCookie("127.0.0.1"));

        // Exactly five requests arrived, in this order; the refused PATCH never reached the
        // server.
        assertEquals(Arrays.asList("GET /ad 1", "POST /track null", "GET /img 2", "HEAD /h null",
                "GET /cookie null"), requests);
    }

    @Test
    public void refusedConnectionIsTriedTwiceThenReported() throws Exception {
        // Binding to port 0 and closing at once gives a local port that refuses connections.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        String url = "http://127.0.0.1:" + closed.getLocalPort() + "/ad";
        closed.close();

        HttpRequester requester = new HttpRequester();
        // null stands for performHttpGet, so both entry points are checked with the same URL.
        for (String method : new String[] {"GET", null}) {
            // Logs are cleared each round, so retry lines are counted for this call alone.
            ShadowLog.clear();
            try {
                if (method == null) {
                    requester.performHttpGet(url, null);
                } else {
                    requester.performHttpRequest(url, method, null);
                }
                fail("refused connection must fail");
            } catch (HttpRequesterException e) {
                assertTrue(e.getCause() instanceof ConnectException);
            }
            int attempts = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpRequester")) {
                if (item.msg.contains("Performing retry")) {
                    attempts++;
                }
            }
            // Exactly two retry log lines per call, before the exception with its ConnectException
            // cause.
            assertEquals(2, attempts);
        }
    }

    @Test
    public void downloadFileNamesFilesAfterTheUrlWithoutOverwriting() throws Exception {
        HttpRequester requester = new HttpRequester();
        String dir = folder.getRoot().getAbsolutePath();

        // The same URL three times: the name comes from the last path segment, and each clash adds
        // _1, then _2, instead of overwriting.
        String first = requester.downloadFile(base + "/media/clip.mp4", dir);
        String second = requester.downloadFile(base + "/media/clip.mp4", dir);
        String third = requester.downloadFile(base + "/media/clip.mp4", dir);

        assertEquals(new File(dir, "clip.mp4").getAbsolutePath(), first);
        assertEquals(new File(dir, "clip.mp4_1").getAbsolutePath(), second);
        assertEquals(new File(dir, "clip.mp4_2").getAbsolutePath(), third);
        // The suffixed file holds the full body.
        assertEquals("reply to GET /media/clip.mp4", IOUtils.toString(new FileInputStream(second)));

        // More refused downloads than the pool's two connections per host: each hands its connection
        // back, so the next download still gets one.
        for (int i = 0; i < 3; i++) {
            try {
                requester.downloadFile(base + "/missing/clip.mp4", dir);
                fail("a 404 must not be saved");
            } catch (HttpRequesterException e) {
                assertEquals("Could not download: " + base + "/missing/clip.mp4", e.getMessage());
            }
        }
        // Still three files: none of the 404 downloads was saved.
        assertEquals(3, folder.getRoot().list().length);
        // Numbering goes on at _3, and the download succeeds after the three failures.
        assertEquals(new File(dir, "clip.mp4_3").getAbsolutePath(), requester.downloadFile(base + "/media/clip.mp4", dir));
    }
}
