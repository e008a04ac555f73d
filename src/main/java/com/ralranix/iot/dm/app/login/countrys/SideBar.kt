/*
 * A custom view that draws its letters in equal-height rows down its height and maps touches to
 * them. A press or drag picks the row under the finger and reports its letter only when the row
 * changes. Lifting or cancelling clears the tracked row and reports the release. The list starts
 * as A to Z and can grow through addLetter, which redraws the view.
 */
package com.ralranix.iot.dm.app.login.countrys

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/** A vertical index of letters that reports the letter under the finger while it is touched. */
class SideBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** Receives the touched letter, and the end of the touch. */
    interface OnLetterChangeListener {
        fun onLetterChanged(letter: String)
        fun onLetterReleased()
    }

    val letters: MutableList<String> = ('A'..'Z').map { it.toString() }.toMutableList()

    private var listener: OnLetterChangeListener? = null
    /**
     * Stays -1 while no touch is active, so the first row of every touch is reported.
     */
    private var current = -1

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#616161")
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }

    fun addLetter(letter: String, index: Int) {
        letters.add(index, letter)
        invalidate()
    }

    fun setOnLetterChangeListener(listener: OnLetterChangeListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (letters.isEmpty()) return
        // For example, 26 letters on a 520 px tall view give 20 px rows.
        val cell = height.toFloat() / letters.size
        // Baseline that centres the text vertically in its cell.
        val offset = cell / 2 - (paint.ascent() + paint.descent()) / 2
        letters.forEachIndexed { i, letter -> canvas.drawText(letter, width / 2f, i * cell + offset, paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (letters.isEmpty()) return true
                // The row is the touch's share of the height: y 250 on 520 px with 26 letters
                // gives 12, letter M. Drags above or below the view are clamped to the first or
                // last letter.
                val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                if (index != current) {
                    current = index
                    listener?.onLetterChanged(letters[index])
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                current = -1
                listener?.onLetterReleased()
            }
        }
        // The event is always claimed, so the later MOVE and UP events of the same gesture keep
        // arriving here.
        return true
    }
}
