package unnamed

/** A client that sends messages (the library is not identified). */
interface MessageClient {
    suspend fun sendMessage(
        request: ValueHolder,
        options: MessageOptions,
        headers: ValueHolder,
        body: ValueHolder,
        url: String,
        callback: MessageCallback,
        listener: ValueHolder,
    )

    companion object {
        /** The static form of client.sendMessage(...), as compiled callers use it. */
        suspend fun sendMessage(
            client: MessageClient,
            request: ValueHolder,
            options: MessageOptions,
            headers: ValueHolder,
            body: ValueHolder,
            url: String,
            callback: MessageCallback,
            listener: ValueHolder,
        ) {
            client.sendMessage(request, options, headers, body, url, callback, listener)
        }
    }
}
