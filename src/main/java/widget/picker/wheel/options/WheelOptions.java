package widget.picker.wheel.options;

/**
 * How a wheel made by WheelViews looks: text size in sp and the colours of the other items and of
 * the selected one.
 */
public class WheelOptions {
    public float textSize = 16f;
    /**
     * ARGB with alpha 0xFF, so both colours are opaque. The focus colour, 0x33 per channel against
     * 0x99, is the darker one.
     */
    public int textColorNormal = 0xFF999999;
    public int textColorFocus = 0xFF333333;
}
