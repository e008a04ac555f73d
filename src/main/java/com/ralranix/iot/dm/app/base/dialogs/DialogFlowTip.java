/*
 * Shows a tip as a full-window dialog that cannot be cancelled and has a close button and a
 * confirm button. Both buttons dismiss it. Only confirm then runs the callback given to
 * setListener, and a missing callback is skipped. The buttons are found through an id-to-view
 * cache that onDestroyView empties.
 */
package com.ralranix.iot.dm.app.base.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.widget.CommonShapeButton;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class DialogFlowTip extends DialogFragment {
    /**
     * Optional; while it is null, confirm only closes the dialog.
     */
    public Function0<Unit> listener;
    public HashMap cachedViews;

    /**
     * Rejects null; it must be set before confirm is pressed, because the click reads the field at
     * that moment.
     */
    public final void setListener(final Function0<Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkExpressionValueIsNotNull(dialog, "super.onCreateDialog(savedInstanceState)");
        // Back presses do not cancel the dialog, so the user has to leave through one of its two
        // buttons.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(1);
        final Window window = dialog.getWindow();
        if (window != null) {
            // Transparent background, MATCH_PARENT in both directions, and the screen behind
            // dimmed by 0.6.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setDimAmount(0.6f);
        }
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.dialog_no_flow_tip, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Repeats the non-cancelable setting at fragment level once the view exists.
        this.setCancelable(false);

        ((AppCompatImageButton)_$_findCachedViewById(R.id.ib_tip_close)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Close dismisses without calling the listener.
                DialogFlowTip.this.dismiss();
            }
        }));

        ((CommonShapeButton)_$_findCachedViewById(R.id.btn_tip_confirm)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Dismisses first and then notifies, so the callback runs with the dialog already
                // closing.
                DialogFlowTip.this.dismiss();
                final Function0<Unit> listener = DialogFlowTip.this.listener;
                if (listener != null) {
                    listener.invoke();
                }
            }
        }));
    }

    public void _$_clearFindViewByIdCache() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }
    }

    // Looks a view up once and caches it by id
    public View _$_findCachedViewById(final int i) {
        // Map from view id to view, created on first use.
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view;
        if ((view = (View)this.cachedViews.get((Object)i)) == null) {
            final View view2 = this.getView();
            // Returns null, caching nothing, while the fragment has no view.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.cachedViews.put((Object)i, (Object)view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the cache so views from the destroyed hierarchy are not reused.
        this._$_clearFindViewByIdCache();
    }
}
