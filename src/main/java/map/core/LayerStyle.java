/*
 * Describes one map style layer and derives two lookup values at construction. typeCode maps the
 * layer's type word to a value from 1001 to 1006, or to -1000 for any other word. hashKey combines
 * layerId with the levels array. Both are computed once, so later changes to the public fields do
 * not update them.
 */
package map.core;

import android.text.TextUtils;

public class LayerStyle {
    public int layerId;
    public int[] levels;
    public String name;
    public String defaultName;
    public int typeCode;
    public int hashKey;

    public LayerStyle(int layerId, int[] levels, String name, String defaultName, String category) {
        this.layerId = layerId;
        this.levels = levels;
        this.name = name;
        this.defaultName = defaultName;

        // A non-empty name wins. A null or empty name falls back to defaultName: name "" with
        // defaultName "water" gives typeCode 1002.
        String type = TextUtils.isEmpty(name) ? defaultName : name;

        typeCode = -1000;
        // Matching is exact and case-sensitive, so "Water" stays at -1000.
        if ("regions".equals(type)) {
            typeCode = 1001;
        } else if ("water".equals(type)) {
            typeCode = 1002;
        } else if ("buildings".equals(type)) {
            typeCode = 1003;
        } else if ("roads".equals(type)) {
            typeCode = 1004;
        } else if ("labels".equals(type)) {
            typeCode = 1005;
        } else if ("borders".equals(type)) {
            typeCode = 1006;
        }

        // levels must not be null, because its hashCode is read here.
        hashKey = layerId * 1000 + Integer.valueOf(levels.hashCode());
    }
}
