/*
 * Stand-in for the shop's HTTP server, which is not part of this project: the JDK's HTTP server
 * answering the app's calls (POST /api/<module>[/<action>], form or multipart) from an in-memory
 * Store seeded from seed.json. Answers are {code, msg, data}; code 200 is success.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {
    /** One server call: the posted fields in, the answer's data out; a Refusal answers its message. */
    public interface Endpoint {
        Object answer(Request request) throws Refusal;
    }

    public static class Refusal extends Exception {
        final int code;

        public Refusal(String msg) {
            this(400, msg);
        }

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** What an endpoint answers when its message matters to the app. */
    public static class Reply {
        final String msg;
        final Object data;

        public Reply(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    public class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public String required(String name, String refusal) throws Refusal {
            String value = param(name).trim();
            if (value.isEmpty()) throw new Refusal(refusal);
            return value;
        }

        /** A field that holds a JSON list of objects; unreadable JSON is refused with the given message. */
        public List<Map<String, String>> jsonList(String name, String refusal) throws Refusal {
            try {
                return gson.fromJson(param(name), new TypeToken<List<Map<String, String>>>() {}.getType());
            } catch (JsonParseException e) {
                throw new Refusal(refusal);
            }
        }

        /** The member that the posted token was issued to. */
        public Store.Member member() throws Refusal {
            Store.Member member = store.memberByToken(param("token"));
            if (member == null) throw new Refusal(401, "请先登录");
            return member;
        }
    }

    public final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;
    private final Gson gson = new Gson();

    public ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handle);
        AccountApi.register(this);
        VipApi.register(this);
        ProfileApi.register(this);
        ProductApi.register(this);
        CartApi.register(this);
        OrderApi.register(this);
        AfterSalesApi.register(this);
        HomeApi.register(this);
        http.start();
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) throw new Refusal(404, "没有这个接口: " + path);
            Request request = new Request();
            read(exchange, request);
            Object result;
            synchronized (store) {
                result = endpoint.answer(request);
            }
            Reply reply = result instanceof Reply ? (Reply) result : new Reply("成功", result);
            answer.put("code", 200);
            answer.put("msg", reply.msg);
            answer.put("data", reply.data);
        } catch (Refusal refusal) {
            answer.put("code", refusal.code);
            answer.put("msg", refusal.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.put("code", 500);
            answer.put("msg", String.valueOf(e));
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void read(HttpExchange exchange, Request request) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), request.params, request.files);
            return;
        }
        String form = new String(body, StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            request.params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("shop server on 127.0.0.1");
    }
}
