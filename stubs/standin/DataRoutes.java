// Stand-in for the app's cloud server (and the WeChat user-info, cell-location and upgrade
// services), which can't be had here. Data points, day statistics, battery history and GPS
// trails, all worked out from the data points the store holds for the device.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class DataRoutes {
    /** The type of the data points getPublicDataPoints answers with: one summary per day. */
    static final String PUBLIC_TYPE = "daily";
    /** Track points come as data points of this type; a gap over 30 minutes ends a trail. */
    static final String TRACK_TYPE = "position_photo";
    private static final long TRAIL_GAP = 1800;
    /** Growing degree days count each day's mean temperature above this (°C). */
    private static final double BASE_TEMPERATURE = 10;

    private DataRoutes() {
    }

    static void register(CloudServer s) {
        s.route("GET", "api/devices/{device_id}/datapoint", DataRoutes::latest);
        s.route("GET", "api/devices/{device_id}/datapoints/latest", DataRoutes::latest);
        s.route("GET", "api/devices/{device_id}/datapoints", c -> points(c, c.q("name", null)));
        s.route("GET", "api/devices/{device_id}/datapoints/public", c -> points(c, PUBLIC_TYPE));
        s.route("GET", "api/devices/{device_id}/datapoints/precision", DataRoutes::byPrecision);
        s.route("GET", "api/devices/{device_id}/datapoints/history", DataRoutes::byPrecision);
        s.route("GET", "api/devices/{device_id}/statistics", c -> temperature(c, false));
        s.route("GET", "api/devices/{device_id}/statistics/accumulate", c -> temperature(c, true));
        s.route("GET", "api/devices/{device_id}/statistics/accumulate/days", c -> temperature(c, true));
        s.route("GET", "api/devices/{device_id}/statistics/rainfall", DataRoutes::rainfall);
        s.route("GET", "api/devices/{device_id}/battery/day", c -> battery(c, false));
        s.route("GET", "api/devices/{device_id}/battery/month", c -> battery(c, true));
        s.route("GET", "api/devices/{device_id}/trails", DataRoutes::trails);
        s.route("GET", "api/devices/{device_id}/trails/area", DataRoutes::trailArea);
        s.route("PUT", "api/devices/{device_id}/trails/area", DataRoutes::setTrailWidth);
    }

    /** DataPointBean: the newest point of the type; without one, no data. */
    private static Object latest(Call c) {
        String type = c.q("name", "");
        List<JsonObject> points = c.device().points(type, Long.MIN_VALUE, Long.MAX_VALUE);
        return points.isEmpty() ? Json.obj("created_at", 0, "type", type, "data", null) : points.get(points.size() - 1);
    }

    /** DataPointsBean: points of the type within start..end, ordered asc/desc, paged by offset, num. */
    private static Object points(Call c, String type) {
        List<JsonObject> points = c.device().points(type, c.qLong("start", 0), c.qLong("end", Long.MAX_VALUE));
        if ("desc".equals(c.q("order", "asc"))) Collections.reverse(points);
        return Json.obj("datapoints", Json.page(c.qInt("offset", 0), c.qInt("num", 0), points, "items").get("items"));
    }

    /** DataPointsBean: the newest point of the type in each hour (precision=hour) or day (day). */
    private static Object byPrecision(Call c) {
        ChronoUnit unit = "day".equals(c.q("precision", "hour")) ? ChronoUnit.DAYS : ChronoUnit.HOURS;
        Map<Long, JsonObject> buckets = new TreeMap<>();
        for (JsonObject p : c.device().points(c.q("name", ""), c.qLong("start", 0), c.qLong("end", Long.MAX_VALUE))) {
            buckets.put(truncate(time(p), unit), p);
        }
        return Json.obj("datapoints", Json.arr(buckets.values()));
    }

    private static long time(JsonObject point) {
        return Json.num(point, "created_at", 0);
    }

    private static long truncate(long seconds, ChronoUnit unit) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).truncatedTo(unit).toEpochSecond();
    }

    /** Each local day's values of a reading, data[key] of any data point within start..end. */
    private static TreeMap<Long, List<Double>> daily(Call c, String key) {
        TreeMap<Long, List<Double>> days = new TreeMap<>();
        for (JsonObject p : c.device().points(null, c.qLong("start", 0), c.qLong("end", Long.MAX_VALUE))) {
            JsonElement data = p.get("data");
            JsonElement v = data != null && data.isJsonObject() ? data.getAsJsonObject().get(key) : null;
            if (v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                days.computeIfAbsent(truncate(time(p), ChronoUnit.DAYS), k -> new ArrayList<>()).add(v.getAsDouble());
            }
        }
        return days;
    }

    private static double mean(List<Double> values) {
        return values.stream().mapToDouble(Double::doubleValue).average().orElse(0);
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** RespStatisticsData {datas: [{data, date}]} from a series by day (or month). */
    private static Object series(TreeMap<Long, Double> values) {
        List<JsonObject> datas = new ArrayList<>();
        values.forEach((day, v) -> datas.add(Json.obj("data", round(v), "date", day)));
        return Json.obj("datas", Json.arr(datas));
    }

    /** Temperature by day: the day's mean, or its degrees above 10 °C (growing degree days). */
    private static Object temperature(Call c, boolean degreeDays) {
        TreeMap<Long, Double> out = new TreeMap<>();
        for (Map.Entry<Long, List<Double>> day : daily(c, "temperature").entrySet()) {
            double mean = mean(day.getValue());
            out.put(day.getKey(), degreeDays ? Math.max(0, mean - BASE_TEMPERATURE) : mean);
        }
        return series(out);
    }

    /** Rainfall by month (dated at its first day): the sum of the readings' "rainfall" (rain since the reading before). */
    private static Object rainfall(Call c) {
        TreeMap<Long, Double> out = new TreeMap<>();
        daily(c, "rainfall").forEach((day, values) -> out.merge(Instant.ofEpochSecond(day).atZone(ZoneId.systemDefault()).withDayOfMonth(1).toEpochSecond(),
                values.stream().mapToDouble(Double::doubleValue).sum(), Double::sum));
        return series(out);
    }

    /** BatteryBean: every "battery" reading, or (month) the mean of each day. */
    private static Object battery(Call c, boolean byDay) {
        List<JsonObject> axis = new ArrayList<>();
        if (byDay) {
            daily(c, "battery").forEach((day, values) -> axis.add(Json.obj("axis_x", day, "axis_y", round(mean(values)))));
        } else {
            for (JsonObject p : c.device().points(null, c.qLong("start", 0), c.qLong("end", Long.MAX_VALUE))) {
                JsonObject data = p.get("data").isJsonObject() ? p.getAsJsonObject("data") : null;
                if (Json.has(data, "battery")) axis.add(Json.obj("axis_x", time(p), "axis_y", data.get("battery")));
            }
        }
        return Json.obj("axisBattery", Json.arr(axis));
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    /**
     * TimeAxisData of the track within begin..end: status 3 (has head and tail), distance = the
     * working width (m) set for it, area = track length × width (m²).
     */
    private static List<JsonObject> trailsOf(Device d, long begin, long end) {
        List<List<JsonObject>> runs = new ArrayList<>();
        for (JsonObject p : d.points(TRACK_TYPE, begin, end)) {
            List<JsonObject> run = runs.isEmpty() ? null : runs.get(runs.size() - 1);
            if (run == null || time(p) - time(run.get(run.size() - 1)) > TRAIL_GAP) runs.add(run = new ArrayList<>());
            run.add(p);
        }
        List<JsonObject> trails = new ArrayList<>();
        for (List<JsonObject> run : runs) {
            double length = 0;
            for (int i = 1; i < run.size(); i++) {
                JsonObject a = run.get(i - 1).getAsJsonObject("data"), b = run.get(i).getAsJsonObject("data");
                length += metres(Json.dbl(a, "latitude", 0), Json.dbl(a, "longitude", 0), Json.dbl(b, "latitude", 0), Json.dbl(b, "longitude", 0));
            }
            long start = time(run.get(0));
            int width = d.trailWidths.getOrDefault(start, 0);
            trails.add(Json.obj("begin", start, "end", time(run.get(run.size() - 1)), "status", 3, "distance", width, "area", round(length * width)));
        }
        return trails;
    }

    /** RespTrailsBean. */
    private static Object trails(Call c) {
        return Json.obj("trails", Json.arr(trailsOf(c.device(), c.qLong("begin", 0), c.qLong("end", Long.MAX_VALUE))));
    }

    /** AreaBean {distance, area} of the trail that begins at begin. */
    private static Object trailArea(Call c) {
        long begin = c.qLong("begin", 0);
        for (JsonObject t : trailsOf(c.device(), begin, Long.MAX_VALUE)) {
            if (Json.num(t, "begin", 0) == begin) return Json.obj("distance", t.get("distance"), "area", t.get("area"));
        }
        throw Fail.notFound("trail beginning at " + begin);
    }

    /** Body {distance, trails: [{begin, end}]}: sets the working width of those trails. */
    private static Object setTrailWidth(Call c) {
        Device d = c.device();
        c.store.require(d, c.me, Store.SETTINGS);
        JsonObject body = c.json();
        for (JsonObject t : Json.objects(Json.list(body, "trails"))) d.trailWidths.put(Json.num(t, "begin", 0), (int) Json.num(body, "distance", 0));
        return null;
    }
}
