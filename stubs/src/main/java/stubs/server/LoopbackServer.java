// Stand-in for the maker's servers (the ad config host, the A/B API, the stats upload, the engine's config,
// blocklist and report endpoints), which can't be had: one small HTTP server on loopback that answers each
// path with the body it is given (from data files or by a call) and keeps every request it receives, so that
// a run can read the uploads back.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class LoopbackServer {

    /** One request as received: method, path (without query), query, headers and body (un-gzipped). */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Received(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    private static final class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** The ad unit that a posted body names, as the ad config host reads it from its requestData. */
    private static final Pattern AD_UNIT = Pattern.compile("\"ad_unit_id\"\\s*:\\s*\"([^\"/]+)\"");

    private final HttpServer server;
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();

    private LoopbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port. */
    public static LoopbackServer start() throws IOException {
        return new LoopbackServer(0);
    }

    /** Starts a server on the given loopback port (0 for a free one). */
    public static LoopbackServer start(int port) throws IOException {
        return new LoopbackServer(port);
    }

    /** The address that the SDK's settings point at, e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Answers the path with status 200 and the body. */
    public LoopbackServer serve(String path, String body) {
        return respond(path, 200, body);
    }

    /** Answers the path with the given status and body. */
    public LoopbackServer respond(String path, int status, String body) {
        answers.put(path, new Answer(status, body));
        return this;
    }

    /**
     * Serves every file below dir under its relative path: dir/ab/config.json answers /ab/config.json
     * (and /ab/config, without the ending).
     */
    public LoopbackServer serveDir(File dir) throws IOException {
        serveDir(dir, dir);
        return this;
    }

    private void serveDir(File root, File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                serveDir(root, file);
                continue;
            }
            String path = "/" + root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
            String body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            serve(path, body);
            int dot = path.lastIndexOf('.');
            if (dot > path.lastIndexOf('/')) {
                serve(path.substring(0, dot), body);
            }
        }
    }

    /** Every request received so far, oldest first. */
    public List<Received> received() {
        return new ArrayList<>(received);
    }

    /** The requests received on one path, oldest first. */
    public List<Received> received(String path) {
        List<Received> result = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                result.add(r);
            }
        }
        return result;
    }

    public void clear() {
        received.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] raw = readAll(exchange.getRequestBody());
        List<String> encoding = exchange.getRequestHeaders().get("Content-Encoding");
        if (encoding != null && encoding.contains("gzip") && raw.length > 0) {
            raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
        }
        String body = new String(raw, StandardCharsets.UTF_8);
        received.add(new Received(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders(), body));
        // A request that names an ad unit gets that unit's answer (path/unit) where there is one.
        Matcher unit = AD_UNIT.matcher(body);
        Answer answer = unit.find() ? answers.get(path + "/" + unit.group(1)) : null;
        if (answer == null) {
            answer = answers.get(path);
        }
        if (answer == null) {
            answer = new Answer(404, "{\"code\":404,\"msg\":\"not found\"}");
        }
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
