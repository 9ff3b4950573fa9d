/*
 * Fetches the caller's photo from the API and decodes it downsampled to about the avatar's pixel
 * size. It is shown only if the activity still displays this call, and a failed fetch returns
 * quietly.
 */
package unnamed

import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.widget.ImageView
import dev.quaberex.native_calls.IncomingCallActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Loads the caller's photo (contacts/<id>/photo: mime and Base64 data) into IncomingCallActivity's
 * avatar, scaled to the avatar's size; shown only while the screen still shows that call. Without a
 * photo the initials stay.
 */
class LoadAvatarJob(
    private val activity: IncomingCallActivity,
    private val userId: String,
    private val callId: String,
    private val avatarView: ImageView,
    private val sizeDp: Int,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val photo = try {
            activity.callManager.api.authenticatedRequest("contacts/$userId/photo") as JSONObject
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return
        }
        val bytes = Base64.decode(photo.optString("data"), Base64.DEFAULT)
        val options = BitmapFactory.Options()
        val sizePx = activity.dpToPx(sizeDp)
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        // Whole-number factor of the shorter side over the target size: a 400x300 photo for a
        // 100px avatar gives 300/100 = 3, while a zero or failed bounds read gives 1.
        options.inSampleSize = maxOf(1, minOf(options.outWidth, options.outHeight) / maxOf(1, sizePx))
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) ?: return
        // The call may have ended or changed during the fetch, so a stale photo is dropped.
        if (activity.isFinishing || activity.intent?.data?.schemeSpecificPart != callId) return
        avatarView.setImageBitmap(bitmap)
        avatarView.visibility = View.VISIBLE
    }
}
