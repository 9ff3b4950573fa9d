package unnamed;

/** datatransport's Priority, in its order (the ordinal is the stored value). */
public enum EventPriority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
