/*
 * Displays one web page inside a non-cancelable full-screen dialog. Companion.newInstance stores
 * the url and title as arguments, and onViewCreated reads the url back, configures the WebView and
 * loads it. The back button dismisses the dialog. ReloadUrlWebViewClient answers any non-redirect
 * navigation by loading the starting url again, so the dialog stays on that page.
 */
package com.ralranix.iot.dm.app.base.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;


import app.view.ViewClickHelper;

import com.ralranix.iot.dm.app.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

public final class DialogWeb extends DialogFragment {
    /**
     * Single shared holder of the factory methods.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 2 is DialogFragment.STYLE_NO_FRAME, used with a light Holo theme.
        this.setStyle(2, android.R.style.Theme_Holo_Light);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            ColorDrawable colorDrawable = new ColorDrawable(0);
            dialogWindow.setBackgroundDrawable(colorDrawable);
            // Fills the screen with a transparent background and 75% dim, and
            // the dialog cannot be cancelled by back or outside taps.
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialogWindow.setDimAmount(0.75F);
        }

        return dialog;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = this.getArguments();
        // A missing arguments bundle or missing key loads the empty string.
        String url = arguments != null ? arguments.getString("URL") : null;
        if (url == null) {
            url = "";
        }

        Bundle titleArguments = this.getArguments();
        if (titleArguments != null) {
            titleArguments.getString("title");
        }
        AppCompatImageButton topBack = (AppCompatImageButton) _$_findCachedViewById(R.id.top_back);
        // The raw Function1 receives the clicked view as Object and casts it back.
        ViewClickHelper.setOnClick(topBack, new Function1() {
            public final void onClick(View it) {
                DialogWeb.this.dismiss();
            }

            @Override
            public Object invoke(Object view) {
                onClick((View) view);
                return Unit.INSTANCE;
            }
        });


        WebView webView = (WebView) _$_findCachedViewById(R.id.webView);
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);         // 设置js可用
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);         // 支持缩放
        settings.setUseWideViewPort(true);         // 将图片调整到适合webView的大小
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);         // 设置缩放按钮
        settings.setCacheMode(2);  // 不使用缓存
        settings.setDefaultTextEncodingName("utf-8");  //编码
        // Mixed-content mode allows http resources inside https pages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setBlockNetworkImage(false);         // 不阻止加载网络图片

        ((WebView) _$_findCachedViewById(R.id.webView)).requestFocus();         // 触摸聚焦
        ((WebView) _$_findCachedViewById(R.id.webView)).loadUrl(url);                 // 根据WebView显示网页

        webView = (WebView) _$_findCachedViewById(R.id.webView);
        // From here on, a link the user follows reloads url instead of going elsewhere, while
        // server redirects still proceed.
        webView.setWebViewClient(new ReloadUrlWebViewClient(url));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    public HashMap cachedViews;
    public void _$_clearFindViewByIdCache() {
        if (cachedViews != null) {
            cachedViews.clear();
        }

    }

    public View _$_findCachedViewById(int viewId) {
        // Lazily created cache from view id to view; it returns null before the view exists.
        if (cachedViews == null) {
            cachedViews = new HashMap();
        }

        View view = (View) cachedViews.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            cachedViews.put(viewId, view);
        }

        return view;
    }


    public static final class Companion {
        /**
         * The keys "URL" and "title" must match the ones read in onViewCreated.
         */
        public final DialogWeb newInstance(String url, String title) {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("title", title);
            DialogWeb dialog = new DialogWeb();
            dialog.setArguments(bundle);
            return dialog;
        }

        /**
         * Bridge for an omitted default argument, where bit 2 of mask marks title. For example,
         * mask 2 calls newInstance(url, null) whatever title was passed.
         */
        public static DialogWeb newInstance$default(
                Companion companion, String url, String title, int mask, Object o) {
            if ((mask & 2) != 0) {
                title = null;
            }
            return companion.newInstance(url, title);
        }

        public Companion() {
        }

        /**
         * The marker parameter only selects this constructor, which delegates to the no-argument
         * one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }


}
