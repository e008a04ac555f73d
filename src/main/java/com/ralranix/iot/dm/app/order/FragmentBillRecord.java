/*
 * Shows bills in four tabs, each backed by one FragmentBillRecordList child fragment. The
 * constructor builds the lists in tab order, and onViewCreated adds the tab titles in the same
 * order. Selecting a tab calls selectTab, which hides the previous child and adds or shows the
 * chosen one inside fl_child within one transaction. currentPosition records the visible index.
 * Children are tagged "bill_record_<index>", so lists kept by the child fragment manager can be
 * found again the first time a tab is selected.
 */
package com.ralranix.iot.dm.app.order;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseBackFragment;


import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public final class FragmentBillRecord extends BaseBackFragment {
    public HashMap viewCache;
    /**
     * Index of the visible list, or -1 before any tab has been selected.
     */
    public int currentPosition;
    /**
     * The index matches the tab position. Entries may be swapped for restored instances in
     * selectTab.
     */
    public final ArrayList<FragmentBillRecordList> fragments;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bill_record;
    }

    @Override
    public String getTitle() {
        String string = this.getString(R.string.bill);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.bill)");
        return string;
    }

    public final void selectTab(int position) {
        FragmentManager manager = this.getChildFragmentManager();
        if (manager == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(transaction, "childFragmentManager!!.beginTransaction()");
        // currentPosition starts at -1; on the first selection, lists restored by the child
        // fragment manager are reused instead of being added again, and the others are hidden.
        if (this.currentPosition > -1) {
            // Only the previously visible list needs hiding, because the others were hidden when
            // they stopped being visible.
            transaction.hide(this.fragments.get(this.currentPosition));
        } else {
            for (int i = 0; i < this.fragments.size(); ++i) {
                // The tag matches the one given in the add below, so a list restored under that
                // tag replaces the fresh instance at the same index.
                Fragment restored = manager.findFragmentByTag("bill_record_" + i);
                if (restored instanceof FragmentBillRecordList) {
                    this.fragments.set(i, (FragmentBillRecordList) restored);
                    if (i != position) {
                        transaction.hide(restored);
                    }
                }
            }
        }

        FragmentBillRecordList fragment = this.fragments.get(position);
        Intrinsics.checkExpressionValueIsNotNull(fragment, "fragments[position]");
        // The first visit adds the list with its tag, and later visits only show it. For example,
        // tapping tab 2 after tab 0 hides list 0 and adds list 2, and tapping tab 0 again hides
        // list 2 and shows list 0.
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_child, fragment, "bill_record_" + position);
        } else {
            transaction.show(this.fragments.get(position));
        }

        transaction.commit();
        // Updated after commit, so the next call knows which list to hide.
        this.currentPosition = position;
    }

    /**
     * Opens an order's details over the bill tabs; the lists are child fragments and cannot start
     * screens of the activity's stack themselves.
     */
    public final void showDetail(FragmentOrderDetail detail) {
        start(detail);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((TabLayout) _$_findCachedViewById(R.id.tab_layout)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Intrinsics.checkParameterIsNotNull(tab, "p0");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Intrinsics.checkParameterIsNotNull(tab, "p0");
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Intrinsics.checkParameterIsNotNull(tab, "p0");
                FragmentBillRecord.this.selectTab(tab.getPosition());
            }
        });
        // The title order must match the list order in the constructor: all, space, flow, voucher.
        int[] titles = new int[]{R.string.all, R.string.space, R.string.flow, R.string.voucher};

        for (int i = 0; i < titles.length; ++i) {
            int title = titles[i];
            ((TabLayout) _$_findCachedViewById(R.id.tab_layout)).addTab(((TabLayout) _$_findCachedViewById(R.id.tab_layout)).newTab().setText(title));
        }

        TabLayout.Tab firstTab = ((TabLayout) _$_findCachedViewById(R.id.tab_layout)).getTabAt(0);
        if (firstTab == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // This makes sure tab 0 is the selected tab, so list 0 is the first one shown.
        firstTab.select();
        ((TabLayout) _$_findCachedViewById(R.id.tab_layout)).post(new Runnable() {
            @Override
            public final void run() {
                ((TabLayout) FragmentBillRecord.this._$_findCachedViewById(R.id.tab_layout)).setScrollPosition(0, 0.0F, true);
            }
        });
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
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cachedView = (View) this.viewCache.get(id);
        if (cachedView == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            cachedView = rootView.findViewById(id);
            this.viewCache.put(id, cachedView);
        }

        return cachedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    public FragmentBillRecord() {
        // The four lists take type arguments null, "DISK", "SIM" and "CASH", matching tab
        // positions 0 to 3.
        FragmentBillRecordList[] lists = new FragmentBillRecordList[]{FragmentBillRecordList.Companion.newInstance(null), FragmentBillRecordList.Companion.newInstance("DISK"), FragmentBillRecordList.Companion.newInstance("SIM"), FragmentBillRecordList.Companion.newInstance("CASH")};
        this.fragments = CollectionsKt.arrayListOf(lists);
        this.currentPosition = -1;
    }
}
