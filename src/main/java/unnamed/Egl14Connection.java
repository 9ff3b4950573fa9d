/*
 * Pairs an EGL14 display and context, both fixed at construction, with a surface field that can
 * change.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/** WebRTC's EglBase14Impl.EglConnection: display, context and current surface. */
public final class Egl14Connection {
    public final EGLDisplay display;
    public final EGLContext context;
    /**
     * Begins as EGL_NO_SURFACE, so a new connection holds no surface.
     */
    public EGLSurface surface = EGL14.EGL_NO_SURFACE;

    public Egl14Connection(EGLDisplay display, EGLContext context) {
        this.display = display;
        this.context = context;
    }
}
