/*
 * Full-screen viewer that pages through a list of photos, starting at the index given by the
 * POSITION argument and showing a current/total counter. Create it through newInstance so the
 * bundle becomes its arguments, and call setPhotos before the activity is created, since
 * onActivityCreated reads the list to build the counter and PhotoPagerAdapter. Each page loads its
 * image with Glide at a size bounded by TextureSizeUtils.getMaxTextureSize, and a long press
 * offers to save the image through a bottom sheet. The back button calls pop(), and view lookups
 * go through a per-id cache cleared in onDestroyView.
 */
package com.ralranix.iot.dm.app.device.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseFragment;
import com.ralranix.iot.dm.app.base.dialogs.BottomSheetSaveImage;
import com.ralranix.iot.dm.app.data.net.response.PhotoBean;
import com.ralranix.iot.dm.app.widget.PhotoViewPager;


import app.util.FileDownloader;
import app.util.TextureSizeUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.List;

/**
 * 显示单个图片的fragment    对应的layout： activity_image.xml
 */
public final class FragmentPhoto extends BaseFragment {

    /**
     * Single shared factory object; the static newInstance forwards to it.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    /** The form Kotlin callers use: FragmentPhoto.newInstance(bundle). */
    public static FragmentPhoto newInstance(Bundle b) {
        return Companion.newInstance(b);
    }

    /**
     * Must be set through setPhotos before onActivityCreated; until then every read throws an
     * uninitialized-property exception.
     */
    public List<PhotoBean> photos;
    /**
     * Per-id view cache used by _$_findCachedViewById and emptied in onDestroyView.
     */
    public HashMap cachedViews;

    public final List<PhotoBean> getPhotos() {
        List list = this.photos;
        if (list == null) {
            // Throws rather than return null when photos was never set.
            Intrinsics.throwUninitializedPropertyAccessException("phoVids");
        }

        return list;
    }

    public final void setPhotos(List<PhotoBean> photos) {
        Intrinsics.checkParameterIsNotNull(photos, "<set-?>");
        this.photos = photos;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = this.getArguments();
        // Arguments are required: a fragment with none fails here with a NullPointerException.
        if (arguments == null) {
            Intrinsics.throwNpe();
        }
        // A missing POSITION falls back to the first photo.
        final int position = arguments.getInt("POSITION", 0);
        TextView titleView = (TextView) this._$_findCachedViewById(R.id.tv_top_title);
        Intrinsics.checkExpressionValueIsNotNull(titleView, "tv_top_title");
        // The counter is one-based: position 2 in a list of 10 shows 3/10.
        StringBuilder builder = (new StringBuilder()).append(position + 1).append('/');
        List list = this.photos;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("phoVids");
        }
        titleView.setText(builder.append(list.size()).toString());

        PhotoViewPager mPhotoViewPager = (PhotoViewPager) this._$_findCachedViewById(R.id.photoViewPager);
        Intrinsics.checkExpressionValueIsNotNull(mPhotoViewPager, "photoViewPager");
        Context context = this.getContext();
        // A detached fragment has no context and fails here, since the adapter needs one for Glide
        // and inflation.
        if (context == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
        List<PhotoBean> photoList = this.photos;
        if (photoList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("phoVids");
        }

        // The adapter receives the same list object this fragment holds, so both count the same
        // photos.
        FragmentPhoto.PhotoPagerAdapter adapter = new FragmentPhoto.PhotoPagerAdapter(context, photoList);
        // Once the adapter is attached, the pager moves to position with a smooth scroll and a
        // page listener keeps the counter in step.
        mPhotoViewPager.setAdapter((PagerAdapter) adapter);
        ((PhotoViewPager) this._$_findCachedViewById(R.id.photoViewPager)).setCurrentItem(position, true);
        ((PhotoViewPager) this._$_findCachedViewById(R.id.photoViewPager)).addOnPageChangeListener((ViewPager.OnPageChangeListener) (new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Same one-based counter as the initial text, recomputed from the current list
                // size on every page change.
                TextView tv_top_title = (TextView) FragmentPhoto.this._$_findCachedViewById(R.id.tv_top_title);
                tv_top_title.setText(position + 1 + "/" + FragmentPhoto.this.getPhotos().size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        }));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // The click listener is attached after super so the view hierarchy already exists for the
        // lookup.
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatImageButton) this._$_findCachedViewById(R.id.ib_back))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Leaves the viewer through the base fragment's pop().
                        FragmentPhoto.this.pop();
                    }
                });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap map = this.cachedViews;
        if (map != null) {
            map.clear();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image;
    }

    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap<>();
        }
        View view = (View) this.cachedViews.get(id);
        if (view == null) {
            View root = this.getView();
            // Before the view exists, or after it is destroyed, there is no root, so null is
            // returned and nothing is cached.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.cachedViews.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here drops references to the destroyed view hierarchy, so a recreated view gets
        // fresh lookups.
        this._$_clearFindViewByIdCache();
    }

    public static final class Companion {
        public FragmentPhoto newInstance(Bundle b) {
            // Rejects a null bundle and installs it as arguments, which onActivityCreated later
            // reads for POSITION.
            Intrinsics.checkParameterIsNotNull(b, "bundle");
            FragmentPhoto pf = new FragmentPhoto();
            pf.setArguments(b);
            return pf;
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            // The marker overload only delegates to the no-argument constructor.
            this();
        }
    }

    public final class PhotoPagerAdapter extends PagerAdapter {
        public final Context context;
        /**
         * Shared by every page: built once in the constructor, with override(size) applied to it
         * before each load.
         */
        public final RequestOptions options;
        public final List<PhotoBean> photos;

        public final Context getContext() {
            return this.context;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated layout views themselves, so a view belongs to a page only
            // when it is that object.
            Intrinsics.checkParameterIsNotNull(view, "p0");
            Intrinsics.checkParameterIsNotNull(object, "p1");
            return Intrinsics.areEqual(view, object);
        }

        @Override
        public int getCount() {
            // Page count follows the photo list size whenever the pager asks.
            return this.photos.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Intrinsics.checkParameterIsNotNull(container, "container");
            Intrinsics.checkParameterIsNotNull(object, "object");
            // The page object is the view added in instantiateItem, so removing it undoes that
            // add.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Intrinsics.checkParameterIsNotNull(container, "container");
            // Inflated without attaching so it is added exactly once below, at wrap-content size.
            View layout = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.dialog_image_preview, container, false);
            final PhotoView image = (PhotoView) layout.findViewById(R.id.pv_preview);
            container.addView(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Limit the requested size to the maximum texture size
            int size = Math.min(TextureSizeUtils.getMaxTextureSize(), photos.get(position).getHeight());
            // The smaller value wins: a 6000-pixel-tall photo with a 4096 limit is requested at
            // 4096, while a 1000-pixel one stays at 1000.
            final String imageUrl = photos.get(position).getImage();

            // override with one value sets both width and height to size on the options every page
            // shares.
            options.override(size);
            // Glide loads the URL with the placeholder and error images from options and shows the
            // result in the PhotoView.
            RequestBuilder<Drawable> request = Glide.with(this.context).load(imageUrl);
            request.apply(this.options);
            request.into(image);

            // A long press opens the save sheet; returning true consumes the press.
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    BottomSheetSaveImage bsh = new BottomSheetSaveImage();

                    final class SaveImageAction extends Lambda implements Function0 {

                        public final void saveImage() {
                            // The file name is the millisecond clock at the moment saving runs
                            // plus .jpg, so each save gets a new name unless two land in the same
                            // millisecond.
                            FileDownloader.instance.downloadFile(PhotoPagerAdapter.this.getContext(),
                                    FragmentPhoto.this.getChildFragmentManager(), imageUrl, System.currentTimeMillis() + ".jpg");
                        }

                        @Override
                        public Object invoke() {
                            // The sheet's Function0 callback calls this; it runs the download and
                            // returns Unit.
                            this.saveImage();
                            return Unit.INSTANCE;
                        }

                        SaveImageAction() {
                            // Arity 0 matches the no-argument Function0.
                            super(0);
                        }
                    }

                    bsh.setSaveCallback((Function0) (new SaveImageAction()));
                    // The tag SAVE identifies the sheet in the child fragment manager.
                    bsh.show(FragmentPhoto.this.getChildFragmentManager(), "SAVE");
                    return true;
                }
            });
            Intrinsics.checkExpressionValueIsNotNull(layout, "layout");
            return layout;
        }

        public PhotoPagerAdapter(Context context, List<PhotoBean> list) {
            super();
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(list, "list");
            this.context = context;
            this.photos = list;
            // The loading placeholder and the failure image are set once here and apply to every
            // page.
            RequestOptions requestOptions =
                    (new RequestOptions()).placeholder(R.drawable.loading_anim)
                            .error(R.mipmap.img_xscamnopictures);
            Intrinsics.checkExpressionValueIsNotNull(requestOptions, "RequestOptions()\n       …pmap.img_xscamnopictures)");
            this.options = requestOptions;
        }
    }
}
