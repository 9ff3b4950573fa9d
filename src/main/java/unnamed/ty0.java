package unnamed;

import com.google.protobuf.MessageLite;

/** Protobuf's MessageInfo of a message class: flags d (bit 2 = message-set wire format), default instance a, syntax a(); info is the real one. */
public final class ty0 {
    public final int d;
    public final MessageLite a;
    private final Enum syntax;
    public final Object info;

    public ty0(int flags, MessageLite defaultInstance, Enum syntax, Object info) {
        this.d = flags;
        this.a = defaultInstance;
        this.syntax = syntax;
        this.info = info;
    }

    public final Enum a() {
        return this.syntax;
    }
}
