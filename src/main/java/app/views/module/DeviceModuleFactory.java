/*
 * Builds the lists of selectable modules shown for a device. Each list holds header rows and data
 * rows that share the ModuleItem interface. modulesForDevice turns the bean's type and model into
 * a model name through DeviceHelper and picks one fixed builder for that model family.
 * externalSensorModules instead turns each external sensor's variable maps into a header row
 * followed by its data rows. In every builder, a data row's selected flag comes from findByKey,
 * which looks the row's key up in the caller's list of chosen ViewsManagerModuleItem entries. The
 * factory has no fields besides INSTANCE, so the builders can be called in any order.
 */
package app.views.module;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.data.net.request.ViewsManagerModuleItem;
import com.ralranix.iot.dm.app.data.net.response.DeviceBean;
import com.ralranix.iot.dm.app.data.net.response.ExternalSensorBeanV2;

import app.device.DeviceHelper;
import app.util.ResourceFormatter;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DeviceModuleFactory {
    /**
     * Shared instance through which callers reach the builders; since the class stores nothing
     * else, one instance serves every call.
     */
    public static final DeviceModuleFactory INSTANCE = new DeviceModuleFactory();

    /**
     * Common type for rows in a module list; getItemType returns 0 for ModuleItemTitle and 1 for
     * ModuleItemData, so a consumer can tell the two row kinds apart by number alone.
     */
    public interface ModuleItem {
        int getItemType();
    }

    /**
     * Header row that externalSensorModules places before a sensor's data rows; the constructor
     * does not reject a null title, and equals, hashCode and toString all accept one.
     */
    public static final class ModuleItemTitle implements ModuleItem {

        public final String title;

        public ModuleItemTitle(String title) {
            this.title = title;
        }

        public final String getTitle() {
            return this.title;
        }

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            // Two titles match when their title strings match, with Intrinsics.areEqual treating
            // two nulls as equal; for example, two items built with a null title are equal, and
            // both hash to 0 below.
            if (this != o) {
                if (!(o instanceof ModuleItemTitle)) {
                    return false;
                }
                ModuleItemTitle deviceModuleItemTitle = (ModuleItemTitle) o;
                if (!Intrinsics.areEqual((Object) this.title, (Object) deviceModuleItemTitle.title)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            String str = this.title;
            if (str != null) {
                return str.hashCode();
            }
            return 0;
        }

        @Override
        public String toString() {
            return "DeviceModuleItemTitle(title=" + this.title + ")";
        }
    }

    /**
     * One selectable module row: key is what selection lookups compare, sensorKey is the raw key
     * from the source data, and sensorType is a numeric type code; isSelect is fixed when the row
     * is built, so a change of selection needs a new instance.
     */
    public static final class ModuleItemData implements ModuleItem {

        public final String deviceId;
        public final String deviceName;
        public final String key;
        public final String sensorKey;
        public final int sensorType;
        public final String sensorName;
        public final boolean isSelect;

        public ModuleItemData(String deviceId, String deviceName, String key, String sensorKey, int sensorType,
                String sensorName, boolean isSelect) {
            // Every String argument must be non-null; checkParameterIsNotNull throws before any
            // field is assigned, and the second argument names the offending parameter in the
            // message.
            Intrinsics.checkParameterIsNotNull(deviceId, "device_id");
            Intrinsics.checkParameterIsNotNull(deviceName, "device_name");
            Intrinsics.checkParameterIsNotNull(key, "key");
            Intrinsics.checkParameterIsNotNull(sensorKey, "sensor_key");
            Intrinsics.checkParameterIsNotNull(sensorName, "sensor_name");
            this.deviceId = deviceId;
            this.deviceName = deviceName;
            this.key = key;
            this.sensorKey = sensorKey;
            this.sensorType = sensorType;
            this.sensorName = sensorName;
            this.isSelect = isSelect;
        }

        public final String getDeviceId() {
            return this.deviceId;
        }

        public final String getDeviceName() {
            return this.deviceName;
        }

        public final String getKey() {
            return this.key;
        }

        public final String getSensorKey() {
            return this.sensorKey;
        }

        public final String getSensorName() {
            return this.sensorName;
        }

        public final int getSensorType() {
            return this.sensorType;
        }

        public final boolean isSelected() {
            return this.isSelect;
        }

        @Override
        public int getItemType() {
            return 1;
        }

        @Override
        public boolean equals(Object obj) {
            // All seven fields take part, isSelect included, so the same module in its selected
            // and unselected states counts as two different items.
            if (this != obj) {
                if (!(obj instanceof ModuleItemData)) {
                    return false;
                }
                ModuleItemData deviceModuleItemData = (ModuleItemData) obj;
                if (!Intrinsics.areEqual((Object) this.deviceId, (Object) deviceModuleItemData.deviceId) || !Intrinsics.areEqual((Object) this.deviceName, (Object) deviceModuleItemData.deviceName) || !Intrinsics.areEqual((Object) this.key, (Object) deviceModuleItemData.key) || !Intrinsics.areEqual((Object) this.sensorKey, (Object) deviceModuleItemData.sensorKey)) {
                    return false;
                }
                if (!(this.sensorType == deviceModuleItemData.sensorType) || !Intrinsics.areEqual((Object) this.sensorName, (Object) deviceModuleItemData.sensorName)) {
                    return false;
                }
                boolean z = this.isSelect;
                if (z != deviceModuleItemData.isSelect) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds the fields in equals order with the usual 31 multiplier, i.e. h(deviceId)*31^6
            // + h(deviceName)*31^5 + h(key)*31^4 + h(sensorKey)*31^3 + sensorType*31^2 +
            // h(sensorName)*31 + (isSelect ? 1 : 0), wrapping on int overflow; two items that
            // differ only in isSelect hash exactly 1 apart. Any field added to equals must be
            // added here and in toString as well.
            String str = this.deviceId;
            int i = 0;
            int hashCode = (str != null ? str.hashCode() : 0) * 31;
            String str2 = this.deviceName;
            int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
            String str3 = this.key;
            int hashCode3 = (hashCode2 + (str3 != null ? str3.hashCode() : 0)) * 31;
            String str4 = this.sensorKey;
            int hashCode4 = (((hashCode3 + (str4 != null ? str4.hashCode() : 0)) * 31) + this.sensorType) * 31;
            String str5 = this.sensorName;
            if (str5 != null) {
                i = str5.hashCode();
            }
            int i2 = (hashCode4 + i) * 31;
            return i2 + (this.isSelect ? 1 : 0);
        }

        @Override
        public String toString() {
            return "DeviceModuleItemData(device_id=" + this.deviceId + ", device_name=" + this.deviceName + ", key=" + this.key + ", sensor_key=" + this.sensorKey + ", sensor_type=" + this.sensorType + ", sensor_name=" + this.sensorName + ", isSelect=" + this.isSelect + ")";
        }
    }

    public final List<ModuleItem> modulesForDevice(DeviceBean bean, List<ViewsManagerModuleItem> selected) {
        // Both arguments must be non-null; any model name not matched below yields an empty list
        // rather than null.
        Intrinsics.checkParameterIsNotNull(bean, "deviceBean");
        Intrinsics.checkParameterIsNotNull(selected, "select");
        String id = bean.getId();
        String name = bean.getName();
        String model = DeviceHelper.INSTANCE.getModelName(bean.getType(), bean.getModel());
        // Each case value is the String.hashCode of the literal tested inside it; the equals check
        // guards against other strings with the same hash, and a hash match whose equals fails
        // breaks out to the empty-list return.
        switch (model.hashCode()) {
            case -2138348053:
                if (model.equals("IFC13S")) {
                    // The double cast through a raw List widens List<ModuleItemData> to
                    // List<ModuleItem>, which Java generics would not accept directly; every
                    // element is a ModuleItemData and therefore already a ModuleItem.
                    return (List<ModuleItem>) (List) cameraModules(id, name, selected);
                }
                break;
            case -2138347960:
                if (model.equals("IFC16S")) {
                    return (List<ModuleItem>) (List) cameraModules(id, name, selected);
                }
                break;
            case -2126040619:
                if (model.equals("ISM50S")) {
                    return (List<ModuleItem>) (List) multiSensorModules(id, name, selected);
                }
                break;
            case 69706:
                if (model.equals("FM1")) {
                    return (List<ModuleItem>) (List) weatherModules(id, name, selected);
                }
                break;
            case 69707:
                if (model.equals("FM2")) {
                    return (List<ModuleItem>) (List) soilStationModules(id, name, selected);
                }
                break;
            case 2260978:
                // IWS7 is answered here with the three-row compact list, while IWS7S further down
                // gets the seven-row full list.
                if (model.equals("IWS7")) {
                    return (List<ModuleItem>) (List) compactWeatherModules(id, name, selected);
                }
                if (model.equals("IWS7")) {
                    return (List<ModuleItem>) (List) fullWeatherModules(id, name, selected);
                }
                break;
            case 69568363:
                if (model.equals("IFC16")) {
                    return (List<ModuleItem>) (List) cameraModules(id, name, selected);
                }
                break;
            case 69965374:
                if (model.equals("ISM50")) {
                    return (List<ModuleItem>) (List) multiSensorModules(id, name, selected);
                }
                break;
            case 70090401:
                if (model.equals("IWS7S")) {
                    return (List<ModuleItem>) (List) fullWeatherModules(id, name, selected);
                }
                break;
            default:
                break;
        }
        return CollectionsKt.emptyList();
    }

    // Returns the first item whose key equals the given key, or null.
    private static ViewsManagerModuleItem findByKey(List<ViewsManagerModuleItem> items, String key) {
        // Linear scan in list order, so with duplicate keys the first match is returned. Every
        // caller here only tests the result against null, so a key counts as selected if it
        // appears anywhere in items. Only the key is compared.
        for (ViewsManagerModuleItem item : items) {
            if (Intrinsics.areEqual((Object) item.getKey(), (Object) key)) {
                return item;
            }
        }
        return null;
    }

    public final List<ModuleItemData> weatherModules(String id, String name, List<ViewsManagerModuleItem> selected) {
        // Four fixed rows (temperature, humidity, pressure, illumination), each using one string
        // as both key and sensorKey, a fixed type code, and a label read from string resources
        // through ResourceFormatter; the returned order follows the argument order.
        return CollectionsKt.listOf(new ModuleItemData(id, name, "temperature", "temperature", 1000, ResourceFormatter.instance.getString(R.string.temperature), findByKey(selected, "temperature") != null), new ModuleItemData(id, name, "humidity", "humidity", 1001, ResourceFormatter.instance.getString(R.string.humidity), findByKey(selected, "humidity") != null), new ModuleItemData(id, name, "pressure", "pressure", 1002, ResourceFormatter.instance.getString(R.string.air_Pressure), findByKey(selected, "pressure") != null), new ModuleItemData(id, name, "illumination", "illumination", 1003, ResourceFormatter.instance.getString(R.string.light_Intensity), findByKey(selected, "illumination") != null));
    }

    public final List<ModuleItemData> soilStationModules(String id, String name, List<ViewsManagerModuleItem> selected) {
        // Five fixed rows (rainfall, wind speed, wind direction, soil temperature and soil
        // moisture), built the same way as in weatherModules.
        return CollectionsKt.listOf(new ModuleItemData(id, name, "rainfall", "rainfall", 1004, ResourceFormatter.instance.getString(R.string.rainfall), findByKey(selected, "rainfall") != null), new ModuleItemData(id, name, "wind_speed", "wind_speed", 1005, ResourceFormatter.instance.getString(R.string.wind_Speed), findByKey(selected, "wind_speed") != null), new ModuleItemData(id, name, "wind_direction", "wind_direction", 1006, ResourceFormatter.instance.getString(R.string.type_desc7), findByKey(selected, "wind_direction") != null), new ModuleItemData(id, name, "soil_temperature", "soil_temperature", 1024, ResourceFormatter.instance.getString(R.string.soil_Temperature), findByKey(selected, "soil_temperature") != null), new ModuleItemData(id, name, "soil_moisture", "soil_moisture", 1025, ResourceFormatter.instance.getString(R.string.soil_Moisture), findByKey(selected, "soil_moisture") != null));
    }

    public final List<ModuleItem> externalSensorModules(String deviceId, String deviceName, List<ExternalSensorBeanV2> ext_sensor,
            List<ViewsManagerModuleItem> select) {
        // For example, with sensors A (two variables), B (none) and C (one variable), A's rows
        // take index 0 and 1, B uses up 2, and C's row takes 3. For types that are neither
        // controller nor camera, this yields Title(A), rows keyed "0" and "1", Title(C), and a row
        // keyed "3".
        Intrinsics.checkParameterIsNotNull(deviceId, "deviceId");
        Intrinsics.checkParameterIsNotNull(deviceName, "deviceName");
        Intrinsics.checkParameterIsNotNull(ext_sensor, "ext_sensor");
        Intrinsics.checkParameterIsNotNull(select, "select");
        // Only an empty sensor list returns early; if every sensor has no variables, the result is
        // still an empty ArrayList, because no header is added for such sensors.
        if (ext_sensor.isEmpty()) {
            return CollectionsKt.emptyList();
        }
        List<ModuleItem> list = new ArrayList<>();
        // Running index over all variables; used as the key for types without a named key
        int index = -1;
        for (ExternalSensorBeanV2 sensor : ext_sensor) {
            List<Map<String, Object>> variable = sensor.getVariable();
            if (variable.isEmpty()) {
                // A sensor without variables adds no header yet still uses up one index, so every
                // later key is shifted by one.
                index++;
                continue;
            }
            // The header goes in before its variables are tried; if every variable of this sensor
            // fails, the header stays with no data rows after it.
            list.add(new ModuleItemTitle(sensor.getName()));
            for (Map<String, Object> map : variable) {
                // The index is advanced before the try, so a variable that throws still uses up
                // its position and the keys of later variables do not move.
                index++;
                try {
                    Object typeValue = map.get("type");
                    if (typeValue == null) {
                        // A missing type ends this variable with a NullPointerException, which the
                        // catch below absorbs.
                        Intrinsics.throwNpe();
                        throw new NullPointerException();
                    }
                    int type;
                    if (typeValue instanceof Number) {
                        // intValue truncates, so 1000.7 becomes 1000; numeric strings such as
                        // "1000" are parsed, while a string like "abc" fails the same way as a
                        // missing type.
                        type = ((Number) typeValue).intValue();
                    } else if (typeValue instanceof String) {
                        Integer parsed = StringsKt.toIntOrNull((String) typeValue);
                        if (parsed == null) {
                            Intrinsics.throwNpe();
                            throw new NullPointerException();
                        }
                        type = parsed;
                    } else {
                        // Any other value type still produces a row; its key then depends on what
                        // DeviceHelper reports for Integer.MIN_VALUE.
                        type = Integer.MIN_VALUE;
                    }
                    // String.valueOf turns a missing entry into the text "null" rather than
                    // failing, and the same holds for key and sensorName below.
                    String sensorKey = String.valueOf(map.get("key"));
                    DeviceHelper deviceHelper = DeviceHelper.INSTANCE;
                    // Only controller and camera types use the map's key. Every other type is
                    // keyed by its position in the overall variable sequence.
                    String key = !deviceHelper.isControllerType(type) && !deviceHelper.isCameraType(type) ? String.valueOf(index)
                            : String.valueOf(map.get("key"));
                    String sensorName = String.valueOf(map.get("name"));
                    // Selection is looked up by the computed key, so for index-keyed types the
                    // selected list must hold the position as text, such as "3".
                    list.add(new ModuleItemData(deviceId, deviceName, key, sensorKey, type, sensorName, findByKey(select, key) != null));
                } catch (Exception e) {
                    // An exception drops only the current variable; it is printed via
                    // printStackTrace and the loop continues with the next map.
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public final List<ModuleItemData> cameraModules(String id, String name, List<ViewsManagerModuleItem> selected) {
        // One row keyed "image" with type code 0 and the camera label; all four camera models
        // share it.
        return CollectionsKt.listOf(new ModuleItemData(id, name, "image", "image", 0, ResourceFormatter.instance.getString(R.string.camera), findByKey(selected, "image") != null));
    }

    public final List<ModuleItemData> multiSensorModules(String id, String name, List<ViewsManagerModuleItem> selected) {
        // Eleven fixed rows: temperature and humidity for channels 1 to 5, plus conductivity on
        // channel 3. Keys and sensorKeys carry the channel suffix, and each type code is listed
        // explicitly.
        return CollectionsKt.listOf(new ModuleItemData(id, name, "temperature_1", "temperature_1", 1007, ResourceFormatter.instance.getString(R.string.temperature_1), findByKey(selected, "temperature_1") != null), new ModuleItemData(id, name, "humidity_1", "humidity_1", 1008, ResourceFormatter.instance.getString(R.string.humidity_1), findByKey(selected, "humidity_1") != null), new ModuleItemData(id, name, "temperature_2", "temperature_2", 1010, ResourceFormatter.instance.getString(R.string.temperature_2), findByKey(selected, "temperature_2") != null), new ModuleItemData(id, name, "humidity_2", "humidity_2", 1011, ResourceFormatter.instance.getString(R.string.humidity_2), findByKey(selected, "humidity_2") != null), new ModuleItemData(id, name, "temperature_3", "temperature_3", 1013, ResourceFormatter.instance.getString(R.string.temperature_3), findByKey(selected, "temperature_3") != null), new ModuleItemData(id, name, "humidity_3", "humidity_3", 1014, ResourceFormatter.instance.getString(R.string.humidity_3), findByKey(selected, "humidity_3") != null), new ModuleItemData(id, name, "conductivity_3", "conductivity_3", 1015, ResourceFormatter.instance.getString(R.string.conductivity_3), findByKey(selected, "conductivity_3") != null), new ModuleItemData(id, name, "temperature_4", "temperature_4", 1016, ResourceFormatter.instance.getString(R.string.temperature_4), findByKey(selected, "temperature_4") != null), new ModuleItemData(id, name, "humidity_4", "humidity_4", 1017, ResourceFormatter.instance.getString(R.string.humidity_4), findByKey(selected, "humidity_4") != null), new ModuleItemData(id, name, "temperature_5", "temperature_5", 1019, ResourceFormatter.instance.getString(R.string.temperature_5), findByKey(selected, "temperature_5") != null), new ModuleItemData(id, name, "humidity_5", "humidity_5", 1020, ResourceFormatter.instance.getString(R.string.humidity_5), findByKey(selected, "humidity_5") != null));
    }

    public final List<ModuleItemData> compactWeatherModules(String id, String name, List<ViewsManagerModuleItem> selected) {
        // Three-row subset of weatherModules (pressure left out), using the same keys, type codes
        // and labels.
        return CollectionsKt.listOf(new ModuleItemData(id, name, "temperature", "temperature", 1000, ResourceFormatter.instance.getString(R.string.temperature), findByKey(selected, "temperature") != null), new ModuleItemData(id, name, "humidity", "humidity", 1001, ResourceFormatter.instance.getString(R.string.humidity), findByKey(selected, "humidity") != null), new ModuleItemData(id, name, "illumination", "illumination", 1003, ResourceFormatter.instance.getString(R.string.light_Intensity), findByKey(selected, "illumination") != null));
    }

    public final List<ModuleItemData> fullWeatherModules(String id, String name, List<ViewsManagerModuleItem> selected) {
        // The four weatherModules rows followed by the rainfall, wind speed and wind direction
        // rows of soilStationModules, seven in all, with matching keys, type codes and labels.
        return CollectionsKt.listOf(new ModuleItemData(id, name, "temperature", "temperature", 1000, ResourceFormatter.instance.getString(R.string.temperature), findByKey(selected, "temperature") != null), new ModuleItemData(id, name, "humidity", "humidity", 1001, ResourceFormatter.instance.getString(R.string.humidity), findByKey(selected, "humidity") != null), new ModuleItemData(id, name, "pressure", "pressure", 1002, ResourceFormatter.instance.getString(R.string.air_Pressure), findByKey(selected, "pressure") != null), new ModuleItemData(id, name, "illumination", "illumination", 1003, ResourceFormatter.instance.getString(R.string.light_Intensity), findByKey(selected, "illumination") != null), new ModuleItemData(id, name, "rainfall", "rainfall", 1004, ResourceFormatter.instance.getString(R.string.rainfall), findByKey(selected, "rainfall") != null), new ModuleItemData(id, name, "wind_speed", "wind_speed", 1005, ResourceFormatter.instance.getString(R.string.wind_Speed), findByKey(selected, "wind_speed") != null), new ModuleItemData(id, name, "wind_direction", "wind_direction", 1006, ResourceFormatter.instance.getString(R.string.type_desc7), findByKey(selected, "wind_direction") != null));
    }
}
