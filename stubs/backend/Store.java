// Stand-in for the backend's database: the in-memory state of the backend stand-in.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables of JSON rows keyed by id (one id sequence for all tables), the sign-in tokens, the
 * uploaded files and the staff seed (seed.json). Rows use the app's bean field names; fields
 * starting with "_" are private to the server and never sent.
 */
public final class Store {

    /** http://127.0.0.1:port of the running server. */
    public final String host;
    /** What staff would set up: tags, items, hot tags, ads, coupons, lottery, role prices, rates. */
    public final JSONObject seed;
    /** token → user id */
    public final Map<String, String> tokens = new HashMap<>();
    /** upload key → bytes */
    public final Map<String, byte[]> files = new HashMap<>();

    private final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    private long nextId = 1000;

    Store(String host) {
        this.host = host;
        this.seed = JSON.parseObject(readSeed().replace("{files}", host + "/files"));
        // Coupons on offer change as users claim them, so they become rows; "days" is their
        // validity from the server's start.
        long now = now();
        for (Object o : seedArray("coupons")) {
            JSONObject c = ((JSONObject) o).clone();
            c.put("beginTime", now);
            c.put("endTime", now + c.getLongValue("days") * 24L * 3600);
            c.put("createTime", now);
            c.put("deliverCount", 0);
            c.remove("days");
            table("coupons").put(c.getString("id"), c);
        }
    }

    private static String readSeed() {
        try {
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in == null) {
                File f = new File("stubs/backend/seed.json");
                if (!f.exists()) {
                    return "{}";
                }
                in = new FileInputStream(f);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json: " + e);
        }
    }

    /** The app reads every server time in seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public synchronized Map<String, JSONObject> table(String name) {
        Map<String, JSONObject> t = tables.get(name);
        if (t == null) {
            t = new LinkedHashMap<>();
            tables.put(name, t);
        }
        return t;
    }

    /** Adds the row under a new id (and a createTime if it has none) and returns it. */
    public JSONObject insert(String table, JSONObject row) {
        String id = newId();
        row.put("id", id);
        if (!row.containsKey("createTime")) {
            row.put("createTime", now());
        }
        table(table).put(id, row);
        return row;
    }

    public JSONObject get(String table, String id) {
        return id == null ? null : table(table).get(id);
    }

    public JSONObject remove(String table, String id) {
        return table(table).remove(id);
    }

    public interface Filter {
        boolean keep(JSONObject row);
    }

    /** Rows that pass the filter, newest first. */
    public List<JSONObject> find(String table, Filter filter) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : table(table).values()) {
            if (filter == null || filter.keep(row)) {
                list.add(row);
            }
        }
        Collections.reverse(list);
        return list;
    }

    public JSONObject first(String table, Filter filter) {
        List<JSONObject> list = find(table, filter);
        return list.isEmpty() ? null : list.get(0);
    }

    public JSONArray seedArray(String key) {
        JSONArray a = seed.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }
}
