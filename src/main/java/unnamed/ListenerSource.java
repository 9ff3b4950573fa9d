package unnamed;

/** Dagger's InstanceFactory of the datatransport component (the application context's provider). */
public interface ListenerSource extends ValueProvider {
}
