package unnamed;

import com.google.protobuf.SchemaAccess;

/** Protobuf's MessageInfoFactory: the message info of a generated class, from protobuf's runtime. */
public final class pl0 {
    public final ty0 a(Class messageType) {
        return SchemaAccess.messageInfoFor(messageType);
    }
}
