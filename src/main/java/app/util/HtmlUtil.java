/*
 * Parses an HTML string into styled text and replaces each <a href> link span with a
 * LinkClickSpan. Tapping such a span hands the link's URL to a caller-supplied callback instead of
 * opening it, and callers reach the method through the static Companion object.
 */
package app.util;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * html工具类
 */
public final class HtmlUtil {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * 将使用 <a href> 的html转换成可以高亮点击的富文本
         */
        public final SpannableStringBuilder fromHtmlWithLinks(Context context, String txt, Function1<?
                        super String, Unit> callback) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(txt, "txt");
            Intrinsics.checkParameterIsNotNull(callback, "callback");
            // Only a SpannableStringBuilder can have its spans replaced in place; any other
            // Spanned result falls through to the plain-text fallback.
            Spanned spanned = Html.fromHtml(txt);
            if (spanned instanceof SpannableStringBuilder) {
                URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);

                if (spans != null && !(spans.length == 0)) {
                    for (URLSpan span : spans) {
                        // Start and end are read before removeSpan, because a span that has been
                        // removed no longer reports its position.
                        int start = spanned.getSpanStart(span);
                        int end = spanned.getSpanEnd(span);

                        if (span instanceof URLSpan) {
                            String url = span.getURL();
                            SpannableStringBuilder stringBuilder = (SpannableStringBuilder) spanned;
                            stringBuilder.removeSpan(span);
                            // INCLUSIVE_EXCLUSIVE lets text inserted at the link's start join the
                            // link, while text added at its end stays outside it.
                            stringBuilder.setSpan(new LinkClickSpan(callback, url), start, end, Spannable
                                    .SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                return (SpannableStringBuilder) spanned;
            }
            // Returns the original markup unparsed, tags included, with no clickable links.
            return new SpannableStringBuilder(txt);
        }
    }
}
