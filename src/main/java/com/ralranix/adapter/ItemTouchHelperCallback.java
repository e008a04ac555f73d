/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper. A long press starts a drag,
 * and each step of the drag goes to moveListener as a pair of adapter positions. The held row is
 * tinted while it is dragged and turned white when it is released. Rows can only move onto rows of
 * the same view type.
 */
package com.ralranix.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
   public final OnItemMoveListener moveListener;

   @Override
   public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      // clearView runs when the drag or swipe ends. -1 is 0xFFFFFFFF, opaque white, which replaces
      // the tint set in onSelectedChanged.
      Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
      Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
      super.clearView(recyclerView, viewHolder);
      viewHolder.itemView.setBackgroundColor(-1);
   }

   @Override
   public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      Intrinsics.checkParameterIsNotNull(recyclerView, "p0");
      Intrinsics.checkParameterIsNotNull(viewHolder, "p1");
      // 3 is UP | DOWN in ItemTouchHelper's direction bits, used for both the drag and the swipe
      // flags, so rows move only vertically.
      return makeMovementFlags(3, 3);
   }

   @Override
   public boolean isLongPressDragEnabled() {
      return true;
   }

   @Override
   public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
      Intrinsics.checkParameterIsNotNull(recyclerView, "p0");
      Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
      Intrinsics.checkParameterIsNotNull(target, "target");
      // Returning false leaves the rows in place. Otherwise the listener's result tells
      // ItemTouchHelper whether the move happened.
      return viewHolder.getItemViewType() != target.getItemViewType()?false:this.moveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
   }

   @Override
   public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      // 2 is ItemTouchHelper.ACTION_STATE_DRAG. When the state goes back to idle, the holder
      // passed in is null.
      if(actionState == 2 && viewHolder != null) {
         final View itemView = viewHolder.itemView;
         if(itemView != null) {
            itemView.setBackgroundColor(Color.parseColor("#f8f9fa"));
         }
      }

      super.onSelectedChanged(viewHolder, actionState);
   }

   @Override
   public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      Intrinsics.checkParameterIsNotNull(viewHolder, "p0");
   }

   public ItemTouchHelperCallback(OnItemMoveListener moveListener) {
      super();
      Intrinsics.checkParameterIsNotNull(moveListener, "moveListener");
      this.moveListener = moveListener;
   }

}
