package com.ralranix.iot.dm.app.widget.recycler

import android.content.Context
import android.support.v4.view.GestureDetectorCompat
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Turns taps, double taps and long presses on a RecyclerView's rows into [ItemClickListener] calls.
 */
class CommonItemTouchListener(context: Context, private val listener: ItemClickListener) : RecyclerView.OnItemTouchListener {

    /**
     * Kept from the last intercepted event, because the detector's callbacks receive no
     * RecyclerView.
     */
    private var recyclerView: RecyclerView? = null

    private val gestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
        // false, so the list still scrolls when the touch moves.
        override fun onDown(e: MotionEvent): Boolean {
            report(e, listener::onItemTouch)
            return false
        }

        // Reported at once, so the first tap of a double tap is also a click.
        override fun onSingleTapUp(e: MotionEvent): Boolean = report(e, listener::onItemClick)

        override fun onDoubleTap(e: MotionEvent): Boolean = report(e, listener::onItemDoubleClick)

        override fun onLongPress(e: MotionEvent) {
            report(e, listener::onItemLongClick)
        }
    })

    /**
     * A touch outside every row reports nothing and returns false.
     */
    private fun report(e: MotionEvent, callback: (View, Int) -> Unit): Boolean {
        val rv = recyclerView ?: return false
        val child = rv.findChildViewUnder(e.x, e.y) ?: return false
        // The position can be RecyclerView.NO_POSITION while the row is being removed or the
        // adapter is changing.
        callback(child, rv.getChildAdapterPosition(child))
        return true
    }

    /**
     * True once the detector reports a gesture on a row. The RecyclerView then sends the rest of
     * that gesture to onTouchEvent instead of to its children.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        recyclerView = rv
        return gestureDetector.onTouchEvent(e)
    }

    // After a double tap is claimed the rest of that gesture comes here; the detector needs it to
    // end the double tap.
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        gestureDetector.onTouchEvent(e)
    }

    /**
     * Left empty; a child that disallows interception doesn't change what is reported.
     */
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
