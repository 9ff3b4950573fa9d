package unnamed;

import kotlin.jvm.functions.Function1;

/** Kind 3: a word to its initial, upper case (the caller's initials). */
public final class CharSequenceTransform implements Function1<Object, CharSequence> {
    public CharSequenceTransform(int kind) {
    }

    @Override
    public CharSequence invoke(Object word) {
        return String.valueOf(((CharSequence) word).charAt(0)).toUpperCase();
    }
}
