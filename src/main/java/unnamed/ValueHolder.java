package unnamed;

/** Up to three values held together (datatransport's creation-context factory keeps its clocks and context here). */
public final class ValueHolder {
    public final Object first;
    public final Object second;
    public final Object third;

    public ValueHolder(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
