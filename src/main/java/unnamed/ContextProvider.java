package unnamed;

import android.content.Context;

public final class ContextProvider implements TransportProvider {
    public final TransportProvider delegate;
    public final int id;

    public ContextProvider(TransportProvider delegate, int id) {

        this.id = id;
        this.delegate = delegate;
    }

    @Override
    public final Object get() {

        switch (this.id) {
            case 0:
                // Case 0 returns the package name of the delegate's Context.
                String packageName = ((Context) this.delegate.get()).getPackageName();
                if (packageName != null) {
                    return packageName;
                }
                // A null package name is reported through DaggerPreconditions.throwNullPointerException.
                DaggerPreconditions.throwNullPointerException("Cannot return null from a non-@Nullable @Provides method");
                return packageName;
            default:

                // Any id other than 0 builds a new SchemaManager on each call, always using the same
                // events name.
                Context context = (Context) this.delegate.get();
                return new SchemaManager(SchemaManager.SCHEMA_VERSION, context, "com.google.android.datatransport.events");
        }
    }
}
