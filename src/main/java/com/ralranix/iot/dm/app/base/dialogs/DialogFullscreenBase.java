/*
 * Base for full-screen dialogs that place a subclass's layout under a shared top bar holding a
 * title and a back button. onCreateView inflates the bar layout and then the subclass layout into
 * its container. onViewCreated fills in the title and makes the back button dismiss the dialog.
 * The dialog is not cancelable, and views are read through an id cache that onDestroyView empties.
 */
package com.ralranix.iot.dm.app.base.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;


import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public abstract class DialogFullscreenBase extends DialogFragment {
    /**
     * Empty by default, so the bar shows no text unless setTitle is called before the view is
     * created, which is when the title is read.
     */
    public String title = "";
    public HashMap _$_findViewCache;

    /**
     * Only stores the value; a call made after the view exists does not change the text already
     * shown.
     */
    public final void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Layout each subclass supplies; it is inflated into the bar layout's fl_container.
     */
    @LayoutRes
    public abstract int getContentLayoutId();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only affects a dialog built after it, so it is called here, before
        // onCreateDialog runs.
        this.setStyle(2, android.R.style.Theme_Holo_Light);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkExpressionValueIsNotNull(dialog, "super.onCreateDialog(savedInstanceState)");
        // The system cannot cancel the dialog, so the bar's back button is the way out that this
        // class provides.
        setCancelable(false);
        dialog.requestWindowFeature(1);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            // MATCH_PARENT in both directions; the screen behind is dimmed by 0.75.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setDimAmount(0.75f);
        }
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        final View inflate = inflater.inflate(R.layout.fragment_back_top, container, false);
        // Subclass content goes into the container below the top bar
        inflater.inflate(this.getContentLayoutId(), (FrameLayout)inflate.findViewById(R.id.fl_container));
        // The bar layout becomes the fragment's root view, so the cache below finds both bar and
        // content views by id.
        return inflate;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        final TextView tvTopTitle = (TextView)_$_findCachedViewById(R.id.tv_top_title);
        Intrinsics.checkExpressionValueIsNotNull(tvTopTitle, "tv_top_title");
        // Reads the title once, at view creation.
        tvTopTitle.setText(this.title);

        ((AppCompatImageButton)_$_findCachedViewById(R.id.ib_top_back)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DialogFullscreenBase.this.dismiss();
            }
        }));
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    // Looks a view up once and caches it by id
    public View _$_findCachedViewById(final int i) {
        // Map from view id to view, created on first use.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view;
        if ((view = (View)this._$_findViewCache.get((Object)i)) == null) {
            final View view2 = this.getView();
            // Returns null, caching nothing, while the fragment has no view.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put((Object)i, (Object)view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the cache so a later view hierarchy is not served stale views.
        this._$_clearFindViewByIdCache();
    }
}
