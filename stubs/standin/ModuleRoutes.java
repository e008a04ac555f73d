// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. Alarm thresholds, controllers and extension modules, kept
// where the app reads them back: the device's config.custom (sensor_alarm, set_controller,
// ext_sensor) and config.debug.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ModuleRoutes {
    private static final int MODULE_LIMIT = 16;

    private ModuleRoutes() {
    }

    static void register(CloudServer s) {
        s.route("PUT", "api/devices/{device_id}/sensor_alarm", ModuleRoutes::alarms);
        s.route("POST", "api/devices/{device_id}/controllers", ModuleRoutes::controllers);
        s.route("PUT", "api/devices/{device_id}/controllers/timeout", ModuleRoutes::controllerTimeout);
        s.route("GET", "api/devices/{device_id}/ext_sensors", c -> Json.obj("ext_sensor", c.device().modules()));
        s.route("GET", "api/devices/{device_id}/modules/scan", ModuleRoutes::scan);
        s.route("GET", "api/manufacturers", ModuleRoutes::manufacturers);
        s.route("GET", "api/manufacturers/{manufacturer_id}/modules", ModuleRoutes::manufacturerModules);
        s.route("GET", "api/old_devices", ModuleRoutes::oldDevices);
        s.route("POST", "api/devices/{device_id}/ext_sensors/manufacture", ModuleRoutes::addManufactured);
        s.route("POST", "api/devices/{device_id}/ext_sensors/custom", c -> add(c, manage(c), c.json()));
        s.route("POST", "api/devices/{device_id}/ext_sensors/import", ModuleRoutes::addImported);
        s.route("PUT", "api/devices/{device_id}/ext_sensors/index", ModuleRoutes::reorder);
        s.route("PUT", "api/devices/{device_id}/ext_sensors/{key}", ModuleRoutes::updateVariable);
        s.route("PUT", "api/devices/{device_id}/ext_modules/{key}", c -> edit(c, module(manage(c), c.path("key")), c.json()));
        s.route("DELETE", "api/devices/{device_id}/ext_modules/{key}", ModuleRoutes::delete);
        s.route("PUT", "api/devices/{device_id}/modules/{module_id}", ModuleRoutes::updateModule);
    }

    /** Body {internal|external: [SensorWarnBean {key, min, max}]}: into custom.sensor_alarm. */
    private static Object alarms(Call c) {
        Device d = c.device();
        c.store.require(d, c.me, Store.SETTINGS);
        Json.merge(Json.child(d.custom(), "sensor_alarm"), c.json());
        return null;
    }

    /** ReqControllersStateBody {set_controller: [{key: value}]}: into custom.set_controller. */
    private static Object controllers(Call c) {
        Device d = c.device();
        c.store.require(d, c.me, Store.CONTROL);
        c.store.requireOnline(d);
        JsonArray states = Json.list(d.custom(), "set_controller");
        for (JsonObject set : Json.objects(Json.list(c.json(), "set_controller"))) {
            for (Map.Entry<String, JsonElement> e : set.entrySet()) {
                JsonObject state = null;
                for (JsonObject s : Json.objects(states)) if (s.has(e.getKey())) state = s;
                if (state == null) states.add(state = new JsonObject());
                state.add(e.getKey(), e.getValue());
                state.addProperty("status", 0);
                if (e.getKey().equals("fc_camera")) d.snapshot(Store.now());
            }
        }
        return null;
    }

    /** Body {timeout}: into debug.controller_timeout. */
    private static Object controllerTimeout(Call c) {
        Device d = c.device();
        c.store.require(d, c.me, Store.CONTROL);
        Json.child(d.config(), "debug").add("controller_timeout", c.json().get("timeout"));
        return null;
    }

    /** ScanModulesBean: what a scan of the (online) device's bus finds. */
    private static Object scan(Call c) {
        Device d = c.device();
        c.store.requireOnline(d);
        return Json.obj("modules", d.scan);
    }

    /** RespManufacturerBean: {offset, num, items: [{id, name, MFR}]}. */
    private static Object manufacturers(Call c) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : c.store.manufacturers) items.add(Json.obj("id", m.get("id"), "name", m.get("name"), "MFR", m.get("MFR")));
        JsonObject page = Json.page(c.qInt("offset", 0), c.qInt("num", 0), items, "items");
        page.remove("total");
        return page;
    }

    private static JsonObject manufacturer(Call c, String id) {
        for (JsonObject m : c.store.manufacturers) if (id.equals(Json.str(m, "id", null))) return m;
        throw Fail.notFound("manufacturer " + id);
    }

    /** RespManufacturerModuleBean: {offset, num, items: [{model_name, model, type}]}. */
    private static Object manufacturerModules(Call c) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : Json.objects(Json.list(manufacturer(c, c.path("manufacturer_id")), "modules"))) {
            items.add(Json.obj("model_name", m.get("model_name"), "model", m.get("model"), "type", m.get("type")));
        }
        JsonObject page = Json.page(c.qInt("offset", 0), c.qInt("num", 0), items, "items");
        page.remove("total");
        return page;
    }

    /** OldDeviceListBean: the account's own devices that have modules to import. */
    private static Object oldDevices(Call c) {
        List<JsonObject> devices = new ArrayList<>();
        for (Device d : c.store.owned(c.accountParam())) {
            if (d.modules().size() > 0) devices.add(Json.obj("id", d.id, "name", d.name()));
        }
        return Json.obj("devices", Json.arr(devices));
    }

    /** The device of the call, once the caller may manage its modules. */
    private static Device manage(Call c) {
        Device d = c.device();
        c.store.require(d, c.me, Store.MODULES);
        return d;
    }

    /** Adds a module (ExternalSensorBeanV2 shape); variables without a key get one. */
    private static Object add(Call c, Device d, JsonObject module) {
        JsonArray modules = d.modules();
        if (modules.size() >= MODULE_LIMIT) throw Fail.bad(Fail.MODULE_LIMIT, "no room for more modules");
        for (JsonObject m : Json.objects(modules)) {
            if (Json.has(module, "s_addr") && Json.num(m, "s_addr", -1) == Json.num(module, "s_addr", -2)) {
                throw Fail.bad(Fail.MODULE_ADDRESS_USED, "address " + module.get("s_addr") + " is in use");
            }
        }
        for (JsonObject v : Json.objects(Json.list(module, "variable"))) Json.orDefault(v, "key", "ext" + c.store.nextId());
        Json.orDefault(module, "model_id", "m" + c.store.nextId());
        Json.orDefault(module, "model_name", Json.str(module, "name", ""));
        Json.orDefault(module, "MFR", "");
        module.addProperty("index", modules.size());
        modules.add(module);
        return null;
    }

    /** ExtManufactureBody {id, model, s_addr, name?, new_addr?, model_id?}: a catalogue module. */
    private static Object addManufactured(Call c) {
        Device d = manage(c);
        JsonObject body = c.json();
        JsonObject maker = manufacturer(c, Json.str(body, "id", ""));
        for (JsonObject m : Json.objects(Json.list(maker, "modules"))) {
            if (!Json.str(m, "model", "").equals(Json.str(body, "model", null))) continue;
            return add(c, d, Json.obj("name", Json.str(body, "name", Json.str(m, "model_name", "")), "model_name", m.get("model_name"),
                    "MFR", maker.get("MFR"), "model", m.get("model"), "s_addr", Json.num(body, "s_addr", 1),
                    "new_addr", body.get("new_addr"), "conf_addr", m.get("conf_addr"), "baud_rate", m.get("baud_rate"),
                    "parity", m.get("parity"), "variable", Json.list(m, "variable").deepCopy()));
        }
        throw Fail.bad(Fail.MODULE_UNSUPPORTED, "no module " + Json.str(body, "model", "") + " from " + Json.str(maker, "name", ""));
    }

    /** ExtImportBody {src_device}: copies the modules of another device of the caller. */
    private static Object addImported(Call c) {
        Device d = manage(c);
        Device source = c.store.device(Json.str(c.json(), "src_device", ""));
        c.store.require(source, c.me, Store.MODULES);
        for (JsonObject m : Json.objects(source.modules())) {
            JsonObject copy = m.deepCopy();
            copy.remove("model_id");
            for (JsonObject v : Json.objects(Json.list(copy, "variable"))) v.remove("key");
            add(c, d, copy);
        }
        return null;
    }

    /** The module whose first variable has the key (the app names modules so). */
    private static JsonObject module(Device d, String key) {
        for (JsonObject m : Json.objects(d.modules())) {
            List<JsonObject> vars = Json.objects(Json.list(m, "variable"));
            if (!vars.isEmpty() && key.equals(Json.str(vars.get(0), "key", null))) return m;
        }
        throw Fail.notFound("module " + key);
    }

    /** Merges the body into a module or variable; a new s_addr must be free. */
    private static Object edit(Call c, JsonObject target, JsonObject body) {
        if (Json.has(body, "s_addr")) {
            for (JsonObject m : Json.objects(c.device().modules())) {
                if (m != target && Json.num(m, "s_addr", -1) == Json.num(body, "s_addr", -2)) {
                    throw Fail.bad(Fail.MODULE_ADDRESS_USED, "address " + body.get("s_addr") + " is in use");
                }
            }
        }
        Json.merge(target, body);
        return null;
    }

    /** Body {key: {index}}: the new order of the modules. */
    private static Object reorder(Call c) {
        Device d = manage(c);
        for (Map.Entry<String, JsonElement> e : c.json().entrySet()) module(d, e.getKey()).add("index", e.getValue().getAsJsonObject().get("index"));
        return null;
    }

    /** Body {name?, unit?...}: one variable of a module. */
    private static Object updateVariable(Call c) {
        Device d = manage(c);
        for (JsonObject m : Json.objects(d.modules())) {
            for (JsonObject v : Json.objects(Json.list(m, "variable"))) {
                if (c.path("key").equals(Json.str(v, "key", null))) return edit(c, v, c.json());
            }
        }
        throw Fail.notFound("sensor " + c.path("key"));
    }

    private static Object delete(Call c) {
        Device d = manage(c);
        d.modules().remove(module(d, c.path("key")));
        return null;
    }

    /** Body {s_addr}: the module with that model_id moves to another address. */
    private static Object updateModule(Call c) {
        Device d = manage(c);
        for (JsonObject m : Json.objects(d.modules())) {
            if (c.path("module_id").equals(Json.str(m, "model_id", null))) return edit(c, m, c.json());
        }
        throw Fail.notFound("module " + c.path("module_id"));
    }
}
