/*
 * Declares what a map controller provides on top of IAMap. It takes touch and gesture input and
 * sets view size, frame rate, per-level scales, pivots and centers given in screen, pixel or
 * geographic terms. It turns layers, labels, traffic, indoor maps and UI widgets on or off,
 * applies camera messages and custom styles, and hands out the engine, map state, projection,
 * markers and overlay manager. Because it only declares methods, any order of calls or range of
 * values is left to the implementation. Of the methods declared here, five throw RemoteException:
 * loadStyle, moveCamera, changeCamera, setCameraMessage and updateLocation.
 */
package map.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.autonavi.ae.gmap.GLMapEngine;
import com.autonavi.ae.gmap.GLMapState;
import com.autonavi.ae.gmap.gesture.EAMapPlatformGestureInfo;
import com.autonavi.ae.gmap.listener.AMapWidgetListener;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.autonavi.amap.mapcore.DPoint;
import com.autonavi.amap.mapcore.FPoint;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.autonavi.amap.mapcore.interfaces.IMarkerAction;
import com.autonavi.amap.mapcore.message.AbstractGestureMapMessage;

public interface MapController extends IAMap {
    void refreshMap();

    int getEngineId();

    /**
     * This touch entry point returns nothing. onGestureEvent and dispatchTouch both return a
     * boolean, so only those two let a caller learn whether the event was taken.
     */
    void onMotionEvent(int event, MotionEvent me);

    boolean onGestureEvent(int action, MotionEvent event);

    int handleGesture(EAMapPlatformGestureInfo info);

    void setFrameRate(int fps);

    void setViewSize(int width, int height);

    /**
     * Several getters here take an int argument named pos, level or index and return a float, so
     * callers must pass the index form each one expects.
     */
    float getRotationAt(int pos);

    void setRotation(int mode);

    void setScaleForLevel(int level, float scale);

    float getViewScale(int level);

    float getLevelScale(int level);

    float getFontScale(int pos);

    void setWorldAnchor(int px, int py, DPoint scrPos);

    void setScreenOffset(int filter, int offset);

    void setPixelCenter(int px, int py, IPoint offset);

    /**
     * Takes longitude before latitude, the reverse of LatLng order. setLatLngPivot and
     * moveToLatLng use the same order.
     */
    void setLatLngCenter(double longitude, double latitude, IPoint offset);

    float getLevelSize(int index);

    boolean hasResource(String name);

    GLMapEngine getEngine();

    void setLabelsEnabled(boolean enabled);

    void setLayerMode(int mode);

    /**
     * Besides returning a boolean, this declares RemoteException, so callers must handle both a
     * false result and a thrown failure.
     */
    boolean loadStyle(String url) throws RemoteException; // 加载自定义样式文件

    void setStyleId(String styleId); // 设置个性化地图的styleId

    void setCustomStyle(String styleType, boolean enabled, int bgColor); // 设置个性化地图

    int getStyleVersion(); // 获取个性化地图样式版本

    /**
     * Unlike setCustomStyle, this passes the style as raw bytes rather than a type string and
     * color.
     */
    void setCustomStyleData(boolean enabled, byte[] pairs); // 设置个性化地图数据

    void setLatLngPivot(double longitude, double latitude, IPoint point);

    boolean hasLayer(int type);

    int getLayerCount(int type);

    float getCurrentZoom();

    boolean isLayerEnabled(int type);

    void setTrafficEnabled(boolean enabled);

    float getScaleForLevel(int level);

    void setCompassEnabled(boolean enabled);
    void setScaleControlsEnabled(boolean enabled);

    void setPivot(int pos, IPoint point);

    void setScaleAt(float scale, float bearing, IPoint point);

    MapUiSettings getUiSettings();

    Point getLogoPoint();

    void stopAnimation();

    boolean isAnimating();

    void setMultiTouch(boolean sync, boolean instant);

    Context getContext();

    void onGesture(int action, AbstractGestureMapMessage message);

    LatLngBounds calculateBounds(LatLng pos, float offsetX, float offsetY, float offset);

    /**
     * moveCamera and changeCamera take the same AbstractCameraUpdateMessage, while
     * setCameraMessage takes a CameraMessage instead.
     */
    void moveCamera(AbstractCameraUpdateMessage message) throws RemoteException;

    void changeCamera(AbstractCameraUpdateMessage message) throws RemoteException;

    void setCameraMessage(CameraMessage message) throws RemoteException;

    void onPause();

    void onResume();

    void setIndoorEnabled(boolean enabled);

    float getMaxZoom();

    void setWidgetListener(AMapWidgetListener widgetListener);

    int addMarkerBounds(IMarkerAction requester, Rect bounds);

    /**
     * Takes the MapMarker type that createMarker and addMarkerIcon return.
     */
    void removeMarker(MapMarker marker);

    boolean isBusy();

    void setRenderMode(int mode);

    void setDebugEnabled(boolean enabled);

    void setZoomLevel(int level);

    void setTouchPoint(int px, int py, PointF offset);

    void moveToLatLng(double longitude, double latitude, FPoint screenPos);

    MapProjection getProjection(int offset);

    String resolveName(String name);

    void stopRender(); // 停止渲染

    void pixelToFPoint(int px, int py, FPoint point);

    /**
     * Both this and addMarkerIcon build a MapMarker from a BitmapDescriptor; only addMarkerIcon
     * takes the screenSpace flag.
     */
    MapMarker createMarker(BitmapDescriptor icon);

    OverlayManager getOverlayManager();

    void setUserInteraction(boolean enabled);

    GLMapState getMapState();

    void clearCache();

    void updateLocation(Location location) throws RemoteException;

    float[] getMatrix();

    int getLogoPosition();

    void setGeoAnchor(int filter, int screenX, DPoint geoPos);

    MapMarker addMarkerIcon(BitmapDescriptor icon, boolean screenSpace);

    boolean dispatchTouch(int index, MotionEvent event);

    View getMapView();
}
