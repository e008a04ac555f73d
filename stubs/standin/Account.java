// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. One account of the data file and what the app has told
// the stand-in about it since.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class Account {
    final String name;
    final String password;
    final String phone;
    final String email;
    final String master;
    String nickname;
    int vouchers;
    /** {total, expire_time} of the account's cloud storage. */
    final JsonObject storage;
    final Set<String> follows = new LinkedHashSet<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Group> farms = new LinkedHashMap<>();
    JsonArray platforms;
    /** Sub-account name to (device id to granted rules). */
    final Map<String, Map<String, Integer>> subs = new LinkedHashMap<>();
    /** The push registration {platform, language, registration_id}, or null. */
    JsonObject push;

    Account(JsonObject o) {
        name = Json.str(o, "account", "");
        password = Json.str(o, "password", null);
        phone = Json.str(o, "phone", "");
        email = Json.str(o, "email", "");
        master = Json.str(o, "master_account", "");
        nickname = Json.str(o, "nickname", name);
        vouchers = (int) Json.num(o, "vouchers", 0);
        storage = Json.child(o, "storage");
        Json.orDefault(storage, "total", 0);
        Json.orDefault(storage, "expire_time", 0);
        platforms = Json.list(o, "platforms");
    }
}
