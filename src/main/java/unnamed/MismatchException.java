/*
 * CheckFailure carrying the expected and received values; its message renders both through
 * toString, for example expected=A, received=B.
 */
package unnamed;

public final class MismatchException extends CheckFailure {
    public final ComparedValue expected;
    public final ComparedValue received;

    public MismatchException(ComparedValue expected, ComparedValue received) {
        this.expected = expected;
        this.received = received;
    }

    @Override
    public final String getMessage() {
        return "expected=" + this.expected + ", received=" + this.received;
    }
}
