/*
 * Forwards microphone mute changes to a listener. For a MICROPHONE_MUTE_CHANGED broadcast,
 * onReceive reads the current mute flag from AudioManager and passes it to the stored callback.
 */
package androidx.core.telecom.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MuteStateReceiver extends BroadcastReceiver {
    public Function1<Boolean, Unit> listener;

    public MuteStateReceiver(Function1<Boolean, Unit> listener) {
        this();
        // Delegates to the no-arg constructor, then stores the listener; requireNonNull rejects a
        // null listener.
        this.listener = (Function1<Boolean, Unit>) Objects.requireNonNull(listener);
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        if ("android.media.action.MICROPHONE_MUTE_CHANGED".equals(intent == null ? null : intent.getAction())) {
            // A null context gives a null AudioManager here, so the next requireNonNull throws
            // instead of skipping the update.
            AudioManager audioManager = (AudioManager) (ctx == null ? null : ctx.getSystemService("audio"));
            Objects.requireNonNull(audioManager);
            Function1<Boolean, Unit> callback = this.listener;
            // Instances made with the no-arg constructor have no listener, so matching broadcasts
            // are consumed silently.
            if (callback != null) {
                callback.invoke(Boolean.valueOf(audioManager.isMicrophoneMute()));
            }
        }
    }

    public MuteStateReceiver() {}
}
