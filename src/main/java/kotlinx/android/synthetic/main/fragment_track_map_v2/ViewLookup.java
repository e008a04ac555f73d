// Part of the stand-in for the Kotlin Android Extensions synthetic properties of layout
// fragment_track_map_v2: as with the real ones, a view looked up in a fragment without a view (as
// in onDestroy, after onDestroyView) is null, and Kotlin sees the result as of platform type.

package kotlinx.android.synthetic.main.fragment_track_map_v2;

import android.support.v4.app.Fragment;
import android.view.View;

final class ViewLookup {
    private ViewLookup() {
    }

    /**
     * Returns null when the fragment has no view. T is unchecked, so a view of the wrong class
     * fails where the result is used.
     */
    static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        return root == null ? null : root.<T>findViewById(id);
    }
}
