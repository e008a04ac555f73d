/*
 * Finds the largest OpenGL texture dimension the device reports, falling back to 4096 when the
 * query yields 0. From API 21 it builds a throwaway EGL display, pbuffer surface and context just
 * to have a current context for glGetIntegerv, then tears them down. Below API 21 it queries
 * whatever context is current on the calling thread.
 */
package app.util;

import android.opengl.GLES10;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class TextureSizeUtils {
    public static int getMaxTextureSizeEgl() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        int [] configSpec = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
            };
        EGLConfig[] configs = new EGLConfig[1];
        int[] configsCount = new int[1];
        // Only one config is requested, and configs[0] backs both the surface and the context.
        egl.eglChooseConfig(display, configSpec, configs, 1, configsCount);
        int configIndex = configsCount[0];
        int[] surfaceAttribs = {
            EGL10.EGL_WIDTH, 64,
            EGL10.EGL_HEIGHT, 64,
            EGL10.EGL_NONE
        };
        // A 64×64 offscreen surface is enough, as it exists only so the context can be made
        // current.
        EGLSurface  surf = egl.eglCreatePbufferSurface(display, configs[0], surfaceAttribs);
        int[] contextAttrs = { 0x3098, 1, EGL10.EGL_NONE }; // EGL_CONTEXT_CLIENT_VERSION
        EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, contextAttrs);
        egl.eglMakeCurrent(display, surf, surf, context);
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // Unbinds from the thread first, then destroys the surface and context and terminates the
        // display.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surf);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
        return maxTextureSize[0];
    }

    public static int getMaxTextureSizeGl() {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        return maxTextureSize[0];
    }

    public static int getMaxTextureSize() {
        int size;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            size = getMaxTextureSizeEgl();
        } else {
            size = getMaxTextureSizeGl();
        }
        // A 0 from either path is replaced by 4096.
        return size == 0 ? 4096 : size;
    }
}
