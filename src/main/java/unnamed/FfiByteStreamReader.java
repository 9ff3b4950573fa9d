package unnamed;

/** A byte stream reader of LiveKit's Rust library (uniffi object ByteStreamReader). */
public class FfiByteStreamReader extends FfiStreamReader {
    public FfiByteStreamReader(long handle) {
        super(handle, (status, h) -> UniffiLib.a.uniffi_livekit_ffi_fn_free_bytestreamreader(h, status));
    }

    @Override
    protected long cloneHandle(long handle, UniffiRustCallStatus status) {
        return UniffiLib.a.uniffi_livekit_ffi_fn_clone_bytestreamreader(handle, status);
    }
}
