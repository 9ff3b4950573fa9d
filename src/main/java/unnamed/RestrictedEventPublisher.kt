package unnamed

import com.google.firebase.components.DependencyException
import com.google.firebase.events.Event
import com.google.firebase.events.Publisher

/**
 * The event publisher a restricted container (QuaberexBridge kind 9) hands out. It is built
 * without the component's published events, so every event counts as undeclared.
 */
class RestrictedEventPublisher : Publisher {
    override fun publish(event: Event<*>) {
        throw DependencyException("Attempting to publish an undeclared event $event.")
    }
}
