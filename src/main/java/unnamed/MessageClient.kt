package unnamed

import kotlin.jvm.internal.Ref

/** A client that sends messages (the library is not identified). */
interface MessageClient {
    suspend fun sendMessage(
        request: Ref.ObjectRef<Any?>,
        options: MessageOptions,
        headers: Ref.ObjectRef<Any?>,
        body: Ref.ObjectRef<Any?>,
        url: String,
        callback: MessageCallback,
        listener: Ref.ObjectRef<Any?>,
    )

    companion object {
        /** The static form of client.sendMessage(...), as compiled callers use it. */
        suspend fun sendMessage(
            client: MessageClient,
            request: Ref.ObjectRef<Any?>,
            options: MessageOptions,
            headers: Ref.ObjectRef<Any?>,
            body: Ref.ObjectRef<Any?>,
            url: String,
            callback: MessageCallback,
            listener: Ref.ObjectRef<Any?>,
        ) {
            client.sendMessage(request, options, headers, body, url, callback, listener)
        }
    }
}
