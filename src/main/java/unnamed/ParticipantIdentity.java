/*
 * Value wrapper around an identity string: equality compares the strings null-safely through
 * Intrinsics.areEqual, and toString prints the Identity(value=...) form.
 */
package unnamed;

import io.livekit.android.room.participant.Participant;
import kotlin.jvm.internal.Intrinsics;

public final class ParticipantIdentity {
    public static final Participant.Identity.Companion Companion = Participant.Identity.Companion;

    public final String value;

    public ParticipantIdentity(String str) {
        this.value = str;
    }

    /**
     * Example: formatString("bob") gives Identity(value=bob).
     */
    public static String formatString(String str) {
        return "Identity(value=" + str + ')';
    }

    public boolean equals(Object obj) {
        if (obj instanceof ParticipantIdentity) {
            return Intrinsics.areEqual(this.value, ((ParticipantIdentity) obj).value);
        }
        return false;
    }

    public int hashCode() {
        // Unlike equals, this requires value to be non-null.
        return this.value.hashCode();
    }

    public String toString() {
        return formatString(this.value);
    }
}
