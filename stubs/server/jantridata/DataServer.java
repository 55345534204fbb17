// Stand-in for the Jantri data server (http://jantri-data.example/Jantri/), which can't be reached here.
// It serves a folder tree: file.php?link=District/... lists a folder as JSON, other paths send a file.
// The app reaches it through the JVM's proxy settings (http.proxyHost, http.proxyPort).
package jantridata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.StringJoiner;

public class DataServer {
    /** Starts serving root on a free port of this machine. */
    public static HttpServer start(File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/Jantri/", exchange -> {
            try {
                handle(root, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(File root, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/Jantri/".length());
        String query = exchange.getRequestURI().getQuery();
        if (path.equals("file.php") && query != null && query.startsWith("link=")) {
            File folder = new File(root, query.substring("link=".length()));
            if (!folder.isDirectory()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            StringJoiner json = new StringJoiner(",", "[", "]");
            File[] entries = folder.listFiles();
            Arrays.sort(entries);
            for (File entry : entries) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    json.add("{\"name\":" + quote(name) + "}");
                } else if (name.endsWith(".pdf")) {
                    json.add("{\"file_name\":" + quote(name.substring(0, name.length() - ".pdf".length())) + "}");
                }
            }
            send(exchange, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(root, path);
        if (file.isFile()) {
            send(exchange, "application/pdf", Files.readAllBytes(file.toPath()));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
