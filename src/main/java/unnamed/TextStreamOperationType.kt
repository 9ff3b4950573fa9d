package unnamed

/** The native bindings' text stream operation. */
enum class TextStreamOperationType {
    CREATE,
    UPDATE,
    DELETE,
    REACTION,
}
