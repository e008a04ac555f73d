/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which no registry serves.
 * An activity whose screens are SupportFragments stacked in one container of the support
 * FragmentManager: loading a root, back presses that ask the top fragment first, then pop.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        SupportFragment.load(getSupportFragmentManager(), containerId, toFragment);
    }

    /** Called when no fragment takes the back press: pops the stack, or finishes at its root. */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            SupportFragment.popOf(fm);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (SupportFragment.dispatchBack(getSupportFragmentManager())) return;
        onBackPressedSupport();
    }

    static boolean isActive(Fragment f) {
        return f instanceof SupportFragment && f.isAdded() && !f.isHidden();
    }
}
