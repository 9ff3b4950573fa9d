/*
 * Serves several unrelated roles from one class, chosen by the constructor and recorded in kind: a
 * dependency guard for one component (9), a messaging token fetcher (4), native channel handlers
 * for chat, locale and incoming-call setup (0, 3, 5), an HTTP request description (8), an SDP
 * observer with waiters (1), and a factory that builds objects from five providers (six-argument
 * constructor). The five untyped fields source, target, store, cache and owner hold whatever each
 * role needs, and every method casts them to its own role's types. A method called on an instance
 * of a different kind therefore usually fails on its first cast. The channel roles own a coroutine
 * scope on the main dispatcher, which is kept in both owner and scope.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import dev.quaberex.quaberex.R
import dev.quaberex.native_calls.QuaberexCallService
import kotlinx.coroutines.suspendCancellableCoroutine
import livekit.org.webrtc.SdpObserver
import livekit.org.webrtc.SessionDescription
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import com.google.android.datatransport.runtime.backends.BackendRegistry
import com.google.android.datatransport.runtime.time.Clock
import com.google.android.gms.common.util.concurrent.NamedThreadFactory
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.components.Component
import com.google.firebase.components.Dependency
import com.google.firebase.events.Publisher
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.FirebaseInstallationsApi
import io.livekit.android.RoomOptions
import io.livekit.android.audio.AudioHandler
import io.livekit.android.room.SignalClient
import io.livekit.android.util.Either.Left as SdpSuccess
import io.livekit.android.util.Either.Right as SdpFailure
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.HttpUrl
import okhttp3.RequestBody
import unnamed.CoroutineUtilsKt as Launcher
import unnamed.Headers as HeaderList
import unnamed.InstanceHolder as OptionsHolder
import unnamed.MessengerIpcClient as IpcClient
import unnamed.RoomStateListener as RoomEventListener
import unnamed.SessionManager as QuaberexApi

/**
 * Implements several interfaces at once, but each interface method only works on the kinds whose
 * constructor filled the fields with the types it casts to.
 */
class QuaberexBridge : SdpObserver,
	InstanceProvider,
	ValueProvider,
	DependencyContainer {
	// Selects which of the merged roles this instance plays.
	@JvmField
	val kind: Int

	/**
	 * Set in every constructor except the no-argument one: the direct dependency set for kind 9,
	 * the API client for kind 4, the session API for kinds 0 and 3, the context for kind 5, the
	 * URL for kind 8, a Mutex for kind 1, and a provider for the six-argument form.
	 */
	@JvmField
	val source: Any?

	@JvmField
	var target: Any? = null

	/**
	 * For kind 9 it holds the direct set dependencies, and getSetOf checks against it. Kind 8
	 * keeps its header list here, and kind 3 compares against it as the last locale snapshot.
	 */
	@JvmField
	var store: Any? = null

	/**
	 * For kind 9 it holds the non-direct set dependencies, and getDeferredProvider checks against
	 * it. For kinds 0, 3 and 5 it holds the NativeChannel, and for kind 8 the tag map.
	 */
	@JvmField
	var cache: Any? = null

	/**
	 * For kind 9 it is the container that every allowed request is forwarded to. For the channel
	 * kinds it is the CoroutineScope, and for kind 8 the nullable request body.
	 */
	@JvmField
	var owner: Any? = null

	/** The job of the channel kinds' (0, 3, 5) scope; VideoPlugin cancels it. */
	@JvmField
	var job: Job? = null

	/** The channel kinds' scope, also kept in owner; VideoPlugin cancels it. */
	@JvmField
	var scope: CoroutineScope? = null

	/**
	 * Sorts the component's declared dependencies into four sets, one per lookup method, so that
	 * each lookup can refuse anything the component did not declare. For example, a dependency
	 * with injection 1 and type 2 lands in cache, so only getDeferredProvider will accept it.
	 */
	constructor(component: Component<*>, owner: DependencyContainer) {
		kind = 9
		val hashSet = HashSet<Any?>()
		val hashSet2 = HashSet<Any?>()
		val hashSet3 = HashSet<Any?>()
		val hashSet4 = HashSet<Any?>()
		val hashSet5 = HashSet<Any?>()
		val publishedEvents = component.publishedEvents as Set<*>
		for (currentDependency in component.dependencies as Set<Dependency>) {
			// Injection 0 marks a direct dependency. Injection 2 goes to its own set, and every
			// other injection value counts as provider-style.
			val isDirectInjection = currentDependency.injection == 0
			// Type 2 marks a set dependency.
			val injection = currentDependency.type == 2
			val currentInterface = currentDependency.qualified
			if (isDirectInjection) {
				if (injection) {
					hashSet4.add(currentInterface)
				} else {
					hashSet.add(currentInterface)
				}
			} else if (currentDependency.injection == 2) {
				hashSet3.add(currentInterface)
			} else if (injection) {
				hashSet5.add(currentInterface)
			} else {
				hashSet2.add(currentInterface)
			}
		}
		// A component that publishes events gets Publisher added to its direct needs, so
		// getDependency can answer for it without the component declaring it.
		if (!publishedEvents.isEmpty()) {
			// Added after the loop, so it is always present when events are published, whatever
			// the declared dependencies say.
			hashSet.add(QualifiedType.unqualified(Publisher::class.java))
		}
		// The sets are wrapped read-only, so later code cannot widen what the component may
		// request.
		source = Collections.unmodifiableSet(hashSet)
		target = Collections.unmodifiableSet(hashSet2)
		Collections.unmodifiableSet(hashSet3)
		store = Collections.unmodifiableSet(hashSet4)
		cache = Collections.unmodifiableSet(hashSet5)
		this.owner = owner
	}

	/**
	 * Keeps the Firebase pieces that fetchToken and isInstallationIdEnabled need. The API client
	 * is built once here and kept in source.
	 */
	constructor(context: Context, app: FirebaseApp, installations: FirebaseInstallationsApi, rpcClient: GmsRpcClient, metadata: MessagingMetadata) {
		kind = 4
		val apiClient = GmsApiClient(context, GmsApiClient.API, ApiOptions.NONE, ApiSettings.DEFAULT)
		source = apiClient
		target = app
		store = installations
		cache = rpcClient
		owner = metadata
	}

	/**
	 * Chat channel role. All fields are filled before setHandler runs, so the handler never sees a
	 * half-built instance.
	 */
	constructor(h: MessengerHandle, api: QuaberexApi, chatCache: PickerState, directory: File) {
		kind = 0
		source = api
		target = chatCache
		store = directory
		val channel = NativeChannel(h, "dev.quaberex/chat")
		cache = channel
		// A SupervisorJob means one failed child coroutine does not cancel the others in the
		// scope. Cancelling this job stops them all.
		val job = SupervisorJob()
		val defaultDispatcher = Dispatchers.Default
		owner = CoroutineScope(job + Dispatchers.Main.immediate)
		this.job = job
		scope = owner as CoroutineScope
		channel.setHandler(ChannelHandler(1, this))
	}

	/**
	 * Incoming-call setup role. It shares its field layout with checkRegistrationStatus, which
	 * reads source, target and store back as context, registrar and permissions.
	 */
	constructor(h: MessengerHandle, context: Context, registrar: CallRegistrar, permissions: PermissionRequester) {
		kind = 5
		source = context
		target = registrar
		store = permissions
		cache = NativeChannel(h, "dev.quaberex/incoming-call-setup")
		val job = SupervisorJob()
		val defaultDispatcher = Dispatchers.Default
		owner = CoroutineScope(job + Dispatchers.Main.immediate)
		this.job = job
		scope = owner as CoroutineScope
		// Registration is skipped on Samsung devices, and checkRegistrationStatus follows the same
		// split when choosing its call channel.
		try {
			val manufacturer = Build.MANUFACTURER
			if (!manufacturer.equals("samsung", ignoreCase = true)) {
				TelecomSupport.registerPhoneAccount(context)
			}
		} catch (e: SecurityException) {
			// Phone account registration is best-effort here.
		} catch (e: IllegalArgumentException) {
		}
		(cache as NativeChannel).setHandler(ChannelHandler(6, this))
	}

	/**
	 * Describes one HTTP request. The body goes into owner and may be null, for example for a
	 * body-less method.
	 */
	constructor(url: HttpUrl, method: String, headers: HeaderList, payload: RequestBody?, tags: Map<*, *>) {
		kind = 8
		source = url
		target = method
		store = headers
		cache = tags
		owner = payload
	}

	/**
	 * SDP observer role: target and cache stay null until results arrive, and the two lists start
	 * empty.
	 */
	constructor() {
		kind = 1
		source = Mutex()
		store = ArrayList<Any?>()
		owner = ArrayList<Any?>()
	}

	/**
	 * Generic provider form used by get(). The kind passed in picks which object get() builds: 2
	 * builds a TaskRunner, and any other value builds an RtcEngine.
	 */
	constructor(
		source: ValueProvider,
		target: ValueProvider,
		store: ValueProvider,
		cache: ValueProvider,
		owner: ValueProvider,
		kind: Int
	) {
		this.kind = kind
		this.source = source
		this.target = target
		this.store = store
		this.cache = cache
		this.owner = owner
	}

	/**
	 * Locale channel role. The first sync runs at once at the end of construction, after the
	 * handler is installed.
	 */
	constructor(h: MessengerHandle, context: Context, api: QuaberexApi) {
		kind = 3
		target = context
		source = api
		val channel = NativeChannel(h, "dev.quaberex.locale")
		cache = channel
		val job = SupervisorJob()
		val defaultDispatcher = Dispatchers.Default
		owner = CoroutineScope(job + Dispatchers.Main.immediate)
		this.job = job
		scope = owner as CoroutineScope
		channel.setHandler(ChannelHandler(4, this))
		syncPreferredLocale()
	}

	/**
	 * Answers only for classes declared as direct dependencies. The class is turned into an
	 * unqualified type before the lookup, so qualified declarations do not match here.
	 */
	override fun getDependency(cls: Class<*>): Any? {
		if ((source as Set<*>).contains(QualifiedType.unqualified(cls))) {
			val dependency = (owner as DependencyContainer).getDependency(cls)
			// Publisher lookups never return the owner's instance. They return a new
			// RestrictedEventPublisher, after the cast checks that the owner's object has the
			// right type.
			if (cls != Publisher::class.java) {
				return dependency
			}
			dependency as Publisher
			return RestrictedEventPublisher()
		}
		// If ErrorHelper.raise returns normally, the caller gets null rather than an instance.
		ErrorHelper.raise("Attempting to request an undeclared dependency ", cls, ".")
		return null
	}

	/**
	 * Checks the non-direct set dependencies, so only a type declared as a provider-style set
	 * dependency passes.
	 */
	override fun getDeferredProvider(type: QualifiedType?): DependencyProvider? {
		if ((cache as Set<*>).contains(type)) {
			return (owner as DependencyContainer).getDeferredProvider(type)
		}
		ErrorHelper.raise("Attempting to request an undeclared dependency Provider<Set<", type, ">>.")
		return null
	}

	/**
	 * Checks only the direct set dependencies collected in store.
	 */
	override fun getSetOf(type: QualifiedType?): Set<*>? {
		if ((store as Set<*>).contains(type)) {
			return (owner as DependencyContainer).getSetOf(type)
		}
		ErrorHelper.raise("Attempting to request an undeclared dependency Set<", type, ">.")
		return null
	}

	/**
	 * Convenience form of getProvider for an unqualified class.
	 */
	override fun getProviderOf(cls: Class<*>?): DependencyProvider? {
		return getProvider(QualifiedType.unqualified(cls))
	}

	/**
	 * Checks the non-direct, non-set dependencies collected in target.
	 */
	override fun getProvider(type: QualifiedType?): DependencyProvider? {
		if ((target as Set<*>).contains(type)) {
			return (owner as DependencyContainer).getProvider(type)
		}
		ErrorHelper.raise("Attempting to request an undeclared dependency Provider<", type, ">.")
		return null
	}

	/**
	 * Same check as getDependency but for an already qualified type, and with no special handling
	 * of Publisher.
	 */
	override fun getInstance(type: QualifiedType?): Any? {
		if ((source as Set<*>).contains(type)) {
			return (owner as DependencyContainer).getInstance(type)
		}
		ErrorHelper.raise("Attempting to request an undeclared dependency ", type, ".")
		return null
	}

	/**
	 * Returns at once when a create result is already stored in target. Otherwise it hands this
	 * instance and the continuation to a QueuedBlock run through BlockingRunner, and the coroutine
	 * resumes whenever that continuation is resumed.
	 */
	suspend fun awaitCreateResult(): Any? = suspendCancellableCoroutine<Any?> { continuation ->
		val result = target as SdpResult?
		if (result != null) {
			continuation.resume(result)
		} else {
			BlockingRunner.run(QueuedBlock(this@QuaberexBridge, continuation, null, 10))
		}
	}

	/**
	 * Builds a new object on each call by pulling one value from each of the five fields in turn.
	 */
	override fun get(): Any? {
		when (kind) {
			// The store field is read as a dagger.Lazy and its value passed on as a Lazy, so that
			// dependency is not resolved here.
			2 -> {
				val executor = (source as InstanceProvider).get() as Executor
				val registry = (target as InstanceProvider).get() as BackendRegistry
				val lazyInstance = (store as dagger.Lazy<*>).get() as dagger.Lazy<Any?>
				val clock = (cache as InstanceProvider).get() as Clock
				val uptimeClock = (owner as InstanceProvider).get() as Clock
				return TaskRunner(executor, registry, lazyInstance, clock, uptimeClock)
			}

			else -> {
				// Any kind other than 2 builds an RTC engine. The target field must be an
				// OptionsHolder, and its value must be RoomOptions.
				val engine = (source as ValueProvider).get() as SignalClient
				val options = (target as OptionsHolder).value as RoomOptions
				val defaultDispatcher = Dispatchers.Default
				val backgroundDispatcher = Dispatchers.IO
				// The engine always gets the IO dispatcher as its background dispatcher, while the
				// fetched Default dispatcher is not passed on.
				Intrinsics.checkNotNull(backgroundDispatcher)
				val connectivityMonitor = (store as ValueProvider).get() as ConnectivityMonitor
				// The engine receives null for this constructor slot.
				val shared: Any? = null
				val audioHandler = (cache as ValueProvider).get() as AudioHandler
				val eventListener = (owner as ValueProvider).get() as RoomEventListener
				return RtcEngine(
					engine,
					options,
					backgroundDispatcher,
					connectivityMonitor,
					shared,
					audioHandler,
					eventListener
				)
			}
		}
	}

	/**
	 * Mirror of awaitCreateResult for the set result stored in cache, using block code 11 instead
	 * of 10. It uses a non-cancellable suspension, so cancelling the caller does not end the wait.
	 */
	suspend fun awaitSetResult(): Any? = suspendCoroutine<Any?> { continuation ->
		val result = cache as SdpResult?
		if (result != null) {
			continuation.resume(result)
		} else {
			BlockingRunner.run(QueuedBlock(this@QuaberexBridge, continuation, null, 11))
		}
	}

	/**
	 * Reads the flag from the manifest meta-data (128 is PackageManager.GET_META_DATA). It returns
	 * false when the package manager is missing, the key is absent or the package cannot be found.
	 */
	fun isInstallationIdEnabled(): Boolean {
		val app = target as FirebaseApp
		val context = app.applicationContext
		try {
			val packageManager = context.packageManager
			if (packageManager != null) {
				val applicationInfo = packageManager.getApplicationInfo(context.packageName, 128)
				val metaData: BaseBundle? = applicationInfo.metaData
				if (metaData != null && metaData.containsKey("firebase_messaging_installation_id_enabled")) {
					return applicationInfo.metaData.getBoolean("firebase_messaging_installation_id_enabled")
				}
			}
		} catch (e: PackageManager.NameNotFoundException) {
		}
		return false
	}

	/**
	 * Produces a mutable builder from the stored request. Tags are copied into a new
	 * LinkedHashMap, so changing the builder's tags leaves this request untouched.
	 */
	fun createChannelConfig(): RequestBuilder {
		val builder = RequestBuilder()
		builder.tags = LinkedHashMap<Any?, Any?>()
		builder.url = source as HttpUrl
		builder.method = target as String
		val tags = cache as Map<*, *>
		builder.tags = if (tags.isEmpty()) LinkedHashMap<Any?, Any?>() else LinkedHashMap<Any?, Any?>(tags)
		// newBuilder starts a builder from the stored header list, so header edits go to the
		// builder, not to this request.
		builder.headers = (store as HeaderList).newBuilder()
		builder.body = owner as RequestBody?
		return builder
	}

	/**
	 * Walks the setup steps in a fixed order and returns the code of the first one that fails, or
	 * a success code. For example, a signed-in user on Android 14 who has denied full-screen
	 * intents gets "fullscreen" even when every other step passes.
	 */
	suspend fun checkRegistrationStatus(): String {
		val permissions = store as PermissionRequester
		val registrar = target as CallRegistrar
		val context = source as Context
		// The microphone permission comes first, so a user without it never reaches the Firebase
		// or token checks.
		if (!permissions.requestPermission("android.permission.RECORD_AUDIO")) {
			return "microphone"
		}
		// Only a null result from initializeApp is treated as missing configuration.
		if (FirebaseApp.initializeApp(context) == null) {
			return "firebase_missing"
		}
		if (!registrar.api.isAuthenticated()) {
			return "sign_in"
		}
		// Waits at most 12 seconds for a push token. A timeout yields null and is reported the
		// same way as a failed registration.
		val token = withTimeoutOrNull(12000L, TokenRequestBlock(2, null, 1)) as String?
		if (token == null) {
			return "registration_failed"
		}
		val api = registrar.api
		api.setPushToken(token)
		// The token is stored on the API before registration, so registerPush can send it.
		if (!registrar.registerPush(true)) {
			return "registration_failed"
		}
		// POST_NOTIFICATIONS is a runtime permission only from Android 13, so older versions skip
		// this step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (!permissions.requestPermission("android.permission.POST_NOTIFICATIONS")) {
				return "notifications"
			}
		}
		val notificationManager = context.getSystemService(NotificationManager::class.java)
		val channel = QuaberexRuntime.messagesChannel(context)
		val manufacturer = Build.MANUFACTURER
		val callsChannel: NotificationChannel?
		// Samsung devices only rely on the messages channel.
		if (manufacturer.equals("samsung", ignoreCase = true)) {
			callsChannel = channel
		} else {
			// On non-Samsung devices the calls channel is created on every check with importance 4
			// (high). Android keeps a user-lowered importance on an existing channel, and the
			// check below then catches that lowered value.
			val serviceState = QuaberexCallService.state
			context.getSystemService(NotificationManager::class.java)
				.createNotificationChannel(
					NotificationChannel(
						"quaberex_calls",
						QuaberexRuntime.instance.getString(context, R.string.quaberex_native_channel_calls),
						4
					)
				)
			// The channel is read back through the manager, so the check below sees the importance
			// and sound the system actually holds.
			callsChannel = notificationManager.getNotificationChannel("quaberex_calls")
		}
		// Both channels need high importance (4 or more) and a sound. On Samsung both tests apply
		// to the messages channel, because callsChannel is that same channel.
		if (notificationManager.areNotificationsEnabled() && channel.importance >= 4 && channel.sound != null &&
			callsChannel != null && callsChannel.importance >= 4 && callsChannel.sound != null
		) {
			// canUseFullScreenIntent exists only from Android 14, so earlier versions skip
			// straight to the phone-account step.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !notificationManager.canUseFullScreenIntent()) {
				return "fullscreen"
			}
			// Telecom-backed devices report "system_ready" only when the phone account registers.
			// Samsung and unsupported devices stop at "registered".
			if (!manufacturer.equals("samsung", ignoreCase = true) && TelecomSupport.isSupported(context)) {
				if (TelecomSupport.registerPhoneAccount(context)) {
					return "system_ready"
				}
				return "phone_account"
			}
			return "registered"
		}
		return "notifications"
	}

	/**
	 * Chooses one of two token paths: the installation-ID path when the manifest flag is on and
	 * the services version reaches the threshold, or the RPC path otherwise. Both end in a Task.
	 */
	fun fetchToken(): Task<*> {
		val isInstallationIdEnabled = isInstallationIdEnabled()
		if (isInstallationIdEnabled && (owner as MessagingMetadata).getGmsVersion() >= 261200000) {
			// Gets a new single-thread executor on each call, and both continuations in the chain
			// run on it.
			val networkExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory("Firebase-Messaging-Network-Io"))
			return ((store as FirebaseInstallationsApi) as FirebaseInstallations).getId()
				.continueWithTask(networkExecutor, TokenContinuation(this, networkExecutor, 1))
				.continueWithTask(networkExecutor, TokenContinuation(this, networkExecutor, 0))
		}
		// RPC path: setDefaultAttributes fills the bundle first. If it is interrupted or fails,
		// the whole result becomes a failed task, and no request is sent.
		val rpcClient = cache as GmsRpcClient
		val senderId = MessagingMetadata.defaultSenderId(rpcClient.app as FirebaseApp)
		val bundle = Bundle()
		val task = try {
			rpcClient.setDefaultAttributes(senderId, bundle, isInstallationIdEnabled)
			null
		} catch (e: InterruptedException) {
			CommonUtils.failedTask(e)
		} catch (e: ExecutionException) {
			CommonUtils.failedTask(e)
		} ?: run {
			// Picks the transport by service version: older services use sendRequest with an
			// RpcFallback continuation, or fail when the implementation value is 0; newer services
			// go through the messenger IPC client.
			val rpc = rpcClient.rpc as CloudRpc
			val executor = ImmediateExecutor.INSTANCE
			val metadata = rpc.metadata
			if (metadata.getServiceVersion() < 12000000) {
				if (metadata.getImplementation() != 0) {
					rpc.sendRequest(bundle).continueWithTask(executor, RpcFallback(20, rpc, bundle))
				} else {
					CommonUtils.failedTask(IOException("MISSING_INSTANCEID_SERVICE"))
				}
			} else {
				val client = IpcClient.getInstance(rpc.context)
				// Taking the next message id under the client's lock gives concurrent callers
				// distinct request ids.
				val requestId = synchronized(client) { client.nextMessageId++ }
				client.sendRequest(IpcRequest(requestId, 1, bundle, 1)).continueWith(executor, ResponseExtractor.INSTANCE)
			}
		}
		// Every path, including a failed task, passes through TokenResponse on an inline executor.
		return task.continueWith(InlineExecutor(0), TokenResponse(rpcClient))
	}

	/**
	 * The error string is forwarded as-is, even when it is null.
	 */
	override fun onCreateFailure(sdpError: String?) {
		dispatchCreateResult(SdpFailure(sdpError))
	}

	/**
	 * A null description is turned into a failure, so waiters never receive a success with no SDP.
	 */
	override fun onCreateSuccess(sdp: SessionDescription?) {
		dispatchCreateResult(if (sdp == null) SdpFailure("empty sdp") else SdpSuccess(sdp))
	}

	override fun onSetFailure(sdpError: String?) {
		dispatchSetResult(SdpFailure(sdpError))
	}

	/**
	 * A set operation carries no payload, so success is signalled with Unit.
	 */
	override fun onSetSuccess() {
		dispatchSetResult(SdpSuccess(Unit))
	}

	/**
	 * BlockingRunner runs the dispatch block with code 0 for create results. The waiters it
	 * returns, if any, then each receive the same result in list order.
	 */
	fun dispatchCreateResult(result: SdpResult) {
		val waiters = BlockingRunner.run(SdpDispatchBlock(this, result, null, 0)) as List<ResultWaiter>?
		if (waiters != null) {
			for (waiter in waiters) {
				waiter.deliver(result)
			}
		}
	}

	/**
	 * Same as dispatchCreateResult, but with block code 1 for set results.
	 */
	fun dispatchSetResult(result: SdpResult) {
		val waiters = BlockingRunner.run(SdpDispatchBlock(this, result, null, 1)) as List<ResultWaiter>?
		if (waiters != null) {
			for (waiter in waiters) {
				waiter.deliver(result)
			}
		}
	}

	/**
	 * Builds a snapshot of the value from getDeviceId and the current locales. If that value is
	 * null, nothing is synced.
	 */
	fun syncPreferredLocale() {
		val localeTag = (source as QuaberexApi).getDeviceId()
		if (localeTag != null) {
			val locales = QuaberexRuntime.instance.currentLocales(target as Context)
			val snapshot = ValuePair(localeTag, locales)
			// Only push when the locale state changed since the last sync.
			if (!CommonUtils.areEqual(store as ValuePair?, snapshot)) {
				// Launches the sync on the role's own scope and returns, so the network work never
				// blocks the caller.
				Launcher.launch(owner as CoroutineScope, null, LocaleSyncBlock(this, locales, localeTag, snapshot, null, 5), 3)
				return
			}
		}
	}

	/**
	 * Only kind 8 has a custom form. For example, a GET with header a:1 and no tags prints as
	 * Request{method=GET, url=..., headers=[a:1]}.
	 */
	override fun toString(): String {
		when (kind) {
			8 -> {
				val tags = cache as Map<*, *>
				val builder = StringBuilder("Request{method=")
				builder.append(target as String)
				builder.append(", url=")
				builder.append(source as HttpUrl)
				val headers = store as HeaderList
				// The headers section is left out entirely when there are none, and the tags
				// section likewise when the map is empty.
				if (headers.size() != 0) {
					builder.append(", headers=[")
					val iterator = headers.iterator()
					var index = 0
					while (iterator.hasNext()) {
						val next = iterator.next()
						val nextIndex = index + 1
						// Guards against the index counter wrapping below zero on an overflowing
						// count.
						if (index < 0) {
							CollectionErrors.indexOverflow()
							throw NullPointerException()
						}
						val header = next as Pair<*, *>
						val name = header.first as String
						val value = header.second as String
						// Writes a separator before every header except the first.
						if (index > 0) {
							builder.append(", ")
						}
						builder.append(name)
						builder.append(':')
						builder.append(value)
						index = nextIndex
					}
					builder.append(']')
				}
				if (!tags.isEmpty()) {
					builder.append(", tags=")
					builder.append(tags)
				}
				return builder.append('}').toString()
			}

			else -> return super.toString()
		}
	}

	companion object {
		@JvmStatic
		fun getTaskException(task: Task<*>): Exception? {
			if (task.exception != null) {
				return task.exception
			}
			return ExecutionException(RuntimeException("Unexpected Error"))
		}

		/**
		 * Turns a platform method call into an API request. A missing required argument is
		 * reported through Results.fail and returns null, and an unknown method name returns null
		 * without reporting.
		 */
		@JvmStatic
		fun buildRequest(call: PlatformCall): ApiRequest? {
			when (call.method as String) {
				"adminPermissions" -> return ApiRequest("beta/permissions", 6)
				"listInvites" -> return ApiRequest("beta/invitations", 6)
				"updateProfile" -> {
					val json = JSONObject()
					val name = call.argument("name")
					// The name is required, while the photo is optional. When a photo is given,
					// both its mime and data must be strings, or the call fails.
					if (name != null) {
						val withName = json.put("name", name)
						val photo = call.argument("photo") as Map<*, *>?
						if (photo != null) {
							val mime = photo["mime"] as? String
							if (mime == null) {
								Results.fail("Required value was null.")
								return null
							}
							val data = photo["data"] as? String
							if (data == null) {
								Results.fail("Required value was null.")
								return null
							}
							withName.put("photo", JSONObject().put("mime", mime).put("data", data))
						}
						return ApiRequest("profile", "PUT", withName)
					}
					Results.fail("Required value was null.")
					return null
				}

				"getProfilePhoto" -> return ApiRequest("profile/photo", 6)
				"getContactPhoto" -> {
					val path = Strings.concat("contacts/", uuidArgument(call, "accountId"), "/photo")
					return ApiRequest(path, 6)
				}

				"presence" -> return ApiRequest("presence", 6)
				"listChats" -> {
					// A blank query counts as no query. For example, "" lists all chats, while
					// "bob" becomes a POST to chats/search with {"query":"bob"}.
					var query = call.argument("query") as String?
					if (query != null) {
						if (query.length <= 0) {
							query = null
						}
						if (query != null) {
							val json = JSONObject().put("query", query)
							return ApiRequest("chats/search", "POST", json)
						}
					}
					return ApiRequest("chats", 6)
				}

				"revokeInvite" -> {
					// The id is passed through UUID parsing before it goes into the path.
					val path = "beta/invitations/" + uuidArgument(call, "id")
					return ApiRequest(path, "DELETE")
				}

				"createGroup" -> {
					val json = JSONObject().put("id", uuidArgument(call, "id"))
					val title = call.argument("title")
					if (title != null) {
						val withTitle = json.put("title", title)
						val memberIds = call.argument("memberIds")
						if (memberIds != null) {
							val withMembers = withTitle.put("memberIds", JSONArray(memberIds as Collection<*>))
							return ApiRequest("chats/groups", "POST", withMembers)
						}
						Results.fail("Required value was null.")
						return null
					}
					Results.fail("Required value was null.")
					return null
				}

				"messages" -> {
					// An optional numeric before cursor is truncated to a long. For example, 42.9
					// gives chats/<id>/messages?before=42.
					val path = chatPath(call, "messages")
					val before = call.argument("before") as Number?
					val fullPath = path + (if (before != null) "?before=" + before.toLong() else "")
					return ApiRequest(fullPath, 6)
				}

				"openDirect" -> {
					val json = JSONObject().put("peerId", uuidArgument(call, "peerId"))
					return ApiRequest("chats/direct", "POST", json)
				}

				"pin" -> {
					val path = chatPath(call, "pin")
					val json = JSONObject()
					val pinned = call.argument("pinned")
					if (pinned != null) {
						return ApiRequest(path, "PUT", json.put("pinned", pinned as Boolean))
					}
					Results.fail("Required value was null.")
					return null
				}

				"mute" -> {
					val path = chatPath(call, "notifications")
					val json = JSONObject()
					val muted = call.argument("muted")
					if (muted != null) {
						return ApiRequest(path, "PUT", json.put("muted", muted as Boolean))
					}
					Results.fail("Required value was null.")
					return null
				}

				"read" -> {
					val path = chatPath(call, "read")
					val json = JSONObject()
					val seq = call.argument("seq")
					if (seq != null) {
						return ApiRequest(path, "PUT", json.put("seq", (seq as Number).toLong()))
					}
					Results.fail("Required value was null.")
					return null
				}

				"send" -> {
					val path = chatPath(call, "messages")
					val json = JSONObject().put("id", uuidArgument(call, "id"))
					val text = call.argument("text")
					if (text != null) {
						return ApiRequest(path, "POST", json.put("text", text))
					}
					Results.fail("Required value was null.")
					return null
				}

				"sendPhoto" -> {
					val path = chatPath(call, "photos")
					val json = JSONObject().put("id", uuidArgument(call, "id"))
					val mime = call.argument("mime")
					if (mime != null) {
						val withMime = json.put("mime", mime)
						val data = call.argument("data")
						if (data != null) {
							val withData = withMime.put("data", data)
							var text = call.argument("text") as String?
							if (text != null) {
								if (text.length <= 0) {
									text = null
								}
								if (text != null) {
									withData.put("text", text)
								}
							}
							return ApiRequest(path, "POST", withData)
						}
						Results.fail("Required value was null.")
						return null
					}
					Results.fail("Required value was null.")
					return null
				}

				"sendVoice" -> {
					val path = chatPath(call, "voice")
					val json = JSONObject().put("id", uuidArgument(call, "id"))
					val data = call.argument("data")
					if (data != null) {
						return ApiRequest(path, "POST", json.put("data", data))
					}
					Results.fail("Required value was null.")
					return null
				}

				"photo" -> {
					// The suffix ends with a slash, so the sequence is appended straight after it,
					// for example chats/<id>/photos/17.
					val path = chatPath(call, "photos/")
					val seq = call.argument("seq")
					if (seq != null) {
						val longValue = (seq as Number).toLong()
						val fullPath = StringBuilder(path).append(longValue).toString()
						return ApiRequest(fullPath, 6)
					}
					Results.fail("Required value was null.")
					return null
				}

				"voice" -> {
					val path = chatPath(call, "voice/")
					val seq = call.argument("seq")
					if (seq != null) {
						val longValue = (seq as Number).toLong()
						val fullPath = StringBuilder(path).append(longValue).toString()
						return ApiRequest(fullPath, 6)
					}
					Results.fail("Required value was null.")
					return null
				}

				"callHistory" -> return ApiRequest("calls", 6)
				"setPresence" -> {
					val json = JSONObject().put("accountId", uuidArgument(call, "accountId"))
					val active = call.argument("active")
					if (active != null) {
						val withActive = json.put("active", active as Boolean)
						val revision = call.argument("revision")
						if (revision != null) {
							val withRevision = withActive.put("revision", (revision as Number).toLong())
							return ApiRequest("presence", "PUT", withRevision)
						}
						Results.fail("Required value was null.")
						return null
					}
					Results.fail("Required value was null.")
					return null
				}

				"getProfile" -> return ApiRequest("profile", 6)
				"accountDeletionRequest" -> return ApiRequest("account/deletion-request", 6)
				"members" -> {
					val path = chatPath(call, "members")
					return ApiRequest(path, 6)
				}

				"requestAccountDeletion" -> {
					val json = JSONObject().put("expectedAccountId", uuidArgument(call, "expectedAccountId"))
					return ApiRequest("account/deletion-request", "POST", json)
				}

				"createInvite" -> {
					val json = JSONObject()
					return ApiRequest("beta/invitations", "POST", json)
				}

				"getProfileSummary" -> return ApiRequest("profile/summary", 6)
				"devices" -> return ApiRequest("devices", 6)
				else -> {
				}
			}
			// Reached only for method names that match no branch.
			return null
		}

		@JvmStatic
		fun chatPath(call: PlatformCall, suffix: String): String {
			return "chats/" + uuidArgument(call, "chatId") + "/" + suffix
		}

		// Normalizes the argument through UUID parsing, which rejects malformed ids.
		@JvmStatic
		fun uuidArgument(call: PlatformCall, key: String): String? {
			// A present value must be a String, and a missing one is reported through
			// Results.fail.
			val value = call.argument(key)
			if (value != null) {
				// UUID.fromString throws IllegalArgumentException on malformed input, and toString
				// always writes lowercase hex, so A1B2... is sent as a1b2....
				return UUID.fromString(value as String).toString()
			}
			Results.fail("Required value was null.")
			return null
		}
	}
}
