/*
 * Holds constant arrays of attribute resource ids. When such an array is passed to
 * obtainStyledAttributes, each value is read back from the TypedArray by its index in the array,
 * so inserting or reordering entries shifts the indexes every reader uses.
 */
package app.ids;

public final class AttrIds {
    /**
     * Eight entries, so TypedArray indexes 0 to 7.
     */
    public static final int[] offsetColor = new int[]{2130968618, 2130968619, 2130968620, 2130968643, 2130968644, 2130969006, 2130969226, 2130969231};
    /**
     * Thirteen entries, so indexes 0 to 12.
     */
    public static final int[] dragFlingGate = new int[]{2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775};
    /**
     * Ten entries, so indexes 0 to 9.
     */
    public static final int[] fontSelector = new int[]{2130968795, 2130968955, 2130968979, 2130969004, 2130969005, 2130969067, 2130969156, 2130969233, 2130969234, 2130969274};
    /** CircleProgress: arc colour, start angle, arc width, background arc colour and width, value, text colour and size. */
    public static final int[] circleProgress = new int[]{com.ralranix.iot.dm.app.R.attr.circle_arc_color, com.ralranix.iot.dm.app.R.attr.circle_arc_start_angle,
            com.ralranix.iot.dm.app.R.attr.circle_arc_width, com.ralranix.iot.dm.app.R.attr.circle_bg_arc_color, com.ralranix.iot.dm.app.R.attr.circle_bg_arc_width,
            com.ralranix.iot.dm.app.R.attr.circle_value, com.ralranix.iot.dm.app.R.attr.circle_value_text_color, com.ralranix.iot.dm.app.R.attr.circle_value_text_size};
    /**
     * Three entries, so indexes 0 to 2.
     */
    public static final int[] drawableSelector = new int[]{2130968950, 2130968951, 2130969081};
    /** ScrollRulerView: rulerEndValue, rulerLineColor, rulerMarkGap, rulerPrimaryColor, rulerPrimaryTextSize, rulerBackgroundColor, rulerStartValue, rulerTextColor, rulerTextSize, rulerUnit. */
    public static final int[] SCROLL_RULER_VIEW = new int[]{2130773008, 2130773009, 2130773010, 2130773011, 2130773012, 2130773013, 2130773014, 2130773015, 2130773016, 2130773017};
}
