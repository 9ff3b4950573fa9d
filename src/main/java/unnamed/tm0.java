package unnamed;

/** String concatenation outlined by the compiler: a value between a prefix and a closing char. */
public final class tm0 {
    private tm0() {
    }

    public static String j(String prefix, String value, char suffix) {
        return prefix + value + suffix;
    }
}
