package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * QuaberexBridge's locale sync launched by syncPreferredLocale: sends [setting] as the
 * notification language (syncNotificationLanguage), for the session [sessionId], and keeps
 * [synced] as the last synced snapshot when it went through.
 */
class LocaleSyncBlock(
    private val bridge: QuaberexBridge,
    private val setting: LocaleInfo,
    private val sessionId: String,
    private val synced: ValuePair,
    private val completion: Continuation<Any?>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        syncNotificationLanguage(bridge, setting, sessionId, synced)
    }
}
