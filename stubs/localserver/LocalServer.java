/*
 * Stand-in for the cloud HTTP API that the app and its vphone part call (there is no such server here): one small
 * HTTP server of the JDK's (com.sun.net.httpserver) on this machine, keeping everything in memory. Its address is the
 * app's one setting, res/raw/dmconfig_default (app_server_ip, app_server_port), which the app's base URLs read too.
 * Endpoints live in the *Api classes of this package, each registering the paths it answers; /veltebex/app/commands is
 * dispatched further by its "resource" field. The start command and the tests start it and fill its data.
 */
package localserver;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class LocalServer {

    /** Answers one request: a JSONObject, a JSONArray or a String becomes the body. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** One received request, kept so tests can see what the app sent. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        public final byte[] raw;

        Request(String method, String path, Map<String, String> query, byte[] raw) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
        }

        /** The body as JSON (the app sends JSON as text/plain), or an empty object. */
        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        /** A parameter from the query, a form body or a JSON body, in that order; "" when absent. */
        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            Map<String, String> form = parseQuery(body);
            if (form.containsKey(name)) {
                return form.get(name);
            }
            return json().optString(name, "");
        }
    }

    private static LocalServer instance;

    public final ServerData data = new ServerData();
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> commands = new ConcurrentHashMap<>();
    private final Map<String, Handler> accessControl = new ConcurrentHashMap<>();
    private final List<Runnable> clearHooks = new ArrayList<>();
    private HttpServer server;
    private int port;

    /** Starts the server once per process on the configured address; later calls clear its data and endpoints. */
    public static synchronized LocalServer start(Context context) throws IOException {
        if (instance == null) {
            Properties settings = new Properties();
            int id = context.getResources().getIdentifier("dmconfig_default", "raw", context.getPackageName());
            try (InputStream in = context.getResources().openRawResource(id)) {
                settings.load(in);
            }
            LocalServer s = new LocalServer();
            s.port = Integer.parseInt(settings.getProperty("app_server_port").trim());
            s.server = HttpServer.create(new InetSocketAddress(settings.getProperty("app_server_ip").trim(), s.port), 0);
            s.server.createContext("/", s::serve);
            s.server.start();
            s.register();
            instance = s;
        } else {
            instance.data.clear();
            instance.requests.clear();
            VphoneApi.remoteOpens.clear();
            for (Runnable hook : instance.clearHooks) {
                hook.run();
            }
            // Endpoints a test replaced through route/command/access answer as registered again.
            instance.routes.clear();
            instance.commands.clear();
            instance.accessControl.clear();
            instance.clearHooks.clear();
            instance.register();
        }
        return instance;
    }

    public static LocalServer get() {
        return instance;
    }

    public int getPort() {
        return port;
    }

    private void register() {
        AccountApi.register(this);
        VphoneApi.register(this);
        CommunityApi.register(this);
        DoorApi.register(this);
        VisitorApi.register(this);
        DeviceApi.register(this);
        RoomApi.register(this);
    }

    /** Runs when a later start() clears the data: endpoint classes reset their own state here. */
    public void onClear(Runnable hook) {
        clearHooks.add(hook);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A handler for POST /veltebex/app/access/control with this "resource". */
    public void access(String resource, Handler handler) {
        accessControl.put(resource, handler);
    }

    /** A handler for POST /veltebex/app/commands with this "resource". */
    public void command(String resource, Handler handler) {
        commands.put(resource, handler);
    }

    /** The requests received on this path, oldest first. */
    public List<Request> requestsTo(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path,
                parseQuery(exchange.getRequestURI().getRawQuery()), readAll(exchange.getRequestBody()));
        requests.add(request);
        int status = 200;
        String body;
        try {
            Handler handler = routes.get(path);
            if ("/veltebex/app/commands".equals(path)) {
                handler = commands.get(request.json().optString("resource"));
            } else if ("/veltebex/app/access/control".equals(path)) {
                handler = accessControl.get(request.json().optString("resource"));
            }
            if (handler == null) {
                status = 404;
                body = "{\"ret\":404,\"msg\":\"no such endpoint\"}";
            } else {
                body = String.valueOf(handler.handle(request));
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"ret\":1500,\"msg\":\"" + e + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty() || query.startsWith("{")) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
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

    /** {"ret":ret,"msg":msg} */
    public static JSONObject ret(int ret, String msg) {
        try {
            return new JSONObject().put("ret", ret).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
