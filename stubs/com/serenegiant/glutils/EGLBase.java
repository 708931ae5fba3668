// Stand-in for com.serenegiant.glutils.EGLBase (libcommon): one EGL14 context shared by window surfaces.
package com.serenegiant.glutils;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

public class EGLBase {
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final EGLDisplay display;
    private final EGLConfig config;
    private final EGLContext context;
    private final EGLSurface pbuffer;

    public interface IEglSurface {
        void makeCurrent();

        void swap();

        boolean isValid();

        void release();
    }

    /** Initialises the default display and makes a GLES2 context current on this thread. */
    public EGLBase() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, num, 0);
        config = configs[0];
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        pbuffer = EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        makeDefault();
    }

    /** Makes the context current without a window surface. */
    public void makeDefault() {
        EGL14.eglMakeCurrent(display, pbuffer, pbuffer, context);
    }

    /** A window surface for a Surface, SurfaceTexture or SurfaceHolder. */
    public IEglSurface createFromSurface(Object surface) {
        final EGLSurface s = EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
        return new IEglSurface() {
            private boolean released;

            @Override
            public void makeCurrent() {
                if (!released) EGL14.eglMakeCurrent(display, s, s, context);
            }

            @Override
            public void swap() {
                if (!released) EGL14.eglSwapBuffers(display, s);
            }

            @Override
            public boolean isValid() {
                return !released && s != null && s != EGL14.EGL_NO_SURFACE;
            }

            @Override
            public void release() {
                if (released) return;
                released = true;
                makeDefault();
                EGL14.eglDestroySurface(display, s);
            }
        };
    }
}
