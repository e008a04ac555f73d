/*
 * Adds spacing around RecyclerView items, choosing grid or linear rules from the attached layout
 * manager. getItemOffsets hands each item to getGridItemOffsets or getLinearItemOffsets. These
 * read the adapter position and item count to decide which edges get a full, half or no margin.
 */
package com.ralranix.iot.dm.app.widget.recycler

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.View

class MarginItemDecoration : RecyclerView.ItemDecoration {

    private var horizontalMargin: Int = 0

    private var verticalMargin: Int = 0

    constructor(horizontalMargin: Int) {
        this.horizontalMargin = horizontalMargin
        this.verticalMargin = horizontalMargin
    }

    constructor(horizontalMargin: Int, verticalMargin: Int) {
        this.horizontalMargin = horizontalMargin
        this.verticalMargin = verticalMargin
    }

    fun getGridItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as GridLayoutManager

        var allNum = layoutManager.itemCount

        // Items in the final, partly filled line of spans; 0 means that line is full.
        val lastNum = allNum % layoutManager.spanCount

        val position = parent.getChildAdapterPosition(view)

        if (layoutManager.orientation == OrientationHelper.VERTICAL) {
            // The last row gets a bottom margin: with 9 items and spanCount 3, positions above 5
            // (6, 7, 8) qualify; with 10 items only position 9 does.
            if (lastNum == 0 && position > allNum - layoutManager.spanCount - 1) {
                outRect.bottom = verticalMargin
            } else if (lastNum != 0 && position > allNum - lastNum - 1) {
                outRect.bottom = verticalMargin
            }
            // Outer edges get the full margin and inner edges half, so neighbours in a row are one
            // full margin apart.
            if ((position + 1) % layoutManager.spanCount == 0) {
                outRect.right = horizontalMargin
            } else {
                outRect.right = horizontalMargin / 2
            }
            if (position % layoutManager.spanCount == 0) {
                outRect.left = horizontalMargin
            } else {
                outRect.left = horizontalMargin / 2
            }
            // Every item gets a top margin, so only the last row also gets one below.
            if (position / layoutManager.spanCount == 0) {
                outRect.top = verticalMargin
            } else {
                outRect.top = verticalMargin
            }
        } else {
            // The roles swap: the last column gets the right margin, and the bottom cell of each
            // column gets the bottom margin.
            if (lastNum == 0 && position > allNum - layoutManager.spanCount - 1) {
                outRect.right = horizontalMargin
            } else if (lastNum != 0 && position > allNum - lastNum - 1) {
                outRect.right = horizontalMargin
            }
            if ((position + 1) % layoutManager.spanCount == 0) {
                outRect.bottom = verticalMargin
            }
            outRect.top = verticalMargin
            outRect.left = horizontalMargin

        }
    }

    fun getLinearItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as LinearLayoutManager
        if (layoutManager.orientation == OrientationHelper.VERTICAL) {
            val position = parent.getChildAdapterPosition(view)

            outRect.top = verticalMargin

            // Only the last item adds a bottom margin, so gaps between items stay one margin wide.
            outRect.bottom = if (position == layoutManager.itemCount - 1) verticalMargin else 0

            outRect.right = horizontalMargin
            outRect.left = horizontalMargin
        } else {
            val position = parent.getChildAdapterPosition(view)
            // Unset edges keep the zero RecyclerView assigns, so only the last item gets a right
            // margin.
            if (position == layoutManager.itemCount - 1)
                outRect.right = horizontalMargin
            outRect.top = verticalMargin
            outRect.left = horizontalMargin
            outRect.bottom = verticalMargin

        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        // Grid must be tested first because GridLayoutManager extends LinearLayoutManager.
        if (parent.layoutManager is GridLayoutManager) {
            getGridItemOffsets(outRect, view, parent, state)
        } else {
            getLinearItemOffsets(outRect, view, parent, state)
        }
    }
}
