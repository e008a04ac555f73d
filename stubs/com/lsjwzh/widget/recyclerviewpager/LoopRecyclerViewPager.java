/*
 * Stand-in for the RecyclerViewPager library (com.lsjwzh:recyclerviewpager), which no registry
 * serves. A pager that goes round: its adapter's pages repeat without end, so page n shows the
 * adapter's item n modulo their count.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class LoopRecyclerViewPager extends RecyclerViewPager {

    private RecyclerView.Adapter<RecyclerView.ViewHolder> pages;

    public LoopRecyclerViewPager(Context context) {
        super(context);
    }

    public LoopRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopRecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter(RecyclerView.Adapter adapter) {
        pages = adapter;
        // Starts at page 0 here, so nothing lies before it; the library starts near the middle.
        super.setAdapter(new Loop());
    }

    /** The adapter position of the page at a looped position. */
    public int transformToActualPosition(int position) {
        int count = pages == null ? 0 : pages.getItemCount();
        return count == 0 ? position : position % count;
    }

    private final class Loop extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return pages.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            pages.onBindViewHolder(holder, transformToActualPosition(position));
        }

        @Override
        public int getItemViewType(int position) {
            return pages.getItemViewType(transformToActualPosition(position));
        }

        @Override
        public int getItemCount() {
            return pages.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
        }
    }
}
