package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.HashMap;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Each field below is set in onAttachedToEngine or onAttachedToActivity and cleared again in onDetachedFromEngine,
 * onDetachedFromActivityForConfigChanges or releaseActivity, so most of them
 * can be null between those calls.
 */
public final class VideoPlugin implements FlutterPlugin, NativeCallsApi, ActivityAware, RequestPermissionsResultListener {
    public HostActivity activity;
    public ActivityPluginBinding binding;

    public final PickerState pickerState = new PickerState();
    /** Foreground flag plus a counter that is bumped on every detach. */
    public final SessionGeneration generation = new SessionGeneration();
    public CallController coordinator;
    public Notifier videoHandler;
    public PermissionManager pickerHandler;
    public QuaberexBridge galleryHelper;
    public QuaberexBridge cameraHelper;
    public QuaberexBridge pendingFilesHelper;
    public Application application;
    public final ActivityLifecycleTracker lifecycleCallbacks = new ActivityLifecycleTracker(this);
    /** Pending runtime permission request started by [requestPermission]. */
    public CancellableContinuationImpl<Boolean> pendingPermission;

    /**
     * Creates the native handlers and the coordinator's state sink, registers the host API and the video view factory, and starts tracking the activity lifecycle.
     */
    @Override
    public final void onAttachedToEngine(final FlutterPluginBinding binding) {
        final Context context = binding.applicationContext;
        // The coordinator has to exist before the handlers below, because they take its api, and
        // it also receives the recorder and the state sink.
        coordinator = CallController.Companion.getInstance(context);
        MessageChannelHandler messenger = binding.binaryMessenger;

        galleryHelper = new QuaberexBridge(messenger, context, coordinator.api);

        // Each handler gets its own Permissions wrapper around requestPermission; only the last
        // argument differs (1 to 4).
        pickerHandler = new PermissionManager(messenger, context, new TaskWrapper(2, this), new Permissions(2, this, VideoPlugin.class, "requestPermission", "requestPermission(Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 1), new SuspendBlock2(binding, this, null, 2));
        videoHandler = new Notifier(messenger, context, coordinator.api, new Permissions(2, this, VideoPlugin.class, "requestPermission", "requestPermission(Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 2));
        cameraHelper = new QuaberexBridge(messenger, context, coordinator, new Permissions(2, this, VideoPlugin.class, "requestPermission", "requestPermission(Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 3));
        coordinator.voiceRecorder = new VoiceRecorder(messenger, context, coordinator, new Permissions(2, this, VideoPlugin.class, "requestPermission", "requestPermission(Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 4));
        // Pending text lives under the no-backup directory, so Android auto backup leaves it out.
        pendingFilesHelper = new QuaberexBridge(messenger, coordinator.api, pickerState, new File(context.getNoBackupFilesDir(), "pending-text"));
        coordinator.stateSinkRef = new CallsEventListener(messenger);

        NativeCallsApiSetup.setUp(NativeCallsApi.Companion, messenger, this);
        VideoViewFactory videoViewFactory = new VideoViewFactory(coordinator);
        HashMap<String, PlatformViewFactory> viewFactories = binding.platformViewRegistry.viewFactories;
        // An existing factory under this key is kept, and this one is dropped.
        if (!viewFactories.containsKey("example.app/video")) {
            viewFactories.put("example.app/video", videoViewFactory);
        }

        // The cast throws ClassCastException unless the binding context is the Application itself.
        application = (Application) context;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Releases all handlers, clears the coordinator's state sink, and removes the lifecycle callbacks.
     */
    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding pluginBinding) {
        // For every helper, the job is cancelled and the scope closed, then the field is nulled so
        // a second call skips it.
        if (galleryHelper != null) {
            galleryHelper.job.cancel(null);
            CoroutineScopeKt.cancel(galleryHelper.scope, null);
            galleryHelper = null;
        }
        if (pickerHandler != null) {
            pickerHandler.job.cancel(null);
            CoroutineScopeKt.cancel(pickerHandler.scope, null);
            pickerHandler = null;
        }
        if (videoHandler != null) {
            videoHandler.getJob().cancel(null);
            CoroutineScopeKt.cancel(videoHandler.getScope(), null);
            videoHandler = null;
        }
        if (cameraHelper != null) {
            cameraHelper.job.cancel(null);
            CoroutineScopeKt.cancel(cameraHelper.scope, null);
            cameraHelper = null;
        }
        // The recorder is reset before its scope is closed and its job cancelled.
        VoiceRecorder recorder = coordinator.voiceRecorder;
        if (recorder != null) {
            recorder.reset();
            CoroutineScopeKt.cancel(recorder.getScope(), null);
            recorder.getJob().cancel(null);
        }
        coordinator.voiceRecorder = null;
        if (pendingFilesHelper != null) {
            pendingFilesHelper.job.cancel(null);
            CoroutineScopeKt.cancel(pendingFilesHelper.scope, null);
            pendingFilesHelper = null;
        }
        // The counter changes here, so any count read before this detach no longer matches.
        generation.active = false;
        generation.count=generation.count+1;
        // Mirrors the registration in onAttachedToEngine, passing null in place of this plugin.
        NativeCallsApiSetup.setUp(NativeCallsApi.Companion, pluginBinding.binaryMessenger, null);
        coordinator.stateSinkRef = null;
        coordinator.foreground = false;
        // Video is reconciled only when no video session is live.
        if(!coordinator.canUseCamera())
            coordinator.reconcileVideo();
        // unregister the ActivityLifecycleCallbacks registered in #onAttachedToEngine.
        if (application != null) application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        application = null;
    }

    /** Binds [activity] + the picker-state listener, forwards the launch intent, starts tracking foreground. */
    @Override
    public final void onAttachedToActivity(final ActivityPluginBinding binding) {
        this.binding = binding;
        // The picker state and this plugin share the same activity reference.
        HostActivity act = binding.activity;
        pickerState.activity = act;
        binding.activityResultListeners.add(pickerState);
        activity = act;
        if (videoHandler != null) {
            binding.newIntentListeners.add(videoHandler);
            Intent intent = act.getIntent();
            // The launch intent is forwarded only once onAttachedToEngine has created videoHandler.
            if (intent != null) videoHandler.handleIntent(intent);
        }
        // A finishing activity does not count as foreground, and then active is left as it was.
        coordinator.foreground = !act.isFinishing();
        if(coordinator.foreground)generation.active = true;
        binding.requestPermissionsResultListeners.add(this);
    }

    /** Detaches from the activity: clears the picker result and stops tracking foreground. */
    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        releaseActivity();
        generation.active = false;
        generation.count=generation.count+1;
        coordinator.foreground = false;
        if(!coordinator.canUseCamera())
            coordinator.reconcileVideo();
        activity = null;
    }

    /**
     * Reattaching after a configuration change runs the same steps as a first attach.
     */
    @Override
    public final void onReattachedToActivityForConfigChanges(final ActivityPluginBinding binding) { onAttachedToActivity(binding); }

    /** Detaches from the activity and fails any pending permission request. */
    @Override
    public final void onDetachedFromActivity() {
        onDetachedFromActivityForConfigChanges();
        CancellableContinuationImpl<Boolean> deferred = pendingPermission;
        // Completes with false only while the deferred is still active; the field is
        // cleared in either case.
        if (deferred != null && deferred.isActive()) deferred.resumeWith(Boolean.FALSE);
        pendingPermission = null;
    }

    /** Shared teardown for [onDetachedFromActivity] and [onDetachedFromActivityForConfigChanges]: resets the call timer, unhooks the binding listeners and fails the pending picker result. */
    public final void releaseActivity() {
        VoiceRecorder recorder = coordinator.voiceRecorder;
        if (recorder != null) recorder.reset();
        // binding is checked for each removal, so calling this again after a detach is harmless.
        if (binding != null) binding.requestPermissionsResultListeners.remove(this);
        if (binding != null) binding.activityResultListeners.remove(pickerState);
        if (videoHandler != null && binding != null) binding.newIntentListeners.remove(videoHandler);
        binding = null;
        pickerState.activity = null;
        ChannelResult pending = pickerState.pendingResult;
        // A waiting picker call is answered with the code picker_unavailable before being dropped.
        if (pending != null) pending.error("picker_unavailable", null, null);
        pickerState.pendingResult = null;
    }

    /**
     * Suspending permission request used by the native handlers. Returns false without a foreground activity and asks the user when the permission is not granted yet.
     */
    public final Object requestPermission(final String permission, final Continuation<? super Boolean> completion) {
        HostActivity act = activity;
        if (act == null) return Boolean.FALSE;
        // This check comes before the grant check, so a background caller gets false even when the
        // permission is already granted.
        if (!this.coordinator.foreground) return Boolean.FALSE;
        if (act.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return Boolean.TRUE;
        if (pendingPermission != null) {
            Logger.illegalState("Permission request pending");
            // A second request made while one is pending returns null, not false.
            return null;
        }
        CancellableContinuationImpl<Boolean> deferred = new CancellableContinuationImpl<>(IntrinsicsKt.intercepted(completion), 1);
        deferred.initCancellability();
        // The deferred is stored before the system request starts, so the result can always find
        // it.
        pendingPermission = deferred;
        // Results for this request arrive with request code 870.
        act.requestPermissions(new String[]{permission}, 870);
        return deferred.getResult();
    }

    /**
     * Answers the pending permission request when the system dialog of request code 870 closes:
     * granted when the first result is PERMISSION_GRANTED.
     */
    @Override
    public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 870) return false;
        CancellableContinuationImpl<Boolean> deferred = pendingPermission;
        pendingPermission = null;
        if (deferred != null && deferred.isActive()) deferred.resumeWith(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        return true;
    }

    /** The calls host API: the command runs through CallActionCoroutine in the coordinator's scope. */
    @Override
    public final void handleCommand(CallRequest request, CallReply reply) {
        CallActionCoroutineKt.launchCallAction(coordinator.scope, request, this, reply);
    }
}
