/*
 * Stand-in for the servers the app calls (the GuGu plugin server, the Migu server, the hmreader API
 * and their web pages): a small HTTP server on the JDK's com.sun.net.httpserver, on 127.0.0.1.
 * Every answer is computed from the data folder stubs/server/data (books, chapters, channels, page
 * templates). Orders, balances and recharges answer unpaid; only a test's own call to
 * markPaid(..) makes a fee chapter readable.
 *
 * Routes: each class stubserver.XxxRoutes with "public static void register(StubServer)" next to
 * this class is registered at start (GuGuRoutes holds the ggread servers).
 *
 * Alone: java -cp <test classpath> stubserver.StubServer [port] [dataDir]   (port 8080 by default,
 * the port of res/values/config.xml's server_url).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** One route: computes the answer to a request. */
    public interface Route {
        Answer handle(Call call) throws Exception;
    }

    /** A request as the routes see it: path and the query and form parameters. */
    public static class Call {
        public final String path;
        public final Map<String, String> params;
        /** "http://host:port/" as the client addressed this server. */
        public final String baseUrl;

        Call(String path, Map<String, String> params, String baseUrl) {
            this.path = path;
            this.params = params;
            this.baseUrl = baseUrl;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** An answer: status, content type and body. */
    public static class Answer {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Answer(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        public static Answer json(String json) {
            return new Answer(200, "application/json; charset=utf-8", json);
        }

        public static Answer html(String html) {
            return new Answer(200, "text/html; charset=utf-8", html);
        }

        public static Answer notFound(String path) {
            return new Answer(404, "text/plain; charset=utf-8", "not found: " + path);
        }
    }

    private static StubServer shared;

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Set<String> paidChapters = Collections.synchronizedSet(new HashSet<String>());
    private final List<String> served = Collections.synchronizedList(new ArrayList<String>());

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        registerRoutes();
        server.start();
    }

    /**
     * Starts a server on a free port of 127.0.0.1 with the project's data folder.
     */
    public static StubServer start() throws IOException {
        return new StubServer(0, defaultDataDir());
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    /**
     * The one server the tests of this JVM share (classes such as BookModel keep the URLs they were
     * loaded with, so all tests use the same address). Paid marks are cleared on each call.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = start();
        }
        shared.paidChapters.clear();
        return shared;
    }

    /** "http://127.0.0.1:port/" */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public File getDataDir() {
        return dataDir;
    }

    /** Adds (or replaces) the route for one path, e.g. "/plugin/ajax/book/getbaseinfo.ajax". */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** For tests only (no HTTP path reaches it): the reader has paid for this chapter. */
    public void markPaid(String bookId, int chapterIndex) {
        paidChapters.add(bookId + "#" + chapterIndex);
    }

    public boolean isPaid(String bookId, int chapterIndex) {
        return paidChapters.contains(bookId + "#" + chapterIndex);
    }

    /** For tests: the paths requested so far, oldest first. */
    public List<String> served() {
        return served;
    }

    static File defaultDataDir() {
        String dir = System.getProperty("stubserver.data");
        return new File(dir != null ? dir : "stubs/server/data").getAbsoluteFile();
    }

    /**
     * Registers every stubserver.*Routes class found next to this class.
     */
    private void registerRoutes() {
        URL self = StubServer.class.getResource("StubServer.class");
        String[] names = null;
        try {
            names = new File(self.toURI()).getParentFile().list();
        } catch (Exception e) {
            // not in a folder: names stays null
        }
        if (names == null) {
            throw new IllegalStateException("stubserver classes not found in a folder: " + self);
        }
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith("Routes.class") && !name.contains("$")) {
                String className = "stubserver." + name.substring(0, name.length() - ".class".length());
                try {
                    Class.forName(className, true, StubServer.class.getClassLoader())
                            .getMethod("register", StubServer.class).invoke(null, this);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot register " + className, e);
                }
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getPath();
            served.add(path);
            Map<String, String> params = new LinkedHashMap<>();
            parseParams(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(exchange.getRequestMethod())) {
                parseParams(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String baseUrl = host != null ? "http://" + host + "/" : getBaseUrl();
            Route route = routes.get(path);
            answer = route == null ? Answer.notFound(path)
                    : route.handle(new Call(path, params, baseUrl));
        } catch (Exception e) {
            answer = new Answer(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    private static void parseParams(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = args.length > 1 ? new File(args[1]).getAbsoluteFile() : defaultDataDir();
        StubServer server = start(port, dataDir);
        System.out.println("stub server on " + server.getBaseUrl() + " with data " + dataDir);
    }
}
