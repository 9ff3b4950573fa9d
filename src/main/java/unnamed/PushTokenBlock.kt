package unnamed

/** AppRuntime's name for the push token fetch. */
typealias PushTokenBlock = TokenRequestBlock
