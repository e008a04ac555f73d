/*
 * Stand-in for the RecyclerViewPager library (com.lsjwzh:recyclerviewpager), which no registry
 * serves. Pages that are fragments: each page is a container the item's fragment is added to when
 * the page comes on screen, and removed from, its state kept for next time, when it leaves.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class FragmentStatePagerAdapter extends RecyclerView.Adapter<FragmentStatePagerAdapter.FragmentViewHolder> {

    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment.SavedState> states = new SparseArray<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /** The fragment for a page, given the state it saved when it last left the screen (or null). */
    public abstract Fragment getItem(int position, Fragment.SavedState savedState);

    /** Told after a page's fragment has been removed. */
    public abstract void onDestroyItem(int position, Fragment fragment);

    @Override
    public FragmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setId(View.generateViewId());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new FragmentViewHolder(container);
    }

    @Override
    public void onBindViewHolder(FragmentViewHolder holder, int position) {
        holder.position = position;
    }

    @Override
    public void onViewAttachedToWindow(FragmentViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (fragmentManager.isDestroyed()) return;
        Fragment fragment = getItem(holder.position, states.get(holder.position));
        fragmentManager.beginTransaction().replace(holder.itemView.getId(), fragment).commitNowAllowingStateLoss();
        holder.fragment = fragment;
    }

    @Override
    public void onViewDetachedFromWindow(FragmentViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Fragment fragment = holder.fragment;
        holder.fragment = null;
        if (fragment == null || fragmentManager.isDestroyed() || !fragment.isAdded()) return;
        states.put(holder.position, fragmentManager.saveFragmentInstanceState(fragment));
        fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        onDestroyItem(holder.position, fragment);
    }

    public static class FragmentViewHolder extends RecyclerView.ViewHolder {
        int position;
        Fragment fragment;

        FragmentViewHolder(View itemView) {
            super(itemView);
        }
    }
}
