/*
 * Hosts a reminder settings screen: it shows a save button in the title bar and places a
 * RemindXSBOXFragment into layout_setting, handing it the JsBridge config. Pressing save calls
 * submitConfig on that child. setConfigSetting has to be called before the view is created,
 * because showContentFragment runs from onViewCreated and throws when no config was given.
 */
package com.ralranix.iot.dm.app.device.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseBackFragment;

import app.bridge.core.JsBridge;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class RemindXSWSTAExternalFragment extends BaseBackFragment {

    /**
     * The title comes from a string resource, and a null result throws.
     */
    @Override
    public String getTitle() {
        String string = this.getString(R.string.exclusive_Parameters);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.exclusive_Parameters)");
        return string;
    }

    /**
     * Null until showContentFragment runs; the save click checks for null before using it.
     */
    public RemindBaseFragment contentFragment;

    /**
     * Passed on to the child fragment; it must be set through setConfigSetting before
     * onViewCreated.
     */
    public JsBridge configSetting;

    public final void showContentFragment() {
        this.contentFragment = new RemindXSBOXFragment();
        if (this.contentFragment != null) {
            RemindBaseFragment fragment = this.contentFragment;
            if (fragment == null) {
                Intrinsics.throwNpe();
            }

            // Throws if setConfigSetting was never called, before any transaction starts.
            JsBridge setting = this.configSetting;
            if (setting == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mConfigSetting");
            }

            fragment.setConfigSetting(setting);
            FragmentManager manager = this.getChildFragmentManager();
            if (manager == null) {
                Intrinsics.throwNpe();
            }

            // replace swaps out any fragment already in layout_setting, and commit only schedules
            // the change rather than running it at once.
            FragmentTransaction transaction = manager.beginTransaction();
            Intrinsics.checkExpressionValueIsNotNull(transaction, "childFragmentManager!!.beginTransaction()");
            transaction.replace(R.id.layout_setting, this.contentFragment);
            transaction.commit();
        }

    }

    /**
     * Reuses the title bar's right button as the save button; a click before a child exists does
     * nothing.
     */
    public final void initSaveButton() {
        ((AppCompatButton) _$_findCachedViewById(R.id.btn_Right)).setVisibility(View.VISIBLE);
        ((AppCompatButton) _$_findCachedViewById(R.id.btn_Right)).setText(this.getString(R.string.save));
        ((AppCompatButton) _$_findCachedViewById(R.id.btn_Right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RemindBaseFragment fragment = RemindXSWSTAExternalFragment.this.contentFragment;
                if (fragment != null) {
                    fragment.submitConfig();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initSaveButton();
        this.showContentFragment();
    }

    /**
     * Rejects null with an exception.
     */
    public final void setConfigSetting(JsBridge setting) {
        Intrinsics.checkParameterIsNotNull(setting, "<set-?>");
        this.configSetting = setting;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.cachedViews;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Looks each id up once and caches it, returning null without caching while the fragment has
     * no view.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }


        View view = (View) this.cachedViews.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.cachedViews.put(id, view);
        }

        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_remind_setting;
    }

    /**
     * The cache is cleared so that a recreated view does not reuse old views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    public HashMap cachedViews;
}
