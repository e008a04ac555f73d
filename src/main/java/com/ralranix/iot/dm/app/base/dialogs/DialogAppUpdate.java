/*
 * Announces a new version in a full-screen dialog that cannot be cancelled, with a confirm button
 * and a close icon. Callers set the version and confirmListener through chained setters before
 * showing it. onViewCreated writes the version into the layout and wires both buttons. Each button
 * first dismisses the dialog and then invokes its own listener: confirmListener for confirm,
 * cancelListener for close. Widget lookups go through a lazily filled id-to-view map that is
 * emptied in onDestroyView.
 */
package com.ralranix.iot.dm.app.base.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.widget.CommonShapeButton;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * 发现新版本Dialog
 */
public final class DialogAppUpdate extends DialogFragment {


    /**
     * Read once in onViewCreated, so changing it after the view exists does not update the
     * displayed text.
     */
    public String version;
    public Function0<Unit> confirmListener;
    /**
     * There is no chained setter for this one, so it is set by assigning the field; when it is
     * null, the close icon only dismisses.
     */
    public Function0<Unit> cancelListener;

    /**
     * Returns this so calls can chain, for example new
     * DialogAppUpdate().setVersion(v).setConfirmListener(f) before showing.
     */
    public final DialogAppUpdate setVersion(String version) {
        this.version = version;
        return this;
    }

    public final DialogAppUpdate setConfirmListener(Function0<Unit> confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back presses and outside touches cannot close the dialog; only the two buttons can.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window covers the whole screen, so the inflated layout alone decides where the
            // content sits.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Darker than the 0.6 default of the bottom dialogs, giving a stronger backdrop behind
            // the update prompt.
            window.setDimAmount(0.75f);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment copies its own cancelable flag onto the dialog, so it is also set here to
        // keep the two consistent.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_app_update, container, false);
        return view;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        TextView tv_version = (TextView) _$_findCachedViewById(R.id.tv_version);
        Intrinsics.checkExpressionValueIsNotNull(tv_version, "tv_version");
        tv_version.setText(version);
        ((CommonShapeButton) _$_findCachedViewById(R.id.btn_update_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another screen does not leave this prompt on top.
                DialogAppUpdate.this.dismiss();
                Function0<Unit> listener = DialogAppUpdate.this.confirmListener;
                if (listener != null) {
                    listener.invoke();
                }
            }
        });
        ((ImageView) _$_findCachedViewById(R.id.iv_update_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                DialogAppUpdate.this.dismiss();
                Function0<Unit> listener = DialogAppUpdate.this.cancelListener;
                if (listener != null) {
                    listener.invoke();
                }
            }
        });
    }

    public void _$_clearFindViewByIdCache() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }
    }

    /**
     * On a miss, finds the view under the root and caches it. A cached null is looked up again
     * next time. Returns null before the view exists or after it is gone.
     */
    public View _$_findCachedViewById(int i) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap<>();
        }
        View view = (View) this.cachedViews.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.cachedViews.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the map drops references to the destroyed view's widgets.
        _$_clearFindViewByIdCache();
    }

    public HashMap cachedViews;
}
