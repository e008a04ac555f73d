/*
 * Keeps a RecyclerView, an optional placeholder view and an optional companion view in step with
 * whether the adapter holds any items. setAdapter moves one shared observer from the old adapter
 * to the new one. Each change, insert or move notification that observer receives runs the same
 * visibility update through a static helper. The caller supplies the two extra views through their
 * setters.
 */
package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyRecyclerView extends RecyclerView {
    /**
     * One observer instance is reused across adapters, so setAdapter can unregister exactly the
     * object it registered earlier.
     */
    public final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        public void onChanged() {
            EmptyRecyclerView.notifyAdapterChanged(EmptyRecyclerView.this);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            EmptyRecyclerView.notifyAdapterChanged(EmptyRecyclerView.this);
        }

        public void onItemRangeMoved(int fromPosition, int itemCount, int toPosition) {
            EmptyRecyclerView.notifyAdapterChanged(EmptyRecyclerView.this);
        }
    };
    public View emptyView;
    public View followView;

    public EmptyRecyclerView(Context context) {
        this(checkContext(context), null);
    }

    public final void updateEmptyViewVisibility() {
        // With no adapter nothing changes, so setting a null adapter leaves all three views as
        // they were.
        if (getAdapter() != null) {
            int i = 0;
            Adapter adapter = getAdapter();
            boolean isEmpty = adapter != null && adapter.getItemCount() == 0;
            View view = this.emptyView;
            if (view != null) {
                view.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
            View view2 = this.followView;
            if (view2 != null) {
                view2.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
            // An empty list also hides the list itself: 8 is View.GONE and the default 0 is
            // View.VISIBLE. Zero items gives empty view VISIBLE, follow view GONE and list GONE,
            // while three items gives the reverse.
            if (isEmpty) {
                i = 8;
            }
            setVisibility(i);
        }
    }

    public final void hideEmptyView() {
        View view = this.emptyView;
        if (view != null) {
            view.setVisibility(8);
        }
    }

    public void setAdapter(Adapter adapter) {
        Adapter adapter2 = getAdapter();
        if (adapter2 != null) {
            // Detaching first stops the replaced adapter from driving this view's visibility
            // afterwards.
            adapter2.unregisterAdapterDataObserver(this.dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(this.dataObserver);
        }
        // Refreshes at once so the views match the new adapter's current count without waiting for
        // a change notification.
        updateEmptyViewVisibility();
    }

    public final void setEmptyView(View view) {
        Intrinsics.checkParameterIsNotNull(view, "emptyView");
        // Only stores the view; its visibility is set on the next update, such as the next
        // setAdapter call or adapter notification.
        this.emptyView = view;
    }

    public final void setFollowView(View view) {
        Intrinsics.checkParameterIsNotNull(view, "followView");
        this.followView = view;
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        this(checkContext(context), attrs, 0);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(checkContext(context), attrs, defStyleAttr);
    }

    /**
     * Static bridge used by the observer callbacks; it only forwards to
     * updateEmptyViewVisibility().
     */
    public static final void notifyAdapterChanged(EmptyRecyclerView $this) {
        $this.updateEmptyViewVisibility();
    }

    // Null check usable inside a this()/super() argument.
    private static Context checkContext(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return context;
    }
}
