/*
 * Clickable text span that passes its stored URL to a callback when tapped; HtmlUtil uses it in
 * place of link spans, and the span never opens the URL itself.
 */
package app.util;

import android.text.style.ClickableSpan;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * 链接点击
 */
public final class LinkClickSpan extends ClickableSpan {

    public final Function1<? super String, Unit> callback;

    public final String url;

    public LinkClickSpan(Function1<? super String, Unit> callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Intrinsics.checkParameterIsNotNull(widget, "widget");
        callback.invoke(url);
    }
}
