package unnamed

/** The last language state synced to the server: QuaberexBridge's (locale tag, LocaleInfo) snapshot. */
typealias SyncedLanguage = ValuePair
