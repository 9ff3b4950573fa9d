package unnamed;

/** Rejects every value it is given with a ClassCastException. */
public final class EventExtensionValidator implements EventTypeAdapter {
    public static final EventExtensionValidator INSTANCE = new EventExtensionValidator();

    static {
        FieldName.of("messagingClientEventExtension");
    }

    @Override
    public final void validate(Object model, Object writer) {
        // A null model throws NullPointerException before the ClassCastException.
        model.getClass();
        throw new ClassCastException();
    }
}
