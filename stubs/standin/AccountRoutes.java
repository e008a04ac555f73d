// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. The account, its platforms, and its sub-accounts with the
// device rights granted to them.
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountRoutes {
    private static final int SUB_LIMIT = 10;
    /** The rule bits a sub-account can be granted (DeviceBean.authorized_rules, bits 4 to 10). */
    private static final Object[][] RULES = {
            {Store.EDIT, "Edit device", "编辑设备"}, {Store.SETTINGS, "Settings", "参数设置"},
            {64, "Notifications", "消息通知"}, {Store.MODULES, "Module management", "模块管理"},
            {Store.DATA, "Data service", "数据服务"}, {512, "Software upgrade", "软件升级"},
            {Store.CONTROL, "Control", "控制操作"}};

    private AccountRoutes() {
    }

    static void register(CloudServer s) {
        s.route("GET", "api/account", AccountRoutes::account);
        s.route("GET", "api/account/info", AccountRoutes::account);
        s.route("PUT", "api/account", AccountRoutes::update);
        s.route("PUT", "api/account/platforms", c -> {
            c.me.platforms = Json.list(c.json(), "platforms");
            return null;
        });
        s.route("GET", "api/account/property", AccountRoutes::property);
        s.route("GET", "api/account/rule_config", AccountRoutes::ruleConfig);
        s.route("GET", "api/account/sub_accounts", c -> Json.obj("sub_accounts", subAccounts(c)));
        s.route("GET", "api/account/sub_accounts/verify", AccountRoutes::verify);
        s.route("POST", "api/account/sub_accounts", AccountRoutes::addSub);
        s.route("DELETE", "api/account/sub_accounts/{account}", c -> {
            sub(c);
            c.me.subs.remove(c.path("account"));
            return null;
        });
        s.route("GET", "api/account/sub_accounts/{account}/devices", c -> devices(c, true));
        s.route("GET", "api/account/sub_accounts/{account}/devices/addable", c -> devices(c, false));
        s.route("POST", "api/account/sub_accounts/{account}/devices", c -> grant(c, true));
        s.route("PUT", "api/account/sub_accounts/{account}/devices", c -> grant(c, false));
        s.route("DELETE", "api/account/sub_accounts/{account}/devices/{device_id}", c -> {
            sub(c).remove(c.device().id);
            return null;
        });
    }

    /** RespAccountBean; the WeChat user of the data file linked to the account fills wx_nickname. */
    private static Object account(Call c) {
        JsonObject wx = null;
        for (JsonObject w : c.store.wechatUsers) if (c.me.name.equals(Json.str(w, "account", null))) wx = w;
        JsonObject contact = Json.obj("email", c.me.email, "telephone", c.me.phone,
                "wx_nickname", Json.str(wx, "nickname", ""), "bind_wx", wx != null);
        return Json.obj("nickname", c.me.nickname, "account", c.me.name, "contact", contact,
                "platforms", c.me.platforms, "sub_accounts", subAccounts(c));
    }

    /** Body {nickname}. */
    private static Object update(Call c) {
        JsonObject body = c.json();
        if (body.has("nickname")) {
            String nickname = Json.str(body, "nickname", "").trim();
            if (nickname.isEmpty()) throw Fail.bad(Fail.ILLEGAL_NICKNAME, "empty nickname");
            c.me.nickname = nickname;
        }
        return null;
    }

    /** PropertyBean: voucher balance; storage alarm; data-service alarm (a SIM 90% used). */
    private static Object property(Call c) {
        Account a = c.accountParam();
        int simAlarms = 0;
        for (Device d : c.store.owned(a)) {
            if (d.flow != null && Json.num(d.flow, "used", 0) * 10 >= Json.num(d.flow, "total", 0) * 9) simAlarms++;
        }
        return Json.obj("balance", a.vouchers, "data_storage", Json.obj("alarm", ShopRoutes.storage(c.store, a).get("alarm_mark")),
                "data_service", Json.obj("alarm", simAlarms));
    }

    /** Map "type[T]model[M]" → [DeviceRuleConfigBean {en, cn, rule}] for the models in the store. */
    private static Object ruleConfig(Call c) {
        Map<String, Object> config = new LinkedHashMap<>();
        List<JsonObject> rules = new ArrayList<>();
        for (Object[] r : RULES) rules.add(Json.obj("en", r[1], "cn", r[2], "rule", r[0]));
        for (Device d : c.store.devices.values()) config.put("type[" + d.type() + "]model[" + d.model() + "]", Json.arr(rules));
        return Json.tree(config);
    }

    /** SubAccountData list; rules is what the account granted over all its devices, together. */
    private static Object subAccounts(Call c) {
        List<JsonObject> list = new ArrayList<>();
        c.me.subs.forEach((name, devices) -> {
            int rules = 0;
            for (int r : devices.values()) rules |= r;
            list.add(Json.obj("nickname", c.store.account(name).nickname, "account", name, "rules", rules));
        });
        return Json.arr(list);
    }

    /** VerifySubAccountBean for ?account. */
    private static Object verify(Call c) {
        Account a = c.store.account(c.q("account", ""));
        return Json.obj("nickname", a.nickname, "account", a.name, "authorized", c.me.subs.containsKey(a.name));
    }

    /** Body {account}. */
    private static Object addSub(Call c) {
        Account a = c.store.account(Json.str(c.json(), "account", ""));
        if (a == c.me) throw Fail.bad(Fail.SAME_ACCOUNT, "an account can't be its own sub-account");
        if (c.me.subs.containsKey(a.name)) throw Fail.bad(Fail.SUB_EXISTS, a.name + " is already a sub-account");
        if (c.me.subs.size() >= SUB_LIMIT) throw Fail.bad(Fail.SUB_LIMIT, "no room for more sub-accounts");
        c.me.subs.put(a.name, new LinkedHashMap<>());
        return null;
    }

    /** The rights granted to the sub-account of the path, by device id. */
    private static Map<String, Integer> sub(Call c) {
        Map<String, Integer> rules = c.me.subs.get(c.path("account"));
        if (rules == null) throw Fail.bad(Fail.UNKNOWN_ACCOUNT, c.path("account") + " is not a sub-account");
        return rules;
    }

    /** RespAuthorizedDevice: own devices granted to the sub-account, or (addable) not yet granted. */
    private static Object devices(Call c, boolean granted) {
        Map<String, Integer> rules = sub(c);
        List<JsonObject> items = new ArrayList<>();
        for (Device d : c.store.owned(c.me)) {
            if (rules.containsKey(d.id) != granted) continue;
            items.add(Json.obj("id", d.id, "name", d.name(), "type", d.type(), "model", d.model(), "rules", rules.getOrDefault(d.id, 0)));
        }
        return Json.obj("items", Json.page(c.qInt("offset", 0), c.qInt("num", 0), items, "items").get("items"));
    }

    /** AuthorizedDeviceBody {items: [{id, rules}]}: grants (POST) or changes (PUT) the rights. */
    private static Object grant(Call c, boolean adding) {
        Map<String, Integer> rules = sub(c);
        for (JsonObject item : Json.objects(Json.list(c.json(), "items"))) {
            Device d = c.store.device(Json.str(item, "id", ""));
            c.store.require(d, c.me, Store.OWNER);
            if (adding && rules.containsKey(d.id)) throw Fail.bad(Fail.ALREADY_AUTHORIZED, d.id + " is already granted");
            rules.put(d.id, (int) Json.num(item, "rules", 0));
        }
        return null;
    }
}
