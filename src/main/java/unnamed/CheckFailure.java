package unnamed;

/** Base of the errors that the Rust library's checks report (a uniffi error type). */
public abstract class CheckFailure extends Exception {
}
