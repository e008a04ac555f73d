package app.util;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.ralranix.iot.dm.app.R;

import d.b.a.Glide;
import d.b.a.RequestBuilder;
import d.b.a.n.n.DiskCacheStrategy;
import d.b.a.r.RequestOptions;
import kotlin.jvm.internal.Intrinsics;

public final class ImageLoader {

    /**
     * Shared instance. Both loaders bind the request to the application context rather than to the
     * view's screen.
     */
    public static final ImageLoader INSTANCE = new ImageLoader();

    public final void loadCircleImage(Context context, String url, @DrawableRes int defaultRes, ImageView iv) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(iv, "iv");
        // defaultRes is applied through l(...), together with the disk cache setting passed to
        // i(...).
        RequestOptions options = RequestOptions.d()
                .l(defaultRes)
                .i(DiskCacheStrategy.a);
        Intrinsics.checkExpressionValueIsNotNull(options, "RequestOptions.circleCro…y(DiskCacheStrategy.NONE)");
        // Using the application context means the request is not tied to the lifetime of an
        // activity.
        RequestBuilder<Drawable> request = Glide.t(context.getApplicationContext()).o(url);
        request.a(options);
        request.l(iv);
    }

    /**
     * 创建灰色过滤器
     */
    public final ColorMatrixColorFilter createGrayscaleFilter() {
        // Saturation 0 maps every colour to grey.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }


    public final void loadImageWithPlaceholder(Context context, String url, @DrawableRes int defaultRes, ImageView
            iv) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(iv, "iv");
        // Adds a solid background-coloured drawable through Y(...) in addition to the defaultRes
        // and cache options.
        RequestOptions options = new RequestOptions()
                .Y(new ColorDrawable(ResourceFormatter.instance.getColor(R.color.backgroundColor)))
                .l(defaultRes)
                .i(DiskCacheStrategy.a);
        Intrinsics.checkExpressionValueIsNotNull(options, "RequestOptions()\n       …y(DiskCacheStrategy.NONE)");
        RequestBuilder<Drawable> request = Glide.t(context.getApplicationContext()).o(url);
        request.a(options);
        request.l(iv);
    }
}
