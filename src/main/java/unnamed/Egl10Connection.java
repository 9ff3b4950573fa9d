/*
 * Bundles the EGL10 interface, context and display of one connection, which the constructor stores
 * once in that order, together with a surface field that can change.
 */
package unnamed;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/** WebRTC's EglBase10Impl.EglConnection: egl, context, display, current surface. */
public final class Egl10Connection {
    public final EGL10 d;
    public final EGLContext e;
    public final EGLDisplay f;
    /**
     * Begins as EGL_NO_SURFACE, so a new connection holds no surface.
     */
    public EGLSurface i = EGL10.EGL_NO_SURFACE;

    public Egl10Connection(EGL10 egl, EGLContext context, EGLDisplay display) {
        this.d = egl;
        this.e = context;
        this.f = display;
    }
}
