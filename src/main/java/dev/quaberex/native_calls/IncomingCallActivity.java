/*
 * Full-screen call UI that appears over the lock screen for the call named by the scheme-specific
 * part of the intent's data URI. buildIncomingLayout draws the ringing screen, and its accept and
 * decline controls lead into handleAnswerIntent. That method only acts while the activity is
 * resumed and focused, the call is current and its state is "ringing". A video answer without
 * camera permission first sets pendingCameraCallId and asks for the permission. A grant turns it
 * into pendingAnswerCallId, which consumePendingAnswer retries from onResume, onWindowFocusChanged
 * and the permission result. After a video answer, showInCallLayout swaps in the in-call screen,
 * and clearCallState tears it down.
 */
package dev.quaberex.native_calls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dev.quaberex.quaberex.R;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.AnswerClickListener;
import unnamed.CallActionListener;
import unnamed.SuspendBlock;
import unnamed.LoadAvatarJob;
import unnamed.CallAction;
import kotlin.text.StringsKt;
import unnamed.ResumeTask;
import unnamed.CallController;
import unnamed.CallVideoView;
import unnamed.LazyValue;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import unnamed.ClickAction;
import unnamed.QuaberexRuntime;
import unnamed.ActivityAction;
import kotlin.math.MathKt;
import unnamed.ClickListener;
import unnamed.CharSequenceTransform;
import unnamed.CallServiceTask;
import unnamed.CoroutineUtilsKt;
import kotlin.ranges.RangesKt;

public final class IncomingCallActivity extends Activity {
    public static final int DEFAULT_FLAGS = 0;
    public LinearLayout answerButton;
    /**
     * True only between onResume and onPause; handleAnswerIntent and consumePendingAnswer refuse
     * to act while it is false.
     */
    public boolean resumed;
    /**
     * Id of the call whose in-call layout is shown, or null while the incoming screen is up.
     * showInCallLayout uses it to avoid rebuilding, and dispatchCallAction requires button taps to
     * match it.
     */
    public String activeCallId;
    /**
     * Non-null while a camera permission request is outstanding, which blocks a second request;
     * cleared by the permission result, onStop and onNewIntent.
     */
    public String pendingCameraCallId;
    /**
     * Call id whose camera permission was granted but whose video answer has not run yet;
     * consumePendingAnswer takes it once the activity is resumed and focused.
     */
    public String pendingAnswerCallId;
    public CallVideoView remoteVideoView;
    public CallVideoView localVideoView;
    public TextView statusText;
    public Button speakerButton;
    public Button muteButton;
    public Long timerId;
    public final LazyValue lazyCallManager;
    /**
     * onPause removes resumeRunnable from this main-thread handler, so posts of it don't run while
     * paused.
     */
    public final Handler mainHandler;
    public final ResumeTask resumeRunnable;

    public IncomingCallActivity() {
        this.lazyCallManager = new LazyValue(new ActivityAction(this, 0));
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.resumeRunnable = new ResumeTask(2, this);
    }

    /**
     * Builds one translucent glow layer for createBackground. x and y are fractions of the
     * drawable's bounds and the radius is a fixed 260 dp, so the glow keeps its size on any
     * screen.
     */
    public static final GradientDrawable RadialGradient(IncomingCallActivity c, float x, float y, int color) {
        GradientDrawable type = new GradientDrawable();
        type.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        type.setGradientRadius((float) c.dpToPx(260));
        type.setGradientCenter(x, y);
        // Fades from the color to its fully transparent variant
        type.setColors(new int[]{color, 0xffffff & color});
        return type;
    }

    /**
     * Adds a pill-shaped text button to a horizontal row. The zero width with weight 1 makes every
     * button added this way share the row equally, so three buttons each get a third.
     */
    public static final Button createActionButton(IncomingCallActivity activity, LinearLayout parent, String text,
            ClickAction action) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextSize(12.0f);
        button.setAllCaps(false);
        button.setTextColor(Color.WHITE);
        button.setPadding(activity.dpToPx(4), 0, activity.dpToPx(4), 0);
        button.setMinHeight(activity.dpToPx(48));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(-14070914);
        bg.setCornerRadius((float) activity.dpToPx(25));
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(1157627903), bg, null));
        button.setOnClickListener(new ClickListener(0, action));
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMarginStart(activity.dpToPx(3));
        params.setMarginEnd(activity.dpToPx(3));
        parent.addView(button, params);
        return button;
    }

    /**
     * Launches the action only when the call manager still treats callId as current and the
     * in-call layout shows that call. Taps from a layout that belongs to a different or ended call
     * are dropped.
     */
    public static final void dispatchCallAction(IncomingCallActivity activity, String callId, CallAction action,
            String detail) {
        if (activity.getCallManager().isCurrentCall(callId) && Intrinsics.areEqual(activity.activeCallId, callId)) {
            CoroutineUtilsKt.launch(activity.getCallManager().scope, null,
                    new SuspendBlock(
                            activity, callId, action,
                            detail, null, 7),
                    3);
        }
    }

    /**
     * Answers (accept) or declines the call from the current intent. Every guard below returns
     * quietly, so a tap while paused, unfocused or after the call stopped ringing does nothing.
     */
    public final void handleAnswerIntent(
            final boolean accept,
            final boolean prefersVideo
    ) {
        Uri data = getIntent().getData();
        if (data == null) {
            return;
        }
        String callId = data.getSchemeSpecificPart();
        // Window focus is required as well as resumed, so a tap cannot answer while another
        // window, such as the permission dialog, holds focus.
        if (callId == null || !this.resumed || !hasWindowFocus() || !getCallManager().isCurrentCall(callId)) {
            return;
        }
        JSONObject jSONObject = getCallManager().currentCall;
        if (!Intrinsics.areEqual(jSONObject != null ? jSONObject.optString("state") : null, "ringing")) {
            return;
        }
        if (accept) {
            final QuaberexCallService service = getCallManager().callService;
            if (service == null || !service.isActionable(callId)) {
                return;
            }
            // checkSelfPermission returns 0 for PERMISSION_GRANTED. If a request is already
            // pending, the tap is ignored rather than asking again.
            if (prefersVideo && checkSelfPermission("android.permission.CAMERA") != 0) {
                if (this.pendingCameraCallId == null) {
                    this.pendingCameraCallId = callId;
                    // 871 is the camera permission request code
                    requestPermissions(new String[]{"android.permission.CAMERA"}, 871);
                    return;
                }
                return;
            }
            try {
                // Queues the call for video only when the manager classifies it as a video call;
                // answerVisible still receives prefersVideo as requested.
                if (prefersVideo) {
                    CallController callManager = getCallManager();
                    if (callManager.isVideoCall(callId)) {
                        callManager.queuedCallId = callId;
                    }
                }
                service.answerVisible(callId, prefersVideo);
                CoroutineUtilsKt.launch(service.scope, null,
                        new CallServiceTask(
                                service, callId, null, 5),
                        3);
            } catch (SecurityException unused) {
                // A SecurityException while answering drops any background video for the call and
                // tells the user microphone permission is needed; the activity stays open.
                getCallManager().clearBackgroundVideo(callId);
                Toast.makeText(this, QuaberexRuntime.VARIANT_4.getString2(this, R.string.quaberex_native_microphone_permission), Toast.LENGTH_LONG).show();
                return;
            } catch (IllegalStateException unused2) {
                getCallManager().clearBackgroundVideo(callId);
                return;
            }
            // A video answer keeps the activity and switches to the in-call screen. An audio
            // answer falls through to finishAndRemoveTask, like a decline.
            if (prefersVideo) {
                showInCallLayout(callId);
                return;
            }
        } else {
            // Builds the same URI form this activity reads: callId "abc" becomes "quaberex:abc",
            // whose scheme-specific part is "abc" again.
            startService(new Intent(this, QuaberexCallService.class).setAction("decline").setData(Uri.parse("quaberex:".concat(callId))));
        }
        finishAndRemoveTask();
    }

    /**
     * Round icon button with a label underneath, used for decline, answer and end. The whole
     * column is the single click and accessibility target: it carries the content description, and
     * both children are hidden from accessibility.
     */
    public final LinearLayout createActionLayout(
        String text,
        int icon,
        int color,
        ClickAction action
    ) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(8));
        layout.setContentDescription(text);
        // Ignores touches delivered while another window covers this view, so an overlay cannot
        // pass taps through to answer or decline.
        layout.setFilterTouchesWhenObscured(true);
        layout.setFocusable(true);
        layout.setOnClickListener(new ClickListener(1, action));

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(color);

        ImageView view = new ImageView(this);
        view.setImageResource(icon);
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(1157627903), bg, null));
        // Lets the icon's ripple react when the parent column is pressed, since the column
        // receives the touch.
        view.setDuplicateParentStateEnabled(true);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        layout.addView(view, dpToPx(72), dpToPx(72));

        TextView label = createTextView(text, 16.0f, Color.WHITE);
        label.setPadding(0, dpToPx(8), 0, 0);
        label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        layout.addView(label);
        layout.setMinimumWidth(dpToPx(116));
        return layout;
    }

    /**
     * True gives the four-layer backdrop used by the incoming screen; false gives the two-layer
     * backdrop used by the in-call screen. buildIncomingLayout passes true for audio and video
     * calls alike.
     */
    public final LayerDrawable createBackground(boolean isVideo) {
        GradientDrawable base = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
            new int[]{-15252351, -14469260, -12232284});
        GradientDrawable[] uri = new GradientDrawable[]{
            base,
            RadialGradient(this, 0.06F, 0.39F, -1420510502),
            RadialGradient(this, 0.99F, 0.25F, -2007523927),
            RadialGradient(this, 0.16F, 0.97F, -1451796023)
        };
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
            new int[]{-15385214, -16311993, -15644741});

        LayerDrawable layer_Drawable = new LayerDrawable(
                isVideo ? uri : new GradientDrawable[]{
                        d,
                        RadialGradient(this, 0.85F, 0.93F, -1475324974)
                }
        );
        return layer_Drawable;
    }

    /**
     * Reads the id before clearing it so background video for that call can still be cleared
     * afterwards. Resetting activeCallId also lets a later showInCallLayout for the same id build
     * again.
     */
    public final void clearCallState() {
        String callId = this.activeCallId;
        this.activeCallId = null;
        this.statusText = null;
        this.speakerButton = null;
        this.muteButton = null;
        this.timerId = null;
        CallVideoView callVideoView = this.remoteVideoView;
        if (callVideoView != null) {
            callVideoView.release();
        }
        this.remoteVideoView = null;
        CallVideoView callVideoView2 = this.localVideoView;
        if (callVideoView2 != null) {
            callVideoView2.release();
        }
        this.localVideoView = null;
        if (callId != null) {
            getCallManager().clearBackgroundVideo(callId);
        }
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 25 dp gives 68.75 and then 69 px.
     */
    public final int dpToPx(int dp) {
        return MathKt.roundToInt(((float) dp) * getResources().getDisplayMetrics().density);
    }

    /**
     * The pending id is only taken while the activity is resumed and focused; otherwise it stays
     * for the next onResume or focus gain. Once taken, it runs only if it still matches the
     * intent's call and that call is still video, otherwise it is dropped. handleAnswerIntent then
     * repeats its own checks.
     */
    public final void consumePendingAnswer() {
        String callId = this.pendingAnswerCallId;
        if (callId != null) {
            if (this.resumed && hasWindowFocus()) {
                this.pendingAnswerCallId = null;
                Intent intent = getIntent();
                Uri data = intent == null ? null : intent.getData();
                if (Intrinsics.areEqual(data == null ? null : data.getSchemeSpecificPart(), callId)) {
                    CallController callController = getCallManager();
                    if (callController.isVideoCall(callId))
                        handleAnswerIntent(
                                true,
                                true
                        );
                }
            }
        }
    }

    /**
     * Casts whatever lazyCallManager returns; every call-state lookup in this class goes through
     * here.
     */
    public final CallController getCallManager() {
        return (CallController) this.lazyCallManager.getValue();
    }

    public final TextView createTextView(String text, float textSize, int color) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Builds the ringing screen: app header, incoming label, avatar, caller name, then decline and
     * answer. Weighted empty views (1, 1 and 3) split the spare height, so the action row sits
     * low.
     */
    public final void buildIncomingLayout() {
        String key = QuaberexRuntime.resolveCallerName(getCallManager());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setFitsSystemWindows(true);
        layout.setPadding(dpToPx(24), dpToPx(30), dpToPx(24), dpToPx(36));
        Context localized = QuaberexRuntime.VARIANT_4.localizeContext(this);
        layout.addView(new View(this), new LinearLayout.LayoutParams(1, 0, 1.0f));
        CallController callManager = getCallManager();
        Uri data = getIntent().getData();
        boolean isVideoCall = callManager.isVideoCall(data == null ? null : data.getSchemeSpecificPart());
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        header.addView(imageView, dpToPx(25), dpToPx(25));
        TextView textView = createTextView("QUABEREX", 20.0f, Color.WHITE);
        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        textView.setPadding(dpToPx(7), 0, 0, 0);
        header.addView(textView);
        layout.addView(header);
        String label = localized.getString(isVideoCall ? R.string.quaberex_native_visual_incoming_video : R.string.quaberex_native_visual_incoming_audio);
        TextView textView2 = createTextView(label, 16.0f, Color.WHITE);
        textView2.setPadding(0, dpToPx(7), 0, 0);
        layout.addView(textView2);
        layout.addView(new View(this), new LinearLayout.LayoutParams(1, 0, 1.0f));

        // Avatar diameter in dp: 42% of screen width, clamped to 118..168. Widths of 360, 411 and
        // 240 dp give 151, 168 (from 173) and 118 (from 101).
        int i = RangesKt.coerceIn(MathKt.roundToInt(((float) getResources().getConfiguration().screenWidthDp) * 0.42f), 118, 168);
        Uri data2 = getIntent().getData();
        String callId2 = data2 == null ? null : data2.getSchemeSpecificPart();

        // Initials from the first two words of the caller name
        String trimmed = StringsKt.trim((CharSequence) key).toString();
        Pattern pattern = Pattern.compile("\\s+");
        Matcher matcher = pattern.matcher(trimmed);
        Iterable words;
        // Splits on runs of whitespace. A name with no whitespace, including an empty one, becomes
        // a single word.
        if (!matcher.find()) {
            words = CollectionsKt.listOf(trimmed.toString());
        } else {
            ArrayList<String> parts = new ArrayList<>(10);
            int start = 0;
            do {
                parts.add(trimmed.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            parts.add(trimmed.subSequence(start, trimmed.length()).toString());
            words = parts;
        }
        // Empty pieces are removed, so an empty or blank name yields no words and the initials
        // text is empty.
        ArrayList<Object> nonEmptyWords = new ArrayList<>();
        for (Object word : words) {
            if (((String) word).length() > 0) {
                nonEmptyWords.add(word);
            }
        }
        // Only the first two words are used: "Ana Maria Lopez" contributes "Ana" and "Maria", each
        // passed through CharSequenceTransform and concatenated with no separator.
        String joinToString$default = CollectionsKt.joinToString(CollectionsKt.take(nonEmptyWords, 2), "", "", "", -1, "...", new CharSequenceTransform(3));

        FrameLayout avatar = new FrameLayout(this);
        GradientDrawable avatarBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{-12423237, -14264678});
        avatarBackground.setShape(GradientDrawable.OVAL);
        avatarBackground.setStroke(dpToPx(3), -6629889);
        avatar.setBackground(avatarBackground);
        avatar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        TextView initials = createTextView(joinToString$default, 43.0f, Color.WHITE);
        initials.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        initials.setMaxLines(1);
        avatar.addView(initials, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The photo view sits on top of the initials and starts INVISIBLE, so the initials show
        // until this view is made visible.
        ImageView avatarView = new ImageView(this);
        GradientDrawable avatarViewBackground = new GradientDrawable();
        avatarViewBackground.setShape(GradientDrawable.OVAL);
        avatarViewBackground.setColor(Color.WHITE);
        avatarView.setBackground(avatarViewBackground);
        avatarView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        avatarView.setClipToOutline(true);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setVisibility(View.INVISIBLE);
        // Being 6 dp smaller than the circle leaves 3 dp on each side, matching the 3 dp stroke,
        // so the ring stays visible around the photo.
        avatar.addView(avatarView, new FrameLayout.LayoutParams(dpToPx(i - 6), dpToPx(i - 6), Gravity.CENTER));
        JSONObject jSONObject = getCallManager().currentCall;
        String asUserUUIDString = null;
        if (jSONObject != null) {
            // An avatar is only fetched when the caller field parses as a UUID. UUID.toString
            // gives the canonical lowercase form; any other caller value is ignored.
            String caller = jSONObject.optString("caller");
            if (caller != null) {
                try {
                    asUserUUIDString = UUID.fromString(caller).toString();
                } catch (IllegalArgumentException e) {
                    // caller is not a valid UUID; no avatar is loaded
                }
            }
        }
        if (callId2 != null && asUserUUIDString != null) {
            CoroutineUtilsKt.launch(getCallManager().scope, null, new LoadAvatarJob(this, asUserUUIDString, callId2, avatarView, i, null), 3);
        }
        layout.addView(avatar, dpToPx(i), dpToPx(i));
        TextView nameText = createTextView(key, 31.0f, Color.WHITE);
        nameText.setPadding(0, dpToPx(15), 0, 0);
        nameText.setMaxLines(2);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        layout.addView(nameText);
        layout.addView(new View(this), new LinearLayout.LayoutParams(1, 0, 3.0f));
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER);
        String string = localized.getString(R.string.quaberex_native_decline);
        row.addView(createActionLayout(string, R.drawable.quaberex_hang_up, -1366732, new ActivityAction(this, 1)));
        // The answer control is created disabled; this method does not enable it.
        String string2 = localized.getString((isVideoCall ? R.string.quaberex_native_answer_video : R.string.quaberex_native_visual_accept));
        (this.answerButton = createActionLayout(string2,
                isVideoCall ? R.drawable.quaberex_video : R.drawable.quaberex_pick_up,
                -14111645,
                new AnswerClickListener(this, isVideoCall))).setEnabled(false);
        row.addView(this.answerButton);
        layout.addView(row);
        // Video calls also get a plain button to answer with audio only.
        if (isVideoCall) {
            Button audioButton = new Button(this);
            audioButton.setText(QuaberexRuntime.VARIANT_4.getString2(this, R.string.quaberex_native_answer_audio));
            audioButton.setOnClickListener(new ClickListener(2, this));
            layout.addView(audioButton);
        }
        ScrollView scrollView = new ScrollView(this);
        // fillViewport stretches the content to the screen height so the weighted spacers work,
        // while small screens can still scroll.
        scrollView.setFillViewport(true);
        scrollView.setBackground(createBackground(true));
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    /**
     * Does nothing if the in-call layout for this call is already shown. activeCallId is set
     * before any views are built.
     */
    public final void showInCallLayout(final String callId) {
        if (!Intrinsics.areEqual(this.activeCallId, callId)) {
            this.activeCallId = callId;
            CallController callManager = getCallManager();
            if (callManager.isVideoCall(callId))
                callManager.queuedCallId = callId;
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackground(createBackground(false));
            layout.setFitsSystemWindows(true);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            int dpToPx15 = dpToPx(15), dpToPx14 = dpToPx(14), dpToPx18 = dpToPx(18);
            layout.setPadding(dpToPx15, dpToPx14, dpToPx15, dpToPx18);
            TextView name = createTextView(QuaberexRuntime.resolveCallerName(getCallManager()), 22.0f, Color.WHITE);
            name.setMaxLines(1);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            layout.addView(name);
            // Kept in statusText so the connecting text can be replaced later; clearCallState
            // drops the reference.
            TextView textView = createTextView(QuaberexRuntime.VARIANT_4.getString2(this, R.string.quaberex_native_connecting), 15.0f, -2758913);
            textView.setPadding(0, dpToPx(4), 0, dpToPx(12));
            layout.addView(textView);
            this.statusText = textView;
            FrameLayout frameLayout = new FrameLayout(this);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(-15324338);
            gradientDrawable.setCornerRadius(dpToPx(20));
            frameLayout.setBackground(gradientDrawable);
            // Clipping to the rounded background keeps both video views inside the 20 dp corners.
            frameLayout.setClipToOutline(true);
            CallVideoView callVideoView = new CallVideoView(this, getCallManager(), callId, false);
            frameLayout.addView(callVideoView.view);
            this.remoteVideoView = callVideoView;
            // The second view (true flag) is the 88×118 dp inset placed over the full-size first
            // view, with 10 dp margins from the top and end edges.
            CallVideoView callVideoView2 = new CallVideoView(this, getCallManager(), callId, true);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(88),
                    dpToPx(118),
                    8388661
            );
            layoutParams.topMargin = dpToPx(10);
            layoutParams.setMarginEnd(dpToPx(10));
            frameLayout.addView(callVideoView2.view, layoutParams);
            this.localVideoView = callVideoView2;
            layout.addView(frameLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setPadding(0, dpToPx(9), 0, dpToPx(6));
            this.muteButton = createActionButton(this, linearLayout, QuaberexRuntime.VARIANT_4.getString2(this, R.string.quaberex_native_microphone_off), new CallActionListener(this, callId, 0));
            this.speakerButton = createActionButton(this, linearLayout, QuaberexRuntime.VARIANT_4.getString2(this, R.string.quaberex_native_speaker), new CallActionListener(this, callId, 1));
            createActionButton(this, linearLayout, QuaberexRuntime.VARIANT_4.getString2(this, R.string.quaberex_native_audio_only), new CallActionListener(this, callId, 2));
            layout.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout actionLayout = createActionLayout(QuaberexRuntime.VARIANT_4.getString2(this, R.string.quaberex_native_end), R.drawable.quaberex_hang_up, -1366732, new CallActionListener(this, callId, 3));
            layout.addView(actionLayout);
            setContentView(layout);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are set before the layout is built, so the ringing screen can appear over the
        // lock screen and wake the display.
        setShowWhenLocked(true);
        setTurnScreenOn(true);
        buildIncomingLayout();
    }

    @Override
    public final void onDestroy() {
        // Video views are released and background video cleared before the platform destroys the
        // activity.
        clearCallState();
        super.onDestroy();
    }

    /**
     * Ignores intents for calls the manager does not treat as current. It rebuilds the ringing
     * screen only when the call id changes, the in-call screen is not showing the old call, or
     * there was no old call. Example: old "a", active "a", new "a" is ignored; old "a", active
     * null, new "a" rebuilds.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        if (data != null) {
            String callId = data.getSchemeSpecificPart();
            if (callId != null && getCallManager().isCurrentCall(callId)) {
                Uri oldData = getIntent().getData();
                String oldCallId = oldData == null ? null : oldData.getSchemeSpecificPart();
                Uri data2 = intent.getData();
                if (!Intrinsics.areEqual(oldCallId, data2 != null ? data2.getSchemeSpecificPart() : null)
                        || !Intrinsics.areEqual(this.activeCallId, oldCallId) || oldCallId == null) {
                    clearCallState();
                    this.pendingCameraCallId = null;
                    this.pendingAnswerCallId = null;
                    setIntent(intent);
                    buildIncomingLayout();
                }
            }
        }
    }

    @Override
    public final void onPause() {
        // Clearing resumed stops answer paths at once, even before focus is lost.
        this.resumed = false;
        this.mainHandler.removeCallbacks(this.resumeRunnable);
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(
        int requestCode,
        String[] permissions,
        int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 871 matches the request made in handleAnswerIntent. The pending id is cleared first so a
        // later tap can ask again.
        if (requestCode == 871) {
            String callId = this.pendingCameraCallId;
            if (callId != null) {
                this.pendingCameraCallId = null;
                Integer result = null;
                // An empty result array, for example when the request is cancelled, is treated as
                // a denial.
                if (grantResults.length != 0) {
                    result = grantResults[0];
                }
                if (result == null || result.intValue() != 0) {
                    // When the camera is refused, the user gets a hint to answer with audio
                    // instead; no answer is made.
                    Toast.makeText(this, QuaberexRuntime.VARIANT_4.getString2(this, R.string.quaberex_native_audio_answer_hint), 0).show();
                    return;
                }
                // A grant answers with video through consumePendingAnswer. If the activity is not
                // yet resumed and focused, the answer waits for onResume or a focus gain.
                this.pendingAnswerCallId = callId;
                consumePendingAnswer();
                return;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.resumed = true;
        String callId = this.activeCallId;

        if (callId != null) {
            CallController callManager = getCallManager();
            // Re-queues the shown video call on every resume, because onStop cleared its
            // background video.
            if (callManager.isVideoCall(callId))
                callManager.queuedCallId = callId;
        }
        // Called directly, not posted, so it runs in step with this resume; onPause removes any
        // posted copies.
        this.resumeRunnable.run();
        consumePendingAnswer();
    }

    @Override
    public final void onStop() {
        // Stopping abandons a deferred camera request or answer, so returning later never
        // auto-answers. The video views are kept and are released only by clearCallState.
        this.pendingCameraCallId = null;
        this.pendingAnswerCallId = null;
        String callId = this.activeCallId;
        if (callId != null) {
            getCallManager().clearBackgroundVideo(callId);
        }
        super.onStop();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus retries a pending answer that was deferred while the permission dialog
        // held focus.
        if (hasFocus) {
            consumePendingAnswer();
        }
    }
}
