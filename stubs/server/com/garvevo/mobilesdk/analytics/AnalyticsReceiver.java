package com.garvevo.mobilesdk.analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the analytics receiving server (not available here): accepts POST /analytic/event
 * on 127.0.0.1, answers 200 and keeps every JSON body it accepted. failNext makes it answer 503
 * with a Retry-After header instead, for the next N requests.
 */
public class AnalyticsReceiver implements HttpHandler {

    private final HttpServer server;
    private final List<String> bodies = new CopyOnWriteArrayList<String>();
    private final AtomicInteger failures = new AtomicInteger();
    private volatile String retryAfter;

    public AnalyticsReceiver() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/analytic/event", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Bodies of the accepted events, in arrival order. */
    public List<String> getBodies() {
        return bodies;
    }

    /** The next count requests get 503 with this Retry-After value (seconds or an HTTP date). */
    public void failNext(int count, String retryAfterValue) {
        retryAfter = retryAfterValue;
        failures.set(count);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (failures.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
            exchange.getResponseHeaders().set("Retry-After", retryAfter);
            status = 503;
        } else {
            bodies.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
            status = 200;
        }
        byte[] reply = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }
}
