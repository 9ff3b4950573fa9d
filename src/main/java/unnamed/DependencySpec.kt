package unnamed

import com.google.firebase.components.Dependency
import com.google.firebase.components.Qualified

/** A dependency's injection as the restricted container reads it: 0 direct, 1 provider, 2 deferred. */
val Dependency.injection: Int
    get() = if (isDirectInjection) 0 else if (isDeferred) 2 else 1

/** A dependency's type as the restricted container reads it: 0 optional, 1 required, 2 set. */
val Dependency.type: Int
    get() = if (isSet) 2 else if (isRequired) 1 else 0

/** The interface a dependency asks for. */
val Dependency.qualified: Qualified<*>
    get() = getInterface()
