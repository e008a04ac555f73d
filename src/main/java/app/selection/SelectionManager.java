/*
 * Tracks which adapter positions are selected and pushes that state into live row views.
 * selectedMap is the record each view reads through notifyItem, selectedList keeps positions in
 * the order they were last selected, and lastSelected supports single mode, where choosing one
 * position clears the previous one. Views enter through register, which caches them weakly by
 * position; a change to a position then refreshes only the cached view for it, while clear
 * refreshes all of them.
 */
package app.selection;

import android.util.SparseBooleanArray;

import java.util.ArrayList;

public final class SelectionManager {
    public static final int MODE_SINGLE = 1;
    /**
     * Held weakly, so discarded rows are not kept alive by the selection state.
     */
    public final WeakItemCache itemCache = new WeakItemCache();
    /**
     * -1 means nothing is selected; only single mode reads it.
     */
    public int lastSelected = -1;
    public final ArrayList<Integer> selectedList = new ArrayList<>();
    public final SparseBooleanArray selectedMap = new SparseBooleanArray();
    /**
     * MODE_SINGLE or 2; under any other value select changes nothing.
     */
    public int mode = MODE_SINGLE;

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void clear() {
        this.selectedMap.clear();
        this.selectedList.clear();
        refreshAll();
    }

    public final void register(SelectableItem selectableItem, int position) {
        this.itemCache.put(position, selectableItem);
        notifyItem(selectableItem);
    }

    /**
     * A position never set reads as false, so the first toggle selects it.
     */
    public final void toggle(int position) {
        select(position, !this.selectedMap.get(position));
    }

    public final void select(int position, boolean selected) {
        int i = this.mode;
        if (i == MODE_SINGLE) {
            selectSingle(position, selected);
        } else if (i == 2) {
            // mode 2 allows several selected items
            selectMulti(position, selected);
        }
    }

    /**
     * Example: with lastSelected 2, selecting 5 unmarks 2, refreshes its view, drops it from the
     * list and sets lastSelected to 5; deselecting 5 afterwards sets it back to -1.
     */
    public final void selectSingle(int position, boolean selected) {
        int i;
        int i2 = this.lastSelected;
        if (i2 != -1 && i2 != position) {
            this.selectedMap.put(i2, false);
            notifyItem(this.itemCache.get(this.lastSelected));
            this.selectedList.remove(Integer.valueOf(this.lastSelected));
        }
        if (selected) {
            i = position;
        } else {
            i = -1;
        }
        this.lastSelected = i;
        this.selectedMap.put(position, selected);
        notifyItem(this.itemCache.get(position));
        updateList(position, selected);
    }

    public final void selectMulti(int position, boolean selected) {
        this.selectedMap.put(position, selected);
        notifyItem(this.itemCache.get(position));
        updateList(position, selected);
    }

    /**
     * Removal takes a boxed Integer so it removes by value, not by index; a position selected
     * again stands in the list once.
     */
    public final void updateList(int position, boolean selected) {
        this.selectedList.remove(Integer.valueOf(position));
        if (selected) {
            this.selectedList.add(Integer.valueOf(position));
        }
    }

    public final boolean isSelected(int position) {
        return this.selectedMap.get(position);
    }

    /**
     * Drops the removed position and moves the selections after it up by one, so they stay on
     * their items.
     */
    public final void onItemRemoved(int position) {
        // Works on a copy because shifting keys in place would overwrite entries not yet read.
        // Example: selections at 1, 3 and 6 with 3 removed become 1 and 5, and a lastSelected of 6
        // becomes 5.
        SparseBooleanArray old = this.selectedMap.clone();
        this.selectedMap.clear();
        for (int i = 0; i < old.size(); i++) {
            int key = old.keyAt(i);
            if (key != position) {
                this.selectedMap.put(key > position ? key - 1 : key, old.valueAt(i));
            }
        }
        this.selectedList.remove(Integer.valueOf(position));
        for (int i = 0; i < this.selectedList.size(); i++) {
            int key = this.selectedList.get(i);
            this.selectedList.set(i, key > position ? key - 1 : key);
        }
        this.lastSelected = this.lastSelected == position ? -1
                : this.lastSelected > position ? this.lastSelected - 1 : this.lastSelected;
    }

    public final void refreshAll() {
        for (SelectableItem selectableItem : this.itemCache.getAll()) {
            notifyItem(selectableItem);
        }
    }

    /**
     * Reads the state by the view's own current position, not the key it was cached under.
     */
    public final void notifyItem(SelectableItem selectableItem) {
        if (selectableItem != null) {
            selectableItem.setSelected(this.selectedMap.get(selectableItem.getPosition()));
        }
    }

    /**
     * Returns the live list, so a caller that changes it changes the manager's state.
     */
    public final ArrayList<Integer> getSelectedList() {
        return this.selectedList;
    }
}
