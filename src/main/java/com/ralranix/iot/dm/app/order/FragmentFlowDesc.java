/*
 * A static screen that shows the fragment_flow_desc layout under the about_flow title. It contains
 * no logic, and its only state is the per-view id cache that _$_findCachedViewById fills and
 * onDestroyView clears.
 */
package com.ralranix.iot.dm.app.order;

import android.view.View;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseBackFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FragmentFlowDesc extends BaseBackFragment {
    public HashMap viewCache;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_flow_desc;
    }

    @Override
    public String getTitle() {
        String string = this.getString(R.string.about_flow);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.about_flow)");
        return string;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public View _$_findCachedViewById(int id) {
        // The map is created on the first lookup. After that, each id is searched under getView()
        // only once per view.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cachedView = (View) this.viewCache.get(id);
        if (cachedView == null) {
            View rootView = this.getView();
            if (rootView == null) {
                // With no current view there is nothing to search, so null is returned and nothing
                // is stored.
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
        // The cache is emptied once the view is gone, so that views from the old hierarchy are not
        // handed back.
        this._$_clearFindViewByIdCache();
    }
}
