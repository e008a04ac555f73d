/*
 * Turns numeric codes into display names by searching lists in the sensor configuration from
 * ConfigRepository, and classifies device models and values. Each name lookup returns the name of
 * the first entry whose value matches, or an empty string when nothing matches or the name is
 * null, so callers never receive null. All logic sits in Companion, and the static methods on the
 * outer class only forward to it. The configuration is read again on every call, so lookups
 * reflect its current state.
 */
package app.device;

import com.ralranix.iot.dm.app.data.ControllerRTypeBean;
import com.ralranix.iot.dm.app.data.NameValueBean;
import com.ralranix.iot.dm.app.data.RTypeBean;
import com.ralranix.iot.dm.app.data.net.response.ExternalSensorBeanV2;

import app.config.ConfigRepository;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SensorNames {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Searches the non-null format entries in order; if two entries share a value, the first
         * one's name wins, even when that name is null and so yields an empty string.
         */
        public final String getFormatName(int value) {
            Object next;
            // filterNotNull drops null items so the cast and getValue() below cannot fail on them.
            Iterator it = CollectionsKt.filterNotNull(ConfigRepository.INSTANCE.getSensorConfig().getFormat()).iterator();
            while (true) {
                if (!it.hasNext()) {
                    next = null;
                    break;
                }
                next = it.next();
                if (((NameValueBean) next).getValue() == value) {
                    break;
                }
            }
            NameValueBean nameValueBean = (NameValueBean) next;
            String nameStr = null;
            if (nameValueBean != null) {
                nameStr = nameValueBean.getNameStr();
            }
            // A missing match and a match with a null name both end here as an empty string.
            if (nameStr == null) {
                return "";
            }
            return nameStr;
        }

        /**
         * Same search as getFormatName but over the formula list; an unknown value gives an empty
         * string.
         */
        public final String getFormulaName(int value) {
            Object next;
            Iterator it = CollectionsKt.filterNotNull(ConfigRepository.INSTANCE.getSensorConfig().getFormula()).iterator();
            while (true) {
                if (!it.hasNext()) {
                    next = null;
                    break;
                }
                next = it.next();
                if (((NameValueBean) next).getValue() == value) {
                    break;
                }
            }
            NameValueBean nameValueBean = (NameValueBean) next;
            String name = null;
            if (nameValueBean != null) {
                name = nameValueBean.getNameStr();
            }
            if (name == null) {
                return "";
            }
            return name;
        }

        /**
         * Chooses one of four lists by type and returns the name of the first entry whose value
         * matches. Type 107 searches custom_controller, any other type of 100 or more searches
         * controller, type 33 searches custom_sensor, and every other type, negatives included,
         * searches sensor. For example, type 105 with value 2 looks in controller, while type 33
         * with value 2 looks in custom_sensor.
         */
        public final String getRTypeName(int type, int value) {
            ControllerRTypeBean controllerRTypeBean;
            NameValueBean nameValueBean;
            RTypeBean r_type = ConfigRepository.INSTANCE.getSensorConfig().getR_type();
            String name = null;
            if (type >= 100) {
                if (type == 107) {
                    Iterator<ControllerRTypeBean> it = r_type.getCustom_controller().iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            controllerRTypeBean = null;
                            break;
                        }
                        ControllerRTypeBean next = it.next();
                        if (next.getValue() == value) {
                            controllerRTypeBean = next;
                            break;
                        }
                    }
                    if (controllerRTypeBean != null) {
                        name = controllerRTypeBean.getNameStr();
                    }
                    if (name == null) {
                        return "";
                    }
                    return name;
                }
                Iterator<ControllerRTypeBean> it = r_type.getController().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        controllerRTypeBean = null;
                        break;
                    }
                    ControllerRTypeBean next = it.next();
                    if (next.getValue() == value) {
                        controllerRTypeBean = next;
                        break;
                    }
                }
                if (controllerRTypeBean != null) {
                    name = controllerRTypeBean.getNameStr();
                }
                if (name == null) {
                    return "";
                }
                return name;
            } else if (type != 33) {
                Iterator<NameValueBean> it = r_type.getSensor().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        nameValueBean = null;
                        break;
                    }
                    NameValueBean next = it.next();
                    if (next.getValue() == value) {
                        nameValueBean = next;
                        break;
                    }
                }
                if (nameValueBean != null) {
                    name = nameValueBean.getNameStr();
                }
                if (name == null) {
                    return "";
                }
                return name;
            } else {
                Iterator<NameValueBean> it = r_type.getCustom_sensor().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        nameValueBean = null;
                        break;
                    }
                    NameValueBean next = it.next();
                    if (next.getValue() == value) {
                        nameValueBean = next;
                        break;
                    }
                }
                if (nameValueBean != null) {
                    name = nameValueBean.getNameStr();
                }
                if (name == null) {
                    return "";
                }
                return name;
            }
        }

        // true when any variable has a "type" between 1 and 99
        public final boolean hasValidVariable(List<ExternalSensorBeanV2> externalData) {
            // Walks sensors and their variable maps in order and returns on the first match, so an
            // empty list, or sensors with no variables, give false.
            Intrinsics.checkParameterIsNotNull(externalData, "externalData");
            Iterator<ExternalSensorBeanV2> it = externalData.iterator();
            while (it.hasNext()) {
                for (Map<String, Object> map : it.next().getVariable()) {
                    Object type = map.get("type");
                    // A map with no "type" key, or a null value under it, throws
                    // NullPointerException instead of being skipped.
                    if (type == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    int intValue;
                    if (type instanceof Number) {
                        intValue = ((Number) type).intValue();
                    } else if (type instanceof String) {
                        Integer parsed = StringsKt.toIntOrNull((String) type);
                        if (parsed == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        intValue = parsed;
                    } else {
                        // Any other kind of value becomes Integer.MIN_VALUE, which lies outside 1
                        // to 99, so that variable is ignored.
                        intValue = Integer.MIN_VALUE;
                    }
                    // Bounds check: 1 and 99 count, 0 and 100 do not.
                    if (1 <= intValue && intValue < 100) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Looks up the model name for the type pair and compares it exactly, case included, with
         * six names; a null or unlisted name gives false.
         */
        public final boolean isIHubModel(int type, int subType) {
            String modelName = DeviceHelper.INSTANCE.getModelName(type, subType);
            return Intrinsics.areEqual(modelName, "IHub1") || Intrinsics.areEqual(modelName, "IHUB1S") || Intrinsics.areEqual(modelName, "ITL(GPS)") || Intrinsics.areEqual(modelName, "ITLPro(RTK)") || Intrinsics.areEqual(modelName, "IWS7") || Intrinsics.areEqual(modelName, "IWS7S");
        }

        /**
         * Strict comparison: 400 gives false, 401 gives true.
         */
        public final boolean isLargeValue(int value) {
            return value > 400;
        }
    }

    /**
     * Static entry points forward to Companion, so Java callers need not reference it.
     */
    public static boolean isIHubModel(int type, int subType) {
        return Companion.isIHubModel(type, subType);
    }

    public static boolean isLargeValue(int value) {
        return Companion.isLargeValue(value);
    }

    public static String getFormatName(int value) {
        return Companion.getFormatName(value);
    }

    public static String getFormulaName(int value) {
        return Companion.getFormulaName(value);
    }

    public static String getRTypeName(int type, int value) {
        return Companion.getRTypeName(type, value);
    }
}
