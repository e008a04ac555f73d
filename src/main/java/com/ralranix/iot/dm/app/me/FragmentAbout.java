/*
 * Shows the about screen: the app's version name, four rows that open web pages, and a row that
 * opens the support dialer. onViewCreated finds each view through _$_findCachedViewById, sets the
 * version text and binds the click handlers through ViewClickHelper. Each web row reads a URL
 * string resource when tapped and passes it to openUrl, which starts a WebFragment. The view cache
 * lives only as long as the view, because onDestroyView clears it so the next view is looked up
 * afresh.
 */
package com.ralranix.iot.dm.app.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseBackFragment;
import com.ralranix.iot.dm.app.home.WebFragment;

import app.view.ViewClickHelper;
import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FragmentAbout extends BaseBackFragment {
    /**
     * Created on the first lookup; it maps a view id to the view found under getView(), is filled
     * by _$_findCachedViewById and is emptied in onDestroyView.
     */
    public HashMap viewCache;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_us;
    }

    @Override
    public String getTitle() {
        String string = this.getString(R.string.about);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.about)");
        return string;
    }

    /**
     * A new WebFragment is built on every call, and the URL is set before start so the page
     * already has it when it is shown.
     */
    public final void openUrl(String url) {
        WebFragment webFragment = new WebFragment();
        webFragment.setUrl(url);
        this.start(webFragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        TextView versionView = (AppCompatTextView) _$_findCachedViewById(R.id.tv_version);
        Intrinsics.checkExpressionValueIsNotNull(versionView, "tv_version");
        // requireContext throws when the fragment is detached; onViewCreated runs while it is
        // attached, so getVersionName always gets a context here.
        versionView.setText(AppUtils.instance.getVersionName(this.requireContext()));
        AppCompatTextView personalListView = (AppCompatTextView) _$_findCachedViewById(R.id.tv_personal_list);
        Intrinsics.checkExpressionValueIsNotNull(personalListView, "tv_personal_list");
        // Clicks use the helper's default interval; each click resolves its URL from resources at
        // tap time, so it follows the current locale.
        ViewClickHelper.setOnClick(personalListView, new Function1() {
            @Override
            public Object invoke(Object clicked) {
                // Adapts the Function1 callback to a typed onClick and returns Unit, as a Kotlin
                // function type requires.
                this.onClick((View) clicked);
                return Unit.INSTANCE;
            }

            public final void onClick(View it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                String string = FragmentAbout.this.getString(R.string.personal_list_url);
                Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.personal_list_url)");
                FragmentAbout.this.openUrl(string);
            }
        });
        AppCompatTextView thirdListView = (AppCompatTextView) _$_findCachedViewById(R.id.tv_third_list);
        Intrinsics.checkExpressionValueIsNotNull(thirdListView, "tv_third_list");
        // Same pattern as the personal list row, using the SDK list URL resource.
        ViewClickHelper.setOnClick(thirdListView, new Function1() {
            @Override
            public Object invoke(Object clicked) {
                this.onClick((View) clicked);
                return Unit.INSTANCE;
            }

            public final void onClick(View it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                String string = FragmentAbout.this.getString(R.string.sdk_list_url);
                Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.sdk_list_url)");
                FragmentAbout.this.openUrl(string);
            }
        });
        AppCompatTextView agreementView = (AppCompatTextView) _$_findCachedViewById(R.id.tv_user_services_agreement);
        Intrinsics.checkExpressionValueIsNotNull(agreementView, "tv_user_services_agreement");
        // Same pattern again, for the user service agreement URL.
        ViewClickHelper.setOnClick(agreementView, new Function1() {
            @Override
            public Object invoke(Object clicked) {
                this.onClick((View) clicked);
                return Unit.INSTANCE;
            }

            public final void onClick(View it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                String string = FragmentAbout.this.getString(R.string.agreement_url);
                Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.agreement_url)");
                FragmentAbout.this.openUrl(string);
            }
        });
        AppCompatTextView privacyPolicyView = (AppCompatTextView) _$_findCachedViewById(R.id.tv_privacy_policy);
        Intrinsics.checkExpressionValueIsNotNull(privacyPolicyView, "tv_privacy_policy");
        // Same pattern again, for the privacy policy URL.
        ViewClickHelper.setOnClick(privacyPolicyView, new Function1() {
            @Override
            public Object invoke(Object clicked) {
                this.onClick((View) clicked);
                return Unit.INSTANCE;
            }

            public final void onClick(View it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                String string = FragmentAbout.this.getString(R.string.policy_url);
                Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.policy_url)");
                FragmentAbout.this.openUrl(string);
            }
        });
        FrameLayout hotLineLayout = (FrameLayout) _$_findCachedViewById(R.id.fl_Support_HotLine);
        Intrinsics.checkExpressionValueIsNotNull(hotLineLayout, "fl_Support_HotLine");
        ViewClickHelper.setOnClick(hotLineLayout, new Function1() {
            @Override
            public Object invoke(Object clicked) {
                this.onClick((View) clicked);
                return Unit.INSTANCE;
            }

            public final void onClick(View it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:400-000-0000"));
                FragmentAbout.this.startActivity(intent);
            }
        });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        // The field is null until the first lookup, so clearing before any lookup does nothing.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cachedView = (View) this.viewCache.get(id);
        // A miss falls through to findViewById. For example, the first call for tv_version
        // searches the hierarchy and stores the result, and later calls return the stored view. An
        // id missing from the layout stores null, so it is searched again each time.
        if (cachedView == null) {
            View rootView = this.getView();
            // Before the view exists or after it is destroyed there is no root, so null is
            // returned and nothing is cached.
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
        // The cache is cleared after super so that views of the destroyed hierarchy are not handed
        // back once a new view is created.
        this._$_clearFindViewByIdCache();
    }
}
