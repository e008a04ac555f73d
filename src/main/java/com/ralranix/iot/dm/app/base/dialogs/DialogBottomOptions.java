/*
 * Shows a titled list of options of any item type as a fragment, set up through Builder. build
 * copies the title, sources, formatter and listener into a new instance. onViewCreated sets the
 * title and close button, puts click-absorbing listeners on the backdrop and content, and fills a
 * vertical RecyclerView with dividers from a ListAdapter. ListAdapter labels each row with the
 * formatter, or with String.valueOf when no formatter is set, and adds a trailing arrow. Tapping a
 * row passes its item to listener without closing the list.
 */
package com.ralranix.iot.dm.app.base.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralranix.adapter.RVHolder;
import com.ralranix.adapter.XAdapter;
import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseFragment;
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration;


import com.ralranix.adapter.OnItemClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class DialogBottomOptions<T> extends BaseFragment {

    /**
     * Gets the tapped item; when it is null, taps on rows do nothing.
     */
    public Function1<? super T, Unit> listener;

    /**
     * Item list supplied through Builder; build throws if it was never set.
     */
    public List<? extends T> sources;

    /**
     * Turns an item into its row text; when it is null, ListAdapter falls back to String.valueOf.
     */
    public Function1<? super T, String> formatter;

    public String title;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bottom_options;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        AppCompatTextView dialog_bottom_title = (AppCompatTextView) _$_findCachedViewById(R.id.dialog_bottom_title);
        Intrinsics.checkExpressionValueIsNotNull(dialog_bottom_title, "dialog_bottom_title");
        dialog_bottom_title.setText(this.title);
        ((AppCompatImageButton) _$_findCachedViewById(R.id.dialog_bottom_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                DialogBottomOptions.this.close();
            }
        });
        // A click listener makes a view clickable, so taps on the blank area and on the content
        // panel are consumed here instead of reaching whatever lies underneath.
        _$_findCachedViewById(R.id.view_blank).setOnClickListener(NoOpClickListenerOne.INSTANCE);
        ((ConstraintLayout) _$_findCachedViewById(R.id.layout_options_content)).setOnClickListener(NoOpClickListenerTwo.INSTANCE);
        final ListAdapter adapter = new ListAdapter();
        // The formatter is set before the items are loaded, so the first bind already uses it.
        adapter.setFormatter(this.formatter);
        adapter.replaceItems(this.sources);
        RecyclerView dialog_bottom_options = (RecyclerView) _$_findCachedViewById(R.id.dialog_bottom_options);
        Intrinsics.checkExpressionValueIsNotNull(dialog_bottom_options, "dialog_bottom_options");
        // Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps the normal top-to-bottom
        // order.
        dialog_bottom_options.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.dialog_bottom_options);
        Context requireContext = requireContext();
        Intrinsics.checkExpressionValueIsNotNull(requireContext, "requireContext()");
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext, 1, getResources().getColor(R.color.divider_color), false));
        RecyclerView dialog_bottom_options2 = (RecyclerView) _$_findCachedViewById(R.id.dialog_bottom_options);
        Intrinsics.checkExpressionValueIsNotNull(dialog_bottom_options2, "dialog_bottom_options");
        // The adapter is attached before its item listener is set. Taps only need the listener to
        // be present by the time they happen.
        dialog_bottom_options2.setAdapter(adapter);
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intrinsics.checkParameterIsNotNull(itemView, "view");
                // The item is read from the adapter by position; a null item is ignored, and the
                // list stays open after a tap.
                Object item = adapter.getItem(position);
                if (item != null) {
                    Function1 callback = DialogBottomOptions.this.listener;
                    if (callback != null) {
                        callback.invoke(item);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View itemView, int position) {
                Intrinsics.checkParameterIsNotNull(itemView, "view");
                // Returning false leaves long presses unconsumed.
                return false;
            }

            @Override
            public void onItemChildClick(View itemView, int position) {
                Intrinsics.checkParameterIsNotNull(itemView, "view");
            }
        });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_cachedViews != null) {
            this._$_cachedViews.clear();
        }
    }

    /**
     * Caches views by id after the first search of the root view. A stored null is retried on the
     * next call. Returns null when the fragment has no view.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_cachedViews == null) {
            this._$_cachedViews = new HashMap<>();
        }

        View view = (View) this._$_cachedViews.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_cachedViews.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the map after destruction keeps a recreated view from getting widgets of the
        // previous one.
        _$_clearFindViewByIdCache();
    }

    public HashMap _$_cachedViews;

    /**
     * Collects the settings for a DialogBottomOptions; only the sources are required, and the
     * title, formatter and listener may stay null.
     */
    public static final class Builder<T> {
        public Function1<? super T, Unit> listener;

        public List<? extends T> sources;

        public Function1<? super T, String> formatter;

        public String title;

        public final Builder<T> withSources( List<? extends T> list) {
            // A null list is rejected at once with an exception, rather than later in build.
            Intrinsics.checkParameterIsNotNull(list, "data");
            this.sources = list;
            return this;
        }

        public final Builder<T> withTitle(String title) {
            this.title = title;
            return this;
        }

        public final Builder<T> withFormatter( Function1<? super T, String> function1) {
            Intrinsics.checkParameterIsNotNull(function1, "formatter");
            this.formatter = function1;
            return this;
        }

        public final Builder<T> withListener( Function1<? super T, Unit> function1) {
            Intrinsics.checkParameterIsNotNull(function1, "listener");
            this.listener = function1;
            return this;
        }

        /**
         * Builds the instance and throws when withSources was never called. For example, new
         * Builder<String>().withSources(list).build() gives an untitled list whose rows show each
         * string as-is, and tapping a row does nothing.
         */
        public final DialogBottomOptions<T> build() {
            DialogBottomOptions<T> dialogBottomOptions = new DialogBottomOptions();
            dialogBottomOptions.title = this.title;
            DialogBottomOptions dialogBottomOptions2 = dialogBottomOptions;
            List<? extends T> list = this.sources;
            if (list != null) {
                dialogBottomOptions2.sources = list;
                dialogBottomOptions.formatter = this.formatter;
                dialogBottomOptions.listener = this.listener;
                return dialogBottomOptions;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mSources");
            throw null;
        }
    }

    /**
     * Binds each item into the shared single-text row layout, using an optional formatter for the
     * label.
     */
    public static final class ListAdapter<T> extends XAdapter<T, RVHolder> {
        public Function1<? super T, String> formatter;

        public ListAdapter() {
            super(R.layout.common_text_list_item);
        }

        public final void setFormatter(Function1<? super T, String> formatter) {
            this.formatter = formatter;
        }

        @Override
        public void onBindItem( RVHolder rvHolder,  int position,  T item) {
            Intrinsics.checkParameterIsNotNull(rvHolder, "rvHolder");
            // A null item leaves its row as it is, with no text or icon change.
            if (item != null) {
                // The holder's own view cache avoids a findViewById on every bind; a missing
                // entry, or one that is not a text view, is replaced by a fresh lookup.
                View foundView = rvHolder.getViewCache().get(R.id.item_tv);
                if (foundView == null || !(foundView instanceof AppCompatTextView)) {
                    foundView = rvHolder.getContainerView().findViewById(R.id.item_tv);
                    rvHolder.getViewCache().put(R.id.item_tv, foundView);
                    Intrinsics.checkExpressionValueIsNotNull(foundView, "foundView");
                }
                AppCompatTextView item_tv = (AppCompatTextView) foundView;
                Function1 function1 = this.formatter;
                if (function1 == null) {
                    item_tv.setText(String.valueOf(item));
                } else {
                    // function1 is known to be non-null in this branch, so the formatter's result
                    // always becomes the row text; for example, a formatter returning an item's
                    // name shows that name.
                    item_tv.setText(function1 != null ? (String) function1.invoke(item) : null);
                }
                // Puts the arrow icon at the end edge of the row text, honouring right-to-left
                // layouts.
                item_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_arrow, 0);
            }
        }
    }
}
