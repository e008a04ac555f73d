/*
 * Asks the user to type an integer parameter in a bottom sheet. The input field reports its text
 * length to a local listener, which turns the confirm button on or off. The close icon dismisses
 * the sheet silently. Confirm dismisses the sheet, parses the typed text as an int and hands the
 * result to valueListener. Widget lookups use an id-to-view cache that is emptied when the view is
 * destroyed.
 */
package com.ralranix.iot.dm.app.base.dialogs;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.widget.CommonShapeButton;
import com.ralranix.iot.dm.app.widget.WatcherClearEditText;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class BottomSheetParamConfig extends BaseBottomSheetDialogFragment {

    /**
     * Receives the parsed number on confirm; when it is null, the text is never parsed.
     */
    public Function1<? super Integer, Unit> valueListener;

    @Override
    public int getLayoutId() {
        return R.layout.bottom_sheet_param_config;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Enables the confirm button only while the input is not empty
        final class EnterLengthListener extends Lambda implements Function1 {
            /**
             * super(1) declares a one-argument function, matching the length callback that the
             * input field accepts.
             */
            public EnterLengthListener() {
                super(1);
            }

            public final void updateConfirmButton(int length) {
                Button btn_confirm = (CommonShapeButton) BottomSheetParamConfig.this._$_findCachedViewById(R.id.btn_confirm);
                Intrinsics.checkExpressionValueIsNotNull(btn_confirm, "btn_confirm");
                // A length of 0 disables the button; typing "5" reports 1 and enables it.
                btn_confirm.setEnabled(length > 0);
            }

            @Override
            public Object invoke(Object obj) {
                // The length arrives boxed as a Number and is unwrapped to an int.
                updateConfirmButton(((Number) obj).intValue());
                return Unit.INSTANCE;
            }
        }
        ((WatcherClearEditText) _$_findCachedViewById(R.id.et_input)).setOnEnterCharLengthListener(new EnterLengthListener());
        ((ImageView) _$_findCachedViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BottomSheetParamConfig.this.dismiss();
            }
        });
        ((CommonShapeButton) _$_findCachedViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BottomSheetParamConfig.this.dismiss();
                AppCompatEditText et_input = (WatcherClearEditText) BottomSheetParamConfig.this._$_findCachedViewById(R.id.et_input);
                Intrinsics.checkExpressionValueIsNotNull(et_input, "et_input");
                String text = String.valueOf(et_input.getText());
                Function1<? super Integer, Unit> listener = BottomSheetParamConfig.this.valueListener;
                if (listener != null) {
                    // parseInt reads decimal text, so "42" gives 42. Text that is not a valid int,
                    // including numbers beyond the int range, throws NumberFormatException.
                    listener.invoke(Integer.parseInt(text));
                }
            }
        });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }
    }

    /**
     * Lazily fills an id-to-view map from the fragment's root view. A null result is stored but
     * treated as a miss on the next call. Returns null when there is no view.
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
        // Clearing the cache after the view is gone keeps lookups from returning widgets of a
        // destroyed view.
        _$_clearFindViewByIdCache();
    }

    public HashMap cachedViews;
}
