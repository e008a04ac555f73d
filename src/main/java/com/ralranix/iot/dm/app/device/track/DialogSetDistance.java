/*
 * Lets the user pick a working width on a scroll ruler inside a bottom dialog and returns the
 * choice through a callback. DialogSetDistanceBuilder collects the range, the start value and the
 * callback, then show creates the dialog, copies them in through the static setters and shows it
 * with a fixed tag. initViews seeds the ruler from those fields and keeps currentValue in step
 * with every ruler move. Confirm dismisses and then passes the last value to the callback; close
 * dismisses without calling it.
 */
package com.ralranix.iot.dm.app.device.track;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.dialogs.BottomBaseDialogFragment;
import com.ralranix.iot.dm.app.widget.ScrollRulerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

public final class DialogSetDistance extends BottomBaseDialogFragment {
    /**
     * With nothing set, the range runs from 0 to 10 and starts at 1; the builder uses the same
     * defaults.
     */
    public float maxValue = 10.0F;
    public float minValue;
    public float currentValue = (float)1;
    /**
     * May stay null, in which case confirming just closes the dialog.
     */
    public Function1<? super Float, Unit> listener;
    public HashMap viewCache;

    @Override
    public int getWindowHeight(){
        // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT.
        return -2;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_track_distance;
    }

    /**
     * Runs after the fields are set by the builder; the ruler gets minValue and maxValue cast to
     * int, so a range of 0.5 to 9.9 becomes 0 to 9, while the start value keeps its fraction.
     */
    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        AppCompatTextView tv_title = (AppCompatTextView)this._$_findCachedViewById(R.id.tv_title);
        tv_title.setText(R.string.Set_working_width);
        ((AppCompatImageButton) _$_findCachedViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                DialogSetDistance.this.dismiss();
            }
        });

        ((ScrollRulerView) _$_findCachedViewById(R.id.ruler_view)).setRange((int)this.minValue, (int)this.maxValue, "");
        ((ScrollRulerView) _$_findCachedViewById(R.id.ruler_view)).setCurrentValue(this.currentValue);

        ((ScrollRulerView) _$_findCachedViewById(R.id.ruler_view)).setOnValueChangedListener((ScrollRulerView.ValueChangedListener) (new ScrollRulerView.ValueChangedListener() {
            // Each ruler move overwrites currentValue, so confirm reports the last position, or
            // the start value if the ruler never moved.
            public void onValueChanged(float value) {
                DialogSetDistance.setCurrentValue2(DialogSetDistance.this, value);
            }
        }));

        ((AppCompatButton) _$_findCachedViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            // The callback runs after dismiss is requested, with the value as a boxed Float.
            public final void onClick(View it) {
                DialogSetDistance.this.dismiss();
                Function1 callback = DialogSetDistance.getListener(DialogSetDistance.this);
                if (callback != null) {
                    callback.invoke(getCurrentValue(DialogSetDistance.this));
                }
            }
        });

    }

    public static final class DialogSetDistanceBuilder {
        public float minValue;

        public float currentValue = (float)1;
        public float maxValue = 10.0F;

        public Function1<? super Float, Unit> listener;

        public final void show(FragmentManager fragmentManager) {
            DialogSetDistance ins = new DialogSetDistance();
            DialogSetDistance.setMinValue(ins, this.minValue);
            DialogSetDistance.setMaxValue(ins, this.maxValue);
            DialogSetDistance.setCurrentValue2(ins, this.currentValue);
            DialogSetDistance.setListener(ins, this.listener);
            ins.show(fragmentManager, "DialogSetDistance");
        }

        public final DialogSetDistance.DialogSetDistanceBuilder setListener(Function1<? super Float, Unit> listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The values are stored as given, with no check that min is at most current and current is
         * at most max.
         */
        public final DialogSetDistance.DialogSetDistanceBuilder setValues(float minValue, float maxValue, float currentValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.currentValue = currentValue;
            return this;
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    // Looks up views by id once and keeps them for later calls.
    public View _$_findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    /**
     * These static accessors let the anonymous listeners and the builder read and write the
     * private state of an instance.
     */
    public static final Function1 getListener(DialogSetDistance distance) {
        return distance.listener;
    }

    public static final float getCurrentValue(DialogSetDistance distance) {
        return distance.currentValue;
    }

    public static final void setMaxValue(DialogSetDistance distance, float maxValue) {
        distance.maxValue = maxValue;
    }

    public static final void setMinValue(DialogSetDistance distance, float minValue) {
        distance.minValue = minValue;
    }

    public static final void setListener(DialogSetDistance distance, Function1 listener) {
        distance.listener = listener;
    }

    public static final void setCurrentValue2(DialogSetDistance distance, float currentValue) {
        distance.currentValue = currentValue;
    }
}
