/*
 * Lets the user pick an integer on a scroll ruler in a bottom sheet. The ruler starts at the
 * "VALUE" argument, and the title comes from "TITLE". The ruler's change callback keeps the value
 * field current. The close icon dismisses the sheet without reporting anything. The confirm button
 * dismisses the sheet and then passes the last value to valueListener. Widgets are found through
 * an id-to-view cache that is emptied when the view is destroyed.
 */
package com.ralranix.iot.dm.app.base.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.widget.CommonShapeButton;
import com.ralranix.iot.dm.app.widget.ScrollRulerView;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class BottomSheetBallValve extends BaseBottomSheetDialogFragment {

    /**
     * Holds the value shown on the ruler; it starts from the arguments and changes on every ruler
     * move.
     */
    public int value;

    /**
     * Receives the chosen value on confirm; when it is null, confirming only dismisses the sheet.
     */
    public Function1<? super Integer, Unit> valueListener;

    @Override
    public int getLayoutId() {
        return R.layout.bottom_sheet_ball_valve;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Set on the fragment so that only the close icon and the confirm button end the sheet.
        setCancelable(false);
        Bundle arguments = getArguments();
        CharSequence title = arguments != null ? arguments.getString("TITLE") : null;
        Bundle arguments2 = getArguments();
        // When there are no arguments, or the "VALUE" key is missing, the start value is 0.
        this.value = arguments2 != null ? arguments2.getInt("VALUE") : 0;
        TextView ball_valve_setting_title = (TextView) _$_findCachedViewById(R.id.ball_valve_setting_title);
        Intrinsics.checkExpressionValueIsNotNull(ball_valve_setting_title, "ball_valve_setting_title");
        ball_valve_setting_title.setText(title);
        ((ScrollRulerView) _$_findCachedViewById(R.id.ball_valve_ruler)).setCurrentValue(this.value);
        ((ScrollRulerView) _$_findCachedViewById(R.id.ball_valve_ruler)).setOnValueChangedListener(new ScrollRulerView.ValueChangedListener() {
            @Override
            public void onValueChanged(float value) {
                // The cast truncates toward zero, so a ruler position of 12.7 is stored as 12.
                BottomSheetBallValve.this.value = (int) value;
            }
        });
        ((ImageView) _$_findCachedViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BottomSheetBallValve.this.dismiss();
            }
        });
        ((CommonShapeButton) _$_findCachedViewById(R.id.btn_ball_valve_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BottomSheetBallValve.this.dismiss();
                // The listener is read after dismiss, and it gets the field's current value, which
                // is the last ruler position.
                Function1<? super Integer, Unit> listener = BottomSheetBallValve.this.valueListener;
                if (listener != null) {
                    listener.invoke(BottomSheetBallValve.this.value);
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
     * On a cache miss the id is searched under the fragment's root view and the result is stored.
     * A stored null counts as a miss, so that lookup is retried on the next call. Returns null
     * when the fragment has no view.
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
        // Emptying the cache after destruction makes a recreated view be searched afresh, instead
        // of handing back widgets from the old view.
        _$_clearFindViewByIdCache();
    }

    public HashMap cachedViews;
}
