/*
 * Draws a circular progress ring with a text label at its centre. A full grey track circle is
 * drawn first, then an arc for progress out of maxProgress that starts at twelve o'clock and runs
 * clockwise; the arc and label use progressColor. onMeasure fixes the centre, radius and arc
 * bounds from the measured width, and onDraw paints from those values. The setters for progress,
 * colour and label therefore only store a value and request a redraw.
 */
package com.ralranix.iot.dm.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class CircleProgressBar extends View {
    public final Paint trackPaint;
    public final Paint progressPaint;
    public final TextPaint labelPaint;
    /**
     * Measured width minus horizontal padding; the centre and radius are derived from it, so the
     * ring follows the width.
     */
    public float contentSize;
    public final RectF arcBounds;
    public float centerX;
    public float centerY;
    /**
     * Denominator of the sweep, defaulting to 100. Setting it does not redraw; the new value
     * applies at the next draw.
     */
    public int maxProgress;
    public String label;
    public float progress;
    /**
     * Starts as 0, which is fully transparent, so the arc and label stay invisible until a colour
     * is set.
     */
    public int progressColor;
    public float marginX;
    public float marginY;
    /**
     * 0 until the first measure. Values below 1 count as unset, so once computed the radius keeps
     * its value across later measures.
     */
    public float radius;

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        this.drawProgress(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.contentSize = (float) this.getMeasuredWidth() - (float) this.getPaddingLeft() - (float) this.getPaddingRight();
        int measureHeight = this.getMeasuredHeight();
        int top = this.getPaddingTop();
        int bottom = this.getPaddingBottom();
        this.centerX = this.contentSize / (float) 2;
        this.centerY = this.contentSize / (float) 2;
        float smallSide = Math.min(this.centerX, this.centerY);
        if (this.centerX != this.centerY) {
            this.centerX = smallSide;
            this.centerY = smallSide;
        }

        if (this.radius < 1) {
            // Example: width 200 with no padding gives a centre of 100 and a radius of 100 -
            // max(10, 10) = 90.
            this.radius = smallSide - Math.max(this.marginX, this.marginY);
        }

        // A square around the centre. In the example it spans 10 to 190 on both axes, matching the
        // track circle drawn with the same centre and radius.
        this.arcBounds.set(smallSide - this.radius, smallSide - this.radius, smallSide + this.radius, smallSide + this.radius);
    }

    public final void drawProgress(Canvas canvas) {
        canvas.drawCircle(this.centerX, this.centerY, this.radius, this.trackPaint);
        this.progressPaint.setColor(this.progressColor);
        // -90 degrees is twelve o'clock. The sweep scales progress to 360, so progress 25 of 100
        // sweeps 90 degrees clockwise to three o'clock.
        canvas.drawArc(this.arcBounds, -90.0F, this.progress / (float) this.maxProgress * (float) 360, false, this.progressPaint);
        this.labelPaint.setColor(this.progressColor);
        Paint.FontMetrics fontMetrics = this.labelPaint.getFontMetrics();
        String label = this.label;
        // Font top is negative and bottom positive relative to the baseline; subtracting half of
        // each centres the glyph box vertically. For example, top -44 and bottom 12 put the
        // baseline at centerY + 16.
        float baseline = this.arcBounds.centerY() - fontMetrics.top / (float) 2 - fontMetrics.bottom / (float) 2;
        float w = this.labelPaint.measureText(label, 0, label.length());
        // Starting half the measured text width left of centre centres the label horizontally.
        canvas.drawText(label, this.arcBounds.centerX() - w / (float) 2, baseline, this.labelPaint);
    }

    public final void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        this.invalidate();
    }

    public final void setProgress(float progress) {
        this.progress = progress;
        this.invalidate();
    }

    public final void setLabelTxt(String txt) {
        Intrinsics.checkParameterIsNotNull(txt, "txt");
        this.label = txt;
        this.invalidate();
    }

    public final void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Flag 1 is ANTI_ALIAS_FLAG.
        this.trackPaint = new Paint(1);
        this.progressPaint = new Paint(1);
        this.labelPaint = new TextPaint(1);
        this.arcBounds = new RectF();
        this.maxProgress = 100;
        this.label = "";
        this.marginX = 10.0F;
        this.marginY = 10.0F;
        this.trackPaint.setAntiAlias(true);
        this.trackPaint.setColor(Color.parseColor("#FFE1E7EE"));
        // Stroke widths and the text size below are raw pixels, not scaled by screen density.
        this.trackPaint.setStrokeWidth(8.0F);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setColor(this.progressColor);
        this.progressPaint.setStrokeWidth(8.0F);
        this.labelPaint.setColor(this.progressColor);
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.labelPaint.setTextSize(46.0F);
    }

    /**
     * Both shorter constructors delegate here with defStyleAttr 0 and no attribute set unless one
     * is given.
     */
    public CircleProgressBar(Context context) {
        this(context, null, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
