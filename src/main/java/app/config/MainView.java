/*
 * Lists what a presenter drives on the main screen: the loading and refresh indicators, the
 * header, the item list, deleting an item, reloading, errors, and opening device info or the
 * module manager.
 */
package app.config;

import android.view.View;

import java.util.List;
import java.util.Map;

public interface MainView {
    void setLoading(boolean loading);

    void setRefreshing(boolean refreshing);

    void showHeader(View headerView);

    void showItems(List<? extends Map<String, ? extends Object>> items);

    void deleteItem(long id);

    void reload();

    void onRefresh();

    void showError();

    void openDeviceInfo();

    void openModuleManager();

    public final class MainViewDefaults {
        public static void setLoadingDefaults(MainView view, boolean loading, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toAlbums");
            } else {
                // When bit 0 of mask is set, the loading argument is replaced by false. A non-null
                // marker is rejected with an exception.
                if ((mask & 1) != 0) {
                    loading = false;
                }
                view.setLoading(loading);
            }
        }
    }
}
