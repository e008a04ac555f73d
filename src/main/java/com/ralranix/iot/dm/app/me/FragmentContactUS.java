/*
 * Shows a contact page with a QR code image and two underlined text links, each of which opens a
 * web page whose URL is read from string resources. The QR bitmap is built in onActivityCreated,
 * and the links are styled and wired in onViewCreated. Every view is looked up through a
 * per-fragment map from id to view. The map is filled lazily on first lookup and emptied in
 * onDestroyView, so later lookups only ever see the current view hierarchy.
 */
package com.ralranix.iot.dm.app.me;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseBackFragment;
import com.ralranix.iot.dm.app.home.WebFragment;
import app.util.AppUtils;
import com.ralranix.support.qrcode.QrCodeUtils;

import java.util.HashMap;

public final class FragmentContactUS extends BaseBackFragment {
    /**
     * Map from view id to found view; stays null until the first lookup and is emptied, not
     * discarded, when the view is destroyed.
     */
    public HashMap _$_findViewCache;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_us;
    }

    @Override
    public String getTitle() {
        String string = getString(R.string.contact_us);
        return string;
    }

    /**
     * Both link click handlers use this to push a new WebFragment for the given URL onto the
     * fragment stack through start.
     */
    public final void showWebPage(String url) {
        WebFragment webFragment = new WebFragment();
        webFragment.setUrl(url);
        start(webFragment);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        AppUtils densityUtils = AppUtils.INSTANCE;
        // The QR image is 108dp square, converted to pixels for the current screen density; if
        // creation returns null, the image view keeps whatever the layout gave it.
        Bitmap bitmap = QrCodeUtils.createQrCode("http://download.example", densityUtils.dp2px(108), densityUtils.dp2px(108), null);
        if (bitmap != null) {
            ((ImageView) _$_findCachedViewById(R.id.iv_qr_code)).setImageBitmap(bitmap);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The same label is fetched again for each step, but after this first call every later
        // lookup is served from the cache map.
        TextView textView = (TextView) _$_findCachedViewById(R.id.tv_user_services_agreement);
        TextPaint paint = textView.getPaint();
        // Both link labels draw underlined; setting flags replaces any flags already on the paint,
        // which is why anti-aliasing is re-enabled right after.
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView textView2 = (TextView) _$_findCachedViewById(R.id.tv_user_services_agreement);
        TextPaint paint2 = textView2.getPaint();
        paint2.setAntiAlias(true);
        ((TextView) _$_findCachedViewById(R.id.tv_user_services_agreement)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The URL is read from resources when the label is tapped, not when the listener
                // is set.
                String string = getString(R.string.agreement_url);
                showWebPage(string);
            }
        });
        TextView textView3 = (TextView) _$_findCachedViewById(R.id.tv_privacy_policy);
        TextPaint paint3 = textView3.getPaint();
        paint3.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView textView4 = (TextView) _$_findCachedViewById(R.id.tv_privacy_policy);
        TextPaint paint4 = textView4.getPaint();
        paint4.setAntiAlias(true);
        ((TextView) _$_findCachedViewById(R.id.tv_privacy_policy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String string = getString(R.string.policy_url);
                showWebPage(string);
            }
        });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        // Returns the cached view if there is one; otherwise it searches the current root view and
        // caches the result. It returns null without caching when getView() is null, before the
        // view exists or after it is gone.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        View findViewById = view2.findViewById(id);
        this._$_findViewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is torn down so that a recreated view never gets views from the
        // old hierarchy.
        _$_clearFindViewByIdCache();
    }
}
