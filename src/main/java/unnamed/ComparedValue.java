package unnamed;

/** A u64 value that a Rust-side check compared. */
public final class ComparedValue {
    public final long value;

    public ComparedValue(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(value);
    }
}
