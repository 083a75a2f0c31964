/*
 * Stand-in for the SDK's hot-update server (sdkapi.example): a small HTTP server on 127.0.0.1.
 * POST /api/app/hotupdate checks the form's _sign (md5 of the sorted fields and the app key, as
 * UpgradeManager makes it) and lists the patches it was offered; GET /patch/... serves them.
 * The app reaches it as its HTTP proxy (useAsProxy), so the URL in the code stays.
 */
package com.zenvono.pay.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class HotUpdateServer {

    private static final String HOST = "http://sdkapi.example";

    private final String appKey;
    private final HttpServer server;
    private final Map<String, byte[]> patches = new ConcurrentHashMap<>();
    private final Map<String, String> updates = new ConcurrentHashMap<>();

    public HotUpdateServer(String appKey) throws IOException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/app/hotupdate", this::hotUpdate);
        server.createContext("/patch/", this::patch);
        server.start();
    }

    /** Offers a patch of the bundle pkg at the given version. */
    public void offer(String pkg, int version, byte[] patch) {
        String path = "/patch/" + pkg + "-" + version + ".apk";
        patches.put(path, patch);
        updates.put(pkg, "{\"pkg\":\"" + pkg + "\",\"version\":" + version + ",\"url\":\"" + HOST + path + "\"}");
    }

    /** Points this JVM's plain HTTP at the server, as its proxy. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void hotUpdate(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String sign = fields.remove("_sign");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        signed.append("key=").append(appKey);
        String answer = md5(signed.toString()).equals(sign)
                ? "{\"code\":1,\"data\":{\"updates\":[" + String.join(",", updates.values()) + "]}}"
                : "{\"code\":0,\"msg\":\"sign error\"}";
        send(exchange, answer.getBytes(StandardCharsets.UTF_8));
    }

    private void patch(HttpExchange exchange) throws IOException {
        byte[] patch = patches.get(exchange.getRequestURI().getPath());
        if (patch == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        } else {
            send(exchange, patch);
        }
    }

    private static void send(HttpExchange exchange, byte[] data) throws IOException {
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String md5(String source) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
