/*
 * Shows the logout-succeeded screen and always leads back to login. The system back press and the
 * Done button both do the same thing: they start LoginActivity and finish the hosting activity, so
 * the user cannot go back to the logged-in screens. Views are found through the same per-view id
 * cache used elsewhere, and it is cleared when the view is destroyed.
 */
package com.ralranix.iot.dm.app.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseFragment;
import com.ralranix.iot.dm.app.login.ui.LoginActivity;

import app.view.ViewClickHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FragmentLogoutSucceed extends BaseFragment {
    public HashMap viewCache;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_logout_succeed;
    }

    @Override
    public boolean onBackPressedSupport() {
        // The back press is handled in the same way as Done, so the user does not return to the
        // previous fragment.
        Intent intent = new Intent(this.requireContext(), LoginActivity.class);
        this.requireActivity().startActivity(intent);
        this.requireActivity().finish();
        // Returning true marks the back press as consumed, so the default pop behaviour does not
        // also run.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        AppCompatButton doneButton = (AppCompatButton) _$_findCachedViewById(R.id.btn_Done);
        Intrinsics.checkExpressionValueIsNotNull(doneButton, "btn_Done");
        ViewClickHelper.setOnClick(doneButton, new Function1() {
            @Override
            public Object invoke(Object clicked) {
                this.onClick((View) clicked);
                return Unit.INSTANCE;
            }

            public final void onClick(View it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // LoginActivity is started before the current activity finishes, so the task is
                // never left without a screen.
                Intent intent = new Intent(FragmentLogoutSucceed.this.requireContext(), LoginActivity.class);
                FragmentLogoutSucceed.this.requireActivity().startActivity(intent);
                FragmentLogoutSucceed.this.requireActivity().finish();
            }
        });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cachedView = (View) this.viewCache.get(id);
        if (cachedView == null) {
            View rootView = this.getView();
            // With no view there is nothing to search, so null is returned and nothing is cached.
            if (rootView == null) {
                return null;
            }

            cachedView = rootView.findViewById(id);
            this.viewCache.put(id, cachedView);
        }

        return cachedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }
}
