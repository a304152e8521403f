// Shared by the stand-in web servers of this package: reading the last path segment, writing JSON.
package stubs.web;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class Exchanges {

    private Exchanges() {}

    static String last(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** 200 with the JSON, or 404 with an error object when json is null. */
    static void respond(HttpExchange exchange, String json) throws IOException {
        byte[] body = (json == null ? "{\"errorMessage\":\"Not Found\"}" : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
