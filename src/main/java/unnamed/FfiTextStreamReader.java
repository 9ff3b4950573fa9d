package unnamed;

/** A text stream reader of LiveKit's Rust library (uniffi object TextStreamReader). */
public class FfiTextStreamReader extends FfiStreamReader {
    public FfiTextStreamReader(long handle) {
        super(handle, (status, h) -> UniffiLib.a.uniffi_livekit_ffi_fn_free_textstreamreader(h, status));
    }

    @Override
    protected long cloneHandle(long handle, UniffiRustCallStatus status) {
        return UniffiLib.a.uniffi_livekit_ffi_fn_clone_textstreamreader(handle, status);
    }
}
