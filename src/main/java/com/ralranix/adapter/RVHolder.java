/*
 * Row holder that acts as the container for its item layout and caches child lookups by id. Clicks
 * and long clicks on the row root go to an OnItemClickListener along with the holder's adapter
 * position. Selection is shown through the root view's selected state.
 */
package com.ralranix.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public class RVHolder extends RecyclerView.ViewHolder implements SelectableHolder, kotlinx.android.extensions.LayoutContainer {
   public final SparseArray<View> viewCache;
   public OnItemClickListener listener;
   public final View containerView;

   @Override
   public void setItemSelected(boolean isSelected) {
      this.getContainerView().setSelected(isSelected);
   }

   @Override
   public void setItemChecked(boolean isChecked) {
   }

   @Override
   public View getContainerView() {
      return this.containerView;
   }

   public final SparseArray<View> getViewCache() {
      return this.viewCache;
   }

   /**
    * Looks the view up in containerView on first use and keeps it in viewCache after that.
    */
   @SuppressWarnings("unchecked")
   public final <V extends View> V getView(int id) {
      View view = this.viewCache.get(id);
      if(view == null) {
         view = this.getContainerView().findViewById(id);
         // A missing id stores null, which get also returns, so such a lookup runs findViewById
         // again on every call.
         this.viewCache.put(id, view);
      }
      return (V) view;
   }

   public final OnItemClickListener getListener() {
      return this.listener;
   }

   public final void setListener(OnItemClickListener listener) {
      this.listener = listener;
   }

   public RVHolder(final View containerView) {
      super(containerView);
      Intrinsics.checkParameterIsNotNull(containerView, "containerView");
      this.containerView = containerView;
      this.viewCache = new SparseArray<>();
      new ArrayList<>();
      this.getContainerView().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // The listener is read on each click rather than at construction, so setListener
            // affects the clicks that follow. With no listener the click does nothing.
            OnItemClickListener clickListener = RVHolder.this.listener;
            if(clickListener != null) {
               // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
               // removed or before layout catches up.
               clickListener.onItemClick(RVHolder.this.getContainerView(), RVHolder.this.getAdapterPosition());
            }

         }
      });
      this.getContainerView().setOnLongClickListener(new View.OnLongClickListener() {
         @Override
         public final boolean onLongClick(View it) {
            OnItemClickListener clickListener = RVHolder.this.listener;
            // Returns false without a listener, so the long click is not consumed.
            return clickListener != null && clickListener.onItemLongClick(RVHolder.this.getContainerView(), RVHolder.this.getAdapterPosition());
         }
      });
   }
}
