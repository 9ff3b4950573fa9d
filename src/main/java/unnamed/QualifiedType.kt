package unnamed

/** Firebase components' qualified interface, of any type. */
typealias QualifiedType = com.google.firebase.components.Qualified<*>
