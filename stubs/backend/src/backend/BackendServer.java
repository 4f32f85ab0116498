// Stands in for the app's backend (the server behind http://<host>/index.php/...), which can't be had:
// a small in-memory HTTP server that answers the app's calls as the contract describes.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Server core: binds 127.0.0.1, routes each path to an area's action and writes the answer. */
public final class BackendServer {

    /** One endpoint. Returns a {@link Reply} (the JSON envelope), a {@link Raw} body, or null (404). */
    interface Action {
        Object run(Request request);
    }

    /** A business failure: answered as HTTP 200 with a non-2000 retcode and this message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int retcode;

        Fail(String msg) {
            this(4000, msg);
        }

        Fail(int retcode, String msg) {
            super(msg);
            this.retcode = retcode;
        }
    }

    /** The envelope {"retcode":..,"msg":..,"data":..}. */
    static final class Reply {
        final int retcode;
        final String msg;
        final Object data;

        Reply(int retcode, String msg, Object data) {
            this.retcode = retcode;
            this.msg = msg;
            this.data = data;
        }
    }

    /** A body sent as it is (pages, pictures, the payment charge). */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store;
    private final Map<String, Action> routes = new HashMap<>();
    private final InetSocketAddress address;
    private HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    private BackendServer(int port) throws IOException {
        store = Store.load();
        new Accounts(store).addTo(routes);
        new Dictionaries(store).addTo(routes);
        new Platforms(store).addTo(routes);
        new Orders(store).addTo(routes);
        new Markets(store).addTo(routes);
        new Money(store).addTo(routes);
        new Articles(store).addTo(routes);
        routes.put("", r -> new Reply(2000, "ok", null)); // the bare root some pagers load
        address = new InetSocketAddress("127.0.0.1", port);
        http = bind();
    }

    private HttpServer bind() throws IOException {
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
        return server;
    }

    /** Starts a server on 127.0.0.1:port with a fresh store loaded from the seed. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private static BackendServer running;

    /** The tests' server: started on the first call, the same one after. */
    public static synchronized BackendServer startOnce(int port) throws IOException {
        if (running == null) {
            running = start(port);
        }
        return running;
    }

    /** The code last texted to the mobile (what its owner reads on the phone), or null. */
    public String smsCode(String mobile) {
        synchronized (store) {
            Store.Code code = store.codes.get(mobile);
            return code == null ? null : String.valueOf(code.code);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Stops answering on its port (the app then finds no server) until {@link #resume()}; the data stays. */
    public synchronized void pause() {
        http.stop(0);
    }

    /** Answers on the same port again, with the same data. */
    public synchronized void resume() throws IOException {
        http = bind();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        start(port);
        System.out.println("backend: http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object out;
        try {
            Request request = Request.read(exchange);
            String path = request.path;
            Action action = routes.get(path);
            if (action == null) { // pages whose last segment is an id, e.g. .../detail/id/5
                action = routes.get(path.substring(0, path.lastIndexOf('/') + 1) + "*");
            }
            synchronized (store) {
                out = action != null ? action.run(request) : store.file(path);
            }
        } catch (Fail fail) {
            out = new Reply(fail.retcode, fail.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = new Reply(5000, "服务器错误", null);
        }
        int status = 200;
        Raw raw;
        if (out instanceof Reply) {
            raw = new Raw("application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } else if (out instanceof Raw) {
            raw = (Raw) out;
        } else {
            status = 404;
            raw = new Raw("text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", raw.type);
        exchange.sendResponseHeaders(status, raw.body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(raw.body);
        }
    }

    static String toJson(Object value) {
        return GSON.toJson(value);
    }

    static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
