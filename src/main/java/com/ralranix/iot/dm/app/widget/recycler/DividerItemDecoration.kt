/*
 * Draws thin colored dividers between items of a RecyclerView laid out in one vertical or
 * horizontal line. The constructor turns a fixed 0.5dp width into pixels and builds the fill paint
 * once. getItemOffsets reserves that width after each item, and onDraw paints rectangles next to
 * each child according to the orientation.
 */
package com.ralranix.iot.dm.app.widget.recycler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.ColorInt
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View

/**
 * includeLastDivider only changes drawVertical; space is reserved after every item either way.
 */
class DividerItemDecoration(context: Context, orientation: Int, @param:ColorInt private val dividerColor: Int, private val includeLastDivider: Boolean = true) : RecyclerView.ItemDecoration() {

    private var orientation = LinearLayoutManager.VERTICAL
    private var dividerSize = 0.5f
    private var paint: Paint

    init {
        this.orientation = orientation

        // Only the two LinearLayoutManager constants are accepted, so later branches test just for
        // VERTICAL.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw IllegalArgumentException("LinearLayoutManager.VERTICAL or LinearLayoutManager.HORIZONTAL please.")
        }
        // Converts 0.5dp to pixels, e.g. 1.0 at density 2 or 1.5 at density 3.
        dividerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerSize,
                context.resources.displayMetrics)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = dividerColor
        paint.style = Paint.Style.FILL
    }


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayoutManager.VERTICAL)
            // Adding 0.5 before truncating rounds to the nearest pixel: 1.5px becomes 2, 1.0px
            // stays 1.
            outRect.set(0, 0, 0, (dividerSize + 0.5).toInt())
        else
            outRect.set(0, 0, (dividerSize + 0.5).toInt(), 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayoutManager.VERTICAL)
            drawVertical(c, parent)
        else
            drawHorizontal(c, parent)
    }

    fun drawVertical(c: Canvas, parent: RecyclerView) {

        val left = parent.paddingLeft
        val right = parent.measuredWidth - parent.paddingRight

        val count: Int = if (includeLastDivider) parent.childCount else parent.childCount - 1

        for (i in 0 until count) {
            val child = parent.getChildAt(i)

            val parms = child.layoutParams as RecyclerView.LayoutParams

            // Starts at the child's bottom edge plus its bottom margin and runs dividerSize pixels
            // down, across the parent's width inside its padding.
            val top = (child.bottom + parms.bottomMargin).toFloat()
            val bottom = (top + dividerSize)

            paint.color = dividerColor
            c.drawRect(left.toFloat(), top, right.toFloat(), bottom, paint)
        }
    }

    fun drawHorizontal(c: Canvas, parent: RecyclerView) {

        val top = parent.paddingTop
        val bottom = parent.measuredHeight - parent.paddingBottom

        // childCount - 1 dividers are drawn, so no line follows the last visible child.
        val count = parent.childCount - 1

        for (i in 0 until count) {

            val child = parent.getChildAt(i)

            val parms = child.layoutParams as RecyclerView.LayoutParams

            val left = (child.right + parms.rightMargin).toFloat()

            val right = (left + dividerSize)

            c.drawRect(left, top.toFloat(), right, bottom.toFloat(), paint)
        }

    }
}
