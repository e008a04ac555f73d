/*
 * Shows a non-cancelable full-screen tip with a title, a message and a single confirm button. It
 * is filled from the public fields, which must be set before the view is created, because
 * onViewCreated reads them only once. Pressing the button dismisses the dialog and then runs
 * onConfirm if one is set. Views are looked up through an id cache that is cleared when the view
 * is destroyed.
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

public final class DialogTip extends DialogFragment {
    public String title;
    public String message;
    public String confirmText;
    public Function0<Unit> onConfirm;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Back presses and outside taps do nothing, so the confirm button is the only way to close
        // the dialog.
        setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Color 0 is fully transparent, so only the inflated layout is drawn over the dim.
            ColorDrawable colorDrawable = new ColorDrawable(0);
            dialogWindow.setBackgroundDrawable(colorDrawable);
            // The window fills the screen and the layout handles its own positioning over the 60%
            // dim.
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialogWindow.setDimAmount(0.6F);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView tvTitle;
        TextView tvMsg;
        CommonShapeButton button;
        super.onViewCreated(view, savedInstanceState);
        tvTitle = (TextView) _$_findCachedViewById(R.id.tv_title);
        // A null field shows an empty text; later changes to the fields do not reach the views.
        tvTitle.setText(title);
        tvMsg = (TextView) _$_findCachedViewById(R.id.tv_msg);
        tvMsg.setText(message);
        button = (CommonShapeButton) _$_findCachedViewById(R.id.csbtn_Ok);
        button.setText(confirmText);
        ((CommonShapeButton) _$_findCachedViewById(R.id.csbtn_Ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                // The dialog is dismissed before the callback, so the callback may safely show
                // another dialog.
                DialogTip.this.dismiss();
                Function0<Unit> onConfirm = DialogTip.getOnConfirm(DialogTip.this);
                if (onConfirm != null) {
                    onConfirm.invoke();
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
     * Returns null before the view exists. Each id is looked up in the hierarchy once and then
     * served from the map.
     */
    public View _$_findCachedViewById(int viewId) {
        if (cachedViews == null) {
            cachedViews = new HashMap();
        }

        // The int id is boxed to an Integer key, both here and in the put.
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
     * Static accessor that the click listener uses to read onConfirm.
     */
    public static final Function0 getOnConfirm(DialogTip tip) {
        return tip.onConfirm;
    }

}
