// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. Cloud storage, SIM data flow, goods, vouchers and orders.
// Orders are made unpaid (status 0) and the stand-in never marks them paid; the bills list only
// paid ones, which the data file seeds.
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ShopRoutes {
    /** FragmentOrderDetail's pay methods. */
    static final int PAY_VOUCHER = 2, PAY_WECHAT = 5;

    private ShopRoutes() {
    }

    static void register(CloudServer s) {
        s.route("GET", "api/storage", c -> storage(c.store, c.me));
        s.route("GET", "api/storage/devices", ShopRoutes::deviceStorage);
        s.route("GET", "api/storage/devices/{device_id}/used_time", c -> Json.obj("items", Json.arr(c.device().storage)));
        s.route("DELETE", "api/storage/devices/{device_id}/data", ShopRoutes::deleteData);
        s.route("GET", "api/flow/devices", ShopRoutes::flows);
        s.route("GET", "api/flow/{iccid}", ShopRoutes::flow);
        s.route("GET", "api/goods", ShopRoutes::goods);
        s.route("GET", "api/vouchers/goods", ShopRoutes::goods);
        s.route("GET", "api/vouchers/balance", c -> Json.obj("balance", c.accountParam().vouchers));
        s.route("GET", "api/vouchers/count", c -> Json.obj("balance", c.accountParam().vouchers));
        s.route("GET", "api/vouchers/{account}/count", c -> Json.obj("balance", c.store.account(c.path("account")).vouchers));
        s.route("POST", "api/orders/wx", c -> wechatPay(order(c, c.json(), PAY_WECHAT)));
        s.route("POST", "api/orders/voucher", ShopRoutes::voucherOrder);
        s.route("POST", "api/orders/vouchers/wx", c -> wechatPay(order(c, c.json(), PAY_WECHAT)));
        s.route("POST", "api/orders/flow/wx", c -> wechatPay(order(c, c.json(), PAY_WECHAT)));
        s.route("POST", "api/orders/flow/voucher", ShopRoutes::voucherOrder);
        s.route("GET", "api/orders", ShopRoutes::orders);
    }

    /** Per device: device_total is its own quota, used beyond it counts on the account. */
    private static JsonObject usage(Device d) {
        long used = d.storageUsed(), own = Math.min(used, d.storageTotal);
        return Json.obj("device_id", d.id, "device_name", d.name(), "type", d.type(), "model", d.model(),
                "status", d.info.get("status"), "total_used", used, "device_total", d.storageTotal,
                "device_used", own, "account_used", used - own);
    }

    /** StorageBean; an alarm once 90% is used, for the account and for each device's quota. */
    static JsonObject storage(Store store, Account a) {
        long total = Json.num(a.storage, "total", 0), used = 0;
        List<JsonObject> alarms = new ArrayList<>();
        for (Device d : store.owned(a)) {
            used += Json.num(usage(d), "account_used", 0);
            if (d.storageTotal > 0 && d.storageUsed() * 10 >= d.storageTotal * 9) alarms.add(Json.obj("id", d.id, "name", d.name()));
        }
        return Json.obj("total", total, "used", used, "expire_time", a.storage.get("expire_time"),
                "alarm_mark", total > 0 && used * 10 >= total * 9 ? 1 : 0, "alarm_devices", Json.arr(alarms));
    }

    /** DeviceStorageListBean of the caller's own devices. */
    private static Object deviceStorage(Call c) {
        List<JsonObject> items = new ArrayList<>();
        for (Device d : c.store.owned(c.me)) items.add(usage(d));
        return Json.obj("items", Json.arr(items));
    }

    /** DeviceDataDeleteBody {range: [{begin, end}]}: drops the stored periods and data points within. */
    private static Object deleteData(Call c) {
        Device d = c.device();
        c.store.require(d, c.me, Store.DATA);
        for (JsonObject r : Json.objects(Json.list(c.json(), "range"))) {
            long begin = Json.num(r, "begin", 0), end = Json.num(r, "end", 0);
            d.storage.removeIf(s -> Json.num(s, "begin", 0) >= begin && Json.num(s, "end", 0) <= end);
            d.points.removeIf(p -> Json.num(p, "created_at", 0) >= begin && Json.num(p, "created_at", 0) <= end);
        }
        return null;
    }

    /** DevicesFlowListBean: the caller's own devices with a SIM card. */
    private static Object flows(Call c) {
        List<JsonObject> items = new ArrayList<>();
        for (Device d : c.store.owned(c.me)) {
            if (d.flow == null) continue;
            items.add(Json.obj("device_id", d.id, "device_name", d.name(), "type", d.type(), "model", d.model(),
                    "used", Json.num(d.flow, "used", 0), "total", Json.num(d.flow, "total", 0), "can_recharge", d.info.get("can_recharge")));
        }
        return Json.obj("items", Json.arr(items));
    }

    /** RespFlowBean of the device whose SIM has the ICCID. */
    private static Object flow(Call c) {
        for (Device d : c.store.devices.values()) {
            if (d.flow == null || !c.path("iccid").equals(Json.str(d.flow, "iccid", null))) continue;
            long used = Json.num(d.flow, "used", 0), total = Json.num(d.flow, "total", 0);
            return Json.obj("settle_date", Json.num(d.flow, "settle_date", 0), "iccid", c.path("iccid"),
                    "operator", Json.num(d.flow, "operator", 0), "branch", Json.num(d.flow, "branch", 0),
                    "month_used", Json.num(d.flow, "month_used", used), "user_balance", total - used, "user_total", total,
                    "user_used", used, "user_activation", Json.num(d.flow, "activation", 0), "activity", d.info.get("activity"));
        }
        throw Fail.bad(Fail.ICCID_UNKNOWN, "no SIM with ICCID " + c.path("iccid"));
    }

    /** RespGoodsBean: goods of the type (SIM, DISK, CASH; any when empty) and status. */
    private static Object goods(Call c) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject g : c.store.goods) {
            if (!c.q("type", Json.str(g, "type", "")).equals(Json.str(g, "type", ""))) continue;
            if (c.qInt("status", (int) Json.num(g, "status", 0)) != Json.num(g, "status", 0)) continue;
            items.add(g);
        }
        return Json.obj("items", Json.arr(items));
    }

    /** A product on sale (status 1), else "goods invalid". */
    private static JsonObject product(Call c, long id) {
        for (JsonObject g : c.store.goods) if (Json.num(g, "id", -1) == id && Json.num(g, "status", 0) == 1) return g;
        throw Fail.bad(Fail.GOODS_INVALID, "product " + id + " is not on sale");
    }

    /**
     * An unpaid OrderBean from any of the app's order bodies: product_id at the top or in the
     * first detail; SIM details name devices, DISK details accounts; CASH (vouchers) has count.
     */
    private static JsonObject order(Call c, JsonObject body, int payMethod) {
        List<JsonObject> details = Json.objects(Json.list(body, "detail"));
        long productId = Json.num(body, "product_id", details.isEmpty() ? -1 : Json.num(details.get(0), "product_id", -1));
        JsonObject g = product(c, productId);
        String type = Json.str(g, "type", "CASH");
        double price = Json.dbl(g, "money", 0);
        JsonObject o = Json.obj("sn", "SO" + Store.now() + c.store.nextId(), "type", type, "iccid", "", "device_id", "",
                "device_name", "", "product_id", String.valueOf(productId), "iot_id", "", "money", 0, "status", 0,
                "created_at", Store.now(), "pay_method", payMethod, "pay_time", 0, "pay_sn", "", "product_name", g.get("title"),
                "disk_detail", null, "sim_detail", null, "cash_detail", null, "account", c.me.name);
        List<JsonObject> lines = new ArrayList<>();
        if (type.equals("SIM") || type.equals("DISK")) {
            if (details.isEmpty()) throw Fail.bad(Fail.DATA_ERROR, "an order needs details");
            for (JsonObject detail : details) {
                if (type.equals("DISK")) {
                    lines.add(Json.obj("account", Json.str(detail, "account", c.me.name), "product_name", g.get("title"),
                            "product_id", String.valueOf(productId), "money", price, "value", g.get("value"), "time", g.get("time"), "unit", g.get("unit")));
                    continue;
                }
                Device d = c.store.device(Json.str(detail, "device_id", ""));
                String iccid = d.flow == null ? "" : Json.str(d.flow, "iccid", "");
                lines.add(Json.obj("device_id", d.id, "device_name", d.name(), "money", price, "value", g.get("value"), "iccid", iccid,
                        "product_id", String.valueOf(productId), "product_name", g.get("title"), "product_status", 0));
                if (lines.size() == 1) {
                    o.addProperty("device_id", d.id);
                    o.addProperty("device_name", d.name());
                    o.addProperty("iccid", iccid);
                }
            }
            o.addProperty("money", price * lines.size());
            o.add(type.equals("SIM") ? "sim_detail" : "disk_detail", Json.arr(lines));
        } else {
            long count = Math.max(1, Json.num(body, "count", 1));
            lines.add(Json.obj("money", price * count, "product_name", g.get("title"), "product_id", String.valueOf(productId),
                    "count", count, "value", g.get("value"), "remark", ""));
            o.addProperty("money", price * count);
            o.add("cash_detail", Json.arr(lines));
        }
        c.store.orders.add(o);
        return o;
    }

    /** An order paid with vouchers: answered with an empty body (the balance is left as it is). */
    private static Object voucherOrder(Call c) {
        order(c, c.json(), PAY_VOUCHER);
        return null;
    }

    /** RespWxPayBean for the order: what the app would hand the WeChat SDK. */
    private static Object wechatPay(JsonObject order) {
        String sn = Json.str(order, "sn", "");
        // The sign is just the hex hash code of sn, not a WeChat Pay signature, which is computed
        // over these fields with the merchant's key; appid and partnerid are fixed values.
        return Json.obj("appid", "wx-standin", "partnerid", "standin", "prepayid", "prepay-" + sn, "packageVal", "Sign=WXPay",
                "noncestr", Store.token(), "timestamp", String.valueOf(Store.now()), "sign", Integer.toHexString(sn.hashCode()));
    }

    /** RespOrderList, the bills: the caller's paid orders within start..end, of a type if given, newest first. */
    private static Object orders(Call c) {
        List<JsonObject> mine = new ArrayList<>();
        long start = c.qLong("start", 0), end = c.qLong("end", Long.MAX_VALUE);
        for (JsonObject o : c.store.orders) {
            long at = Json.num(o, "created_at", 0);
            if (!c.me.name.equals(Json.str(o, "account", "")) || Json.num(o, "status", 0) == 0 || at < start || at > end) continue;
            if (c.q("type", null) != null && !c.q("type", null).equals(Json.str(o, "type", ""))) continue;
            mine.add(0, Store.shown(o)); // the later of two orders of one second comes first
        }
        mine.sort(Comparator.comparingLong((JsonObject o) -> Json.num(o, "created_at", 0)).reversed());
        return Json.page(c.qInt("offset", 0), c.qInt("num", 0), mine, "items");
    }
}
