// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. Devices: lists and search, follow, info and settings,
// groups (labels), farms, live video and messages.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DeviceRoutes {
    private DeviceRoutes() {
    }

    static void register(CloudServer s) {
        s.route("GET", "api/config/sensors", c -> c.store.sensorConfig);
        s.route("GET", "api/device_types", DeviceRoutes::types);
        s.route("GET", "api/labels", DeviceRoutes::groups);
        s.route("GET", "api/groups", DeviceRoutes::groups);
        s.route("PUT", "api/groups/devices", DeviceRoutes::setGroups);
        s.route("GET", "api/devices", DeviceRoutes::search);
        s.route("GET", "api/devices/search", DeviceRoutes::search);
        s.open("GET", "api/devices/nearby", DeviceRoutes::nearby);
        s.route("POST", "api/devices/follow", c -> follow(c, true));
        s.route("POST", "api/devices/follow/share", c -> follow(c, Boolean.parseBoolean(c.q("accept", "false"))));
        s.route("DELETE", "api/devices/{device_id}/follow", c -> {
            c.me.follows.remove(c.device().id);
            return null;
        });
        s.route("DELETE", "api/devices/{device_id}/properties", DeviceRoutes::dropProperties);
        s.open("GET", "api/devices/{device_id}/base", DeviceRoutes::base);
        s.route("GET", "api/devices/{device_id}/detail", DeviceRoutes::detail);
        s.route("GET", "api/devices/{device_id}", c -> c.store.bean(c.device(), c.me));
        s.route("PUT", "api/devices/{device_id}", DeviceRoutes::update);
        s.route("PUT", "api/devices/{device_id}/config", DeviceRoutes::updateConfig);
        s.route("PUT", "api/devices/{device_id}/property_rights", DeviceRoutes::share);
        s.route("POST", "api/devices/{device_id}/wipe", DeviceRoutes::wipe);
        s.route("POST", "api/devices/{device_id}/awaken", DeviceRoutes::awaken);
        s.route("GET", "api/devices/{device_id}/live_data", c -> live(c, true));
        s.route("GET", "api/devices/{device_id}/live", c -> live(c, false));
        s.route("GET", "api/farms", DeviceRoutes::farms);
        s.route("PUT", "api/farms/{farm_id}", DeviceRoutes::updateFarm);
        s.route("GET", "api/messages", DeviceRoutes::messages);
        s.route("PUT", "api/messages/{message_id}", DeviceRoutes::handleMessage);
    }

    /** RespDeviceType: the type/model pairs of the devices in the store. */
    private static Object types(Call c) {
        Map<String, JsonObject> types = new LinkedHashMap<>();
        for (Device d : c.store.devices.values()) {
            types.putIfAbsent(d.type() + "/" + d.model(), Json.obj("id", types.size() + 1, "type", d.type(), "model", d.model(),
                    "name", Json.str(d.info, "model_name", "")));
        }
        return Json.obj("items", Json.arr(types.values()));
    }

    /** RespAllLabelBean: the caller's groups, which the app shows as labels too. */
    private static Object groups(Call c) {
        List<JsonObject> items = new ArrayList<>();
        for (Group g : c.me.groups.values()) items.add(Json.obj("id", g.id, "name", g.name));
        return Json.obj("items", Json.arr(items));
    }

    /** ReqLabelSet {device_id, group_names_new, group_names_old}; new names make new groups. */
    private static Object setGroups(Call c) {
        JsonObject body = c.json();
        Device d = c.store.device(Json.str(body, "device_id", ""));
        for (JsonElement name : Json.list(body, "group_names_new")) {
            Group g = null;
            for (Group each : c.me.groups.values()) if (each.name.equals(name.getAsString())) g = each;
            if (g == null) {
                g = new Group(c.store.nextId(), name.getAsString());
                c.me.groups.put(g.id, g);
            }
            g.devices.add(d.id);
        }
        for (JsonElement name : Json.list(body, "group_names_old")) {
            for (Group g : c.me.groups.values()) if (g.name.equals(name.getAsString())) g.devices.remove(d.id);
        }
        return null;
    }

    /** RespHomeDevice: the caller's devices, filtered by key, type, model, group_id; paged. */
    private static Object search(Call c) {
        String key = c.q("key", "").toLowerCase(Locale.ROOT);
        Group group = c.me.groups.get(c.qInt("group_id", -1));
        List<JsonObject> found = new ArrayList<>();
        for (Device d : c.store.visible(c.me)) {
            String text = (d.id + " " + d.name() + " " + Json.str(d.info, "sn", "")).toLowerCase(Locale.ROOT);
            if (!text.contains(key)) continue;
            if (c.qInt("type", d.type()) != d.type() || c.qInt("model", d.model()) != d.model()) continue;
            if (c.query.containsKey("group_id") && (group == null || !group.devices.contains(d.id))) continue;
            found.add(c.store.bean(d, c.me));
        }
        return Json.page(c.qInt("offset", 0), c.qInt("num", 20), found, "devices");
    }

    /** RespNearDevices: the publicly shared devices within radius metres of lat, lng. */
    private static Object nearby(Call c) {
        double lat = c.qDouble("lat"), lng = c.qDouble("lng");
        List<JsonObject> found = new ArrayList<>();
        for (Device d : c.store.devices.values()) {
            JsonObject at = Json.child(d.info, "location");
            if (d.shared && DataRoutes.metres(lat, lng, Json.dbl(at, "latitude", 0), Json.dbl(at, "longitude", 0)) <= c.qInt("radius", 0)) {
                found.add(c.store.bean(d, c.me));
            }
        }
        return Json.obj("devices", Json.arr(found));
    }

    /** Body {device_id}: follows the device (a declined share follows nothing). */
    private static Object follow(Call c, boolean accept) {
        Device d = c.store.device(Json.str(c.json(), "device_id", ""));
        if (accept) c.me.follows.add(d.id);
        return null;
    }

    /** Drops all the caller holds on the device: follow, ownership or the grant as sub-account. */
    private static Object dropProperties(Call c) {
        Device d = c.device();
        c.me.follows.remove(d.id);
        if (c.me.name.equals(d.owner)) {
            for (Map<String, Integer> rules : c.me.subs.values()) rules.remove(d.id);
            d.owner = null;
        } else if (d.owner != null) {
            Map<String, Integer> rules = c.store.account(d.owner).subs.get(c.me.name);
            if (rules != null) rules.remove(d.id);
        }
        return null;
    }

    /** RespDeviceStatue. */
    private static Object base(Call c) {
        Device d = c.device();
        int rules = c.store.propertyRules(d, c.me);
        return Json.obj("id", d.id, "name", d.name(), "type", d.type(), "model", d.model(),
                "model_name", Json.str(d.info, "model_name", ""), "sn", Json.str(d.info, "sn", ""),
                "software", Json.str(d.info, "software", ""), "is_owner", (rules & 128) != 0,
                "follow", (rules & 1) != 0, "shared", d.shared, "property_rules", rules);
    }

    /** DeviceBean, counting the view: pageviews every time, visitvolume once per account. */
    private static Object detail(Call c) {
        Device d = c.device();
        d.info.addProperty("pageviews", Json.num(d.info, "pageviews", 0) + 1);
        if (d.visitors.add(c.me.name)) d.info.addProperty("visitvolume", Json.num(d.info, "visitvolume", 0) + 1);
        return c.store.bean(d, c.me);
    }

    /** Body: name, auto_upgrade, custom/debug (into config), location, or other DeviceBean fields. */
    private static Object update(Call c) {
        Device d = c.device();
        c.store.require(d, c.me, Store.EDIT);
        JsonObject body = c.json();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            switch (e.getKey()) {
                case "auto_upgrade" -> d.config().add("auto_upgrade", e.getValue());
                case "custom", "debug" -> Json.merge(Json.child(d.config(), e.getKey()), e.getValue().getAsJsonObject());
                case "location" -> Json.merge(Json.child(d.info, "location"), e.getValue().getAsJsonObject());
                case "id", "config" -> throw Fail.bad(Fail.DATA_ERROR, e.getKey() + " can't be changed");
                default -> d.info.add(e.getKey(), e.getValue());
            }
        }
        return null;
    }

    /** Body {custom?, debug?}: merged into the device's config. */
    private static Object updateConfig(Call c) {
        Device d = c.device();
        c.store.require(d, c.me, Store.SETTINGS);
        JsonObject body = c.json();
        for (String part : new String[]{"custom", "debug"}) {
            if (Json.has(body, part)) Json.merge(Json.child(d.config(), part), body.getAsJsonObject(part));
        }
        return null;
    }

    /** Body {shared}: the owner lets others follow the device through a share. */
    private static Object share(Call c) {
        Device d = c.device();
        c.store.require(d, c.me, Store.OWNER);
        d.shared = c.json().get("shared").getAsBoolean();
        return null;
    }

    /** Clears the device's data points and stored data. */
    private static Object wipe(Call c) {
        Device d = c.device();
        c.store.require(d, c.me, Store.OWNER);
        d.points.clear();
        d.storage.clear();
        return null;
    }

    /** Body {timeout}: wakes an online device (there is no device to wake; only the checks run). */
    private static Object awaken(Call c) {
        Device d = c.device();
        c.store.require(d, c.me, Store.CONTROL);
        c.store.requireOnline(d);
        return null;
    }

    /** RespLiveDataUrlBean {live_url, status, rtsp} or RespLiveUrlBean {live_url}. */
    private static Object live(Call c, boolean withRtsp) {
        Device d = c.device();
        c.store.requireOnline(d);
        String url = Json.str(d.live, "url", "");
        JsonObject answer = Json.obj("live_url", url);
        if (withRtsp) {
            answer.addProperty("status", url.isEmpty() ? "unsupported" : "ready");
            answer.addProperty("rtsp", Json.str(d.live, "rtsp", ""));
        }
        return answer;
    }

    /** RespFarmListData: the caller's farms. */
    private static Object farms(Call c) {
        List<JsonObject> items = new ArrayList<>();
        for (Group f : c.me.farms.values()) {
            items.add(Json.obj("farm_id", f.id, "farm_type", 0, "farm_name", f.name, "group_name", "", "stage_id", 0,
                    "total", f.devices.size()));
        }
        return Json.obj("items", Json.arr(items));
    }

    /** Body {items: [{action: ADD|DELETE, device_id}], name?}. */
    private static Object updateFarm(Call c) {
        Group farm = c.me.farms.get(Integer.parseInt(c.path("farm_id")));
        if (farm == null) throw Fail.notFound("farm " + c.path("farm_id"));
        JsonObject body = c.json();
        for (JsonObject item : Json.objects(Json.list(body, "items"))) {
            Device d = c.store.device(Json.str(item, "device_id", ""));
            if ("ADD".equalsIgnoreCase(Json.str(item, "action", ""))) farm.devices.add(d.id);
            else farm.devices.remove(d.id);
        }
        farm.name = Json.str(body, "name", farm.name);
        return null;
    }

    /** MessageListBean: the caller's messages of a type, newest first; the page is then read. */
    private static Object messages(Call c) {
        String type = c.q("type", "");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : c.store.messages) {
            if (!c.me.name.equals(Json.str(m, "account", ""))) continue;
            if (!type.isEmpty() && !type.equals(Json.str(m, "message_type", ""))) continue;
            Device d = c.store.devices.get(Json.str(m, "device_id", ""));
            if (d != null) {
                m.addProperty("device_type", d.type());
                m.addProperty("device_model", d.model());
            }
            mine.add(m);
        }
        mine.sort(Comparator.comparingLong((JsonObject m) -> Json.num(m, "create_at", 0)).reversed());
        JsonObject page = Json.page(c.qInt("offset", 0), c.qInt("num", 20), mine, "items");
        JsonArray shown = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("items")) {
            shown.add(Store.shown(e.getAsJsonObject()));
            e.getAsJsonObject().addProperty("read_flag", 1);
        }
        page.add("items", shown);
        return page;
    }

    /** Body {handle}: 1 accepted, 2 ignored. */
    private static Object handleMessage(Call c) {
        for (JsonObject m : c.store.messages) {
            if (c.me.name.equals(Json.str(m, "account", "")) && c.path("message_id").equals(Json.str(m, "message_id", ""))) {
                m.addProperty("handle_flag", Json.num(c.json(), "handle", 0));
                m.addProperty("read_flag", 1);
                return null;
            }
        }
        throw Fail.notFound("message " + c.path("message_id"));
    }
}
