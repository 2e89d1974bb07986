// Stand-in for the SDK's config and report server: answers config requests from a folder of JSON files and records reports.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET /config?type=T&adType=A&... answers the folder's file "config-T-A.json" (missing: 404).
 * POST /report with a form body (application/x-www-form-urlencoded) is recorded and answered 200.
 * Any other GET path serves that file of the folder as it is (missing: 404).
 */
public class StandInAdServer {

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Map<String, String>> reports = new ArrayList<>();

    public StandInAdServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<Map<String, String>> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("/report".equals(path) && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> fields = parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            synchronized (reports) {
                reports.add(fields);
            }
            send(exchange, 200, "{}".getBytes("UTF-8"), "application/json");
            return;
        }
        File file;
        if ("/config".equals(path)) {
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            file = new File(folder, "config-" + query.get("type") + "-" + query.get("adType") + ".json");
        } else {
            file = new File(folder, path.substring(1)).getCanonicalFile();
            if (!file.getPath().startsWith(folder.getPath() + File.separator)) {
                file = null;
            }
        }
        if (file == null || !file.isFile()) {
            send(exchange, 404, "not found".getBytes("UTF-8"), "text/plain");
            return;
        }
        String type = file.getName().endsWith(".json") ? "application/json" : "application/octet-stream";
        send(exchange, 200, Files.readAllBytes(file.toPath()), type);
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
