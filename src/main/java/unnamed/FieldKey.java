/*
 * Holds one field name, created only through the static of factory; toString renders it as
 * FieldDescriptor{name=...}.
 */
package unnamed;

/** firebase-encoders' FieldDescriptor: a field's name. */
public final class FieldKey {
    public final String name;

    private FieldKey(String name) {
        this.name = name;
    }

    public static FieldKey of(String name) {
        return new FieldKey(name);
    }

    @Override
    public String toString() {
        return "FieldDescriptor{name=" + name + "}";
    }
}
