/*
 * Shows a fixed step layout and relabels the right-hand button as Next. On confirm it runs the
 * nextAction callback installed by the host, and leaves any navigation to that callback.
 */
package com.ralranix.iot.dm.app.device.ext;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.ralranix.iot.dm.app.R;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class  ExtAddDescFragment extends   ExtStepBaseFragment {
    /**
     * Null until setNextAction is called; until then, pressing Next does nothing.
     */
    public Function0<Unit> nextAction;

    @Override
    public void onBackClick() {
        pop();
    }

    @Override
    public int getLayoutId() {
        return  R.layout.layout_device_module_add_step1;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        AppCompatButton btnRight = (AppCompatButton) _$_findCachedViewById(R.id.btn_Right);
        Intrinsics.checkExpressionValueIsNotNull(btnRight, "btn_Right");
        btnRight.setText(getString(R.string.next));
        btnRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfirm() {
        if (nextAction != null) {
            nextAction.invoke();
        }
    }

    public final void setNextAction(Function0<Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.nextAction = listener;
    }
}
