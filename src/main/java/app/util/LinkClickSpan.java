package app.util;

import android.text.style.ClickableSpan;
import android.view.View;

import f.Unit;
import f.v.c.Function1;
import f.v.d.Intrinsics;

/**
 * 链接点击
 */
public final class LinkClickSpan extends ClickableSpan {

    public final Function1<? super String, Unit> callback;

    public final String url;

    /**
     * url is passed to callback on each click. Neither field is checked for null here.
     */
    public LinkClickSpan(Function1<? super String, Unit> callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Intrinsics.c(widget, "widget");
        callback.g(url);
    }
}
