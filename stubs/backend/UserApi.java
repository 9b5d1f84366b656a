// Stand-in for the backend's user API: sign-in (first login registers), profiles, location,
// recommender relations and referral income.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class UserApi {

    private UserApi() {
    }

    static void register(Router r) {
        r.api("POST", "user/login", UserApi::login);
        r.api("GET", "user/info", q -> view(q.store, q.user()));
        r.api("PUT", "user/info", UserApi::updateInfo);
        r.api("PATCH", "user/info/avatar", UserApi::updateAvatar);
        r.api("GET", "user/detail", q -> view(q.store, q.row("users", "id")));
        r.api("PUT", "user/location", UserApi::location);
        r.api("GET", "user/relation/parent", UserApi::parent);
        r.api("GET", "user/relation/children", UserApi::children);
        r.api("GET", "user/relation/income", UserApi::income);
    }

    static String roleName(String role) {
        if ("MEMBER".equals(role)) {
            return "会员";
        } else if ("SELLER".equals(role)) {
            return "商家";
        } else if ("AGENT".equals(role)) {
            return "高级商家";
        }
        return "用户";
    }

    /** UserBean as the app reads it. */
    static JSONObject view(Store store, JSONObject user) {
        JSONObject o = Json.pub(user);
        o.put("roleName", roleName(user.getString("role")));
        o.put("isVerified", user.getIntValue("verifyStatus") == 1);
        return o;
    }

    static JSONObject byPhone(Store store, final String phone) {
        return store.first("users", u -> phone.equals(u.getString("mobileNumber")));
    }

    private static Object login(Req q) {
        String phone = q.str("mobileNumber");
        String password = q.str("password");
        if (phone.isEmpty()) {
            throw Req.fail("请输入手机号码");
        }
        if (password.isEmpty()) {
            throw Req.fail("请输入密码");
        }
        JSONObject user = byPhone(q.store, phone);
        if (user == null) {
            user = q.store.insert("users", Json.obj(
                    "mobileNumber", phone, "_password", password,
                    "nickName", "", "avatar", "", "initAvatar", true, "role", "USER", "type", 0,
                    "gender", 0, "age", "", "educate", 0, "profession", 0, "university", "",
                    "city", "", "province", "", "realName", "", "idCardNumber", "", "liveAddress", "",
                    "webchat", "", "otherMobileNumber", "", "shopMobileNumber", "", "shopId", null,
                    "verifyStatus", 3, "isCollect", 0,
                    "secret", new JSONObject()));
            user.put("userId", user.getString("id"));
            WalletApi.wallet(q.store, user.getString("id"));
            q.message = "注册成功";
        } else if (!password.equals(user.getString("_password"))) {
            throw Req.fail("密码错误");
        } else {
            q.message = "登录成功";
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        q.store.tokens.put(token, user.getString("id"));
        return Json.obj("Token", token, "user", view(q.store, user));
    }

    private static Object updateInfo(Req q) {
        JSONObject u = q.user();
        if (q.params.containsKey("nickName")) {
            if (!q.has("nickName")) {
                throw Req.fail("昵称不能为空");
            }
            u.put("nickName", q.str("nickName"));
        }
        String[][] fields = {{"avatar", "avatar"}, {"realname", "realName"}, {"age", "age"},
                {"university", "university"}, {"liveAddress", "liveAddress"}, {"city", "city"},
                {"webchat", "webchat"}, {"otherMobileNumber", "otherMobileNumber"}};
        for (String[] f : fields) {
            if (q.params.containsKey(f[0])) {
                u.put(f[1], q.str(f[0]));
            }
        }
        if (q.has("educate")) {
            u.put("educate", q.integer("educate", 0));
        }
        if (q.has("profession")) {
            u.put("profession", q.integer("profession", 0));
        }
        if (q.has("secretStr")) {
            u.put("secret", JSON.parseObject(q.str("secretStr")));
        }
        if (q.has("handleIdImageUrl")) {
            u.put("_handleIdImageUrl", q.str("handleIdImageUrl"));
            u.put("verifyStatus", 0);
        }
        if (q.has("avatar")) {
            u.put("initAvatar", false);
        }
        q.message = "保存成功";
        return view(q.store, u);
    }

    private static Object updateAvatar(Req q) {
        JSONObject u = q.user();
        if (!q.has("avatar") && !q.has("nickName")) {
            throw Req.fail("头像不能为空");
        }
        if (q.has("avatar")) {
            u.put("avatar", q.str("avatar"));
            u.put("initAvatar", false);
        }
        if (q.has("nickName")) {
            u.put("nickName", q.str("nickName"));
        }
        q.message = "设置成功";
        return view(q.store, u);
    }

    private static Object location(Req q) {
        JSONObject u = q.user();
        u.put("longitude", q.num("longitude", 0));
        u.put("latitude", q.num("latitude", 0));
        return Json.obj("longitude", u.get("longitude"), "latitude", u.get("latitude"));
    }

    /** RecommendBean of a user. */
    static JSONObject recommend(JSONObject u, long since) {
        return Json.obj("id", u.getString("id"),
                "name", u.getString("nickName").isEmpty() ? u.getString("mobileNumber") : u.getString("nickName"),
                "role", u.getString("role"), "createTime", since, "title", roleName(u.getString("role")),
                "mobileNumber", u.getString("mobileNumber"), "gender", String.valueOf(u.getIntValue("gender")));
    }

    private static Object parent(Req q) {
        JSONObject u = q.user();
        JSONObject parent = q.store.get("users", u.getString("_recommenderId"));
        return parent == null ? new JSONObject() : recommend(parent, u.getLongValue("_recommendTime"));
    }

    private static Object children(Req q) {
        final String me = q.uid();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : q.store.find("users", x -> me.equals(x.getString("_recommenderId")))) {
            out.add(recommend(u, u.getLongValue("_recommendTime")));
        }
        return q.page(out);
    }

    /** Income rows grouped by month: MoneyEntity {results: [Money{yearMonth, totalCount, incomes}], incomeMoney}. */
    private static Object income(Req q) {
        final String me = q.uid();
        Map<String, JSONObject> months = new LinkedHashMap<>();
        double total = 0;
        SimpleDateFormat ym = new SimpleDateFormat("yyyy-MM");
        for (JSONObject in : q.store.find("incomes", x -> me.equals(x.getString("userId")))) {
            String key = ym.format(new Date(in.getLongValue("createTime") * 1000));
            JSONObject m = months.get(key);
            if (m == null) {
                m = Json.obj("yearMonth", key, "totalCount", 0.0, "incomes", new JSONArray());
                months.put(key, m);
            }
            JSONObject row = Json.pub(in);
            row.put("yearMonth", key);
            m.getJSONArray("incomes").add(row);
            m.put("totalCount", Json.money(m.getDoubleValue("totalCount") + in.getDoubleValue("fee")));
            total += in.getDoubleValue("fee");
        }
        JSONObject page = q.page(new ArrayList<>(months.values()));
        page.put("incomeMoney", Json.money(total));
        return page;
    }
}
