// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. One device: its DeviceBean fields (info, config included)
// and what the stand-in keeps beside them: owner, data points, storage, SIM flow, modules found.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Device {
    final String id;
    /** The DeviceBean fields the data file gives and the app edits (name, config, location...). */
    final JsonObject info;
    String owner;
    boolean shared;
    /** Every reading as a DataPointBean {created_at (s), type, data}; photos and track points too. */
    final List<JsonObject> points = new ArrayList<>();
    /** Stored data per period: {begin, end, used}. */
    final List<JsonObject> storage;
    final long storageTotal;
    /** The SIM card: {iccid, operator, used, total, month_used, settle_date, activation}, or null. */
    final JsonObject flow;
    /** The modules a scan of the device's bus finds (ExtManufactureBody shape). */
    final JsonArray scan;
    /** {url, rtsp} of the live stream, or null. */
    final JsonObject live;
    /** Working width (m) set per trail, keyed by the trail's begin. */
    final Map<Long, Integer> trailWidths = new HashMap<>();
    /** Accounts that opened the detail (DeviceBean.visitvolume counts them). */
    final Set<String> visitors = new HashSet<>();

    Device(JsonObject o, long now) {
        info = o.deepCopy();
        id = Json.str(info, "id", "");
        JsonElement ownerName = take("owner");
        owner = ownerName.isJsonPrimitive() ? ownerName.getAsString() : null;
        JsonElement sharedFlag = take("shared");
        shared = sharedFlag.isJsonPrimitive() && sharedFlag.getAsBoolean();
        for (JsonObject p : Json.objects(takeArray("datapoints"))) points.add(at(p, now, "created_at"));
        for (JsonObject p : Json.objects(takeArray("photos"))) points.add(reading("photo", p, now));
        for (JsonObject p : Json.objects(takeArray("track"))) points.add(reading("position_photo", p, now));
        storage = new ArrayList<>();
        for (JsonObject s : Json.objects(takeArray("storage"))) storage.add(at(at(s, now, "begin"), now, "end"));
        JsonElement total = take("storage_total");
        storageTotal = total.isJsonPrimitive() ? total.getAsLong() : 0;
        flow = takeObject("flow");
        scan = takeArray("scan_modules");
        live = takeObject("live");
        if (Json.num(info, "activity", 0) < 0) at(info, now, "activity");
        JsonObject config = Json.child(info, "config");
        Json.child(config, "custom");
        Json.child(config, "debug");
        Json.orDefault(config, "auto_upgrade", 0);
        Json.orDefault(info, "name", id);
        Json.orDefault(info, "location", Json.obj("altitude", 0, "latitude", 0, "longitude", 0, "precision", 0));
        Json.orDefault(info, "gateways", new JsonArray());
        for (String key : new String[]{"type", "model", "positioning", "visitvolume", "pageviews", "status", "activity",
                "battery", "rssi", "remaining_data", "remaining_space", "space_alarm_mark", "can_recharge", "built_in"}) {
            Json.orDefault(info, key, 0);
        }
        for (String key : new String[]{"type_name", "model_name", "software", "sn"}) Json.orDefault(info, key, "");
        Json.orDefault(info, "charging", false);
    }

    /** Removes a stand-in field from the bean fields and returns it (JsonNull when absent). */
    private JsonElement take(String key) {
        JsonElement e = info.remove(key);
        return e == null ? JsonNull.INSTANCE : e;
    }

    private JsonObject takeObject(String key) {
        JsonElement e = take(key);
        return e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private JsonArray takeArray(String key) {
        JsonElement e = take(key);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Times of zero or less in the data file count back from the stand-in's start. */
    static JsonObject at(JsonObject o, long now, String key) {
        long t = Json.num(o, key, 0);
        if (t <= 0) o.addProperty(key, now + t);
        return o;
    }

    private static JsonObject reading(String type, JsonObject p, long now) {
        JsonObject data = p.deepCopy();
        long t = Json.num(data, "created_at", 0);
        data.remove("created_at");
        return at(Json.obj("created_at", t, "type", type, "data", data), now, "created_at");
    }

    /** The camera takes a photo: the live stream's snapshot becomes the newest photo. */
    void snapshot(long now) {
        if (live == null || !live.has("snapshot")) return;
        JsonObject data = Json.obj("image", Json.str(live, "snapshot", ""), "width", Json.num(live, "width", 0), "height", Json.num(live, "height", 0));
        points.add(Json.obj("created_at", now, "type", "photo", "data", data));
    }

    boolean online() {
        return Json.num(info, "status", 0) == 1;
    }

    String name() {
        return Json.str(info, "name", id);
    }

    int type() {
        return (int) Json.num(info, "type", 0);
    }

    int model() {
        return (int) Json.num(info, "model", 0);
    }

    JsonObject config() {
        return Json.child(info, "config");
    }

    JsonObject custom() {
        return Json.child(config(), "custom");
    }

    /** The extension modules, kept where the app reads them: config.custom.ext_sensor. */
    JsonArray modules() {
        return Json.list(custom(), "ext_sensor");
    }

    /** Data points of a type (any type when null) within [start, end], oldest first. */
    List<JsonObject> points(String type, long start, long end) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : points) {
            long t = Json.num(p, "created_at", 0);
            if ((type == null || type.equals(Json.str(p, "type", ""))) && t >= start && t <= end) list.add(p);
        }
        list.sort(Comparator.comparingLong(p -> Json.num(p, "created_at", 0)));
        return list;
    }

    /** The newest data point of each type. */
    List<JsonObject> latest() {
        Map<String, JsonObject> newest = new LinkedHashMap<>();
        for (JsonObject p : points(null, Long.MIN_VALUE, Long.MAX_VALUE)) newest.put(Json.str(p, "type", ""), p);
        return new ArrayList<>(newest.values());
    }

    long storageUsed() {
        long used = 0;
        for (JsonObject s : storage) used += Json.num(s, "used", 0);
        return used;
    }
}
