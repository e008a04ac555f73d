/*
 * Supplies display text: a fallback for empty values and a label for each known sensor data key.
 * Labels come from string resources through ResourceFormatter.instance, except for one fixed
 * literal, and keys that match nothing get a placeholder.
 */
package app.util;

import android.text.TextUtils;

import com.ralranix.iot.dm.app.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * 文本工具类
 */
public final class TextUtil {

    public static final TextUtil INSTANCE = new TextUtil();

    /**
     * Default-argument bridge: bit value 2 in i marks the second argument as omitted, so fallback
     * becomes "--"; when i is 0, str2 is passed through unchanged.
     */
    public static /* synthetic */ String valueOrDefault$default(TextUtil textUtil, String str, String str2, int i, Object obj) {
        if ((i & 2) != 0) {
            str2 = "--";
        }
        return textUtil.valueOrDefault(str, str2);
    }

    public static String valueOrDefault(String value, String fallback) {
        // fallback must not be null, while value may be.
        Intrinsics.checkParameterIsNotNull(fallback, "default");
        // TextUtils.isEmpty is true for both null and "", so either returns the fallback; a blank
        // string such as " " is kept.
        if (TextUtils.isEmpty(value)) {
            value = fallback;
        } else if (value == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return value;
    }

    /**
     * Matching is exact and case-sensitive, and key must be non-null.
     */
    public static String getKeyLabel(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        int hashCode = key.hashCode();
        // Switches on String.hashCode first and then confirms with equals, because different
        // strings can share a hash; a key whose hash matches a case but whose text differs breaks
        // out to the placeholder.
        switch (hashCode) {
            case -1276242363:
                if (key.equals("pressure")) {
                    return ResourceFormatter.instance.getString(R.string.type_desc3);
                }
                break;
            case -1218295800:
                if (key.equals("wind_direction")) {
                    return ResourceFormatter.instance.getString(R.string.type_desc7);
                }
                break;
            case -1114465405:
                if (key.equals("precipitation")) {
                    return ResourceFormatter.instance.getString(R.string.type_desc5);
                }
                break;
            case 68436:
                if (key.equals("EC2")) {
                    // This key returns a fixed literal instead of a resource string, so its label
                    // does not follow the app's locale resources.
                    return "土壤电导率(20cm)";
                }
                break;
            case 3560141:
                if (key.equals("time")) {
                    return ResourceFormatter.instance.getString(R.string.timer_txt);
                }
                break;
            case 321701236:
                if (key.equals("temperature")) {
                    return ResourceFormatter.instance.getString(R.string.type_desc1);
                }
                break;
            case 548027571:
                if (key.equals("humidity")) {
                    return ResourceFormatter.instance.getString(R.string.type_desc2);
                }
                break;
            case 1401613648:
                if (key.equals("wind_speed")) {
                    return ResourceFormatter.instance.getString(R.string.type_desc6);
                }
                break;
            case 2032888271:
                if (key.equals("illumination")) {
                    return ResourceFormatter.instance.getString(R.string.type_desc4);
                }
                break;
            default:
                // Hashes that match no case above fall through to these nested switches. The keys
                // are grouped because mois0 to mois4 differ only in their last character, which
                // gives consecutive hashes.
                switch (hashCode) {
                    case 104075108:
                        // mois0 to mois4 map in order to soil_Moisture0, 10, 20, 30 and 40, so a
                        // key's digit times ten names its resource.
                        if (key.equals("mois0")) {
                            return ResourceFormatter.instance.getString(R.string.soil_Moisture0);
                        }
                        break;
                    case 104075109:
                        if (key.equals("mois1")) {
                            return ResourceFormatter.instance.getString(R.string.soil_Moisture10);
                        }
                        break;
                    case 104075110:
                        if (key.equals("mois2")) {
                            return ResourceFormatter.instance.getString(R.string.soil_Moisture20);
                        }
                        break;
                    case 104075111:
                        if (key.equals("mois3")) {
                            return ResourceFormatter.instance.getString(R.string.soil_Moisture30);
                        }
                        break;
                    case 104075112:
                        if (key.equals("mois4")) {
                            return ResourceFormatter.instance.getString(R.string.soil_Moisture40);
                        }
                        break;
                    default:
                        switch (hashCode) {
                            case 110245596:
                                // temp0 to temp4 follow the same digit-times-ten pattern onto the
                                // soil_Temperature resources, so temp2 resolves to
                                // soil_Temperature20.
                                if (key.equals("temp0")) {
                                    return ResourceFormatter.instance.getString(R.string.soil_Temperature0);
                                }
                                break;
                            case 110245597:
                                if (key.equals("temp1")) {
                                    return ResourceFormatter.instance.getString(R.string.soil_Temperature10);
                                }
                                break;
                            case 110245598:
                                if (key.equals("temp2")) {
                                    return ResourceFormatter.instance.getString(R.string.soil_Temperature20);
                                }
                                break;
                            case 110245599:
                                if (key.equals("temp3")) {
                                    return ResourceFormatter.instance.getString(R.string.soil_Temperature30);
                                }
                                break;
                            case 110245600:
                                if (key.equals("temp4")) {
                                    return ResourceFormatter.instance.getString(R.string.soil_Temperature40);
                                }
                                break;
                        }
                }
        }

        // Unknown or differently cased keys, such as Time, land here; this placeholder contains a
        // space, unlike the "--" default of valueOrDefault.
        return "- -";
    }
}
