/*
 * Battery usage screen with two chart pages, a 24-hour one and a 7-day one, switched by a radio
 * group and hosted in fl_chart through the child fragment manager. onViewCreated fills the page
 * list and installs the checked-change listener. onActivityCreated runs after that and checks the
 * 24-hour button, so the listener calls showFragment(0) to display the first page. showFragment
 * hides the current page and adds or shows the target. Pages are added under the tags chart0 and
 * chart1 so restoredOrNew can find them after recreation.
 */
package com.ralranix.iot.dm.app.device.chart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseBackFragment;
import com.ralranix.iot.dm.app.base.BaseFragment;


import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public final class FragmentBattery extends BaseBackFragment {
    public HashMap viewCache;
    /**
     * The list position equals the page index and the tag suffix: 0 is the 24-hour page and 1 the
     * 7-day page.
     */
    public final ArrayList<BaseFragment> fragments= new ArrayList(2);
    /**
     * -1 means no page has been shown yet, so showFragment has nothing to hide.
     */
    public int currentIndex=-1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_battery;
    }

    @Override
    public String getTitle() {
        String string = getString(R.string.battery_Usage);
        return string;
    }


    public final void initFragments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        String deviceId = bundle.getString("DEVICE_ID");
        // When the view is recreated while this instance survives, the list is already filled, and
        // adding again would grow it past two.
        if (!fragments.isEmpty()) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();

        fragments.add(restoredOrNew(fm, deviceId, 0));
        fragments.add(restoredOrNew(fm, deviceId, 1));
    }

    private BaseFragment restoredOrNew(FragmentManager fm, String deviceId, int index) {
        // Reuses a page the child manager restored under its tag, so after recreation a second
        // copy is not created for the same slot.
        Fragment restored = fm.findFragmentByTag("chart" + index);
        if (restored instanceof BaseFragment) {
            return (BaseFragment) restored;
        }
        return FragmentBatteryChart.Companion.newInstance(deviceId, index);
    }

    public final void setupTabListener() {
        ((RadioGroup) _$_findCachedViewById(R.id.rg_24h_7d)).setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than rb_24h selects the 7-day page.
            if (checkedId == R.id.rb_24h) {
              showFragment(0);
            } else {
                showFragment(1);
            }
        });
    }

    public final void showFragment(int index) {
        FragmentManager fm = getChildFragmentManager();
        if (fm == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        FragmentTransaction ft = fm.beginTransaction();

        // Hides the previous page before showing the target in the same transaction, so only one
        // page is visible after commit.
        if(currentIndex>-1){
            ft.hide(fragments.get(currentIndex));
        }

        BaseFragment baseFragment = fragments.get(index);
        BaseFragment targetFragment = baseFragment;
        // A page is added with its tag the first time it is shown and only shown after that. The
        // tag is what restoredOrNew searches for.
        if (!targetFragment.isAdded()) {
            ft.add(R.id.fl_chart, targetFragment, "chart" + index);
        } else {
            ft.show(fragments.get(index));
        }
        ft.commit();
        // Updated after commit, so the next switch hides this page.
        currentIndex = index;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((RadioButton) _$_findCachedViewById(R.id.rb_24h)).setChecked(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creates the page instances once, reusing any already held or restored by the child manager.
        initFragments();

        setupTabListener();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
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
        // Cleared after the view is gone so the next view does not reuse references to the old
        // radio group.
        _$_clearFindViewByIdCache();
    }

    public static final class Creator {

        /**
         * Stores the device id under DEVICE_ID, which initFragments passes on to both chart pages.
         */
        public final FragmentBattery newInstance(String deviceId) {
            //@formatter:off
            Bundle bundle = new Bundle();
            bundle.putString("DEVICE_ID", deviceId);
            FragmentBattery fragment = new FragmentBattery();
            fragment.setArguments(bundle);
            //@formatter:on

            return fragment;
        }

    }

    /**
     * Shared factory, so callers use FragmentBattery.creator.newInstance(deviceId).
     */
    public static final Creator creator=new Creator();
}
