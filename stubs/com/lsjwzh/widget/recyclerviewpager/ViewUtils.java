/*
 * Stand-in for the RecyclerViewPager library (com.lsjwzh:recyclerviewpager), which no registry
 * serves: finding the page that lies under the pager's horizontal centre.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    /** The child whose span holds the centre x, else the one whose centre is nearest it; null when empty. */
    public static View getCenterXChild(RecyclerView recyclerView) {
        int centre = (recyclerView.getPaddingLeft() + recyclerView.getWidth() - recyclerView.getPaddingRight()) / 2;
        View nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child.getLeft() <= centre && child.getRight() >= centre) return child;
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - centre);
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        return nearest;
    }
}
