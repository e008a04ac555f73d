/*
 * Maps positions to weakly held selectable views and hands a view back only while it is still
 * alive and still reports the position it was stored under.
 */
package app.selection;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class WeakItemCache {
    /**
     * One entry per position; a later put for the same position replaces the older view.
     */
    public final SparseArray<WeakReference<SelectableItem>> items = new SparseArray<>();

    /**
     * A null item is ignored, leaving any earlier entry in place.
     */
    public final void put(int position, SelectableItem item) {
        if (item != null) {
            this.items.put(position, new WeakReference<>(item));
        }
    }

    public final SelectableItem get(int position) {
        WeakReference<SelectableItem> weakReference = this.items.get(position);
        if (weakReference != null) {
            SelectableItem selectableItem = weakReference.get();
            // A collected view, or one now reporting another position, is stale; its entry is
            // removed so later lookups skip it.
            if (selectableItem == null || selectableItem.getPosition() != position) {
                this.items.remove(position);
                return null;
            }
            return selectableItem;
        }
        return null;
    }

    /**
     * Returns only live, matching views, pruning stale entries as a side effect.
     */
    public final List<SelectableItem> getAll() {
        int size = this.items.size();
        // keys are copied first because get() removes stale entries
        int[] keys = new int[size];
        for (int i = 0; i < size; i++) {
            keys[i] = this.items.keyAt(i);
        }
        ArrayList arrayList = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            SelectableItem selectableItem = get(keys[i]);
            if (selectableItem != null) {
                arrayList.add(selectableItem);
            }
        }
        return arrayList;
    }
}
