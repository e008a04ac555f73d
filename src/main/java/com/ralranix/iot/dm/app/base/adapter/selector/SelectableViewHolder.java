/*
 * Abstract view holder for selectable rows. It stores its root view and returns it from
 * getContainerView, so child views can be looked up through it.
 */
package com.ralranix.iot.dm.app.base.adapter.selector;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.selection.SelectableItem;

import kotlinx.android.extensions.LayoutContainer;

public abstract class SelectableViewHolder extends RecyclerView.ViewHolder implements SelectableItem, LayoutContainer {
    public final View containerView;

    @Override
    public View getContainerView() {
        return this.containerView;
    }

    public SelectableViewHolder(View containerView) {
        super(containerView);
        this.containerView = containerView;
    }
}
