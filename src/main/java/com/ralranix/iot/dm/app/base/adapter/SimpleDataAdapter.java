/*
 * Base list adapter that owns its item list and a SelectionManager. addAll and clear change the
 * list and refresh the whole view, and clear also resets the selection so no selected positions
 * outlive the items.
 */
package com.ralranix.iot.dm.app.base.adapter;

import android.support.v7.widget.RecyclerView;

import app.selection.SelectionManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 简单数据适配器
 */
public abstract class SimpleDataAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

	public final ArrayList<T> items;
	public final SelectionManager selector;

	@Override
	public long getItemId(int position) {
		int i = position;
		return i;
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	public SimpleDataAdapter() {
		this.items = new ArrayList<>();
		this.selector = new SelectionManager();
		this.setHasStableIds(true);
	}

	public final void addAll(Collection<? extends T> items) {
		// A null collection is ignored, with no refresh.
		if (items != null) {
			this.items.addAll(items);
			this.notifyDataSetChanged();
		}
	}

	public final void clear() {
		this.items.clear();
		this.selector.clear();
		this.notifyDataSetChanged();
	}

	public final SelectionManager getSelector() {
		return this.selector;
	}

	public final T getItem(int position) {
		// Out-of-range positions return null instead of throwing: with three items, positions 0 to
		// 2 return items and -1 or 3 return null.
		return position >= 0 && position <= this.items.size() - 1 ? this.items.get(position) : null;
	}

}
