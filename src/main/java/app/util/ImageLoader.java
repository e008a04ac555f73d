/*
 * Loads remote images into ImageViews with Glide and supplies a grayscale colour filter. Both
 * loaders tie the request to the application context, skip the disk cache and show defaultRes when
 * loading fails. They differ only in that one crops the image to a circle, while the other shows a
 * background-coloured placeholder during loading.
 */
package app.util;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.ralranix.iot.dm.app.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import kotlin.jvm.internal.Intrinsics;

public final class ImageLoader {

    public static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * With the application context the load is not cancelled along with an activity or fragment;
     * into(iv) still replaces any earlier request on that view.
     */
    public static void loadCircleImage(Context context, String url, @DrawableRes int defaultRes, ImageView iv) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(iv, "iv");
        // defaultRes is applied through error(...), together with the disk cache setting passed to
        // diskCacheStrategy(...).
        RequestOptions options = RequestOptions.circleCropTransform()
                .error(defaultRes)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        Intrinsics.checkExpressionValueIsNotNull(options, "RequestOptions.circleCro…y(DiskCacheStrategy.NONE)");
        RequestBuilder<Drawable> request = Glide.with(context.getApplicationContext()).load(url);
        // Options must be applied before into(iv), because into(iv) starts the request.
        request.apply(options);
        request.into(iv);
    }

    /**
     * 创建灰色过滤器
     */
    public static ColorMatrixColorFilter createGrayscaleFilter() {
        // Saturation 0 maps every pixel to its gray luminance; setting the filter on a view or
        // drawable renders it in grayscale.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }


    public static void loadImageWithPlaceholder(Context context, String url, @DrawableRes int defaultRes, ImageView
            iv) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(iv, "iv");
        // Adds a solid background-coloured drawable through placeholder(...) in addition to the defaultRes
        // and cache options.
        RequestOptions options = new RequestOptions()
                .placeholder(new ColorDrawable(ResourceFormatter.instance.getColor(R.color.backgroundColor)))
                .error(defaultRes)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        Intrinsics.checkExpressionValueIsNotNull(options, "RequestOptions()\n       …y(DiskCacheStrategy.NONE)");
        RequestBuilder<Drawable> request = Glide.with(context.getApplicationContext()).load(url);
        request.apply(options);
        request.into(iv);
    }
}
