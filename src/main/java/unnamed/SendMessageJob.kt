/*
 * Wraps one MessageClient.sendMessage call as a suspending job, forwarding every constructor
 * argument unchanged and in the same order.
 */
package unnamed

class SendMessageJob(
    private val client: MessageClient,
    private val request: ValueHolder,
    private val options: MessageOptions,
    private val headers: ValueHolder,
    private val body: ValueHolder,
    private val url: String,
    private val callback: MessageCallback,
    private val listener: ValueHolder,
) {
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
