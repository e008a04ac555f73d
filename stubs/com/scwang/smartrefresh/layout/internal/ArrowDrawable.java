/*
 * Stand-in for SmartRefreshLayout 1.1.x: a grey arrow pointing down, filling its bounds. Headers
 * turn it by 180 degrees for "release to refresh".
 */
package com.scwang.smartrefresh.layout.internal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class ArrowDrawable extends PaintDrawable {
    private final Path path = new Path();

    public ArrowDrawable() {
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        float x = b.exactCenterX(), y = b.exactCenterY(), h = size * 0.4f;
        paint.setStrokeWidth(size / 10);
        path.reset();
        path.moveTo(x, y - h);
        path.lineTo(x, y + h);
        path.moveTo(x - h * 0.6f, y + h * 0.4f);
        path.lineTo(x, y + h);
        path.lineTo(x + h * 0.6f, y + h * 0.4f);
        canvas.drawPath(path, paint);
    }
}
