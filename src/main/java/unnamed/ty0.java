package unnamed;

import com.google.protobuf.MessageLite;

/** Protobuf's MessageInfo of a message class: flags d (bit 2 = message-set wire format), default instance a, syntax a(). */
public final class ty0 {
    public final int d;
    public final MessageLite a;
    private final Enum syntax;

    public ty0(int flags, MessageLite defaultInstance, Enum syntax) {
        this.d = flags;
        this.a = defaultInstance;
        this.syntax = syntax;
    }

    public final Enum a() {
        return this.syntax;
    }
}
