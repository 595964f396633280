// Stand-in for the app's backend and IM server, which can't be had: one JDK-only HTTP(S) server on this machine.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on port 80 (HTTP) and ports 8888, 8282 and 443 (HTTPS, key in stubs/keystore.p12) of the loopback address and
 * routes by request path, whatever the host. Each service area registers its handlers in {@link #route}; paths and
 * data files are relative to the working directory (the project root).
 */
public final class StubServer {
    /** Password of stubs/keystore.p12 and stubs/truststore.p12. */
    public static final String STORE_PASSWORD = "stubpass";

    /** Answers one request; the returned object (maps, lists, strings, numbers) is written as JSON, a byte[] as it is, a URI as a redirect. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static boolean started;

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[stub] listening on 80, 8888, 8282 and 443");
        Thread.currentThread().join();
    }

    /** Starts every listener once; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        Auth.register();
        Im.register();
        Mine.register();
        Dynamics.register();
        Assistant.register();
        Ximalaya.register();
        Content.register();
        Contacts.register();
        try {
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            // started from a daemon thread, the servers' own threads are daemons too: they don't keep a JVM alive
            pool.submit(() -> {
                InetAddress loopback = InetAddress.getLoopbackAddress();
                listen(HttpServer.create(new InetSocketAddress(loopback, 80), 0), pool);
                HttpsConfigurator tls = new HttpsConfigurator(sslContext());
                for (int port : new int[] {8888, 8282, 443}) {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
                    https.setHttpsConfigurator(tls);
                    listen(https, pool);
                }
                return null;
            }).get();
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
        started = true;
    }

    public static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    /** The app backend's envelope for a success. */
    public static Map<String, Object> ok(Object result) {
        return map("code", 0, "message", "ok", "result", result);
    }

    public static Map<String, Object> fail(int code, String message) {
        return map("code", code, "message", message);
    }

    /** A JSON object from key, value, key, value... */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static void listen(HttpServer server, ExecutorService pool) {
        server.createContext("/", StubServer::serve);
        server.setExecutor(pool);
        server.start();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = STORE_PASSWORD.toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/keystore.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        Req r = new Req(ex);
        Handler handler = ROUTES.get(r.path);
        try {
            if (handler == null) {
                status = 404;
                answer = fail(404, "no route " + r.path);
            } else {
                answer = handler.handle(r);
            }
        } catch (Exception e) {
            status = 500;
            answer = fail(500, String.valueOf(e));
        }
        if (answer instanceof java.net.URI) { // a link that resolves elsewhere: redirect to it
            System.out.println("[stub] " + r.method + " " + r.host + r.path + " -> 302");
            ex.getResponseHeaders().set("Location", answer.toString());
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        System.out.println("[stub] " + r.method + " " + r.host + r.path + " -> " + status);
        boolean raw = answer instanceof byte[]; // a file's bytes, as they are
        byte[] out = raw ? (byte[]) answer : Json.write(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", raw ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(out);
        }
    }

    /** One request: query string, form-encoded and JSON body parameters merged into {@link #params}. */
    public static final class Req {
        public final String method, host, path, contentType;
        public final byte[] body;
        public final Map<String, Object> params = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            host = ex.getRequestHeaders().getFirst("Host");
            path = ex.getRequestURI().getPath();
            contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            body = readAll(ex.getRequestBody());
            addForm(ex.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8);
            if (contentType.contains("json") && !text.trim().isEmpty()) {
                Object json = Json.parse(text);
                if (json instanceof Map) {
                    params.putAll((Map<String, Object>) json);
                }
            } else if (contentType.contains("x-www-form-urlencoded")) {
                addForm(text);
            }
        }

        /** The parameter as a string, or null. */
        public String str(String key) {
            Object v = params.get(key);
            return v == null ? null : String.valueOf(v);
        }

        private void addForm(String form) throws UnsupportedEncodingException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
