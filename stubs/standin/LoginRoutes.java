// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. Logins (password, phone code, WeChat code), the session,
// the push registration and the account's deletion.
package standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

final class LoginRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long CODE_LIFETIME = 300;

    private LoginRoutes() {
    }

    static void register(CloudServer s) {
        s.open("POST", "api/login/password", LoginRoutes::password);
        s.open("POST", "api/login/telephone", LoginRoutes::telephone);
        s.open("POST", "api/login/telephone/code", LoginRoutes::sendCode);
        s.open("POST", "api/login/wechat", LoginRoutes::wechat);
        s.route("GET", "api/user/session", c -> Json.obj("account", c.me.name, "iot_session", c.store.sessions.get(c.session).iotSession()));
        s.route("POST", "api/push/token", LoginRoutes::push);
        s.route("PUT", "api/push/language", LoginRoutes::push);
        s.route("GET", "api/push/token/offline", c -> {
            c.me.push = null;
            return null;
        });
        // Deletes the account: its sessions end, it leaves the sub-accounts that name it, its follows go with it.
        s.route("POST", "api/logout", c -> {
            c.store.accounts.remove(c.me.name);
            c.store.sessions.values().removeIf(session -> session.account().equals(c.me.name));
            for (Account a : c.store.accounts.values()) a.subs.remove(c.me.name);
            return null;
        });
    }

    /** RespUser for a new session; the WeChat fields are "" for the other logins. */
    private static JsonObject user(Call c, Account a, JsonObject wx) {
        String accessToken = "", accountToken = "", openid = "";
        if (wx != null) {
            accessToken = Store.token();
            c.store.accessTokens.put(accessToken, wx);
            accountToken = Store.token();
            c.store.accountTokens.put(accountToken, a.name);
            openid = Json.str(wx, "openid", "");
        }
        return Json.obj("account", a.name, "session", c.store.openSession(a), "master_account", a.master,
                "access_token", accessToken, "account_token", accountToken, "openid", openid);
    }

    /** ReqAccount {account, password}; the account may also be given by its phone number. */
    private static Object password(Call c) {
        JsonObject body = c.json();
        Account a = c.store.find(Json.str(body, "account", null));
        if (a == null) throw Fail.bad(Fail.UNKNOWN_ACCOUNT, "unknown account");
        if (a.password == null || !a.password.equals(Json.str(body, "password", null))) {
            throw Fail.bad(Fail.WRONG_PASSWORD, "wrong password");
        }
        return user(c, a, null);
    }

    /** ReqVerifyCode {number, international}: answers (and logs) a new six-digit code. */
    private static Object sendCode(Call c) {
        String number = Json.str(c.json(), "number", "");
        if (number.isEmpty()) throw Fail.bad(Fail.DATA_ERROR, "no number");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        c.store.codes.put(number, new Store.Code(code, Store.now()));
        System.out.println("stand-in: verification code for " + number + " is " + code);
        return Json.obj("verification_code", code);
    }

    /**
     * ReqPhone {number, verification_code}. The app asks codes for overseas numbers with the
     * country code in front but logs in with the bare number, so a code asked for a number
     * ending in this one counts too.
     */
    private static Object telephone(Call c) {
        JsonObject body = c.json();
        String number = Json.str(body, "number", "");
        Store.Code code = c.store.codes.get(number);
        for (Map.Entry<String, Store.Code> e : c.store.codes.entrySet()) {
            if (code == null && !number.isEmpty() && e.getKey().endsWith(number)) code = e.getValue();
        }
        if (code == null || Store.now() - code.at() > CODE_LIFETIME) throw Fail.bad(Fail.CODE_EXPIRED, "no valid code for " + number);
        if (!code.code().equals(Json.str(body, "verification_code", ""))) throw Fail.bad(Fail.CODE_WRONG, "wrong code");
        Account a = c.store.find(number);
        if (a == null) throw Fail.bad(Fail.UNKNOWN_ACCOUNT, "no account with phone " + number);
        return user(c, a, null);
    }

    /**
     * Form {code, state, account_token}. A code maps to a wechat user of the data file; an
     * account_token the stand-in issued logs the same account in again (the app replays it).
     */
    private static Object wechat(Call c) {
        Map<String, String> form = c.form();
        String name = c.store.accountTokens.get(form.getOrDefault("account_token", ""));
        JsonObject wx = null;
        for (JsonObject w : c.store.wechatUsers) {
            boolean byCode = name == null && Json.str(w, "code", "").equals(form.get("code"));
            if (byCode || (name != null && name.equals(Json.str(w, "account", null)))) wx = w;
        }
        if (wx == null) throw Fail.bad(Fail.CODE_WRONG, "unknown WeChat code");
        Account a = c.store.find(Json.str(wx, "account", null));
        if (a == null) throw Fail.bad(Fail.UNKNOWN_ACCOUNT, "the WeChat user has no account");
        return user(c, a, wx);
    }

    /** Form {platform, language, registration_id}: registers or updates the push target. */
    private static Object push(Call c) {
        JsonObject push = c.me.push == null ? new JsonObject() : c.me.push;
        for (Map.Entry<String, String> e : c.form().entrySet()) push.addProperty(e.getKey(), e.getValue());
        c.me.push = push;
        return null;
    }
}
