// Stub server: stands in for the vendor backend, the coupon API, the tracker's collection server and the vendor's
// About page (127.0.0.1:80 and :443).
// Test read-back (the only one): GET http://collect.metrics.example/collect/hits answers the recorded tracker hits as a JSON array of query strings.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern RELATIVE_DATE = Pattern.compile("today([+-]\\d+)?( \\d{2}:\\d{2}(:\\d{2})?)?");

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;
    private final File imgDir;
    private final File aboutPage;
    private final Backend backend;
    private final Coupons coupons;
    private final List<String> hits = new ArrayList<>();

    private StubServer(File dataDir, File certDir) throws Exception {
        imgDir = new File(dataDir, "img");
        aboutPage = new File(dataDir, "about.html");
        backend = new Backend(dataDir, imgDir);
        coupons = new Coupons(dataDir);

        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(certDir, "keystore.jks"))) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
        }
    }

    /** Binds 127.0.0.1:80 and :443 with fresh in-memory state loaded from dataDir, and starts serving. */
    public static StubServer start(File dataDir, File certDir) throws Exception {
        StubServer server = new StubServer(dataDir, certDir);
        server.http.start();
        server.https.start();
        return server;
    }

    /** Frees both ports at once. */
    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: StubServer DATA_DIR CERT_DIR");
            System.exit(2);
        }
        StubServer server = start(new File(args[0]), new File(args[1]));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stub server on 127.0.0.1:80 (http) and :443 (https), data " + args[0]);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            synchronized (this) {
                reply = route(req);
            }
        } catch (IllegalArgumentException e) {
            reply = Reply.json(400, error(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, error(String.valueOf(e)));
        }
        if (reply.location != null) {
            ex.getResponseHeaders().set("Location", reply.location);
        }
        if (reply.type != null) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
        }
        if (reply.body == null) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply route(Req req) {
        String p = req.path;
        String host = req.header("Host");
        if (host != null && host.startsWith("www.vendor-site.example") && p.equals("/")) {
            return file(aboutPage, "text/html; charset=utf-8");
        }
        if (p.equals("/collect")) {
            if (req.rawQuery == null || req.rawQuery.isEmpty()) {
                return Reply.json(400, error("a hit needs a query"));
            }
            hits.add(req.rawQuery);
            return Reply.empty(204);
        }
        if (p.equals("/collect/hits")) {
            return Reply.json(200, new ArrayList<Object>(hits));
        }
        if (p.startsWith("/logos/") && p.endsWith(".png")) {
            return png(new File(imgDir, "logo.png"));
        }
        if (p.startsWith("/images/")) {
            String[] parts = p.split("/");
            if (parts.length == 4 && parts[3].endsWith(".png")) {
                return png(new File(imgDir, parts[2] + ".png"));
            }
            return Reply.notFound();
        }
        Reply r = coupons.handle(req);
        if (r == null) {
            r = backend.handle(req);
        }
        return r != null ? r : Reply.notFound();
    }

    static Reply png(File f) {
        return file(f, "image/png");
    }

    static Reply file(File f, String type) {
        if (!f.isFile()) {
            return Reply.notFound();
        }
        try {
            return new Reply(200, type, Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", message);
        return m;
    }

    static Map<String, Object> status(int code, String message) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("code", code);
        status.put("message", message);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        return m;
    }

    static Object readJson(File f) throws IOException {
        return Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    /** A copy of o in which each "today[+-N][ HH:MM[:SS]]" string is the date it names, counted from the server's current date. */
    static Object resolveDates(Object o) {
        if (o instanceof String) {
            Matcher m = RELATIVE_DATE.matcher((String) o);
            if (!m.matches()) {
                return o;
            }
            LocalDate day = LocalDate.now().plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", "")));
            if (m.group(2) == null) {
                return day.format(DAY);
            }
            String time = m.group(2).trim();
            return day.format(DAY) + " " + (m.group(3) == null ? time + ":00" : time);
        }
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : Json.obj(o).entrySet()) {
                out.put(e.getKey(), resolveDates(e.getValue()));
            }
            return out;
        }
        if (o instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object e : Json.list(o)) {
                out.add(resolveDates(e));
            }
            return out;
        }
        return o;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** One request: method, path, query, headers and body. */
    static final class Req {
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, String> query;
        final HttpExchange ex;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            rawQuery = ex.getRequestURI().getRawQuery();
            query = form(rawQuery);
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        Object json() {
            return Json.parse(text());
        }

        static Map<String, String> form(String raw) {
            Map<String, String> m = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return m;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return m;
        }
    }

    /** One answer: status, content type, body (null for none) and an optional redirect target. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object o) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String type, String s) {
            return new Reply(status, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply empty(int status) {
            return new Reply(status, null, null);
        }

        static Reply redirect(String url) {
            Reply r = new Reply(302, null, null);
            r.location = url;
            return r;
        }

        static Reply notFound() {
            return json(404, error("not found"));
        }

        static Reply badMethod() {
            return json(405, error("method not allowed"));
        }
    }
}
