/*
 * Shows the outcome of a payment, driven by the result flag; the caller must set result, and
 * targetClass when result is true, before the view is created. onViewCreated uses result to pick
 * the message, the icon above it, whether the failure description shows, and the button label. The
 * finish button and the back button behave the same way. After success, the host activity gets
 * RESULT_OK and the fragment calls popTo with targetClass and true; after failure it calls pop().
 * Child views are cached by id, and the cache is emptied in onDestroyView.
 */
package com.ralranix.iot.dm.app.order;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseBackFragment;
import com.ralranix.iot.dm.app.widget.CommonShapeButton;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * 支付结果显示
 */
public final class FragmentPayResult extends BaseBackFragment {
    /**
     * Throws an uninitialized-property exception when targetClass was never set; only the success
     * path calls it.
     */
    public final Class<?> getTargetClass() {
        Class<?> clazz = this.targetClass;
        if (clazz == null) {
            Intrinsics.throwUninitializedPropertyAccessException("clazz");
        }

        return clazz;
    }

    public final boolean getResult() {
        return this.result;
    }

    @Override
    public String getTitle() {
        String string = getString(R.string.pay_result);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.pay_result)");
        return string;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pay_result;
    }

    public HashMap _$_findViewCache;

    /**
     * Fragment class passed to popTo after a successful payment.
     */
    public Class<?> targetClass;
    /**
     * True for a successful payment. It is read only while the view is created, so changing it
     * afterwards does not update the screen already shown.
     */
    public boolean result;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        String tip = this.result ? getString(R.string.pay_ok) : getString(R.string.pay_failed);
        int drawable = this.result ? R.mipmap.paymentresult_succes : R.mipmap.paymentresult_failure;
        TextView resultView = (TextView) this._$_findCachedViewById(R.id.tv_result);
        Intrinsics.checkExpressionValueIsNotNull(resultView, "tv_result");
        resultView.setText(tip);
        ((TextView) this._$_findCachedViewById(R.id.tv_result)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawable, 0, 0);
        resultView = (TextView) this._$_findCachedViewById(R.id.tv_fail_desc);
        Intrinsics.checkExpressionValueIsNotNull(resultView, "tv_fail_desc");
        // GONE rather than INVISIBLE, so the hidden description takes up no space.
        resultView.setVisibility(this.result ? View.GONE : View.VISIBLE);
        String btnFinish = this.result ? getString(R.string.pay_finish) : getString(R.string.pay_Again);
        CommonShapeButton finishButton = (CommonShapeButton) this._$_findCachedViewById(R.id.btn_finish);
        Intrinsics.checkExpressionValueIsNotNull(finishButton, "btn_finish");
        finishButton.setText(btnFinish);
        ((CommonShapeButton) this._$_findCachedViewById(R.id.btn_finish)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (FragmentPayResult.this.getResult()) {
                    // RESULT_OK is set on the host activity before leaving, so that activity
                    // reports success when it finishes.
                    FragmentPayResult.this.getActivity().setResult(Activity.RESULT_OK, null);
                    FragmentPayResult.this.popTo(FragmentPayResult.this.getTargetClass(), true);
                } else {
                    FragmentPayResult.this.pop();
                }

            }
        }));
        ((AppCompatImageButton) this._$_findCachedViewById(R.id.btn_back)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            // Same handling as the finish button, so leaving through the back button after success
            // still reports RESULT_OK.
            @Override
            public final void onClick(View it) {
                if (FragmentPayResult.this.getResult()) {
                    FragmentPayResult.this.getActivity().setResult(Activity.RESULT_OK, null);
                    FragmentPayResult.this.popTo(FragmentPayResult.this.getTargetClass(), true);
                } else {
                    FragmentPayResult.this.pop();
                }

            }
        }));
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            // getView is null before the view is created and after it is destroyed; null is
            // returned then without caching.
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }
}
