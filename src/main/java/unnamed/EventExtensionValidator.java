package unnamed;

/** Rejects every value it is given with a ClassCastException. */
public final class EventExtensionValidator implements ValueEncoder {
    public static final EventExtensionValidator INSTANCE = new EventExtensionValidator();

    static {
        FieldKey.of("messagingClientEventExtension");
    }

    @Override
    public final void encode(Object model, Object writer) {
        // A null model throws NullPointerException before the ClassCastException.
        model.getClass();
        throw new ClassCastException();
    }
}
