// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. One request as the routes see it: path parameters, query,
// JSON or form body, and the account its session belongs to.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Call {
    final Store store;
    final Map<String, String> path;
    final Map<String, String> query;
    final String body;
    /** The session header and its account; a guest account on an open route called without a session. */
    String session;
    Account me;

    Call(Store store, Map<String, String> path, String rawQuery, InputStream in) throws IOException {
        this.store = store;
        this.path = path;
        this.query = decode(rawQuery);
        this.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<String, String> decode(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    String path(String key) {
        return path.get(key);
    }

    String q(String key, String def) {
        String v = query.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    long qLong(String key, long def) {
        try {
            return Long.parseLong(q(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            throw Fail.bad(Fail.DATA_ERROR, "bad number in " + key);
        }
    }

    int qInt(String key, int def) {
        return (int) qLong(key, def);
    }

    double qDouble(String key) {
        try {
            return Double.parseDouble(q(key, "x"));
        } catch (NumberFormatException e) {
            throw Fail.bad(Fail.DATA_ERROR, "bad number in " + key);
        }
    }

    /** The JSON object body; an empty body reads as {}. */
    JsonObject json() {
        if (body.isBlank()) return new JsonObject();
        try {
            JsonElement e = Json.parse(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // falls through to the data error below
        }
        throw Fail.bad(Fail.DATA_ERROR, "body is not a JSON object");
    }

    /** The form-encoded body (the @FormUrlEncoded routes). */
    Map<String, String> form() {
        return decode(body);
    }

    /** The device named by the {device_id} path parameter. */
    Device device() {
        return store.device(path("device_id"));
    }

    /** The account named by the query parameter account, else the caller's own. */
    Account accountParam() {
        String name = q("account", null);
        return name == null ? me : store.account(name);
    }
}
