package unnamed;

import com.google.protobuf.SchemaAccess;

/** Protobuf's MessageInfoFactory: the message info of a generated class, from protobuf's runtime. */
public final class MessageInfoFactory {
    public final MessageInfo messageInfoFor(Class messageType) {
        return SchemaAccess.messageInfoFor(messageType);
    }
}
