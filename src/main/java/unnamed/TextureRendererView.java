package unnamed;

import android.content.Context;

import io.livekit.android.renderer.TextureViewRenderer;

/** The video renderer view of a CallVideoView: LiveKit's TextureViewRenderer. */
public final class TextureRendererView extends TextureViewRenderer {
    public TextureRendererView(Context context) {
        super(context);
    }
}
