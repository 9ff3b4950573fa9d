package unnamed

/** javax.inject's Provider as the library copies use it (raw in Java: of any value). */
typealias InstanceProvider = javax.inject.Provider<Any?>
