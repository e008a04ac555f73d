/*
 * Builds a horizontal pager of 30 day pages, each a FragmentAlbums given the device and that day,
 * with a tab strip of weekday and date labels. setTime (in seconds) and setCamera must be called
 * before the view is created: a time of 0 shows only the empty view, otherwise loadDates fills
 * dates with the 30 days ending on that day and setupViewPager builds the pager over them.
 * AlbumPagerAdapter reads the outer dates list and device to build each page's arguments. dateMap
 * is exposed through its getter and emptied whenever the fragment pauses.
 */
package com.ralranix.iot.dm.app.device.album;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lsjwzh.widget.recyclerviewpager.FragmentStatePagerAdapter;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.lsjwzh.widget.recyclerviewpager.TabLayoutSupport;
import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.data.net.response.DataPointsBean;
import com.ralranix.iot.dm.app.data.net.response.DeviceBean;
import com.ralranix.iot.dm.app.device.FragmentDevice;


import app.util.ResourceFormatter;
import app.util.TimeUtils;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public final class FragmentDeviceAlbums extends FragmentDevice {
    /**
     * Exposed through getDateMap; onPause clears it, so whatever is stored there does not survive
     * a pause.
     */
    public final HashMap<Date, DataPointsBean[]> dateMap = new HashMap<>();
    /**
     * The 30 page days, oldest first; loadDates rebuilds it and the adapter reads it for page
     * count, titles and arguments.
     */
    public final ArrayList<Date> dates = new ArrayList<>(30);
    public boolean isCamera;
    /**
     * Seconds-based timestamp of the final day in the pager; 0 selects the empty view.
     */
    public long time;
    /**
     * View cache for this class; its overriding lookup and clear methods use this map in place of
     * the inherited one.
     */
    public HashMap cachedViews3;

    @Override
    public String getTitle() {
        // Picks the camera title when isCamera is set, otherwise the albums title.
        String title = this.getString(this.isCamera ? R.string.camera : R.string.albums);
        Intrinsics.checkExpressionValueIsNotNull(title, "if (isCamera) getString(…etString(R.string.albums)");
        return title;
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews3 == null) {
            this.cachedViews3 = new HashMap<>();
        }
        View view = (View) this.cachedViews3.get(id);
        if (view == null) {
            final View root = this.getView();
            // No root view yet: null is returned and nothing is cached, so a later call after the
            // view exists does the real lookup.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.cachedViews3.put(id, view);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        dateMap.clear();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap map = this.cachedViews3;
        if (map != null) {
            map.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The time check happens once, when the view is created, so setTime must come before that;
        // a later setTime does not refresh this view by itself.
        if (this.time == 0L) {
            TextView emptyView = (TextView) this._$_findCachedViewById(R.id.tv_empty);
            Intrinsics.checkExpressionValueIsNotNull(emptyView, "tv_empty");
            emptyView.setVisibility(View.VISIBLE);
            LinearLayout dataLayout = (LinearLayout) this._$_findCachedViewById(R.id.ll_data);
            Intrinsics.checkExpressionValueIsNotNull(dataLayout, "ll_data");
            dataLayout.setVisibility(View.GONE);
        } else {
            TextView emptyView = (TextView) this._$_findCachedViewById(R.id.tv_empty);
            Intrinsics.checkExpressionValueIsNotNull(emptyView, "tv_empty");
            emptyView.setVisibility(View.GONE);
            LinearLayout dataLayout = (LinearLayout) this._$_findCachedViewById(R.id.ll_data);
            Intrinsics.checkExpressionValueIsNotNull(dataLayout, "ll_data");
            dataLayout.setVisibility(View.VISIBLE);
            // loadDates must run first: the adapter built in setupViewPager takes its page count
            // from dates, and the final scroll to index 29 needs all 30 entries.
            this.loadDates();
            this.setupViewPager();
        }

    }

    public final HashMap<Date, DataPointsBean[]> getDateMap() {
        return this.dateMap;
    }

    /**
     * 这个地方将动态生成下方的横向按钮
     */
    public final void loadDates() {
        // Clearing first keeps a repeated call from appending a second set of 30 days.
        this.dates.clear();
        // time is in seconds; multiplying by 1000 gives the milliseconds Date expects.
        Date date = new Date(this.time * (long) 1000);
        Calendar calendar = Calendar.getInstance();
        // Counts down from 30; each pass uses offset = days - 1, so the offsets run 29, 28 and so
        // on to 0, and the loop returns once days reaches 0, after exactly 30 entries.
        int days = 30;

        while (true) {
            int offset = days - 1;
            if (days <= 0) {
                return;
            }

            Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
            // Resetting to the base date each pass makes every entry relative to time rather than
            // to the previous entry, and keeps its time of day.
            calendar.setTime(date);
            // Calendar is lenient by default, so a zero or negative day rolls into earlier months:
            // if time falls on the 5th, offset 29 asks for day 5 - 29 = -24, which becomes the
            // date 29 days before.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - offset);
            Date day = calendar.getTime();

            // Entries go in oldest first, so index 29 (offset 0) is the day of time itself.
            this.dates.add(day);
            days = offset;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_device_albums;
    }

    public final void setupViewPager() {
        Context context = this.getContext();
        // Orientation 0 is horizontal and not reversed, so pages run left to right from oldest to
        // newest.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, 0, false);
        RecyclerViewPager viewPager = (RecyclerViewPager) this._$_findCachedViewById(R.id.viewpager);
        Intrinsics.checkExpressionValueIsNotNull(viewPager, "viewpager");
        viewPager.setLayoutManager(layoutManager);
        // The child fragment manager ties the page fragments' lifetime to this fragment.
        FragmentManager manager = this.getChildFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(manager, "childFragmentManager");
        FragmentDeviceAlbums.AlbumPagerAdapter adapter = new FragmentDeviceAlbums.AlbumPagerAdapter(manager);
        ((RecyclerViewPager) this._$_findCachedViewById(R.id.viewpager)).setHasFixedSize(true);
        RecyclerViewPager pagerView = (RecyclerViewPager) this._$_findCachedViewById(R.id.viewpager);
        Intrinsics.checkExpressionValueIsNotNull(pagerView, "viewpager");
        // A null item animator turns off item change animations on the pager.
        pagerView.setItemAnimator((RecyclerView.ItemAnimator) null);
        RecyclerViewPager viewPager1 = (RecyclerViewPager) this._$_findCachedViewById(R.id.viewpager);
        Intrinsics.checkExpressionValueIsNotNull(viewPager1, "viewpager");
        viewPager1.setAdapter((RecyclerView.Adapter) adapter);
        TabLayout array = (TabLayout) this._$_findCachedViewById(R.id.tab_layout);
        RecyclerViewPager viewPager2 = (RecyclerViewPager) this._$_findCachedViewById(R.id.viewpager);
        // Links the tab strip to the pager using the adapter's page titles; the next step scrolls
        // to index 29 so the pager opens on the newest day.
        TabLayoutSupport.setupWithViewPager(array, viewPager2, adapter);
        ((RecyclerViewPager) this._$_findCachedViewById(R.id.viewpager)).scrollToPosition(29);
    }

    public final boolean isCamera() {
        return this.isCamera;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final void setCamera(boolean isCamera) {
        this.isCamera = isCamera;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    public final class AlbumPagerAdapter extends FragmentStatePagerAdapter implements TabLayoutSupport.ViewPagerTabLayoutAdapter {
        /**
         * Month-to-day pattern read from resources once in the constructor and used for every
         * title other than today's.
         */
        public final String dateFormat;
        /**
         * Page fragments keyed by position; getItem reuses an entry when present and onDestroyItem
         * trims the map to five.
         */
        public SparseArray<Fragment> fragments;

        @Override
        public int getItemCount() {
            // Page count follows dates, so it is 0 until loadDates has run and 30 after.
            return dates.size();
        }

        @Override
        public Fragment getItem(int pos, Fragment.SavedState savedState) {
            // Reuses a fragment kept for this position, creating a FragmentAlbums only on a miss.
            Fragment f = this.fragments.get(pos);
            if (f == null) {
                f = new FragmentAlbums();
            }

            // With saved state and existing arguments the fragment is only restored, keeping its
            // stored day and device; otherwise fresh arguments are built and the fragment is
            // remembered under pos.
            if (savedState != null && f.getArguments() != null) {
                f.setInitialSavedState(savedState);
            } else {
                Bundle bundle = new Bundle();
                DeviceBean bean = FragmentDeviceAlbums.this.getDevice();
                // The device must be set before pages are built; a null device throws a
                // NullPointerException here.
                if (bean == null) {
                    Intrinsics.throwNpe();
                }

                bundle.putString("name", bean.getName());
                bean = FragmentDeviceAlbums.this.getDevice();
                if (bean == null) {
                    Intrinsics.throwNpe();
                }

                bundle.putString("deviceID", bean.getId());
                // Each page gets the Date at its own position, passed as a Serializable.
                bundle.putSerializable("date", (Serializable) dates.get(pos));
                bean = FragmentDeviceAlbums.this.getDevice();
                if (bean == null) {
                    Intrinsics.throwNpe();
                }

                bundle.putString("model_type", bean.getModel_name());
                bundle.putBoolean("isCamera", FragmentDeviceAlbums.this.isCamera());
                if (f == null) {
                    Intrinsics.throwNpe();
                }

                f.setArguments(bundle);
                this.fragments.put(pos, f);
            }

            return f;
        }

        @Override
        public void onDestroyItem(int pos, Fragment f) {
            // Ignores pos and f: SparseArray keeps keys sorted, so removeAt(0) drops the lowest
            // position until five remain, e.g. keys 20 to 26 lose 20 and 21.
            while (this.fragments.size() > 5) {
                this.fragments.removeAt(0);
            }

        }

        @Override
        public String getPageTitle(int pos) {
            Date date = dates.get(pos);
            Intrinsics.checkExpressionValueIsNotNull(date, "dates[position]");
            // A yyyy-MM-dd match with the current date shows the Today string; any other day is
            // formatted with dateFormat.
            String dayText = TimeUtils.instance.isSameFormatted(date, new Date(), "yyyy-MM-dd") ? ResourceFormatter.instance.getString(R.string.Today) : TimeUtils.instance.formatDate(date, this.dateFormat);
            // Weekday name on the first line and the day text on the second, so the current day
            // reads as its weekday over the Today string.
            return TimeUtils.instance.getWeekdayName(date) + '\n' + dayText;
        }

        public AlbumPagerAdapter(FragmentManager fm) {
            // The super call must come first, so the null check on fm runs after it.
            super(fm);
            Intrinsics.checkParameterIsNotNull(fm, "fm");
            String format = FragmentDeviceAlbums.this.getString(R.string.format_Month_to_Day2);
            Intrinsics.checkExpressionValueIsNotNull(format, "getString(R.string.format_Month_to_Day2)");
            this.dateFormat = format;
            this.fragments = new SparseArray<>();
        }
    }
}
