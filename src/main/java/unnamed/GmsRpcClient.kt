package unnamed

import android.os.Build
import android.os.Bundle
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallationsApi

/** Firebase messaging's RPC client (QuaberexBridge kind 4): the token request's attributes. */
class GmsRpcClient(
    @JvmField val app: FirebaseApp,
    private val metadata: MessagingMetadata,
    private val installations: FirebaseInstallationsApi,
) {
    @JvmField
    val rpc = CloudRpc(app.applicationContext)

    /**
     * Puts the request's standard attributes into [extras], with the installation id; with
     * [installationIdEnabled] also the installation's auth token. Waits for the installation,
     * which throws InterruptedException or ExecutionException when it fails.
     */
    fun setDefaultAttributes(senderId: String?, extras: Bundle, installationIdEnabled: Boolean) {
        extras.putString("scope", "*")
        extras.putString("sender", senderId)
        extras.putString("subtype", senderId)
        extras.putString("gmp_app_id", app.options.applicationId)
        extras.putString("gmsv", metadata.getGmsVersion().toString())
        extras.putString("osv", Build.VERSION.SDK_INT.toString())
        extras.putString("appid", Tasks.await(installations.id))
        if (installationIdEnabled) {
            extras.putString("Goog-Firebase-Installations-Auth", Tasks.await(installations.getToken(false)).token)
        }
    }
}
