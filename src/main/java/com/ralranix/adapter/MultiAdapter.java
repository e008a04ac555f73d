/*
 * Base adapter that keeps its rows in a list and builds each row from a layout that getLayoutRes
 * chooses per view type. Binding goes to onBindItem with the item at that position. Every bound
 * holder is also registered with a SelectionManager, and one click listener is given to each
 * holder as it is created. The list-editing methods change items first and then send the matching
 * RecyclerView notification.
 */
package com.ralranix.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.selection.SelectionManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiAdapter<T, VH extends RVHolder> extends RecyclerView.Adapter<VH> {
   public List<T> items;
   public SelectionManager multiHelper;
   public OnItemClickListener listener;

   /**
    * Adds at the end and notifies just the new range, e.g. 3 items plus 2 gives
    * notifyItemRangeInserted(3, 2).
    */
   public void appendItems(List<T> data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      int start = this.items.size();
      this.items.addAll(start, data);
      this.notifyItemRangeInserted(start, data.size());
   }

   public void clearItems() {
      this.items.clear();
      this.notifyDataSetChanged();
      // Selection state is cleared only here; replaceItems does not touch it.
      this.multiHelper.clear();
   }

   public List<T> getItems() {
      return this.items;
   }

   public final OnItemClickListener getListener() {
      return this.listener;
   }

   public T getItem(int position) {
      // Returns null for an empty list or a position outside 0..size-1 instead of throwing, so
      // onBindItem can receive a null item.
      return this.items.isEmpty()?null:(position >= 0 && position <= this.items.size() - 1?this.items.get(position):null);
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @LayoutRes
   public abstract int getLayoutRes(int viewType);

   public final SelectionManager getMultiHelper() {
      return this.multiHelper;
   }

   public void onBindItem(VH rvHolder, int position, T item) {
      Intrinsics.checkParameterIsNotNull(rvHolder, "rvHolder");
   }

   @Override
   public void onBindViewHolder(VH viewHolder, int position) {
      Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
      this.multiHelper.register(viewHolder, position);
      this.onBindItem(viewHolder, position, this.getItem(position));
   }

   @Override
   @SuppressWarnings("unchecked")
   public VH onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      View itemView = LayoutInflater.from(parent.getContext()).inflate(this.getLayoutRes(viewType), parent, false);
      Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
      // Always a plain RVHolder, so the unchecked cast holds only while VH is RVHolder itself.
      VH holder = (VH) new RVHolder(itemView);
      // The listener is copied into the holder at creation, so a later setListener only reaches
      // holders created after it.
      holder.setListener(this.listener);
      return holder;
   }

   public void replaceItems(List<T> data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      this.items.clear();
      this.items.addAll(data);
      this.notifyDataSetChanged();
   }

   public final void setListener(OnItemClickListener listener) {
      this.listener = listener;
   }

   public MultiAdapter() {
      this.items = (List)(new ArrayList());
      this.multiHelper = new SelectionManager();
      this.multiHelper.setMode(1);
   }
}
