/*
 * Stand-in for the phone's EGL (its GPU driver, a renderer), which Robolectric can't run: its
 * natives are not on the JVM, and javax.microedition.khronos.egl.EGLContext makes this class
 * outside Robolectric's reach. It answers as a phone with no GPU would: one display that can't
 * be initialized, no configs, no surfaces and no contexts.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Each call answers as a display that never initializes. The create, destroy, query, copy, swap
 * and make-current calls call fail and return false, null or a NO_ constant. eglGetDisplay and the
 * current-object getters return NO_ constants without touching error. eglReleaseThread,
 * eglTerminate, eglWaitGL and eglWaitNative report success.
 */
public class EGLImpl implements EGL10, EGL11 {

    /**
     * This holds the last failure until eglGetError reads it. It starts at EGL_SUCCESS, fail sets
     * it and the read clears it. It is one field for the instance, shared by every thread that
     * calls it.
     */
    private int error = EGL_SUCCESS;

    /**
     * fail records EGL_NOT_INITIALIZED and returns false, so the boolean calls can return it
     * directly. The calls that return objects call it only for this side effect.
     */
    private boolean fail() {
        error = EGL_NOT_INITIALIZED;
        return false;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        // count[0] is set to 0 so a caller that reads it sees no configs even though the call
        // failed. A null count is skipped, and configs is never written.
        if (count != null) count[0] = 0;
        return fail();
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        return fail();
    }

    /**
     * No context is made: the caller gets EGL_NO_CONTEXT, and eglGetError then reports
     * EGL_NOT_INITIALIZED.
     */
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        fail();
        return EGL_NO_CONTEXT;
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        fail();
        return EGL_NO_SURFACE;
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
        fail();
        return EGL_NO_SURFACE;
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        fail();
        return EGL_NO_SURFACE;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return fail();
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return fail();
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        return fail();
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        if (count != null) count[0] = 0;
        return fail();
    }

    /**
     * These getters don't call fail, so an error from an earlier call stays readable after them.
     */
    public EGLContext eglGetCurrentContext() {
        return EGL_NO_CONTEXT;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_DISPLAY;
    }

    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return EGL_NO_SURFACE;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return EGL_NO_DISPLAY;
    }

    /**
     * Example: after eglInitialize, the first eglGetError gives EGL_NOT_INITIALIZED and the second
     * gives EGL_SUCCESS.
     */
    public int eglGetError() {
        int last = error;
        error = EGL_SUCCESS;
        return last;
    }

    public boolean eglInitialize(EGLDisplay display, int[] version) {
        return fail();
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return fail();
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return fail();
    }

    /**
     * The result is null rather than a string, so a caller reading the vendor or version gets
     * null.
     */
    public String eglQueryString(EGLDisplay display, int name) {
        fail();
        return null;
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return fail();
    }

    /**
     * The release, terminate and wait calls return true and leave error as it was, so teardown
     * after a failed setup reports no failure of its own.
     */
    public boolean eglReleaseThread() {
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return fail();
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
