package unnamed;

import com.google.protobuf.MessageLite;

/** Protobuf's MessageInfo of a message class: flags (bit 2 = message-set wire format), default instance, syntax; info is the real one. */
public final class MessageInfo {
    public final int flags;
    public final MessageLite defaultInstance;
    private final Enum syntax;
    public final Object info;

    public MessageInfo(int flags, MessageLite defaultInstance, Enum syntax, Object info) {
        this.flags = flags;
        this.defaultInstance = defaultInstance;
        this.syntax = syntax;
        this.info = info;
    }

    public final Enum getSyntax() {
        return this.syntax;
    }
}
