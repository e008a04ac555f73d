/*
 * Adapter for a list that uses one layout, fixed at construction, for every row. It inflates that
 * layout into an RVHolder, registers each bound holder with a SelectionManager, and passes the
 * item at the bound position to onBindItem. The editing methods change items first and then send
 * the RecyclerView notification. Clearing or removing also tells the selection manager.
 */
package com.ralranix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.selection.SelectionManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public class XAdapter<T, VH extends RVHolder> extends RecyclerView.Adapter<VH> {
   public OnItemClickListener listener;
   public List<T> items;
   public SelectionManager multiHelper;
   public final int layoutResId;

   public void appendItems(List<T> data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      int start = this.items.size();
      this.items.addAll(start, data);
      this.notifyItemRangeInserted(start, data.size());
   }

   public void clearItems() {
      this.items.clear();
      this.notifyDataSetChanged();
      this.multiHelper.clear();
   }

   public List<T> getItems() {
      return this.items;
   }

   public final OnItemClickListener getListener() {
      return this.listener;
   }

   public final SelectionManager getMultiHelper() {
      return this.multiHelper;
   }

   public T getItem(int position) {
      // An empty list or an out-of-range position gives null instead of an exception.
      return this.items.isEmpty()?null:(position >= 0 && position <= this.items.size() - 1?this.items.get(position):null);
   }

   @Override
   public int getItemCount() {
      return this.items.size();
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
      View itemView = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
      // Always a plain RVHolder, so the unchecked cast holds only while VH is RVHolder itself.
      VH holder = (VH) new RVHolder(itemView);
      // The listener is handed over only here, so a later setListener does not reach holders
      // already created.
      holder.setListener(this.listener);
      return holder;
   }

   public void removeItem(int position) {
      // An invalid position throws here, before the selection manager hears of it. The full
      // refresh afterwards redraws every row rather than animating one removal.
      this.items.remove(position);
      this.multiHelper.onItemRemoved(position);
      this.notifyDataSetChanged();
   }

   public void replaceItems(List<T> data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      // Going through clearItems also resets the selection state, and it makes the notification
      // fire twice.
      this.clearItems();
      this.items.addAll(data);
      this.notifyDataSetChanged();
   }

   public final void setListener(OnItemClickListener listener) {
      this.listener = listener;
   }

   public XAdapter(int layoutResId) {
      this.layoutResId = layoutResId;
      this.items = (List)(new ArrayList());
      this.multiHelper = new SelectionManager();
      this.multiHelper.setMode(1);
   }
}
