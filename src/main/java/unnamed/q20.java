package unnamed;

/**
 * A class shared by several kinds. Kind 2 is protobuf's ManifestSchemaFactory: messageInfoFactory
 * holds its MessageInfoFactory. AppRuntime also builds kind 5.
 */
public final class q20 {
    public final int kind;
    public final MessageInfoFactory messageInfoFactory;

    public q20(int kind) {
        this.kind = kind;
        this.messageInfoFactory = kind == 2 ? new MessageInfoFactory() : null;
    }
}
