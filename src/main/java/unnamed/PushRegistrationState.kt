package unnamed

/** The last (account id, token) pair that the server accepted as the chat push registration. */
object PushRegistrationState {
    @Volatile
    var lastRegistration: Pair<String, String>? = null
}
