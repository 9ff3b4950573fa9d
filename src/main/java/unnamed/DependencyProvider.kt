package unnamed

/** Firebase's lazily resolved provider, of any type. */
typealias DependencyProvider = com.google.firebase.inject.Provider<*>
