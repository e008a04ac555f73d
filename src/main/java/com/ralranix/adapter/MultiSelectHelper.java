package com.ralranix.adapter;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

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

   public final boolean isSelected(int position) {
      return this.selectedMap.get(position);
   }

   /**
    * In mode 1 selecting a position first clears every other one. Rows already bound show the
    * change only when the adapter binds them again.
    */
   public final void setSelected(int position, boolean selected) {
      if(!selected) {
         this.selectedMap.delete(position);
         return;
      }
      if(this.selectMode == 1) {
         this.selectedMap.clear();
      }
      this.selectedMap.put(position, true);
   }

   public final void toggle(int position) {
      this.setSelected(position, !this.isSelected(position));
   }

   /**
    * Returns a new list of the selected positions in ascending order.
    */
   public final List<Integer> getSelectedPositions() {
      List<Integer> positions = new ArrayList<>();
      for(int i = 0; i < this.selectedMap.size(); i++) {
         if(this.selectedMap.valueAt(i)) {
            positions.add(this.selectedMap.keyAt(i));
         }
      }
      return positions;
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
