/*
 * Coordinate helpers for map features. wgsToGcj02, also reached through toGcj02, shifts a point
 * only when it lies inside a fixed bounding box. For such a point, latOffset and lngOffset sum a
 * polynomial and three sine terms of its distance from 35°N, 105°E, and the ellipsoid constants
 * scale those sums into degree shifts at that latitude. convertGpsLatLng and its app-context
 * variant use the map SDK's CoordinateConverter instead. The remaining methods pick a map provider
 * from the time zone and Play services, and launch external navigation apps by package with a
 * route URI.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralranix.iot.dm.app.App;

import kotlin.jvm.internal.Intrinsics;

import java.util.TimeZone;

public final class CoordTransform {
    /**
     * Box tested by isOutOfChina, in degrees. Values exactly on an edge count as inside.
     */
    public static final double maxLongitude = 137.8347d;
    public static final double minLongitude = 72.004d;
    public static final double maxLatitude = 55.8271d;
    public static final double minLatitude = 0.8293d;
    /**
     * Semi-major axis and squared eccentricity that convert the offsets into degrees in
     * wgsToGcj02.
     */
    public static final double semiMajorAxis = 6378245.0d;
    public static final double eccentricitySq = 0.006693421622965943d;
    public static final CoordTransform INSTANCE = new CoordTransform();

    /**
     * E.g. lat 51.5, lng -0.1 returns true at the first test because -0.1 < 72.004.
     */
    public static boolean isOutOfChina(double lat, double lng) {
        if (lng < minLongitude || lng > maxLongitude) {
            return true;
        }
        if (lat < minLatitude || lat > maxLatitude) {
            return true;
        }
        return false;
    }

    /**
     * x and y are longitude minus 105 and latitude minus 35; at (0, 0) this polynomial is -100.
     */
    public static double transformLat(double x, double y) {
        return -100.0d + (2.0d * x) + (3.0d * y) + (0.2d * y * y) + ((0.1d * x) * y) + (0.2d * Math.sqrt(Math.abs(x)));
    }

    /**
     * Ignores y; transformLngXWave has the same formula.
     */
    public static double transformLatXWave(double x, double y) {
        return (((Math.sin((6.0d * x) * 3.141592653589793d) * 20.0d) + (Math.sin((x * 2.0d) * 3.141592653589793d) * 20.0d)) * 2.0d) / 3.0d;
    }

    public static double transformLatYWave(double x, double y) {
        return (((Math.sin(3.141592653589793d * y) * 20.0d) + (Math.sin((y / 3.0d) * 3.141592653589793d) * 40.0d)) * 2.0d) / 3.0d;
    }

    public static double transformLatTail(double x, double y) {
        return ((Math.sin((y / 12.0d) * 3.141592653589793d) * 160.0d) + (((double) 320) * Math.sin((3.141592653589793d * y) / 30.0d))) * 2.0d / 3.0d;
    }

    /**
     * At (0, 0) this polynomial is 300.
     */
    public static double transformLng(double x, double y) {
        return ((((300.0d + x) + (2.0d * y)) + ((0.1d * x) * x)) + ((0.1d * x) * y)) + (0.1d * Math.sqrt(Math.abs(x)));
    }

    public static double transformLngXWave(double x, double y) {
        return (((Math.sin((6.0d * x) * 3.141592653589793d) * 20.0d) + (Math.sin((x * 2.0d) * 3.141592653589793d) * 20.0d)) * 2.0d) / 3.0d;
    }

    /**
     * Depends on x and ignores y, unlike transformLatYWave.
     */
    public static double transformLngYWave(double x, double y) {
        return (((Math.sin(3.141592653589793d * x) * 20.0d) + (Math.sin((x / 3.0d) * 3.141592653589793d) * 40.0d)) * 2.0d) / 3.0d;
    }

    public static double transformLngTail(double x, double y) {
        return ((Math.sin((x / 12.0d) * 3.141592653589793d) * 150.0d) + (Math.sin((x / 30.0d) * 3.141592653589793d) * 300.0d)) * 2.0d / 3.0d;
    }

    /**
     * Goes through the SDK's CoordinateConverter with GPS as the source type, not through this
     * class's formulas.
     */
    public static LatLng convertGpsLatLng(Context context, LatLng latLng) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(latLng, "latLng");
        CoordinateConverter convert = new CoordinateConverter(context);
        convert.from(CoordinateConverter.CoordType.GPS);
        convert.coord(latLng);
        LatLng converted = convert.convert();
        Intrinsics.checkExpressionValueIsNotNull(converted, "convert.convert()");
        return converted;
    }

    /**
     * Same conversion using the application context from App.Companion, which must already exist.
     */
    public static LatLng convertGpsLatLngWithAppContext(LatLng latLng) {
        Intrinsics.checkParameterIsNotNull(latLng, "latLng");
        CoordinateConverter convert = new CoordinateConverter(App.Companion.getInstance().getApplicationContext());
        convert.from(CoordinateConverter.CoordType.GPS);
        convert.coord(latLng);
        LatLng converted = convert.convert();
        Intrinsics.checkExpressionValueIsNotNull(converted, "convert.convert()");
        return converted;
    }

    public static double[] toGcj02(double lat, double lng) {
        return wgsToGcj02(lat, lng);
    }

    public static double latOffset(double x, double y) {
        return (((transformLat(x, y) + transformLatXWave(x, y)) + transformLatYWave(x, y)) + transformLatTail(x, y));
    }

    public static double lngOffset(double x, double y) {
        return (((transformLng(x, y) + transformLngXWave(x, y)) + transformLngYWave(x, y)) + transformLngTail(x, y));
    }

    /**
     * Returns a new {lat, lng} array, unshifted outside the box. E.g. (35, 105) gives x = y = 0,
     * so dlat = -100 and dlon = 300, which at 35° become about -0.0009° latitude and +0.0033°
     * longitude.
     */
    public static double[] wgsToGcj02(double lat, double lng) {
        double[] location = new double[2];
        if (isOutOfChina(lat, lng)) {
            location[0] = lat;
            location[1] = lng;
        } else {
            double lgt_diff = lng - 105.0d;
            double lat_diff = lat - 35.0d;
            double dlat = latOffset(lgt_diff, lat_diff);
            double dlon = lngOffset(lgt_diff, lat_diff);
            double radLat = (lat / 180.0d) * 3.141592653589793d;
            // This is 1 - e²·sin²(lat). Together with its root mlat it gives the radii used to
            // turn dlat and dlon into degrees.
            double magic = 1 - ((eccentricitySq * Math.sin(radLat)) * Math.sin(radLat));
            double mlat = Math.sqrt(magic);
            location[0] = lat + ((180.0d * dlat) / (((semiMajorAxis * (1 - eccentricitySq)) / (magic * mlat)) * 3.141592653589793d));
            // Divides by π times (a/mlat)·cos(lat), the radius of the parallel at this latitude.
            location[1] = lng + ((180.0d * dlon) / ((((semiMajorAxis / mlat) * Math.cos(radLat)) * 3.141592653589793d) * 1));
        }
        return location;
    }

    /**
     * 0 is ConnectionResult.SUCCESS; every other status counts as unavailable.
     */
    public static boolean isGoogleServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context.getApplicationContext()) == 0;
    }

    /**
     * A zone of exactly Asia/Shanghai gives false without asking Play services; any other zone
     * defers to isGoogleServicesAvailable.
     */
    public static boolean shouldUseGoogleMap(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        TimeZone tz = TimeZone.getDefault();
        Intrinsics.checkExpressionValueIsNotNull(tz, "tz");
        return !Intrinsics.areEqual(tz.getID(), "Asia/Shanghai") ? isGoogleServicesAvailable(context) : false;
    }

    /**
     * Only this launcher converts the destination with toGcj02 and marks it coord_type=gcj02; the
     * other two pass lat and lng as given. startActivity throws ActivityNotFoundException if the
     * package is missing.
     */
    public static void openBaiduNavigation(Context context, double lat, double lng) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        double[] baiduLatLng = toGcj02(lat, lng);
        String string = "baidumap://map/direction?destination=" + baiduLatLng[0] + ',' + baiduLatLng[1] + "&mode=driving&coord_type=gcj02&src=andr.ExampleCorp.com.example.iot.dm.app";
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage("com.baidu.BaiduMap");
        intent.setData(Uri.parse(string));
        context.startActivity(intent);
    }

    public static void openAmapNavigation(Context context, double lat, double lng) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String string = "androidamap://route?sourceApplication=softname&dlat=" + lat + "&dlon=" + lng + "&dev=0&t=0";
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage("com.autonavi.minimap");
        intent.setData(Uri.parse(string));
        context.startActivity(intent);
    }

    public static void openTencentNavigation(Context context, double lat, double lng) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String string = "qqmap://map/routeplan?type=drive&policy=0&referer=zhongshuo&tocoord=" + lat + ',' + lng;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage("com.tencent.map");
        intent.setData(Uri.parse(string));
        context.startActivity(intent);
    }
}
