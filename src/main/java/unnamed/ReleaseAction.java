package unnamed;

/** The release step ResourceCloser hands over on close, for its resource (the library is not identified). */
public final class ReleaseAction {
    public final ManagedResource resource;

    public ReleaseAction(ManagedResource resource) {
        this.resource = resource;
    }
}
