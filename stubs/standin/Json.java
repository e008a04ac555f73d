// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. JSON helpers shared by the routes, on Gson.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class Json {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private Json() {
    }

    static JsonElement parse(String text) {
        return new JsonParser().parse(text);
    }

    static JsonElement tree(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        return GSON.toJsonTree(value);
    }

    /** An object from key, value pairs: obj("a", 1, "b", "x"). */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], tree(keyValues[i + 1]));
        return o;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(tree(item));
        return a;
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    static String str(JsonObject o, String key, String def) {
        return has(o, key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : def;
    }

    static long num(JsonObject o, String key, long def) {
        return has(o, key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsNumber().longValue() : def;
    }

    static double dbl(JsonObject o, String key, double def) {
        return has(o, key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsDouble() : def;
    }

    /** The child object under key, made (and stored) when missing. */
    static JsonObject child(JsonObject o, String key) {
        if (!has(o, key) || !o.get(key).isJsonObject()) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    /** The child array under key, made (and stored) when missing. */
    static JsonArray list(JsonObject o, String key) {
        if (!has(o, key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static void orDefault(JsonObject o, String key, Object value) {
        if (!has(o, key)) o.add(key, tree(value));
    }

    /** Copies every entry of from into into, merging nested objects instead of replacing them; a null removes the key. */
    static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (e.getValue().isJsonNull()) {
                into.remove(e.getKey());
            } else if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    /** One page of items, as the app's list beans carry it: offset, num, total and the items. */
    static JsonObject page(int offset, int num, List<? extends JsonElement> all, String itemsKey) {
        int from = Math.max(0, Math.min(offset, all.size()));
        int to = num <= 0 ? all.size() : Math.min(all.size(), from + num);
        return obj("offset", offset, "num", num, "total", all.size(), itemsKey, arr(all.subList(from, to)));
    }
}
