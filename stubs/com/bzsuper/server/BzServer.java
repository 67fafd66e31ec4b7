/*
 * Stand-in for the 7723 sign-in and billing server that Br7723Channel posts to (a server that can't
 * be had). It runs in-process on 127.0.0.1: put getHost() into the SDK param BZHost.
 * verifyAccount answers the userID it was sent (status false when userID or token is empty);
 * getOrderID answers a new orderID and the extension it was sent.
 */
package com.bzsuper.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BzServer {

    private final HttpServer server;
    private final AtomicInteger orders = new AtomicInteger();
    private volatile Map<String, String> lastForm;

    public BzServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/index.php/super/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    byte[] body = answer(exchange.getRequestURI().getPath(),
                            new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } catch (Exception e) {
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The form fields of the latest request.
     */
    public Map<String, String> getLastForm() {
        return lastForm;
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String path, String body) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        lastForm = form;
        JSONObject json = new JSONObject();
        if (path.endsWith("/user/verifyAccount")) {
            String userID = form.get("userID");
            String token = form.get("token");
            boolean ok = userID != null && !userID.isEmpty() && token != null && !token.isEmpty();
            json.put("status", ok);
            if (ok) {
                json.put("data", new JSONObject().put("userID", userID));
            } else {
                json.put("msg", "userID or token empty");
            }
        } else if (path.endsWith("/pay/getOrderID")) {
            json.put("status", true);
            json.put("data", new JSONObject()
                    .put("orderID", "BZ" + orders.incrementAndGet())
                    .put("extension", form.get("extension")));
        } else {
            json.put("status", false).put("msg", "unknown path");
        }
        return json.toString();
    }
}
