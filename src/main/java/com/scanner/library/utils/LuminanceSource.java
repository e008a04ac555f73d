/*
 * Wraps ZXing's PlanarYUVLuminanceSource so that the decoder reads only a chosen rectangle of a
 * YUV camera frame. Every read is passed straight to the wrapped source.
 */
package com.scanner.library.utils;

import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The brightness of the part of a camera frame (YUV, luminance plane first) inside the scan
 * frame, as the decoder reads it.
 */
public final class LuminanceSource extends com.google.zxing.LuminanceSource {

    private final PlanarYUVLuminanceSource source;

    public LuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
                           int width, int height, boolean reverseHorizontal) {
        // left, top, width and height pick the rectangle inside the dataWidth × dataHeight frame.
        // The wrapped constructor throws IllegalArgumentException when the rectangle does not fit.
        this(new PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width, height,
                reverseHorizontal));
    }

    private LuminanceSource(PlanarYUVLuminanceSource source) {
        super(source.getWidth(), source.getHeight());
        this.source = source;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }

    @Override
    public boolean isCropSupported() {
        return true;
    }

    @Override
    public com.google.zxing.LuminanceSource crop(int left, int top, int width, int height) {
        // The crop is done by the YUV source and wrapped again, so the result is this type and can
        // itself be cropped.
        return new LuminanceSource((PlanarYUVLuminanceSource) source.crop(left, top, width, height));
    }
}
