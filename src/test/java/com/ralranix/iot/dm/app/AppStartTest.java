/*
 * Starts MainActivity under Robolectric and checks its tab bar: four tabs with the first selected,
 * a POSITION extra choosing the selected tab, and a tap on the third tab adding
 * FragmentMessageCenter while the selection returns to the first tab. Each test builds the
 * activity with setup, which runs it through create, start and resume. It then lets the main
 * looper run any posted work before reading the tabs.
 */
package com.ralranix.iot.dm.app;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.ralranix.iot.dm.app.device.FragmentMessageCenter;
import com.ralranix.iot.dm.app.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Idles the main looper before the lookup, so tab changes posted during setup or by a
     * selection have run when the tabs are read.
     */
    private static TabLayout tabs(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.main_tab_layout);
    }

    @Test
    public void appStartsOnMainActivityWithTheFirstTabShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = tabs(activity);
        assertEquals(4, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void positionExtraSelectsItsTab() {
        Intent intent = new Intent().putExtra("POSITION", 3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(3, tabs(activity).getSelectedTabPosition());
    }

    @Test
    public void theMessagesTabOpensTheMessageCentreOverTheShownTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs(activity).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertEquals(0, tabs(activity).getSelectedTabPosition());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentMessageCenter.class.getName()));
    }
}
