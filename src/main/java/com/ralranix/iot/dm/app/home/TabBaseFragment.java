package com.ralranix.iot.dm.app.home;

import com.ralranix.iot.dm.app.base.BaseFragment;

/**
 * A page of MainActivity's tabs. tabIndex is the position MainActivity selected it at, -1 once the
 * page has handled that selection.
 */
public abstract class TabBaseFragment extends BaseFragment {

    private int tabIndex = -1;

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * FragmentHome calls this when its view is created and on every change event.
     */
    public abstract void loadContent();

    /**
     * Called by MainFragment each time the page is shown. It does nothing by default.
     */
    public void onTabSelected() {
    }
}
