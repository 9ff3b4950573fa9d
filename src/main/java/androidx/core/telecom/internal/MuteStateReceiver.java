package androidx.core.telecom.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.Objects;

import unnamed.Delayable;

public final class MuteStateReceiver extends BroadcastReceiver {
    public Delayable listener;

    public MuteStateReceiver(Delayable listener) {
        this();
        this.listener = (Delayable) Objects.requireNonNull(listener);
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        if ("android.media.action.MICROPHONE_MUTE_CHANGED".equals(intent == null ? null : intent.getAction())) {
            AudioManager audioManager = (AudioManager) (ctx == null ? null : ctx.getSystemService("audio"));
            Objects.requireNonNull(audioManager);
            Delayable callback = this.listener;
            if (callback != null) {
                callback.onMuteStateChanged(audioManager.isMicrophoneMute());
            }
        }
    }

    public MuteStateReceiver() {}
}
