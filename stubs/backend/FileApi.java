// Stand-in for the backend's upload-token API, the Qiniu upload host and its CDN, and the
// agreement/help web pages the app opens.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.imageio.ImageIO;

final class FileApi {

    private FileApi() {
    }

    static void register(Router r) {
        r.api("GET", "cdn/picture/uploadToken", q -> tokens(q, "picture/", ".jpg"));
        r.api("GET", "cdn/requirementv/uploadToken", q -> tokens(q, "requirement/voice/", ".amr"));
        r.api("GET", "cdn/requirementp/uploadToken", q -> tokens(q, "requirement/picture/", ".jpg"));
        r.add("POST", "/qiniu/upload", FileApi::upload);
        r.add("GET", "/files/*", FileApi::file);
        r.add("GET", "/api2/files/*", FileApi::file);
        r.add("GET", "/api2/xieyi/*", FileApi::page);
        r.add("GET", "/api2/mobileView/*", FileApi::page);
    }

    /**
     * {bucketUrl, tokenList: [{token, key}] × fileAmount}. Each token is the URL-safe Base64 (no
     * padding) of this server's upload URL.
     */
    private static Object tokens(Req q, String prefix, String ext) {
        String uid = q.uid();
        int n = q.integer("fileAmount", 0);
        if (n <= 0) {
            throw Req.fail("fileAmount必须大于0");
        }
        String token = Base64.getUrlEncoder().withoutPadding()
                .encodeToString((q.store.host + "/qiniu/upload").getBytes(StandardCharsets.UTF_8));
        JSONArray list = new JSONArray();
        for (int i = 0; i < n; i++) {
            list.add(Json.obj("token", token, "key", prefix + uid + "/" + q.store.newId() + ext));
        }
        return Json.obj("bucketUrl", q.store.host + "/files", "tokenList", list);
    }

    /** POST raw bytes to /qiniu/upload?key=... → {key, hash}. */
    private static Object upload(Req q) throws Exception {
        String key = q.need("key");
        q.store.files.put(key, q.body);
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        StringBuilder hash = new StringBuilder();
        for (byte b : sha.digest(q.body)) {
            hash.append(String.format("%02x", b));
        }
        JSONObject o = Json.obj("key", key, "hash", hash.toString());
        return new Router.Raw(200, "application/json; charset=utf-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static Object file(Req q) throws IOException {
        String key = q.path.substring(q.path.indexOf("/files/") + "/files/".length());
        byte[] bytes = q.store.files.get(key);
        if (bytes == null && key.startsWith("seed/")) {
            bytes = placeholder(key);
        }
        if (bytes == null) {
            return new Router.Raw(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
        String type = key.endsWith(".png") ? "image/png" : key.endsWith(".amr") ? "audio/amr"
                : key.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        return new Router.Raw(200, type, bytes);
    }

    /** The seed's pictures (ads, lottery wheel): a plain coloured image per name. */
    private static byte[] placeholder(String key) throws IOException {
        BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        g.fillRect(0, 0, 320, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** xieyi/<name>.html and mobileView/<name>: small pages with the seed's titles. */
    private static Object page(Req q) {
        String name = q.path.substring(q.path.lastIndexOf('/') + 1).replace(".html", "");
        JSONObject pages = q.store.seed.getJSONObject("pages");
        JSONObject page = pages == null ? null : pages.getJSONObject(name);
        if (page == null) {
            return new Router.Raw(404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        String title = Json.s(page, "title");
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(title))
                .append("</title></head><body><h3>").append(esc(title)).append("</h3><p>")
                .append(esc(Json.s(page, "text"))).append("</p>");
        if (q.has("name")) {
            html.append("<p>申请人：").append(esc(q.str("name"))).append("</p>");
        }
        if (q.has("num")) {
            html.append("<p>证件号：").append(esc(q.str("num"))).append("</p>");
        }
        html.append("</body></html>");
        return new Router.Raw(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
