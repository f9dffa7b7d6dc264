// Stand-in for the app's cloud API server, for the tests and the example. It listens on
// 127.0.0.1 at a free port and serves one path, /api:
// - a POST with header v: 3 has its params decrypted with the key (AES/ECB/PKCS5Padding, Base64)
//   and is answered with that JSON encrypted back;
// - any other POST is answered with its body as it came; a GET with its query string.
// Other paths get the server's own 404.
package com.calbetor.lib.base;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CloudApiServer implements AutoCloseable {

    private final HttpServer server;
    private final SecretKeySpec key;

    public CloudApiServer(String key) throws IOException {
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        if ("GET".equals(exchange.getRequestMethod())) {
            String query = exchange.getRequestURI().getQuery();
            reply = (query == null ? "" : query).getBytes(StandardCharsets.UTF_8);
        } else {
            reply = exchange.getRequestBody().readAllBytes();
            if ("3".equals(exchange.getRequestHeaders().getFirst("v"))) {
                try {
                    String params = new JSONObject(new String(reply, StandardCharsets.UTF_8)).getString("params");
                    byte[] json = crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(params));
                    reply = Base64.getEncoder().encode(crypt(Cipher.ENCRYPT_MODE, json));
                } catch (Exception e) {
                    status = 400;
                    reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private byte[] crypt(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }
}
