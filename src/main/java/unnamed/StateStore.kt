package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

/** A value that can be observed as a state flow. */
class StateStore {
    @JvmField val flow = MutableStateFlow<Any?>(null)
}
