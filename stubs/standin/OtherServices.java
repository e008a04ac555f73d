// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. The three services beside the cloud server: WeChat user
// info (sns/userinfo), cell location (fmadmin/v4/cell) and the upgrade check (app/getversion).
package standin;

import com.google.gson.JsonObject;

final class OtherServices {
    private OtherServices() {
    }

    static void register(CloudServer s) {
        s.open("GET", "sns/userinfo", OtherServices::wechatUser);
        s.open("GET", "fmadmin/v4/cell", OtherServices::cell);
        s.open("GET", "app/getversion", c -> c.store.upgrade);
    }

    /** RespWXUser {nickname, headimgurl} for an access_token a WeChat login here issued. */
    private static Object wechatUser(Call c) {
        JsonObject wx = c.store.accessTokens.get(c.q("access_token", ""));
        if (wx == null || !c.q("openid", "").equals(Json.str(wx, "openid", ""))) {
            throw new Fail(401, 40001, "invalid access_token or openid");
        }
        // Only three fields here; WeChat's sns/userinfo also returns sex, province, city, country,
        // privilege and unionid.
        return Json.obj("openid", wx.get("openid"), "nickname", wx.get("nickname"), "headimgurl", wx.get("headimgurl"));
    }

    /** RespStationLocation {errcode, lat, lon, radius, address}: errcode 0 for a known cell. */
    private static Object cell(Call c) {
        for (JsonObject cell : c.store.cells) {
            boolean same = true;
            for (String key : new String[]{"mcc", "mnc", "lac", "ci"}) same &= Json.str(cell, key, "").equals(c.q(key, ""));
            if (same) {
                return Json.obj("errcode", 0, "lat", Json.str(cell, "lat", ""), "lon", Json.str(cell, "lon", ""),
                        "radius", Json.str(cell, "radius", ""), "address", Json.str(cell, "address", ""));
            }
        }
        return Json.obj("errcode", 10000, "lat", "", "lon", "", "radius", "", "address", "");
    }
}
