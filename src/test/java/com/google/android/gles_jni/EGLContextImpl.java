/*
 * Stand-in for the phone's EGL (its GPU driver, a renderer), which Robolectric can't run: an EGL
 * context of a phone with no GPU, so it has no GL to hand out (see EGLImpl).
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    /**
     * No GPU, so there is no GL to hand out. Callers get null.
     */
    @Override
    public GL getGL() {
        return null;
    }

    /**
     * Contexts are equal by handle alone, so two wrappers of one handle match. hashCode uses the
     * same handle to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
