package unnamed;

/**
 * The C functions of LiveKit's Rust library (uniffi's UniffiLib) that the data stream readers
 * call. They are native: the library is loaded when this class is first used, and without it
 * (Robolectric, a device lacking it) the first use fails with UnsatisfiedLinkError.
 */
public final class UniffiLib {
    /** The loaded library. */
    public static final UniffiLib a;

    static {
        System.loadLibrary("livekit_ffi");
        a = new UniffiLib();
    }

    private UniffiLib() {
    }

    public native long uniffi_livekit_ffi_fn_clone_textstreamreader(long handle, UniffiRustCallStatus status);

    public native void uniffi_livekit_ffi_fn_free_textstreamreader(long handle, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_livekit_ffi_fn_method_textstreamreader_info(long handle, UniffiRustCallStatus status);

    /** Starts reading the next chunk; returns the Rust future of it. */
    public native long uniffi_livekit_ffi_fn_method_textstreamreader_next(long handle);

    public native long uniffi_livekit_ffi_fn_clone_bytestreamreader(long handle, UniffiRustCallStatus status);

    public native void uniffi_livekit_ffi_fn_free_bytestreamreader(long handle, UniffiRustCallStatus status);

    public native RustBuffer.ByValue uniffi_livekit_ffi_fn_method_bytestreamreader_info(long handle, UniffiRustCallStatus status);

    /** Starts reading the next chunk; returns the Rust future of it. */
    public native long uniffi_livekit_ffi_fn_method_bytestreamreader_next(long handle);

    /** Polls a Rust future; the library calls callback with data and the poll result. */
    public native void ffi_livekit_ffi_rust_future_poll_rust_buffer(long future, FutureCallback callback, long data);

    public native RustBuffer.ByValue ffi_livekit_ffi_rust_future_complete_rust_buffer(long future, UniffiRustCallStatus status);

    public native void ffi_livekit_ffi_rust_future_free_rust_buffer(long future);

    public native void ffi_livekit_ffi_rustbuffer_free(RustBuffer.ByValue buffer, UniffiRustCallStatus status);
}
