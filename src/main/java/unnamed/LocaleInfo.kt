package unnamed

/** The app's language and the revision that counts its changes (0 before the first choice). */
data class LocaleInfo(val revision: Long, val language: String)
