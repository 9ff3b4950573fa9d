package unnamed;

import android.content.Context;

/** Kind 1 provides the ConnectivityManager of the application context; kind 0 is a graph node over the context. */
public final class ContextServiceFactory extends WiringNode {
    public ContextServiceFactory(InstanceHolder context, int kind) {
        super(kind, context);
    }

    @Override
    public Object get() {
        if (kind == 1) {
            return ((Context) input(0)).getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return super.get();
    }
}
