/*
 * Runs one of four suspending jobs chosen by kind, with its two inputs held untyped in first and
 * second and cast to what each branch expects. The load branch turns any failure but cancellation
 * into a LoadError value instead of throwing. The text-stream branch lazily creates a shared
 * outgoing stream manager under the streams lock and then builds StreamTextOptions from the
 * request. The notification branch reads state from the holder and the service. The socket branch
 * suspends until the listener resumes the stored continuation.
 */
package unnamed


import unnamed.OutgoingDataStreamManager

import kotlin.coroutines.Continuation

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

import okhttp3.Request

/**
 * Suspending block whose work is picked by [kind]:
 * 0 loads a result, 1 opens an outgoing text stream, 2 refreshes the call notification,
 * any other value opens the signalling web socket.
 */
class SuspendBlock2(
    private val first: Any?,
    private val second: Any?,
    private val kind: Int,
) : suspend () -> Any? {

    /**
     * Fixes kind at 0 and places the loader in second, leaving first null, which is the layout the
     * load branch casts.
     */
    constructor(loader: ResultLoader) : this(null, loader, 0)

    /** The compiled form with the continuation slot (always null here) before the kind. */
    constructor(first: Any?, second: Any?, completion: Continuation<*>?, kind: Int) : this(first, second, kind)

    override suspend fun invoke(): Any? {
        when (kind) {
            0 -> {
                val loader = second as ResultLoader
                // Any other Throwable from load becomes a LoadError that carries the exception and
                // the retry counter's count as an Int; cancellation is passed on.
                val result: LoadResult = try {
                    loader.load(true)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    LoadError(e, (loader.retryCounter().count() as Number).toInt())
                }
                return Pair(result, true)
            }
            1 -> {
                val streams = first as DataStreams
                // The closed check, the lazy creation and the caching in outgoingManager all
                // happen under one lock, so concurrent callers cannot build two managers or use
                // streams that are already closed. If the native loader returns null, a
                // DataStreamException is thrown and nothing is cached.
                val manager = synchronized(streams.lock) {
                    if (streams.closed) {
                        throw DataStreamException("Data streams have been closed.")
                    }
                    streams.outgoingManager ?: (
                        streams.nativeLoader.loadOrNull("Data streams", DataStreamsInitializer(streams, 1)) as OutgoingDataStreamManager?
                            ?: throw DataStreamException("Data streams are unavailable: the LiveKit native library failed to load.")
                        ).also { streams.outgoingManager = it }
                }
                val request = second as TextStreamRequest
                val topic = request.topic
                val attributes = request.attributes
                val destinationIdentities = request.destinations.map { it.identity }
                val id = request.id
                // The mapping uses the ordinal, so reordering the operation enum silently changes
                // which type is sent. Any ordinal above 3 throws NoWhenBranchMatchedException.
                val operationType = when (request.operation.ordinal) {
                    0 -> TextStreamOperationType.CREATE
                    1 -> TextStreamOperationType.UPDATE
                    2 -> TextStreamOperationType.DELETE
                    3 -> TextStreamOperationType.REACTION
                    else -> throw NoWhenBranchMatchedException()
                }
                val options = StreamTextOptions(
                    topic,
                    attributes,
                    destinationIdentities,
                    id,
                    operationType,
                    0,
                    null,
                    request.attachedStreamIds,
                    null,
                    true,
                    null
                )
                // The result of streamText is returned as the block's value.
                return manager.streamText(options)
            }
            2 -> {
                val notifier = QuaberexRuntime.instance
                val context = (first as FlutterPluginBinding).applicationContext
                val session = (second as VideoPlugin).coordinator.api
                notifier.registerPushToken(context, session, null)
                return Unit
            }
            else -> {
                val listener = first as SignalSocketListener
                val request = second as Request
                // resumed by the listener once the socket answers
                return suspendCancellableCoroutine<Any?> { continuation ->
                    listener.joinContinuation = continuation
                    // The cancellation handler is registered before the socket exists, so
                    // cancelling during the connect is routed to the listener through
                    // IndexedAction(11, listener).
                    continuation.invokeOnCancellation(IndexedAction(11, listener))
                    // joinContinuation is stored before newWebSocket is called, so listener
                    // callbacks that arrive on OkHttp's threads already find the continuation to
                    // resume.
                    listener.webSocket = listener.okHttpClient.newWebSocket(request, listener)
                }
            }
        }
    }
}
