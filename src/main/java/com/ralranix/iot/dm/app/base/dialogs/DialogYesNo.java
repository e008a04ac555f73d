/*
 * Shows a non-cancelable full-screen confirmation dialog with a title, a message, and cancel and
 * OK buttons. setTitle and setMsg work before or after showing: they always store the text, and if
 * the fragment is added they also update the visible view. onViewCreated copies the stored text
 * into the views, and each button dismisses the dialog before running its optional callback. Views
 * are looked up through an id cache that is cleared in onDestroyView.
 */
package com.ralranix.iot.dm.app.base.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;


import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.widget.CommonShapeButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

public final class DialogYesNo extends DialogFragment {
    /**
     * Run after OK; when it is null the dialog only closes.
     */
    public Function0<Unit> onConfirm;
    /**
     * Run after cancel; when it is null the dialog only closes.
     */
    public Function0<Unit> onCancel;
    public String title;
    public String message;

    public final void setOnConfirm(
            Function0<Unit> onConfirm) {
        this.onConfirm = onConfirm;
    }

    public final void setOnCancel(
            Function0<Unit> onCancel) {
        this.onCancel = onCancel;
    }

    public final void setTitle(String title) {
        // When the fragment is attached, the shown text changes at once; the field keeps the text
        // for onViewCreated.
        if (this.isAdded()) {
            TextView titleView = (TextView) this._$_findCachedViewById(R.id.tv_title);
            titleView.setText(title);
        }

        this.title = title;
    }

    public final void setMsg(String msg) {
        // The same pattern as setTitle, applied to the message view.
        if (this.isAdded()) {
            TextView msgView = (TextView) this._$_findCachedViewById(R.id.tv_msg);
            msgView.setText(msg);
        }

        this.message = msg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Back presses and outside taps do nothing; only the two buttons close the dialog.
        setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置自定义样图
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            ColorDrawable colorDrawable = new ColorDrawable(0);
            dialogWindow.setBackgroundDrawable(colorDrawable);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A transparent full-screen window with 75% dim, so the layout draws the visible card.
            dialogWindow.setDimAmount(0.75F);
        }

        return dialog;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_yes_no, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = (TextView) this._$_findCachedViewById(R.id.tv_title);
        // Applies whatever setTitle and setMsg stored before the view existed.
        titleView.setText(this.title);
        TextView msgView = (TextView) this._$_findCachedViewById(R.id.tv_msg);
        msgView.setText(this.message);

        ((CommonShapeButton) _$_findCachedViewById(R.id.csbtn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                // The dialog is dismissed before the callback, so the callback may open another
                // dialog.
                DialogYesNo.this.dismiss();
                Function0<Unit> onNo = DialogYesNo.getOnCancel(DialogYesNo.this);
                if (onNo != null) {
                    onNo.invoke();
                }

            }
        });



        ((CommonShapeButton) _$_findCachedViewById(R.id.csbtn_Ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                DialogYesNo.this.dismiss();
                Function0 onOk = DialogYesNo.getOnConfirm(DialogYesNo.this);
                if (onOk != null) {
                    onOk.invoke();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    public HashMap cachedViews;


    public void _$_clearFindViewByIdCache() {
        if (cachedViews != null) {
            cachedViews.clear();
        }

    }

    /**
     * Returns null before the view exists. Otherwise each id is searched once and then served from
     * the map.
     */
    public View _$_findCachedViewById(int viewId) {
        if (cachedViews == null) {
            cachedViews = new HashMap();
        }

        View view = (View) cachedViews.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            cachedViews.put(viewId, view);
        }

        return view;
    }

    /**
     * Static accessors that the button listeners use to read the callbacks.
     */
    public static final Function0 getOnCancel(DialogYesNo dialog) {
        return dialog.onCancel;
    }



    public static final Function0 getOnConfirm(DialogYesNo dialog) {
        return dialog.onConfirm;
    }


}
