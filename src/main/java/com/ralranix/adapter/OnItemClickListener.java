package com.ralranix.adapter;

import android.view.View;

/**
 * Row and child-view callbacks of XAdapter/MultiAdapter rows; each method is a no-op by default.
 */
public interface OnItemClickListener {
   default void onItemClick(View view, int position) {
   }

   /**
    * RVHolder returns the result from View.OnLongClickListener, so true consumes the long click.
    */
   default boolean onItemLongClick(View view, int position) {
      // False by default, so a long click a listener ignores is not consumed.
      return false;
   }

   default void onItemChildClick(View view, int position) {
   }

   default boolean onItemChildLongClick(View view, int position) {
      return false;
   }

   default void onItemDoubleClick(View view, int position) {
   }

   default void onItemCheck(View view, int position) {
   }

   default void onItemSelect(View view, int position) {
   }

   default void onChildClick(View view, int position) {
   }
}
