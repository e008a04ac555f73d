package com.ralranix.adapter;

import android.util.SparseBooleanArray;

/**
 * Keeps an adapter's selected positions and hands each bound SelectableHolder its state.
 */
public class MultiSelectHelper {
   /**
    * 1 allows one selected position and 2 several, as in app.selection.SelectionManager.
    */
   public int selectMode = 2;
   public final SparseBooleanArray selectedMap = new SparseBooleanArray();

   public final void setSelectMode(int selectMode) {
      this.selectMode = selectMode;
   }

   public final void clearSelection() {
      this.selectedMap.clear();
   }

   public final void bindViewHolder(SelectableHolder holder, int position) {
      holder.setItemSelected(this.selectedMap.get(position));
   }

   /**
    * Drops the removed position and moves the selections after it up by one, so they stay on
    * their items.
    */
   public final void onItemRemoved(int position) {
      SparseBooleanArray old = this.selectedMap.clone();
      this.selectedMap.clear();
      for(int i = 0; i < old.size(); i++) {
         int key = old.keyAt(i);
         if(key != position) {
            this.selectedMap.put(key > position ? key - 1 : key, old.valueAt(i));
         }
      }
   }
}
