package unnamed

import kotlin.jvm.internal.Ref

class SendMessageJob(
    private val client: MessageClient,
    private val request: Ref.ObjectRef<Any?>,
    private val options: MessageOptions,
    private val headers: Ref.ObjectRef<Any?>,
    private val body: Ref.ObjectRef<Any?>,
    private val url: String,
    private val callback: MessageCallback,
    private val listener: Ref.ObjectRef<Any?>,
) {
    /**
     * Wraps one sendMessage call as a suspend job, passing the captured arguments in constructor
     * order.
     */
    suspend fun invoke() {
        MessageClient.sendMessage(
            client,
            request,
            options,
            headers,
            body,
            url,
            callback,
            listener,
        )
    }
}
