/*
 * Stores the app language, creates notification channels, registers push tokens, finds native
 * libraries inside the installed APKs and backs several interfaces. The chosen language is kept in
 * the "acme_device_language" preferences with a revision counter, and getLocaleInfo falls back to
 * the system locale when nothing is stored. localizeContext, the getString methods and the channel
 * names all read the language through that path. Overrides that differ pick their behaviour from
 * the variant given to the constructor. The companion holds shared instances, with LOCALIZER used
 * for string lookups, and static helpers that use no instance state.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.media.AudioAttributes
import android.provider.Settings

import com.google.firebase.FirebaseApp
import com.google.firebase.annotations.concurrent.Background
import com.google.firebase.annotations.concurrent.Blocking
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified

import dev.quaberex.quaberex.R

import io.livekit.android.room.DefaultsManager
import io.livekit.android.room.participant.AudioTrackPublishDefaults
import io.livekit.android.room.participant.VideoTrackPublishDefaults
import io.livekit.android.room.track.LocalAudioTrackOptions
import io.livekit.android.room.track.LocalVideoTrackOptions
import io.livekit.android.room.track.ScreenSharePresets

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.Executor
import java.util.regex.Pattern
import java.util.zip.ZipFile

import javax.inject.Provider

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withTimeoutOrNull

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance serves the role chosen by variant: copyFrom, create and get branch on it. The
 * language methods act the same for every variant but lock the instance they are called on, so
 * callers that share LOCALIZER serialise their language reads and writes.
 */
class QuaberexRuntime : ByteArrayCopier, CoroutineContext.Key<CoroutineContext.Element>, Provider<Any>, MethodCallHandler, ComponentFactory<Any>, v8 {
    // Selects which behaviour the shared overrides use.
    val variant: Int

    /**
     * Registers this instance as the handler of the "flutter/deferredcomponent" channel, so each
     * call on that channel reaches onMethodCall and is answered with a null success.
     */
    constructor(messenger: MessageChannelHandler) {
        variant = 28
        val handler = this
        PlatformChannel(messenger, "flutter/deferredcomponent").setHandler(handler)
        FlutterInjector.instance()
        HashMap<Any, Any>()
    }

    constructor(variant: Int, extra: Any?) {
        this.variant = variant
    }

    constructor(variant: Int) {
        this.variant = variant
    }

    /**
     * Returns a new array of length bytes starting at offset, so offset 2 and length 3 copy
     * indices 2 to 4. Variant 20 uses copyOfRange, which pads with zeros when the range runs past
     * the end; the other path throws instead.
     */
    override fun copyFrom(bytes: ByteArray, offset: Int, length: Int): ByteArray {
        return when (variant) {
            20 -> Arrays.copyOfRange(bytes, offset, length + offset)
            else -> {
                val copy = ByteArray(length)
                System.arraycopy(bytes, offset, copy, 0, length)
                copy
            }
        }
    }

    /**
     * Stores a supported language and raises the revision by one, so the first real change writes
     * revision 1. An unsupported language fails require with IllegalArgumentException. Setting the
     * current language again returns before writing and leaves the revision unchanged. commit
     * writes synchronously, and check throws IllegalStateException if the write fails. getLanguage
     * takes the same reentrant lock.
     */
    @Synchronized
    fun setLanguage(context: Context, language: String) {
        require(isSupportedLanguage(language))
        val prefs = context.getSharedPreferences("acme_device_language", Context.MODE_PRIVATE)
        if (getLanguage(context) == language) return
        val revision = prefs.getLong("revision", 0L) + 1L
        check(prefs.edit().putString("language", language).putLong("revision", revision).commit())
    }

    /**
     * Returns null when no language is stored or when the stored value is neither ru nor en.
     */
    @Synchronized
    fun getLanguage(context: Context): String? =
        context.getSharedPreferences("acme_device_language", Context.MODE_PRIVATE)
            .getString("language", null)
            ?.takeIf { isSupportedLanguage(it) }

    /**
     * Wraps an Executor from the Firebase container in a coroutine dispatcher: variant 6 takes the
     * one qualified as Background, every other variant the one qualified as Blocking.
     */
    override fun create(container: ComponentContainer): Any {
        return when (variant) {
            6 -> {
                val executor = container.get(Qualified(Background::class.java, Executor::class.java)) as Executor
                executor.asCoroutineDispatcher()
            }
            else -> {
                val executor = container.get(Qualified(Blocking::class.java, Executor::class.java)) as Executor
                executor.asCoroutineDispatcher()
            }
        }
    }

    override fun onMethodCall(call: MethodInvocation, result: ChannelResult) {
        result.success(null)
    }

    /**
     * Variants other than 17 build a new DefaultsManager with default audio and video options,
     * plus screen share capture and encoding taken from the ORIGINAL preset with isScreencast set.
     */
    override fun get(): Any {
        return when (variant) {
            17 -> q20(5)
            else -> {
                val config = DefaultsManager()
                config.audioTrackCaptureDefaults = LocalAudioTrackOptions()
                config.audioTrackPublishDefaults = AudioTrackPublishDefaults()
                config.videoTrackCaptureDefaults = LocalVideoTrackOptions()
                config.videoTrackPublishDefaults = VideoTrackPublishDefaults()
                val quality = ScreenSharePresets.ORIGINAL
                config.screenShareTrackCaptureDefaults = LocalVideoTrackOptions(isScreencast = true, captureParams = quality.capture)
                config.screenShareTrackPublishDefaults = VideoTrackPublishDefaults(videoEncoding = quality.encoding)
                config
            }
        }
    }

    /**
     * Pairs the stored revision, 0 if never set, with a language: the stored one, else ru when the
     * system's first locale is Russian, else en. With nothing stored on a de-DE device this gives
     * en with revision 0.
     */
    @Synchronized
    fun getLocaleInfo(context: Context): LocaleInfo {
        val language = getLanguage(context)
            ?: if (Resources.getSystem().configuration.locales[0].language == "ru") "ru" else "en"
        return LocaleInfo(
            context.getSharedPreferences("acme_device_language", Context.MODE_PRIVATE)
                .getLong("revision", 0L),
            language,
        )
    }

    /**
     * Copies the current configuration before setting the locale, so the passed context keeps its
     * own; the returned context resolves resources in the chosen language.
     */
    fun localizeContext(context: Context): Context {
        val languageTag = getLocaleInfo(context).language
        val locale = Locale.forLanguageTag(languageTag)
        val configuration = Configuration(context.resources.configuration).apply { setLocale(locale) }
        return context.createConfigurationContext(configuration)
    }

    /**
     * Sends a token to the server at most once per account and token pair. It returns without a
     * request when the session is not authenticated, the message channel is unusable or Firebase
     * cannot be initialised.
     */
    suspend fun registerPushToken(
        context: Context,
        session: SessionManager,
        token: String?,
    ) {
        if (!session.isAuthenticated() || !ensureMessageChannel(context) || FirebaseApp.initializeApp(context) == null) return
        // With no token given, this waits up to 12 seconds for PushTokenBlock's result; a timeout
        // or a null result ends the call.
        val requestedToken = token
            ?: withTimeoutOrNull(12_000L, PushTokenBlock(2, null, 0)) as String?
            ?: return
        val fingerprint = session.getAccountId() ?: return
        val fingerprintHash = fingerprint to requestedToken
        // Skips the request when this account id and token were the last pair registered. The pair
        // is stored only after an ok response, so a failed request is tried again on the next
        // call.
        if (PushRegistrationState.lastRegistration == fingerprintHash) return

        val response = session.authenticatedRequest(
            "push-registrations",
            "PUT",
            JSONObject()
                .put("provider", "fcm_chat")
                .put("environment", "production")
                .put("token", requestedToken),
        ) as JSONObject
        if (response.optBoolean("ok")) {
            PushRegistrationState.lastRegistration = fingerprintHash
        }
    }

    /**
     * Looks the string up through a context set to the chosen app language rather than the
     * caller's own configuration.
     */
    fun getString(context: Context, id: Int): String =
        localizeContext(context).getString(id)

    /** The same text as [getString], under the name IncomingCallActivity calls. */
    fun getString2(context: Context, id: Int): String = getString(context, id)

    /** The same as [getLocaleInfo], under the name QuaberexBridge calls. */
    fun currentLocales(context: Context): LocaleInfo = getLocaleInfo(context)

    companion object {
        @JvmField val VARIANT_1 = AppRuntime(1)
        @JvmField val VARIANT_2 = AppRuntime(2)
        @JvmField val VARIANT_3 = AppRuntime(3)

        // Shared instance used to look up strings in the chosen app language.
        @JvmField val LOCALIZER = AppRuntime(4)

        // The same shared instance under the names its callers use.
        @JvmField val VARIANT_4 = LOCALIZER
        @JvmField val instance = LOCALIZER
        @JvmField val VARIANT_5 = AppRuntime(5)
        @JvmField val VARIANT_6 = AppRuntime(6)
        @JvmField val VARIANT_7 = AppRuntime(7)
        @JvmField val VARIANT_8 = AppRuntime(8)
        @JvmField val VARIANT_9 = AppRuntime(9)
        @JvmField val VARIANT_10 = AppRuntime(10)
        @JvmField val VARIANT_12 = AppRuntime(12)
        @JvmField val VARIANT_13 = AppRuntime(13)
        @JvmField val VARIANT_14 = AppRuntime(14)

        @JvmStatic
        fun isSupportedLanguage(language: String): Boolean =
            language == "ru" || language == "en"

        // Localized text and the language as Localizer, NativeText and NativeStrings call them.
        @JvmStatic
        fun text(context: Context, id: Int): String = LOCALIZER.getString(context, id)

        @JvmStatic
        fun get(context: Context, id: Int): String = LOCALIZER.getString(context, id)

        @JvmStatic
        fun currentLanguage(context: Context): LocaleInfo = LOCALIZER.getLocaleInfo(context)

        // Searches the base APK and then each split for lib/<abi>/<entry>. The first APK with any
        // match wins, and within that APK the earliest listed ABI wins. On a match the returned
        // entry keeps the ZipFile open for the caller. An APK with no match is closed before the
        // next one is tried.
        @JvmStatic
        fun findNativeLibrary(
            context: Context,
            abis: Array<String>,
            entry: String,
            logger: NativeLibraryLogger,
        ): NativeLibraryEntry? {
            val pathList = getApkPaths(context)
            for (apkPath in pathList) {
                var apkFile: ZipFile? = null
                var index: Int
                index = 0
                // Tries to open the APK up to five times, ignoring IOException; an APK that never
                // opens is skipped.
                while (index < 5) {
                    try {
                        apkFile = ZipFile(File(apkPath), ZipFile.OPEN_READ)
                        break
                    } catch (ignored: IOException) {
                    }
                    index += 1
                }
                if (apkFile == null) continue

                for (repeat in 0 until 5) {
                    for (abi in abis) {
                        val fullPath = "lib" + File.separatorChar + abi + File.separatorChar + entry
                        logger.log(arrayOf<Any>(fullPath, apkPath), "Looking for %s in APK %s...")
                        val entryInfo = apkFile.getEntry(fullPath)
                        if (entryInfo == null) continue
                        val found = NativeLibraryEntry(2)
                        found.zipFile = apkFile
                        found.entry = entryInfo
                        return found
                    }
                }

                try {
                    apkFile.close()
                } catch (ignored: IOException) {
                }
            }
            return null
        }

        // Collects the ABI directory names under which libraryName appears in any installed APK.
        // For example, the entry lib/arm64-v8a/libfoo.so with libraryName libfoo.so adds
        // arm64-v8a. The set merges duplicates across APKs, so the order of the result is not
        // defined. APKs that fail to open are skipped.
        @JvmStatic
        fun listNativeLibAbis(context: Context, libraryName: String): Array<String> {
            val entryPattern = Pattern.compile(
                "lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" +
                    File.separatorChar + libraryName
            )
            val abis = HashSet<String>()
            for (apkPath in getApkPaths(context)) {
                val apkFile = try {
                    ZipFile(File(apkPath), ZipFile.OPEN_READ)
                } catch (ignored: IOException) {
                    continue
                }
                val entries = apkFile.entries()
                while (entries.hasMoreElements()) {
                    val match = entryPattern.matcher(entries.nextElement().name)
                    if (match.matches()) {
                        abis.add(match.group(1))
                    }
                }
                closeQuietly(apkFile)
            }
            return abis.toTypedArray()
        }

        // An IOException from close does not reach the caller.
        @JvmStatic
        fun closeQuietly(resource: Closeable?) {
            try {
                resource?.close()
            } catch (ignored: IOException) {
            }
        }

        // Puts the base APK path first, followed by the split paths in platform order. With two
        // splits the result has three entries; with no splits it holds only sourceDir.
        @JvmStatic
        fun getApkPaths(context: Context): Array<String> {
            val applicationInfo = context.applicationInfo
            val splitSourceDirs = applicationInfo.splitSourceDirs
            if (splitSourceDirs.isNullOrEmpty()) {
                return arrayOf(applicationInfo.sourceDir)
            }
            val paths = arrayOfNulls<String>(splitSourceDirs.size + 1)
            paths[0] = applicationInfo.sourceDir
            System.arraycopy(splitSourceDirs, 0, paths, 1, splitSourceDirs.size)
            @Suppress("UNCHECKED_CAST")
            return paths as Array<String>
        }

        // Creates the chat messages channel with a name in the chosen app language, then reports
        // whether messages can be shown: notifications must be on for the app, and the channel
        // must not be set to none.
        @JvmStatic
        fun ensureMessageChannel(context: Context): Boolean {
            val manager = context.getSystemService(NotificationManager::class.java)!!
            manager.createNotificationChannel(
                NotificationChannel(
                    "quaberex_chat_messages_v1",
                    LOCALIZER.getString(context, R.string.quaberex_native_channel_messages),
                    NotificationManager.IMPORTANCE_HIGH,
                ),
            )
            return manager.areNotificationsEnabled() &&
                manager.getNotificationChannel("quaberex_chat_messages_v1")?.importance !=
                NotificationManager.IMPORTANCE_NONE
        }

        /**
         * Creates the chat messages channel as [ensureMessageChannel] does and returns it as the
         * system keeps it.
         */
        @JvmStatic
        fun messagesChannel(context: Context): NotificationChannel {
            ensureMessageChannel(context)
            return context.getSystemService(NotificationManager::class.java)!!
                .getNotificationChannel("quaberex_chat_messages_v1")
        }

        /**
         * True when app notifications are on and the chat messages channel, if it exists, is not
         * set to none.
         */
        @JvmStatic
        fun areEnabled(context: Context): Boolean {
            val manager = context.getSystemService(NotificationManager::class.java)!!
            return manager.areNotificationsEnabled() &&
                manager.getNotificationChannel("quaberex_chat_messages_v1")?.importance !=
                NotificationManager.IMPORTANCE_NONE
        }

        // Builds the calls channel with the default ringtone as its sound, ringtone usage
        // attributes and vibration. It registers the channel and returns it as the system stores
        // it, which keeps any settings the user changed earlier.
        @JvmStatic
        fun createRingtoneChannel(context: Context): NotificationChannel {
            val manager = context.getSystemService(NotificationManager::class.java)!!
            val channel = NotificationChannel(
                "quaberex_calls",
                LOCALIZER.getString(context, R.string.quaberex_native_channel_calls),
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                setSound(
                    Settings.System.DEFAULT_RINGTONE_URI,
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build(),
                )
                enableVibration(true)
            }
            manager.createNotificationChannel(channel)
            return manager.getNotificationChannel(channel.id)
        }

        // Returns the name of the first participant whose id equals the current call's caller.
        // Control characters are removed before the name is trimmed and cut to 128 characters, so
        // " Ann\n " becomes "Ann". Invalid participants JSON, no match or a blank name all give
        // ACME. With no current call the caller id is null, which no id string equals.
        @JvmStatic
        fun resolveCallerName(call: CallController): String {
            val callerId = call.currentCall?.optString("caller")
            val participants = try {
                JSONArray(call.participants)
            } catch (ignored: JSONException) {
                return "ACME"
            }
            for (index in 0 until participants.length()) {
                val participant = participants.optJSONObject(index) ?: continue
                if (participant.optString("id") != callerId) continue
                val name = buildString {
                    for (character in participant.optString("name")) {
                        if (!Character.isISOControl(character)) append(character)
                    }
                }
                    .trim()
                    .take(128)
                return name.takeUnless { it.isBlank() } ?: "ACME"
            }
            return "ACME"
        }
    }
}
