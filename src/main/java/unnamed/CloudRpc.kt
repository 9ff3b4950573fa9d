package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.google.android.gms.cloudmessaging.Rpc
import com.google.android.gms.tasks.Task

/**
 * Play services' cloud messaging RPC (QuaberexBridge kind 4): the installed service's
 * [metadata] and the request to it, sent through Play services' own [Rpc].
 */
class CloudRpc(@JvmField val context: Context) {
    @JvmField
    val metadata = Metadata(context)

    private val rpc = Rpc(context)

    fun sendRequest(data: Bundle): Task<Bundle> = rpc.send(data)

    /** The installed Play services: its version and how it takes token requests. */
    class Metadata(private val context: Context) {
        /** Play services' version code, 0 without Play services. */
        fun getServiceVersion(): Int = MessagingMetadata.gmsVersionCode(context) ?: 0

        /**
         * 0 when Play services can't take token requests, 2 when it takes them as a broadcast
         * (com.google.iid.TOKEN_REQUEST), 1 when as a service (c2dm REGISTER).
         */
        fun getImplementation(): Int {
            val packageManager = context.packageManager
            if (packageManager.checkPermission("com.google.android.c2dm.permission.SEND", "com.google.android.gms") ==
                PackageManager.PERMISSION_DENIED
            ) {
                return 0
            }
            val broadcast = Intent("com.google.iid.TOKEN_REQUEST").setPackage("com.google.android.gms")
            if (packageManager.queryBroadcastReceivers(broadcast, 0).isNotEmpty()) {
                return 2
            }
            val service = Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms")
            if (packageManager.queryIntentServices(service, 0).isNotEmpty()) {
                return 1
            }
            return 0
        }
    }
}
