/*
 * Shows a bottom dialog that lists items of any type as text and hands back the one the user
 * picks. The nested Builder gathers the list, a preselected index, a title, a text formatter and a
 * result callback, then creates the fragment, copies these onto its public fields and shows it.
 * initViews wires the list adapter to those fields, sends row taps to selectItem and preselects
 * the builder's index. selectItem records the choice and reveals the OK button, and OK delivers
 * the item only once something has been selected. Views are read through an id cache that
 * onDestroyView empties.
 */
package com.ralranix.iot.dm.app.base.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.adapter.SimpleTextListAdapter;
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration;

import com.ralranix.adapter.OnItemClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class DialogDataOptions<T> extends BottomBaseDialogFragment {
    /**
     * Created with the fragment and reused by initViews, which gives it the formatter, the items
     * and the click listener.
     */
    public final SimpleTextListAdapter<T> adapter = new SimpleTextListAdapter<>();
    /**
     * Set by Builder.show; initViews throws if it is still null when the view is built.
     */
    public List<? extends T> sources;
    public String title;
    /**
     * Row to preselect when the view is built; stays -1 unless the builder was given another
     * index.
     */
    public int selectedIndex = -1;
    /**
     * Turns each item into its row text and becomes the adapter's text provider; it is null if the
     * builder never set one.
     */
    public Function1<? super T, String> formatter;
    public Function1<? super T, Unit> listener;
    public HashMap cachedViews16;
    /**
     * Item from the last successful selectItem call; it stays null until then, and that keeps the
     * OK button inert.
     */
    public T selected;

    /**
     * Each fluent setter stores one value and returns the builder so calls chain; sources must be
     * set before show, and the rest are optional.
     */
    public static final class Builder<T> {
        public List<? extends T> mSources;
        public int mSelectedIndex = -1;
        public Function1<? super T, String> mFormatter;
        public String mTitle;
        public Function1<? super T, Unit> listener;

        public final Builder<T> sources(final List<? extends T> data) {
            Intrinsics.checkParameterIsNotNull(data, "data");
            mSources = data;
            return this;
        }

        public final Builder<T> selectedIndex(final int index) {
            mSelectedIndex = index;
            return this;
        }

        public final Builder<T> title(final String txt) {
            Intrinsics.checkParameterIsNotNull(txt, "txt");
            mTitle = txt;
            return this;
        }

        public final Builder<T> formatter(final Function1<? super T, String> formatter) {
            Intrinsics.checkParameterIsNotNull(formatter, "formatter");
            mFormatter = formatter;
            return this;
        }

        public final Builder<T> listener(final Function1<? super T, Unit> listener) {
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            this.listener = listener;
            return this;
        }

        /**
         * Builds a new dialog on every call, so one builder can show several dialogs with the same
         * settings; it throws before showing anything if sources was never set.
         */
        public final void show(final FragmentManager fragmentManager) {
            Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");
            final DialogDataOptions<T> dialogDataOptions = new DialogDataOptions<>();
            dialogDataOptions.title = this.mTitle;
            List<? extends T> data = mSources;
            if (data == null) Intrinsics.throwUninitializedPropertyAccessException("mSources");
            dialogDataOptions.sources = data;
            dialogDataOptions.selectedIndex = this.mSelectedIndex;
            dialogDataOptions.formatter = this.mFormatter;
            dialogDataOptions.listener = this.listener;
            dialogDataOptions.show(fragmentManager, "DialogDataOptions");
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_data_options;
    }

    @Override
    public void initViews(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");

        ((AppCompatImageButton)_$_findCachedViewById(R.id.dialog_btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                DialogDataOptions.this.dismiss();
            }
        });

        ((AppCompatButton)_$_findCachedViewById(R.id.dialog_btn_ok)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Reads the choice at click time, so a row picked after setup is the one
                // delivered.
                final T selected = DialogDataOptions.this.selected;
                if (selected != null) {
                    // A tap with nothing selected is ignored; otherwise the dialog is dismissed
                    // first and then the callback runs, if one was given.
                    DialogDataOptions.this.dismiss();
                    final Function1<? super T, Unit> listener = DialogDataOptions.this.listener;
                    if (listener != null) {
                        listener.invoke(selected);
                    }
                }
            }
        }));
        final TextView titleTxt = (TextView)_$_findCachedViewById(R.id.dialog_tv_title);
        Intrinsics.checkExpressionValueIsNotNull(titleTxt, "dialog_tv_title");
        titleTxt.setText(this.title);

        adapter.setTextProvider((Function1)this.formatter);

        final List<? extends T> sources = this.sources;
        if (sources == null) Intrinsics.throwUninitializedPropertyAccessException("sources");
        // These items are what the rows render and what selectItem fetches by position.
        adapter.replaceItems((List)sources);

        final int rvDataId;
        final RecyclerView recyclerData = (RecyclerView)this._$_findCachedViewById(rvDataId = R.id.rv_data);
        Intrinsics.checkExpressionValueIsNotNull(recyclerData, "rv_data");
        final Context context = this.getContext();
        recyclerData.setLayoutManager((RecyclerView.LayoutManager) new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        final Context context1 = this.getContext();
        // A detached fragment has no context, so this throws rather than build the divider without
        // one.
        if (context1 == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(context1, "context!!");
        ((RecyclerView)this._$_findCachedViewById(rvDataId)).addItemDecoration((RecyclerView.ItemDecoration) new DividerItemDecoration(context1, LinearLayoutManager.VERTICAL, this.getResources().getColor(R.color.divider_color), false));
        final RecyclerView recyclerData2 = (RecyclerView)this._$_findCachedViewById(rvDataId);
        Intrinsics.checkExpressionValueIsNotNull(recyclerData2, "rv_data");
        recyclerData2.setAdapter((RecyclerView.Adapter<?>)this.adapter);
        // Only a single tap changes the selection; long presses return false so they are not
        // consumed, and double taps do nothing.
        this.adapter.setListener((OnItemClickListener)new OnItemClickListener() {
            @Override
            public void onItemClick(final View view2, final int pos) {
                Intrinsics.checkParameterIsNotNull(view2, "view");
                DialogDataOptions.this.selectItem(pos);
            }

            @Override
            public boolean onItemLongClick(final View view2, final int pos) {
                Intrinsics.checkParameterIsNotNull(view2, "view");
                return false;
            }

            @Override
            public void onItemDoubleClick(final View view2, final int pos) {
                Intrinsics.checkParameterIsNotNull(view2, "view");
            }
        });
        // Runs after the adapter has its items, because selectItem looks the item up there. For
        // example, selectedIndex 2 over five items marks the third row and shows OK at once; the
        // -1 default selects something only if the adapter returns an item for it.
        this.selectItem(this.selectedIndex);
    }

    /**
     * Nothing changes unless the adapter returns an item at pos, so the stored choice and the OK
     * button only ever follow a real row.
     */
    public final void selectItem(final int pos) {
        final Object item = this.adapter.getItem(pos);
        if (item != null) {
            this.selected = (T) item;
            // Marks the row in the adapter's selection helper, then redraws every row so each one
            // shows the helper's current marks.
            this.adapter.getMultiHelper().select(pos, true);
            this.adapter.notifyDataSetChanged();
            final AppCompatButton dialogBtnOk = (AppCompatButton)this._$_findCachedViewById(R.id.dialog_btn_ok);
            Intrinsics.checkExpressionValueIsNotNull(dialogBtnOk, "dialog_btn_ok");
            dialogBtnOk.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.cachedViews16 != null) {
            this.cachedViews16.clear();
        }
    }

    // Looks a view up once and caches it by id
    public View _$_findCachedViewById(final int i) {
        // Map from view id to view, created on first use.
        if (this.cachedViews16 == null) {
            this.cachedViews16 = new HashMap();
        }
        View view;
        if ((view = (View)this.cachedViews16.get((Object)i)) == null) {
            final View view2 = this.getView();
            // With no view hierarchy, before creation or after destruction, nothing is cached and
            // null is returned.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.cachedViews16.put((Object)i, (Object)view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the cache once the views are gone, so a later view hierarchy is not served views
        // from the old one.
        this._$_clearFindViewByIdCache();
    }
}
