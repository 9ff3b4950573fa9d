package unnamed

import kotlinx.coroutines.CancellableContinuation

import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The signalling web socket's listener (LiveKit's SignalClient): the join waits in
 * [joinContinuation] until the socket's first answer resumes it, or its failure fails it.
 */
class SignalSocketListener(val okHttpClient: OkHttpClient) : WebSocketListener() {
    @Volatile
    var joinContinuation: CancellableContinuation<Any?>? = null

    @Volatile
    var webSocket: WebSocket? = null

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        takeJoin()?.resume(bytes)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        takeJoin()?.resume(text)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        takeJoin()?.resumeWithException(t)
    }

    /** Cancels the socket when the join is cancelled (IndexedAction kind 11). */
    fun cancel() {
        webSocket?.cancel()
    }

    private fun takeJoin(): CancellableContinuation<Any?>? {
        val continuation = joinContinuation ?: return null
        joinContinuation = null
        return continuation.takeIf { it.isActive }
    }
}
