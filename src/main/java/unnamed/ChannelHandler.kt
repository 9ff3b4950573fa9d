package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * The method-call handler of QuaberexBridge's channels, picked by [kind]; each call runs in the
 * bridge's scope (kept in `owner`):
 * - 1, `dev.quaberex/chat`: requestFailedOnError sends the request that buildRequest makes.
 * - 4, `dev.quaberex.locale`: `getLanguage` answers {language, revision}; `setLanguage`
 *   (argument `language`, "ru" or "en") stores the choice, syncs it to the server and answers the
 *   same map; any other language is refused with `unsupported_language`.
 * - 6, `dev.quaberex/incoming-call-setup`: `status` answers the first unmet step of
 *   checkRegistrationStatus; a failure answers `incoming_call_setup`.
 */
class ChannelHandler(val kind: Int, private val bridge: QuaberexBridge) : MethodCallHandler {
    override fun onMethodCall(call: MethodInvocation, result: ChannelResult) {
        val scope = bridge.owner as CoroutineScope
        when (kind) {
            1 -> scope.launch { requestFailedOnError(result, call, bridge) }
            4 -> scope.launch { language(call, result) }
            else -> scope.launch { registrationStatus(call, result) }
        }
    }

    private fun language(call: MethodInvocation, result: ChannelResult) {
        val context = bridge.target as Context
        val runtime = QuaberexRuntime.instance
        when (call.method) {
            "getLanguage" -> result.success(localeMap(runtime.getLocaleInfo(context)))
            "setLanguage" -> {
                val language = call.argument("language") as? String
                if (language == null || !QuaberexRuntime.isSupportedLanguage(language)) {
                    result.error("unsupported_language", language, null)
                    return
                }
                runtime.setLanguage(context, language)
                bridge.syncPreferredLocale()
                result.success(localeMap(runtime.getLocaleInfo(context)))
            }
            else -> result.notImplemented()
        }
    }

    private suspend fun registrationStatus(call: MethodInvocation, result: ChannelResult) {
        if (call.method != "status") {
            result.notImplemented()
            return
        }
        try {
            result.success(bridge.checkRegistrationStatus())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            result.error("incoming_call_setup", e.message, null)
        }
    }

    private fun localeMap(info: LocaleInfo): Map<String, Any> =
        mapOf("language" to info.language, "revision" to info.revision)
}
