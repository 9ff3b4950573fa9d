/*
 * Builds the audio device module or acts as a plain wiring node, depending on which constructor
 * made it. The eight-input constructor uses kind 0 and sets audioModule, so get creates a
 * JavaAudioDeviceModule builder from the context, lets the customizer adjust it and builds the
 * module. The six-input constructor clears the flag, so get falls back to WiringNode's behaviour.
 */
package unnamed;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import livekit.org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Made with eight dependencies, it provides the JavaAudioDeviceModule of the application context,
 * given to the module's customizer override first; made with six, a plain graph node.
 */
public final class GroupFactory extends WiringNode {
    private final boolean audioModule;

    public GroupFactory(ModuleValueFactory audioDeviceModule, ModuleValueFactory customizer, DependentFactory audioAttributes,
                        InstanceHolder context, ValueProvider closeables, ValueProvider mediaSettings,
                        ValueProvider events, ValueProvider defaults) {
        // The order of the inputs matters, because get reads the context at index 3 and the
        // customizer at index 1.
        super(0, audioDeviceModule, customizer, audioAttributes, context, closeables, mediaSettings, events, defaults);
        this.audioModule = true;
    }

    public GroupFactory(ValueProvider peerConnections, InstanceHolder context, ValueProvider eglBase, ValueProvider scope,
                        DelegateProvider services, ValueProvider peerConnectionIndex) {
        super(1, peerConnections, context, eglBase, scope, services, peerConnectionIndex);
        this.audioModule = false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object get() {
        if (!audioModule) {
            return super.get();
        }
        JavaAudioDeviceModule.Builder builder = JavaAudioDeviceModule.builder((Context) input(3));
        Function1<JavaAudioDeviceModule.Builder, ?> customizer = (Function1<JavaAudioDeviceModule.Builder, ?>) input(1);
        // A null customizer leaves the builder at its defaults; the customizer's return value is
        // ignored, so only its changes to the builder count.
        if (customizer != null) {
            customizer.invoke(builder);
        }
        return builder.createAudioDeviceModule();
    }
}
