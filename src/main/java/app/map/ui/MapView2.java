/*
 * Wraps a map widget. The host passes its lifecycle and saved-state calls through, sets the
 * MapEventListener presenter, starts location and passes in markers to display.
 */
package app.map.ui;

import android.os.Bundle;
import android.view.View;

import com.ralranix.iot.dm.app.data.XMarkerOption;

import java.util.List;

public interface MapView2 {
    View getMapView();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    void onCreate(Bundle savedInstanceState);

    void setPresenter(MapEventListener presenter);

    void onLowMemory();

    void startLocation();

    void showMarkers(List<XMarkerOption> options);
}
