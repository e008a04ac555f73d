// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. A named set of devices: an account's group (label) or farm.
package standin;

import java.util.LinkedHashSet;
import java.util.Set;

final class Group {
    final int id;
    String name;
    final Set<String> devices = new LinkedHashSet<>();

    Group(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
