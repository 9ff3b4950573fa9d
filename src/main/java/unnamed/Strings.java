package unnamed;

/** String building helpers that the compiled toString and path code calls. */
public final class Strings {
    private Strings() {
    }

    /** Appends value and suffix to builder and returns the built string. */
    public static String appendClose(StringBuilder builder, Object value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** Appends value and the closing char to builder and returns the built string. */
    public static String appendAndBuild(StringBuilder builder, Object value, char suffix) {
        return appendClose(builder, value, String.valueOf(suffix));
    }

    /** Joins the three parts, as a Kotlin string template does. */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
