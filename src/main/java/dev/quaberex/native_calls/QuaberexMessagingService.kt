package dev.quaberex.native_calls

import com.google.firebase.messaging.FirebaseMessagingService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import unnamed.MessagingServiceJob

/**
 * Firebase messaging's service: a new push token is stored and registered with the server
 * (MessagingServiceJob). Incoming push messages are left to Firebase's default handling.
 */
class QuaberexMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        // The registration outlives this call and the service: Firebase may stop the service as
        // soon as onNewToken returns. It runs on the main thread like the call controller's work.
        scope.launch { MessagingServiceJob(this@QuaberexMessagingService, token).invokeConnect() }
    }

    companion object {
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }
}
