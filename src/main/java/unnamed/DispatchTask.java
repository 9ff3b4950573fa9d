/*
 * A Runnable that does one of many unrelated jobs, picked by kind, on a payload that run casts to
 * the type that kind needs. Kinds 0 and 1 build and start an audio switch session for an
 * AudioSwitchManager, and stop a session. Other kinds stop a voice recorder, drain one task from a
 * serial executor queue, tear down EGL connections, release frame buffers, send pause and stop
 * lifecycle events, persist a topic queue to SharedPreferences, or time out intent processing. A
 * payload that does not match its kind fails with ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import livekit.org.webrtc.EglBase;
import livekit.org.webrtc.VideoFrame;

public final class DispatchTask implements Runnable {

    public final int kind;
    public final Object payload;

    public DispatchTask(int i, Object obj) {
        kind = i;
        payload = obj;
    }

    /**
     * Always builds a kind-13 task whose run calls process on the given processor.
     */
    public DispatchTask(FrameOwner owner, FrameProcessor processor) {
        kind = 13;
        payload = processor;
    }

    private final void noop() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                AudioSwitchManager switchManager = (AudioSwitchManager) payload;
                LazyValue deviceListHolder = AudioSwitchManager.preferredDevices;
                AudioSwitchSession audioSwitch;
                // From Android S onward the session gets an AudioRouteController and apiVariant 1.
                // Before S it gets a LegacyAudioRouteController and variant 0. That variant later
                // selects how deactivation releases the route. Both branches otherwise build the
                // same logger, focus state and main-thread handler.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Context context = switchManager.context;
                    AudioManager.OnAudioFocusChangeListener focusListener = (AudioManager.OnAudioFocusChangeListener) switchManager.focusListener.getValue();
                    List deviceList = (List) AudioSwitchManager.preferredDevices.getValue();
                    Context checkedContext = Objects.requireNonNull(context);
                    AudioManager.OnAudioFocusChangeListener checkedListener = Objects.requireNonNull(focusListener);
                    List checkedList = Objects.requireNonNull(deviceList);
                    AudioDeviceListener logger = new AudioDeviceListener(23);
                    // The audio service is looked up by its string name. getClass throws
                    // NullPointerException if the service is absent.
                    Object systemService = context.getSystemService("audio");
                    systemService.getClass();
                    AudioManager audioManager = (AudioManager) systemService;
                    AudioFocusState focusState = new AudioFocusState(context, logger, audioManager, focusListener);
                    Handler handler = new Handler(Looper.getMainLooper());
                    audioSwitch = new AudioSwitchSession(checkedContext, checkedListener, new AudioRouteController(audioManager, handler, logger), logger, checkedList, focusState, 1);
                } else {
                    Context context = switchManager.context;
                    AudioManager.OnAudioFocusChangeListener focusListener = (AudioManager.OnAudioFocusChangeListener) switchManager.focusListener.getValue();
                    List deviceList = (List) AudioSwitchManager.preferredDevices.getValue();
                    Context checkedContext = Objects.requireNonNull(context);
                    AudioManager.OnAudioFocusChangeListener checkedListener = Objects.requireNonNull(focusListener);
                    List checkedList = Objects.requireNonNull(deviceList);
                    AudioDeviceListener logger = new AudioDeviceListener(23);
                    Object systemService = context.getSystemService("audio");
                    systemService.getClass();
                    AudioManager audioManager = (AudioManager) systemService;
                    AudioFocusState focusState = new AudioFocusState(context, logger, audioManager, focusListener);
                    Handler handler = new Handler(Looper.getMainLooper());
                    audioSwitch = new AudioSwitchSession(checkedContext, checkedListener, new LegacyAudioRouteController(audioManager, handler), logger, checkedList, focusState, 0);
                }
                // The manager's routing, mode, focus, stream and usage settings are copied into
                // the new session before it starts, so that the first start already uses them.
                audioSwitch.routingEnabled = switchManager.routingEnabled;
                int audioMode = switchManager.audioMode;
                AudioFocusState sessionFocus = audioSwitch.focusState;
                sessionFocus.audioMode = audioMode;
                sessionFocus.focusMode = switchManager.focusMode;
                sessionFocus.streamType = switchManager.streamType;
                sessionFocus.usageType = switchManager.usageType;
                // The session is stored on the manager and given the device-change listener before
                // the state switch starts it.
                switchManager.audioSwitch = audioSwitch;
                AudioDeviceChangeListener listener = (AudioDeviceChangeListener) switchManager.deviceChangeListener.getValue();
                listener.getClass();
                audioSwitch.deviceChangeListener = listener;
                AudioSwitchState currentState = audioSwitch.state;
                // Only a STOPPED session activates its device delegate and moves to STARTED.
                // Starting again from STARTED or ACTIVATED just logs, and the device list is
                // refreshed in both cases.
                switch (currentState) {
                    case STOPPED:
                        audioSwitch.deviceManager.activate(audioSwitch);
                        audioSwitch.state = AudioSwitchState.STARTED;
                        break;
                    default:
                        audioSwitch.logger.getClass();
                        Log.d("AS/".concat("AudioSwitch"), "Redundant start() invocation while already in the started or activated state");
                        break;
                }
                audioSwitch.updateDevices();
                return;
            }
            case 1: {
                AudioSwitchState stateStopped = AudioSwitchState.STOPPED;
                // A null payload makes stop a no-op.
                AudioSwitchSession audioSwitch2 = (AudioSwitchSession) payload;
                if (audioSwitch2 != null) {
                    AudioSwitchDelegate delegate = audioSwitch2.deviceManager;
                    // A STARTED session deactivates its delegate, drops the listener and becomes
                    // STOPPED. An ACTIVATED session first undoes activation, then takes the same
                    // steps. A STOPPED session only logs.
                    switch (audioSwitch2.state) {
                        case STARTED:
                            delegate.deactivate();
                            audioSwitch2.deviceChangeListener = null;
                            audioSwitch2.state = stateStopped;
                            break;
                        case ACTIVATED:
                            if (audioSwitch2.state == AudioSwitchState.ACTIVATED) {
                                // Variant 0, before S, stops Bluetooth SCO only when a Bluetooth
                                // headset is selected. Variant 1 clears the communication device.
                                switch (audioSwitch2.apiVariant) {
                                    case 0:
                                        audioSwitch2.logger.getClass();
                                        Log.d("AS/".concat("AudioSwitch"), "onDeactivate");
                                        if (audioSwitch2.selectedDevice instanceof BluetoothHeadsetDevice) {
                                            audioSwitch2.focusState.audioManager.stopBluetoothSco();
                                        }
                                        break;
                                    default:
                                        audioSwitch2.logger.getClass();
                                        Log.d("AS/".concat("AudioSwitch"), "onDeactivate");
                                        audioSwitch2.focusState.audioManager.clearCommunicationDevice();
                                        break;
                                }
                                // Restores the audio mode, microphone mute and speakerphone state
                                // saved in the focus state, and abandons any focus request. The
                                // session then drops back to STARTED before it is stopped.
                                AudioFocusState focusState = audioSwitch2.focusState;
                                AudioManager audioManager = focusState.audioManager;
                                audioManager.setMode(focusState.savedMode);
                                audioManager.setMicrophoneMute(focusState.savedMicrophoneMute);
                                audioManager.setSpeakerphoneOn(focusState.savedSpeakerphoneOn);
                                AudioFocusRequest audioFocusRequest = focusState.focusRequest;
                                if (audioFocusRequest != null) {
                                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                                }
                                focusState.focusRequest = null;
                                audioSwitch2.state = AudioSwitchState.STARTED;
                            }
                            delegate.deactivate();
                            audioSwitch2.deviceChangeListener = null;
                            audioSwitch2.state = stateStopped;
                            break;
                        case STOPPED:
                            audioSwitch2.logger.getClass();
                            Log.d("AS/".concat("AudioSwitch"), "Redundant stop() invocation while already in the stopped state");
                            break;
                    }
                }
                return;
            }
            case 2: {
                VoiceRecorder voiceRecorder = (VoiceRecorder) payload;
                try {
                    // Any exception from stopping the recorder is swallowed, and the recorder is
                    // reset instead.
                    voiceRecorder.stopRecorder();
                    return;
                } catch (Exception e) {
                    voiceRecorder.reset();
                    return;
                }
            }
            case 3: {
                SerialExecutorQueue serialExecutorQueue = (SerialExecutorQueue) payload;
                Executor executor = serialExecutorQueue.executor;
                ConcurrentLinkedQueue pendingTasks = serialExecutorQueue.pendingTasks;
                AtomicBoolean running = serialExecutorQueue.running;
                // The compare-and-set lets only one drain run at a time, and a drain that loses
                // returns without polling. Each winning drain runs at most one task.
                if (running.compareAndSet(false, true)) {
                    try {
                        Runnable task = (Runnable) pendingTasks.poll();
                        if (task != null) {
                            task.run();
                        }
                        return;
                    } finally {
                        running.set(false);
                        if (!pendingTasks.isEmpty()) {
                            executor.execute(new DispatchTask(3, serialExecutorQueue));
                        }
                    }
                }
                return;
            }
            case 4: {
                Egl10Connection eglBase10 = (Egl10Connection) payload;
                EGLSurface noSurface;
                // Under the shared EGL lock, nothing is left current: no surface and no context
                // are bound. Destroying the context and terminating the display happen after the
                // lock is released.
                synchronized (EglBase.lock) {
                    EGL10 egl = eglBase10.d;
                    EGLDisplay display = eglBase10.f;
                    noSurface = EGL10.EGL_NO_SURFACE;
                    egl.eglMakeCurrent(display, noSurface, noSurface, EGL10.EGL_NO_CONTEXT);
                }
                eglBase10.d.eglDestroyContext(eglBase10.f, eglBase10.e);
                eglBase10.d.eglTerminate(eglBase10.f);
                eglBase10.i = noSurface;
                return;
            }
            case 5: {
                Egl14Connection connection = (Egl14Connection) payload;
                // In the EGL14 path, the context is unbound and destroyed inside the lock. The
                // thread's EGL state is released and the display terminated outside it, and the
                // connection's surface is reset to EGL_NO_SURFACE.
                synchronized (EglBase.lock) {
                    android.opengl.EGLDisplay display = connection.display;
                    android.opengl.EGLSurface noSurface = EGL14.EGL_NO_SURFACE;
                    EGL14.eglMakeCurrent(display, noSurface, noSurface, EGL14.EGL_NO_CONTEXT);
                    EGL14.eglDestroyContext(connection.display, connection.context);
                }
                EGL14.eglReleaseThread();
                EGL14.eglTerminate(connection.display);
                connection.surface = EGL14.EGL_NO_SURFACE;
                return;
            }
            case 6:
                ((EglBase.EglConnection) payload).release();
                return;
            case 7:
                ((EngineHolder) ((EngineSetupTask) payload).engineHolder).flutterJni.prefetchDefaultFontManager();
                return;
            // Kind 8 breaks out of the switch, so it does nothing.
            case 8:
                break;
            case 9:
                ((VideoFrame.I420Buffer) payload).release();
                return;
            case 10:
                ((PlatformViewsController) payload).finishFrame(false);
                return;
            case 11: {
                LifecycleObserverState lifecycleObserverState = (LifecycleObserverState) payload;
                LifecycleEventDispatcher registry = lifecycleObserverState.registry;
                // ON_PAUSE is sent only when no activity is resumed. ON_STOP is sent only when
                // none is started and a pause has been sent, now or earlier, so a stop never comes
                // before a pause.
                if (lifecycleObserverState.resumedCount == 0) {
                    lifecycleObserverState.pauseSent = true;
                    registry.handleEvent(LifecycleEvent.ON_PAUSE);
                }
                if (lifecycleObserverState.startedCount == 0 && lifecycleObserverState.pauseSent) {
                    registry.handleEvent(LifecycleEvent.ON_STOP);
                    lifecycleObserverState.stopSent = true;
                    return;
                }
                return;
            }
            case 12: {
                TopicOperationStore topicOperationStore = (TopicOperationStore) payload;
                // Synchronizing on the deque keeps other holders of that lock from changing it
                // while it is written.
                synchronized (topicOperationStore.contents) {
                    SharedPreferences preferences = (SharedPreferences) topicOperationStore.store;
                    SharedPreferences.Editor editor = preferences.edit();
                    StringBuilder stringBuilder = new StringBuilder();
                    Iterator iterator = ((ArrayDeque) topicOperationStore.contents).iterator();
                    // Each topic operation is followed by a comma. For example, a queue holding
                    // "a" and "b" is saved as "a,b,", and an empty queue as an empty string.
                    while (iterator.hasNext()) {
                        String t = (String) iterator.next();
                        stringBuilder.append(t).append(",");
                    }
                    editor.putString("topic_operation_queue", stringBuilder.toString()).apply();
                }
                return;
            }
            case 13:
                ((FrameProcessor) payload).process();
                return;
            case 14:
                ((ScheduledWork) payload).perform();
                return;
            case 15: {
                IntentProcessingTask intentTask = (IntentProcessingTask) payload;
                // Logs that the intent timed out and completes the task with a null result, so
                // anything waiting on that completion is released.
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + intentTask.intent.getAction() + " finishing.");
                intentTask.completion.setResult(null);
                return;
            }
            default: {
                // Any kind above 15 treats the payload as an EventUploader and runs a kind-17
                // callback for it inside the event store's critical section.
                EventUploader uploader = (EventUploader) payload;
                EventStore eventStore = (EventStore) uploader.eventStore;
                eventStore.runCriticalSection(new CallbackTask(17, uploader));
                return;
            }
        }
    }
}
