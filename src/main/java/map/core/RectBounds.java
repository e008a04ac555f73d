/*
 * Holds an integer rectangle with a precomputed center and answers point-inside and
 * rectangle-overlap questions. setBounds is the only method that writes the center, so the center
 * stays in step with the edges only when edges change through it rather than through the public
 * fields. Point tests include the edges; overlap tests exclude them.
 */
package map.core;

import com.autonavi.amap.mapcore.IPoint;

public class RectBounds {
    public int centerX;
    public int centerY;
    public int left;
    public int right;
    public int top;
    public int bottom;

    /**
     * The arguments are left, right, top, bottom, not the left, top, right, bottom order of
     * android.graphics.Rect.
     */
    public RectBounds(int left, int right, int top, int bottom) {
        setBounds(left, right, top, bottom);
    }

    public void setBounds(int left, int right, int top, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // Integer division truncates toward zero: left -3 and right 0 give centerX -1.
        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
    }

    public boolean contains(int x, int y) {
        // Edges count as inside: with left 0 and right 10, x = 10 is contained.
        return left <= x && x <= right && top <= y && y <= bottom;
    }

    public boolean intersects(RectBounds other) {
        if (other == null) {
            return false;
        }

        // Uses the strict test, so a rectangle that shares only an edge does not intersect, even
        // though contains accepts points on that edge.
        return overlaps(other.left, other.right, other.top, other.bottom);
    }

    public boolean containsPoint(IPoint point) {
        if (point == null) {
            return false;
        }

        return contains(point.x, point.y);
    }

    /**
     * Returns true if the given bounds overlap this one; bounds that only touch at an edge do not count.
     */
    public boolean overlaps(int left, int right, int top, int bottom) {
        // Example: this spans x 0 to 10 and the other spans 10 to 20; 10 < 10 fails, so the result
        // is false.
        return left < this.right && this.left < right && top < this.bottom && this.top < bottom;
    }

}
