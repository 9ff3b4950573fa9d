package unnamed;

/**
 * Protobuf's MessageInfoFactory. The message info of a generated class is built by protobuf's
 * runtime through members that are package-private there, so this copy cannot produce one.
 */
public final class pl0 {
    public final ty0 a(Class messageType) {
        throw new UnsupportedOperationException("No message info for " + messageType.getName() + " outside protobuf's runtime");
    }
}
