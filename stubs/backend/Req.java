// Stand-in for the backend's request layer: one parsed request to the backend stand-in.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The parameters (query string and form body together), the signed-in user and the body bytes,
 * with the checks every API file needs. A handler sets {@link #message} for the envelope.
 */
public final class Req {

    public static final int PAGE_SIZE = 10;

    public final String method;
    public final String path;
    public final Map<String, String> params;
    public final byte[] body;
    public final Store store;
    final String token;
    /** The envelope's message; handlers may replace it. */
    public String message = "成功";

    Req(String method, String path, Map<String, String> params, byte[] body, String token, Store store) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.body = body;
        this.token = token;
        this.store = store;
    }

    public String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    public boolean has(String name) {
        return !str(name).isEmpty();
    }

    /** A parameter that must be present (400 E100001 otherwise). */
    public String need(String name) {
        String v = str(name);
        if (v.isEmpty()) {
            throw new ApiError(400, "E100001", "缺少参数" + name);
        }
        return v;
    }

    public double num(String name, double def) {
        String v = str(name);
        if (v.isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "E100002", "参数值不正确:" + name);
        }
    }

    public int integer(String name, int def) {
        return (int) num(name, def);
    }

    public boolean bool(String name, boolean def) {
        String v = str(name);
        return v.isEmpty() ? def : ("true".equalsIgnoreCase(v) || "1".equals(v));
    }

    /** A JSON array parameter (e.g. imgUrls), empty when absent. */
    public JSONArray array(String name) {
        String v = str(name);
        if (v.isEmpty()) {
            return new JSONArray();
        }
        try {
            return JSONArray.parseArray(v);
        } catch (RuntimeException e) {
            JSONArray a = new JSONArray();
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) {
                    a.add(s.trim());
                }
            }
            return a;
        }
    }

    /** The signed-in user, or 401. */
    public JSONObject user() {
        JSONObject u = userOrNull();
        if (u == null) {
            throw new ApiError(401, "401", "帐户过期，请重新登录");
        }
        return u;
    }

    public JSONObject userOrNull() {
        if (token == null) {
            return null;
        }
        return store.get("users", store.tokens.get(token));
    }

    public String uid() {
        return user().getString("id");
    }

    /** A row of the table by the id parameter, or 400 when there is none. */
    public JSONObject row(String table, String idParam) {
        JSONObject row = store.get(table, need(idParam));
        if (row == null) {
            throw new ApiError(400, "0", "记录不存在或已删除");
        }
        return row;
    }

    public int page() {
        return Math.max(1, integer("page", 1));
    }

    /** One page of the list: {results, page, next, count}; next is null on the last page. */
    public JSONObject page(List<?> all) {
        int page = page();
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        JSONObject o = new JSONObject();
        o.put("results", new JSONArray(new java.util.ArrayList<Object>(all.subList(from, to))));
        o.put("page", page);
        o.put("next", to < all.size() ? Integer.valueOf(page + 1) : null);
        o.put("count", all.size());
        return o;
    }

    public static ApiError fail(String message) {
        return new ApiError(400, "0", message);
    }
}
