package unnamed

import com.google.firebase.components.DependencyException

/** The restricted container's (QuaberexBridge kind 9) failure for an undeclared dependency. */
object ErrorHelper {
    @JvmStatic
    fun raise(prefix: String, value: Any?, suffix: String): Nothing =
        throw DependencyException(prefix + value + suffix)

    /** AutoValue's check of a required value (TokenResultHandler, EventMetadataLoader): throws NullPointerException. */
    @JvmStatic
    fun reportNull(message: String): Nothing = throw NullPointerException(message)
}
