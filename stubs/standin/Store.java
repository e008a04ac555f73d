// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. The in-memory store: seeded from the data file, then
// changed by what the app sends. Calls are served one at a time, so it needs no locking.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {
    /** Owner-only operations pass 0 as the rule bit. */
    static final int OWNER = 0, EDIT = 16, SETTINGS = 32, MODULES = 128, DATA = 256, CONTROL = 1024;

    record Session(String account, String iotSession) {
    }

    record Code(String code, long at) {
    }

    final long started = now();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** WeChat logins: account_token issued → account, access_token issued → wechat user. */
    final Map<String, String> accountTokens = new HashMap<>();
    final Map<String, JsonObject> accessTokens = new HashMap<>();
    /** Verification codes answered to verifyTelephone, by phone number. */
    final Map<String, Code> codes = new HashMap<>();
    /** Messages and orders carry their account under the key "account" (dropped when shown). */
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> goods, cells, wechatUsers, manufacturers;
    final JsonObject sensorConfig, upgrade;
    private int seq = 1000;
    /** Photos, videos and live streams the data names as media/<file> are served from here. */
    final File media;

    Store(File dataFile) throws IOException {
        media = new File(dataFile.getAbsoluteFile().getParentFile(), "media");
        JsonObject data = Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonObject o : Json.objects(Json.list(data, "devices"))) {
            Device d = new Device(o, started);
            devices.put(d.id, d);
        }
        for (JsonObject o : Json.objects(Json.list(data, "accounts"))) {
            Account a = new Account(o);
            accounts.put(a.name, a);
            for (JsonElement id : Json.list(o, "follows")) a.follows.add(id.getAsString());
            for (JsonObject g : Json.objects(Json.list(o, "groups"))) group(a.groups, g);
            for (JsonObject f : Json.objects(Json.list(o, "farms"))) group(a.farms, f);
            for (Map.Entry<String, JsonElement> sub : Json.child(o, "sub_accounts").entrySet()) {
                Map<String, Integer> rules = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> r : sub.getValue().getAsJsonObject().entrySet()) rules.put(r.getKey(), r.getValue().getAsInt());
                a.subs.put(sub.getKey(), rules);
            }
        }
        for (JsonObject m : Json.objects(Json.list(data, "messages"))) {
            Json.orDefault(m, "message_id", nextId());
            messages.add(Device.at(m, started, "create_at"));
        }
        for (JsonObject o : Json.objects(Json.list(data, "orders"))) orders.add(Device.at(Device.at(o, started, "created_at"), started, "pay_time"));
        goods = Json.objects(Json.list(data, "goods"));
        cells = Json.objects(Json.list(data, "cells"));
        wechatUsers = Json.objects(Json.list(data, "wechat_users"));
        manufacturers = Json.objects(Json.list(data, "manufacturers"));
        sensorConfig = Json.child(data, "sensor_config");
        upgrade = Json.child(data, "upgrade");
    }

    private void group(Map<Integer, Group> into, JsonObject o) {
        Group g = new Group((int) Json.num(o, "id", nextId()), Json.str(o, "name", ""));
        for (JsonElement id : Json.list(o, "devices")) g.devices.add(id.getAsString());
        into.put(g.id, g);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    int nextId() {
        return ++seq;
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // Accounts and sessions

    Account account(String name) {
        Account a = accounts.get(name);
        if (a == null) throw Fail.bad(Fail.UNKNOWN_ACCOUNT, "unknown account " + name);
        return a;
    }

    /** An account by its name or its phone number, or null. */
    Account find(String nameOrPhone) {
        if (nameOrPhone == null) return null;
        for (Account a : accounts.values()) {
            if (a.name.equals(nameOrPhone) || a.phone.equals(nameOrPhone)) return a;
        }
        return null;
    }

    String openSession(Account a) {
        String session = token();
        sessions.put(session, new Session(a.name, token()));
        return session;
    }

    // Devices and rights

    Device device(String id) {
        Device d = devices.get(id);
        if (d == null) throw Fail.notFound("device " + id);
        return d;
    }

    /** Rules the device's owner granted this account as a sub-account (0 if none). */
    int granted(Device d, Account a) {
        Account owner = d.owner == null ? null : accounts.get(d.owner);
        if (owner == null) return 0;
        Map<String, Integer> rules = owner.subs.get(a.name);
        return rules == null ? 0 : rules.getOrDefault(d.id, 0);
    }

    /** DeviceBean.property_rules: bit 0 followed, 5 authorized, 6 shared, 7 owner. */
    int propertyRules(Device d, Account a) {
        int rules = a.follows.contains(d.id) ? 1 : 0;
        if (granted(d, a) != 0) rules |= 32;
        if (d.shared) rules |= 64;
        if (a.name.equals(d.owner)) rules |= 128;
        return rules;
    }

    /** Lets the owner through, or a sub-account granted the rule bit; OWNER (0) is the owner's alone. */
    void require(Device d, Account a, int bit) {
        if (a.name.equals(d.owner)) return;
        int granted = granted(d, a);
        if (bit != OWNER && (granted & bit) != 0) return;
        if (bit != OWNER && granted != 0) throw Fail.forbidden(Fail.NO_PERMISSION, "the owner has not granted this");
        throw Fail.forbidden(Fail.NOT_OWNER, "not the owner of " + d.id);
    }

    /** Puts the server's address before the media/<file> URLs of photos, videos, live streams and the upgrade package. */
    void mediaAt(String base) {
        for (Device d : devices.values()) {
            for (JsonObject p : d.points) {
                if (p.get("data") instanceof JsonObject data) mediaAt(base, data, "image", "video");
            }
            if (d.live != null) mediaAt(base, d.live, "url", "snapshot");
        }
        if (upgrade != null) mediaAt(base, upgrade, "url");
    }

    private static void mediaAt(String base, JsonObject o, String... keys) {
        for (String key : keys) {
            String url = Json.str(o, key, "");
            if (url.startsWith("media/")) o.addProperty(key, base + "/" + url);
        }
    }

    void requireOnline(Device d) {
        if (!d.online()) throw Fail.bad(Fail.DEVICE_OFFLINE, "device " + d.id + " is offline");
    }

    /** The account's devices: followed, owned or authorized to it. */
    List<Device> visible(Account a) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) if ((propertyRules(d, a) & ~64) != 0) list.add(d);
        return list;
    }

    List<Device> owned(Account a) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) if (a.name.equals(d.owner)) list.add(d);
        return list;
    }

    /** The device as DeviceBean, seen by the account. */
    JsonObject bean(Device d, Account viewer) {
        JsonObject b = d.info.deepCopy();
        b.add("datapoints", Json.arr(d.latest()));
        List<JsonObject> groups = new ArrayList<>();
        for (Group g : viewer.groups.values()) if (g.devices.contains(d.id)) groups.add(Json.obj("id", g.id, "name", g.name));
        b.add("groups", Json.arr(groups));
        JsonObject scene = Json.obj("farm_id", 0, "farm_name", "", "group_name", groups.isEmpty() ? "" : Json.str(groups.get(0), "name", ""));
        for (Group f : viewer.farms.values()) {
            if (f.devices.contains(d.id)) {
                scene.addProperty("farm_id", f.id);
                scene.addProperty("farm_name", f.name);
            }
        }
        b.add("scene", scene);
        int unread = 0;
        for (JsonObject m : messages) {
            if (viewer.name.equals(Json.str(m, "account", "")) && d.id.equals(Json.str(m, "device_id", "")) && Json.num(m, "read_flag", 0) == 0) unread++;
        }
        b.addProperty("unread", unread);
        b.addProperty("property_rules", propertyRules(d, viewer));
        b.addProperty("authorized_rules", granted(d, viewer));
        return b;
    }

    /** A stored record as the app sees it: without the stand-in's "account" key. */
    static JsonObject shown(JsonObject record) {
        JsonObject copy = record.deepCopy();
        copy.remove("account");
        return copy;
    }
}
