package com.ralranix.iot.dm.app.base.dialogs;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 重新加载url WebView客户端
 */
public final class ReloadUrlWebViewClient extends WebViewClient {
    public final String url;

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }

    /**
     * A server redirect is left to the WebView; any other navigation request loads the fixed url
     * instead of the requested one. Returning true tells the WebView not to handle the request
     * itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        if (request.isRedirect()) {
            return false;
        }
        if (webView != null) {
            webView.loadUrl(url);
        }

        return true;
    }

    /**
     * url is the only page this client allows; it is fixed for the life of the client.
     */
    public ReloadUrlWebViewClient(String url) {
        super();
        this.url = url;
    }

}
