@file:JvmName("NativeCallsApiSetup")

package unnamed

import android.util.Log

/**
 * Pigeon's NativeCallsApi.setUp: serves the host API on [binaryMessenger] with [api]; null stops
 * serving it. The message is [request]; the answer is [state], or [code, message, details].
 */
fun NativeCallsApi.Companion.setUp(binaryMessenger: MessageChannelHandler, api: NativeCallsApi?) {
    val channel = BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.native_calls.NativeCallsApi.handleCommand", codec)
    if (api == null) {
        channel.setMessageHandler(null)
        return
    }
    channel.setMessageHandler { message, reply ->
        try {
            val args = message as List<*>
            api.handleCommand(args[0] as CallRequest, object : CallReply {
                override fun success(state: CallState?) = reply.reply(listOf(state))

                override fun error(error: Throwable) = reply.reply(wrapError(error))
            })
        } catch (e: Throwable) {
            reply.reply(wrapError(e))
        }
    }
}

/** A [NativeCallException] keeps its code, message and details; any other error is named by its class. */
fun wrapError(exception: Throwable): List<Any?> =
    if (exception is NativeCallException) {
        listOf(exception.code, exception.message, exception.details)
    } else {
        listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
    }
