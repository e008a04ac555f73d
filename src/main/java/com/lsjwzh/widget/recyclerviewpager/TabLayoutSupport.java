package com.lsjwzh.widget.recyclerviewpager;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.lsjwzh.widget.recyclerviewpager.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * TabLayout support for RecyclerViewPager
 */
public class TabLayoutSupport {

    /**
     * Supplies the tab titles and the number of tabs.
     */
    public interface ViewPagerTabLayoutAdapter {
        /**
         * Title for the tab at position; called once for each index from 0 to getItemCount() - 1,
         * in order.
         */
        String getPageTitle(int position);
        int getItemCount();
    }

    /**
     * bind TabLayout and RecyclerViewPager, when user switch page, the related tab would
     * be selected.
     */
    public static void setupWithViewPager(final @NonNull TabLayout tabLayout,
                         final @NonNull RecyclerViewPager pager, @NonNull final ViewPagerTabLayoutAdapter provider) {
        // Existing tabs are removed first, so the tab list mirrors the provider after this call; a
        // count of zero leaves the layout empty.
        tabLayout.removeAllTabs();
        int count = provider.getItemCount();
        for (int i = 0; i < count; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(provider.getPageTitle(i)));
        }
        // The same listener instance is handed to the tab listener, which reads its flag to tell
        // page-driven selections from user taps.
        TabLayoutOnPageChangeListener pageChangeListener =
                new TabLayoutOnPageChangeListener(tabLayout, pager);
        pager.addOnScrollListener(pageChangeListener);
        pager.addOnPageChangedListener(pageChangeListener);
        tabLayout.setOnTabSelectedListener(new ViewPagerOnTabSelectedListener(pager, pageChangeListener));
    }

    /**
     * Holds weak references so the listener does not keep the tab layout or pager alive; each use
     * checks for a cleared reference.
     */
    public static class TabLayoutOnPageChangeListener extends RecyclerView.OnScrollListener
            implements RecyclerViewPager.OnPageChangedListener {
        // tab layout to update
        public final WeakReference<TabLayout> mTabLayoutRef;
        // pager whose pages drive the tabs
        public final WeakReference<RecyclerViewPager> mViewPagerRef;
        // true while a tab is being selected from a page change
        public boolean mPageChangeTabSelectingNow;
        // page at the start of the current scroll, -1 when idle
        public int mPositionBeforeScroll;
        // left padding at the start of the current scroll
        public int mPagerLeftBeforeScroll;

        /**
         * Creates a new instance.
         *
         * @param tabLayout TabLayout that should be updated
         * @param pager RecyclerViewPager that should be changed
         */
        public TabLayoutOnPageChangeListener(TabLayout tabLayout, RecyclerViewPager pager) {
            mTabLayoutRef = new WeakReference<>(tabLayout);
            mViewPagerRef = new WeakReference<>(pager);
        }

        @Override
        public void OnPageChanged(int oldPosition, int position) {
            if (mViewPagerRef.get() == null) {
                return;
            }
            // On a loop pager, the position goes through transformToActualPosition before it is used as a tab index.
            if (mViewPagerRef.get() instanceof LoopRecyclerViewPager) {
                position = ((LoopRecyclerViewPager) mViewPagerRef.get()).transformToActualPosition(position);
            }

            final TabLayout tabLayout = mTabLayoutRef.get();
            if (tabLayout != null && tabLayout.getTabAt(position) != null) {
                // The flag wraps select() so that the tab listener's onTabSelected, which runs during
                // it, sees isPageChangeTabSelecting() as true and does not scroll the pager back.
                mPageChangeTabSelectingNow = true;
                tabLayout.getTabAt(position).select();
                mPageChangeTabSelectingNow = false;
            }
        }

        /**
         * Return whether the user is selecting a tab.
         *
         * @return true if the user is selecting a tab
         */
        public boolean isPageChangeTabSelecting() {
            return mPageChangeTabSelectingNow;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mPositionBeforeScroll = -1;
                mPagerLeftBeforeScroll = 0;
            } else {
                // Only the first non-idle state of a gesture records the start page and padding.
                // Later states such as settling keep those values until the next idle.
                if (mPositionBeforeScroll < 0) {
                    mPositionBeforeScroll = ((RecyclerViewPager) recyclerView).getCurrentPosition();
                    mPagerLeftBeforeScroll = recyclerView.getPaddingLeft();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            final TabLayout tabLayout = mTabLayoutRef.get();
            RecyclerViewPager pager = (RecyclerViewPager) recyclerView;
            int itemWidth = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
            View targetView = ViewUtils.getCenterXChild((RecyclerViewPager) recyclerView);
            if (targetView == null) {
                return;
            }
            int nowFrontPosition = pager.getChildAdapterPosition(targetView);

            int firstHiddenLength = mPagerLeftBeforeScroll - targetView.getLeft();
            int scrollStartPage = mPositionBeforeScroll;
            // 计算滑动的百分比
            int pageOffset = (nowFrontPosition - scrollStartPage) * itemWidth + firstHiddenLength;
            float offSetPencent = pageOffset * 1.0f / itemWidth;

            if (tabLayout != null) {
                // A cast to int rounds toward zero, so negative fractions use floor instead: -0.25
                // gives position start - 1 with fraction 0.75.
                if (offSetPencent < 0) {
                    double offset = (double) offSetPencent ;
                    // Anything thrown here is printed and swallowed; only this negative branch is
                    // guarded.
                    try {
                        tabLayout.setScrollPosition(scrollStartPage + (int)Math.floor(offset) , offSetPencent  - (int)Math.floor(offset), false);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    int offsetPos = (int)offSetPencent ;
                    tabLayout.setScrollPosition(scrollStartPage + offsetPos , offSetPencent  - offsetPos, false);
                }
            }

            Log.d("test", "dx:" + offSetPencent );
        }

    }

    public static class ViewPagerOnTabSelectedListener implements TabLayout.OnTabSelectedListener {
        public final RecyclerViewPager mViewPager;
        public final TabLayoutOnPageChangeListener mPageChangeListener;

        /**
         * Creates a new instance.
         *
         * @param pager RecyclerViewPager that should be changed
         * @param pageListener calls {@link TabLayoutOnPageChangeListener#isPageChangeTabSelecting()}
         *                     to know whether to change the current page
         */
        public ViewPagerOnTabSelectedListener(RecyclerViewPager pager,
                   TabLayoutOnPageChangeListener pageListener) {
            this.mViewPager = pager;
            this.mPageChangeListener = pageListener;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Skips selections made while the page listener's flag is set, which breaks the
            // page-to-tab-to-page loop.
            if (!mPageChangeListener.isPageChangeTabSelecting()) {
                mViewPager.smoothScrollToPosition(tab.getPosition());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}

        @Override
        public void onTabReselected(TabLayout.Tab tab) {}
    }
}
