/*
 * A back-navigable screen that loads the caller's url into a WebView with JavaScript enabled and
 * keeps link navigation inside that view. The top bar shows whatever title onUrlLoaded last
 * stored, which is empty until then.
 */
package com.ralranix.iot.dm.app.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseBackFragment;

/**
 * A web page under the top bar; the caller gives its url and, through onUrlLoaded, its title.
 */
public class WebFragment extends BaseBackFragment {

    private String url;

    private String title = "";

    public String getUrl() {
        return url;
    }

    /**
     * Set this before the view is created, because the page is loaded only in onViewCreated and a
     * later call does not reload it.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void onUrlLoaded(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links that are clicked loading in this view instead of
        // passing them to another app.
        webView.setWebViewClient(new WebViewClient());
        // With no url, the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
