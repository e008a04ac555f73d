/*
 * Shows a bottom sheet with a swipeable pager of recorded track points and a header that follows
 * the selected page. The caller hands in the list with setTracks before the view exists.
 * onViewCreated builds a TrackPagerAdapter over that same list, and each page shows one point's
 * coordinates, speed, altitude, satellite count and image. A page-change listener calls
 * showTrackAt, which fills the time, the start/middle/end marker and a position counter. Views are
 * found through a per-fragment cache that is emptied when the view is destroyed.
 */
package com.ralranix.iot.dm.app.device.track;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.dialogs.BaseBottomSheetDialogFragment;
import com.ralranix.iot.dm.app.data.TrackData;
import app.util.NumberFormatUtil;
import app.util.ResourceFormatter;
import app.util.TimeUtils;
import com.ralranix.iot.dm.app.widget.PhotoViewPager;

import java.util.HashMap;
import java.util.List;

/**
 * The list field is shared by reference with the pager adapter, so the header index and the page
 * index always point into the same list.
 */
public final class BottomSheetTrackDetail extends BaseBottomSheetDialogFragment {

    public List<TrackData> data;
    /**
     * Maps a view id to its found view; it is created on first lookup and cleared in
     * onDestroyView.
     */
    public HashMap viewCache;

    /**
     * Must be called before the sheet's view is created; onViewCreated hands this list to the
     * adapter and reads its first element, and closes the sheet when no list was set.
     */
    public final void setTracks(List<TrackData> list){
        this.data = list;
    }

    /**
     * Refreshes the header for index i; an index outside the list makes data.get throw, so callers
     * pass pager positions only.
     */
    public final void showTrackAt(int i){
        TrackData trackData = this.data.get(i);
        TextView tv_time = (TextView)this._$_findCachedViewById(R.id.tv_time);
        tv_time.setText(TimeUtils.INSTANCE.formatSeconds(trackData.getCreateAt(), "HH:mm:ss"));
        AppCompatImageView iv_flag = (AppCompatImageView)this._$_findCachedViewById(R.id.iv_flag);
        // Any negative flag hides the marker.
        iv_flag.setVisibility(trackData.getFlag() > -1?View.VISIBLE:View.GONE);
        // Flags 0, 1 and 2 pick the start, middle and end images; any other value sets resource 0,
        // which shows no image, so flags above 2 leave the marker visible but empty.
        int res;
        switch (trackData.getFlag()) {
            case 0:
                res = R.mipmap.map_bg_start;
                break;
            case 1:
                res = R.mipmap.map_img_middle;
                break;
            case 2:
                res = R.mipmap.map_img_end;
                break;
            default:
                res = 0;
                break;
        }

        ((AppCompatImageView)this._$_findCachedViewById(R.id.iv_flag)).setImageResource(res);
        // Integer addition runs before string concatenation, so index 0 in a list of 5 gives
        // "1/5".
        TextView tv_position = (TextView)this._$_findCachedViewById(R.id.tv_position);
        tv_position.setText(i + 1 + "/" + data.size());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system, the sheet has no tracks to show.
        if (this.data == null) {
            dismiss();
            return;
        }
        ((ImageView) _$_findCachedViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            // Closing only dismisses; no result is sent back.
            public final void onClick(View it) {
                BottomSheetTrackDetail.this.dismiss();
            }
        });
        // The view exists here, so a null context is not expected; the code stops with an
        // exception rather than building an adapter without one.
        Context context = this.getContext();
        if (context == null) {
            throw new NullPointerException();
        } else {
            TrackPagerAdapter adapter = new TrackPagerAdapter(context, this.data);
            PhotoViewPager photoViewPager = (PhotoViewPager)this._$_findCachedViewById(R.id.photoViewPager);
            // Every page is built from this.data, so onPageSelected positions can be passed
            // straight to showTrackAt.
            photoViewPager.setAdapter((PagerAdapter)adapter);
            ((PhotoViewPager)this._$_findCachedViewById(R.id.photoViewPager)).setCurrentItem(0, true);
            ((PhotoViewPager)this._$_findCachedViewById(R.id.photoViewPager)).addOnPageChangeListener((ViewPager.OnPageChangeListener)(new ViewPager.OnPageChangeListener() {
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageSelected(int position) {
                    BottomSheetTrackDetail.this.showTrackAt(position);
                }

                public void onPageScrollStateChanged(int state) {
                }
            }));
            // The listener is added after the pager is already on page 0, so it never fires for
            // the first page and the header is filled here directly.
            this.showTrackAt(0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.bottom_sheet_track_time_detail;
    }

    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    // Looks up views by id once and keeps them for later calls.
    public View _$_findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        // A missing id is stored as null and looked up again next time, because a null entry is
        // treated like no entry.
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache keeps views from a destroyed layout from being returned once a new
        // view is created.
        _$_clearFindViewByIdCache();
    }

    /**
     * Each page is a freshly inflated layout that serves as its own page key, so isViewFromObject
     * compares by identity and destroyItem removes that same view.
     */
    public static final class TrackPagerAdapter extends PagerAdapter {
        public final Context context;
        public final List<TrackData> tracks;
        public final RequestOptions requestOptions;

        public Object instantiateItem(ViewGroup container, int position) {
            View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.bottom_sheet_track_time_detail_item, container, false);
            // The page is added before it is returned, as PagerAdapter expects the adapter to
            // attach its own views.
            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tvLng = (TextView)layout.findViewById(R.id.tv_lng_value);
            TextView tvLat = (TextView)layout.findViewById(R.id.tv_lat_value);
            TextView tvSpeed = (TextView)layout.findViewById(R.id.tv_speed_value);
            TextView tvAltitude = (TextView)layout.findViewById(R.id.tv_altitude_value);
            TextView tvSatellites = (TextView)layout.findViewById(R.id.tv_satellites_value);
            ImageView imageImageView = (ImageView)layout.findViewById(R.id.iv_image);
            {
                TrackData data = this.tracks.get(position);
                tvLng.setText(String.valueOf(data.getLongitude()));
                tvLat.setText(String.valueOf(data.getLatitude()));
                tvSpeed.setText(NumberFormatUtil.formatDecimal(data.getSpeed(), 2) + " m/s");
                tvAltitude.setText(NumberFormatUtil.formatDecimal(data.getAltitude(), 2) + " m");
                tvSatellites.setText(String.valueOf(data.getSatelliteCount()));
                // With an empty or null URL no load starts, and the image view keeps whatever the
                // layout gives it.
                if (!TextUtils.isEmpty(data.getUrl())) {
                    RequestBuilder<Drawable> request = Glide.with(this.context).load(data.getUrl());
                    request.apply(this.requestOptions);
                    request.into(imageImageView);
                }

                return layout;
            }
        }

        public boolean isViewFromObject(View view, Object any) {
            return view == any;
        }

        public int getCount() {
            return this.tracks.size();
        }

        public void destroyItem(ViewGroup container, int position, Object any) {
            container.removeView((View)any);
        }

        public TrackPagerAdapter(Context context, List<TrackData> source) {
            this.context = context;
            this.tracks = source;
            // The placeholder and the error image are both a flat background-colour drawable, and
            // disk caching is turned off, so each image is fetched again instead of read from
            // disk.
            RequestOptions options = (new RequestOptions()).placeholder((Drawable)(new ColorDrawable(ResourceFormatter.INSTANCE.getColor(R.color.backgroundColor)))).error((Drawable)(new ColorDrawable(ResourceFormatter.INSTANCE.getColor(R.color.backgroundColor))));
            this.requestOptions = options.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
    }
}
