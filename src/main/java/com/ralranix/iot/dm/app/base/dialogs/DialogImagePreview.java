/*
 * Shows one photo full screen in a zoomable PhotoView and lets the user save it. setPhoto must
 * supply the PhotoBean first. onActivityCreated loads the photo's image with Glide at a size
 * capped by the device's largest texture, or closes the dialog when no photo is set. A tap on the
 * picture closes it, while a long press opens a save sheet whose callback calls saveImage to
 * download the image URL. Views come from an id cache that is cleared in onDestroyView.
 */
package com.ralranix.iot.dm.app.base.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.data.net.response.PhotoBean;

import app.util.FileDownloader;
import app.util.TextureSizeUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class DialogImagePreview extends DialogFragment {
    /**
     * Set through setPhoto; supplies the image URL and the height used to size the load.
     */
    public PhotoBean photo;
    public HashMap cachedViews;

    /**
     * Passes the context, the child fragment manager, the photo URL and a file name made of the
     * current time in milliseconds plus .jpg to the shared downloader, so each save gets a fresh
     * name; it throws if no photo was set.
     */
    public final void saveImage() {
        final FileDownloader instance = FileDownloader.INSTANCE;
        Context context = this.requireContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
        final FragmentManager childFragmentManager = this.getChildFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
        String url;
        final PhotoBean photo = this.photo;
        if (photo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("photo");
            url = null;
        } else {
            url = photo.getImage();
        }
        final StringBuilder sb = new StringBuilder();
        instance.downloadFile(context, childFragmentManager, url, sb.append(System.currentTimeMillis()).append(".jpg").toString());
    }

    /**
     * Must be called before the dialog is shown: without a photo the dialog closes itself, and
     * saveImage throws.
     */
    public final void setPhoto(final PhotoBean photo) {
        Intrinsics.checkParameterIsNotNull(photo, "<set-?>");
        this.photo = photo;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final int maxSize = TextureSizeUtils.getMaxTextureSize();
        final PhotoBean photo = this.photo;
        if (photo == null) {
            // Recreated by the system, the dialog has no photo to show.
            dismiss();
            return;
        }
        final int height = photo.getHeight();
        // Load no larger than the largest texture the device supports
        final int size = Math.min(maxSize, height);
        Log.d("CYC", "maxsize->" + maxSize);
        // override(size) bounds the load to a size-by-size box: with a maximum of 4096, a
        // 6000-pixel-high photo loads at 4096 and a 1080-pixel one at 1080. The decoded image is
        // kept out of Glide's memory cache, a loading placeholder shows meanwhile, and a fallback
        // image appears on failure.
        final RequestOptions apply = new RequestOptions().placeholder(R.drawable.loading_anim).error(R.mipmap.img_xscamnopictures).override(size).skipMemoryCache(true);
        Intrinsics.checkExpressionValueIsNotNull(apply, "RequestOptions()\n       \u2026   .skipMemoryCache(true)");
        // Ties the request to this fragment's lifecycle.
        final RequestManager with = Glide.with(this);
        final PhotoBean loadedPhoto = this.photo;
        if (loadedPhoto == null) {
            Intrinsics.throwUninitializedPropertyAccessException("photo");
        }
        final RequestBuilder<Drawable> builder = with.load(loadedPhoto.getImage());
        builder.apply(apply);
        // Runs after the view exists, so the cached lookup finds the PhotoView.
        builder.into((PhotoView)_$_findCachedViewById(R.id.pv_preview));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate because setStyle must come before the dialog is built; the theme
        // gives a black full-screen window with no title bar.
        this.setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkExpressionValueIsNotNull(dialog, "super.onCreateDialog(savedInstanceState)");
        // The system cannot cancel the dialog; tapping the picture is how it closes.
        setCancelable(false);
        dialog.requestWindowFeature(1);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            // MATCH_PARENT in both directions; the screen behind is dimmed by 0.65.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setDimAmount(0.65f);
        }
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.dialog_image_preview, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);

        ((PhotoView)_$_findCachedViewById(R.id.pv_preview)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DialogImagePreview.this.dismiss();
            }
        }));

        ((PhotoView)_$_findCachedViewById(R.id.pv_preview)).setOnLongClickListener((View.OnLongClickListener) (new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                final BottomSheetSaveImage bottomSheetSaveImage = new BottomSheetSaveImage();
                // Saving happens only when the sheet reports a save through this callback.
                bottomSheetSaveImage.setSaveCallback((Function0<Unit>) (Function0)new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        DialogImagePreview.this.saveImage();
                        return Unit.INSTANCE;
                    }
                });
                // Shown in the child fragment manager so the sheet belongs to this dialog.
                bottomSheetSaveImage.show(DialogImagePreview.this.getChildFragmentManager(), "SAVE");
                // Returning true consumes the long press, so the tap listener does not also fire
                // and close the preview.
                return true;
            }
        }));
    }

    public void _$_clearFindViewByIdCache() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }
    }

    // Looks a view up once and caches it by id
    public View _$_findCachedViewById(final int i) {
        // Map from view id to view, created on first use.
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view;
        if ((view = (View)this.cachedViews.get((Object)i)) == null) {
            final View view2 = this.getView();
            // Returns null, caching nothing, while the fragment has no view.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.cachedViews.put((Object)i, (Object)view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the cache so views from the destroyed hierarchy are not reused.
        this._$_clearFindViewByIdCache();
    }
}
