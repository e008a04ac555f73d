// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. It serves every route of app.net.api.CloudApi plus
// sns/userinfo, fmadmin/v4/cell and app/getversion on 127.0.0.1, from an in-memory store seeded
// by a JSON data file. Point the app at it with -Diot.server=<baseUrl()>.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CloudServer {

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private record Route(String method, String[] segments, boolean open, Handler handler) {
        int params() {
            int n = 0;
            for (String s : segments) if (s.startsWith("{")) n++;
            return n;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private final HttpServer http;

    private CloudServer(Store store, int port) throws IOException {
        this.store = store;
        LoginRoutes.register(this);
        DeviceRoutes.register(this);
        DataRoutes.register(this);
        ModuleRoutes.register(this);
        ShopRoutes.register(this);
        AccountRoutes.register(this);
        OtherServices.register(this);
        // Literal paths win over ones with {params}: api/devices/search before api/devices/{device_id}.
        routes.sort(Comparator.comparingInt(Route::params));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.createContext("/media/", this::media);
        store.mediaAt(baseUrl());
    }

    /** Starts a stand-in on 127.0.0.1 (port 0: any free port) seeded from the data file. */
    public static CloudServer start(File dataFile, int port) throws IOException {
        CloudServer server = new CloudServer(new Store(dataFile), port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A test's own look at the account's orders, paid or not, newest first (OrderBean JSON); the bills list only paid ones. */
    public synchronized String orders(String account) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : store.orders) if (account.equals(Json.str(o, "account", ""))) mine.add(0, Store.shown(o));
        return Json.GSON.toJson(Json.arr(mine));
    }

    /** Runs the stand-in as a command: data file, port (default 8080). */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: standin.CloudServer <data.json> [port]");
            System.exit(2);
        }
        CloudServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("stand-in cloud server on " + server.baseUrl() + " (run the app with -Diot.server=" + server.baseUrl() + ")");
    }

    /** A route that needs a valid session header. */
    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), false, handler));
    }

    /** A route open without a session (logins, nearby devices, a device's base information and the other services). */
    void open(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), true, handler));
    }

    /**
     * Matches the pattern against the end of the path, so a prefix the base URL adds (the debug
     * server's /fm/) is passed over. Returns the {params}, or null when it doesn't match.
     */
    private static Map<String, String> match(String[] pattern, String[] path) {
        if (path.length < pattern.length) return null;
        Map<String, String> params = new HashMap<>();
        int offset = path.length - pattern.length;
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i], s = path[offset + i];
            if (p.startsWith("{")) params.put(p.substring(1, p.length() - 1), s);
            else if (!p.equals(s)) return null;
        }
        return params;
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            for (Route r : routes) {
                Map<String, String> params = match(r.segments, path);
                if (params == null || !r.method.equals(ex.getRequestMethod())) continue;
                Call call = new Call(store, params, ex.getRequestURI().getRawQuery(), ex.getRequestBody());
                call.session = ex.getRequestHeaders().getFirst("session");
                Store.Session s = call.session == null ? null : store.sessions.get(call.session);
                if (s == null && !r.open) throw new Fail(411, 411, "session expired or missing");
                // An open route sees a caller without a session as a guest: no follows, groups or rights.
                call.me = s == null ? new Account(new JsonObject()) : store.account(s.account());
                Object result = r.handler.handle(call);
                send(ex, 200, result == null ? new JsonObject() : Json.tree(result));
                return;
            }
            throw new Fail(404, 404, "no route for " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        } catch (Fail f) {
            send(ex, f.http, Json.obj("message", f.getMessage(), "status_code", f.code));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, Json.obj("message", String.valueOf(e), "status_code", 500));
        }
    }

    /** GET media/<file>: a photo, video or live stream file from the media folder beside the data. */
    private void media(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/media/".length());
        File file = new File(store.media, name);
        if (name.contains("..") || !file.isFile()) {
            send(ex, 404, Json.obj("message", "no media " + name, "status_code", 404));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".flv") ? "video/x-flv" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            java.nio.file.Files.copy(file.toPath(), out);
        }
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = Json.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
