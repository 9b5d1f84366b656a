// Stand-in for the backend's routing layer: sends each request of the backend stand-in to the
// handler registered for its method and path, and writes the answer.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * API routes live under /api2/ and answer {code, message, data}; a handler may instead return a
 * {@link Raw} (files, pages). Prefix routes end with "*".
 */
public final class Router {

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A non-envelope answer. */
    public static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        public Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    /** An API call: method and a path under /api2/. */
    public void api(String method, String path, Handler h) {
        add(method, "/api2/" + path, h);
    }

    /** Any absolute path; a trailing "*" matches the rest. */
    public void add(String method, String path, Handler h) {
        if (path.endsWith("*")) {
            prefixes.put(method + " " + path.substring(0, path.length() - 1), h);
        } else {
            routes.put(method + " " + path, h);
        }
    }

    void dispatch(HttpExchange ex, Store store) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && path.startsWith("/api2/") && (type == null || type.contains("x-www-form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            } else if (body.length > 0 && path.startsWith("/api2/") && type.contains("multipart/form-data; boundary=")) {
                parseMultipart(new String(body, StandardCharsets.UTF_8), type.substring(type.indexOf("boundary=") + 9), params);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = null;
            if (auth != null && auth.startsWith("Token ") && auth.length() > 6) {
                token = auth.substring(6).trim();
            }
            String decoded = URLDecoder.decode(path, "UTF-8");
            Handler h = routes.get(method + " " + decoded);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                    if ((method + " " + decoded).startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            if (h == null) {
                throw new ApiError(404, "404", "没有这个接口: " + method + " " + decoded);
            }
            Req req = new Req(method, decoded, params, body, token, store);
            Object result;
            synchronized (store) {
                result = h.handle(req);
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                send(ex, raw.status, raw.type, raw.bytes);
            } else {
                JSONObject env = new JSONObject(true);
                env.put("code", 200);
                env.put("message", req.message);
                env.put("data", result);
                sendJson(ex, 200, env);
            }
        } catch (ApiError e) {
            JSONObject error = new JSONObject(true);
            error.put("code", e.code);
            error.put("message", e.getMessage());
            JSONObject env = new JSONObject(true);
            env.put("code", e.status);
            env.put("message", e.getMessage());
            env.put("error", error);
            sendJson(ex, e.status, env);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject env = new JSONObject(true);
            env.put("code", 500);
            env.put("message", "服务器发生异常");
            sendJson(ex, 500, env);
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject env) throws IOException {
        String text = JSON.toJSONString(env, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
        send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The text parts of a multipart/form-data body (a form the app forces to multipart). */
    private static void parseMultipart(String body, String boundary, Map<String, String> into) {
        for (String part : body.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (head > 0 && name > 0 && name < head && part.endsWith("\r\n")) {
                into.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(head + 4, part.length() - 2));
            }
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!into.containsKey(k)) {
                into.put(k, v);
            }
        }
    }
}
