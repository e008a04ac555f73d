/*
 * Shows a subclass-supplied layout as a full-width panel pinned to the bottom of the screen, with
 * no title, a transparent window background and a dimmed backdrop. onCreateDialog styles the
 * window. onCreateView inflates getLayoutRes(), and onViewCreated then passes the view to
 * initViews. onStart applies bottom gravity and the size once the dialog's window exists.
 * Subclasses tune the backdrop and height by overriding getDimAmount and getWindowHeight. A
 * loading indicator can be shown as a child fragment with showLoading and removed with
 * dismissLoading.
 */
package com.ralranix.iot.dm.app.base.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.DialogLoading;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public abstract class BottomBaseDialogFragment extends DialogFragment {


    public DialogLoading loadingDialog;

    /**
     * Creates the loading dialog on first use and keeps reusing it until dismissLoading clears the
     * field; it is added through the child fragment manager under the tag "LOADING".
     */
    public final void showLoading() {

        if (loadingDialog == null) {
            loadingDialog = new DialogLoading();
        }
        if (loadingDialog != null) {
            loadingDialog.show(getChildFragmentManager(), "LOADING");
        }


    }

    public final void dismissLoading() {

        // Dismissing is skipped when this fragment is not attached; allowing state loss lets the
        // dismiss go through even after the host has saved its state.
        if (isAdded() && loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }

        // The field is cleared whether or not a dismiss happened, so the next showLoading builds a
        // fresh dialog.
        loadingDialog = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back presses and outside touches cannot close the dialog.
        dialog.setCancelable(false);
        // The no-title feature has to be requested before content is added, which is why it is
        // done at creation time.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // getDimAmount is read once, here, so an override takes effect for each newly created
            // dialog.
            window.setDimAmount(getDimAmount());
        }
        return dialog;
    }


    /**
     * Default backdrop dim on the 0 to 1 scale used by Window.setDimAmount, where 0 is no dimming.
     */
    public float getDimAmount() {
        return 0.6f;
    }

    /**
     * Height given to Window.setLayout in onStart; the default MATCH_PARENT fills the screen
     * height.
     */
    public int getWindowHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not being shown as a dialog; no window changes
        // are made in that case.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window == null) {
                // A dialog without a window ends here with a NullPointerException.
                Intrinsics.throwNpe();
                throw null;
            }
            WindowManager.LayoutParams params = window.getAttributes();
            // Bottom gravity pins the panel to the screen edge; the width is then forced to
            // MATCH_PARENT.
            params.gravity = Gravity.BOTTOM;
            Window w = dialog.getWindow();
            if (w != null) {
                w.setAttributes(params);
            }
            Window w2 = dialog.getWindow();
            if (w2 != null) {
                w2.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getWindowHeight());
            }
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs only after inflation has finished, so subclasses can look up their
        // widgets there.
        initViews(view, savedInstanceState);
    }

    public abstract
    @LayoutRes
    int getLayoutRes();

    public abstract void initViews(View view, Bundle savedInstanceState);

    /** The dialog's view, which the subclasses read their widgets from once it is created. */
    public final View requireView() {
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " has no view");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //重置对话框页面对象，避免内存泄露
        _$_clearFindViewByIdCache();
    }


    /**
     * Maps view ids to views that were already found; in this class it is only ever cleared.
     */
    public HashMap _$_cachedViews;

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

}
