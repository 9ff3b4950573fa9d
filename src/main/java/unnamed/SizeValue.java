package unnamed;

/** An unsigned 64-bit size from the Rust library. */
public final class SizeValue {
    public final long value;

    public SizeValue(long value) {
        this.value = value;
    }
}
