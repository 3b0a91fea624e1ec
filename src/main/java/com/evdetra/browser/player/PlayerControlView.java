/*
 * Overlays a video view, intercepts every touch, and passes taps through to the video by replaying
 * the stored down and the up. A vertical drag that starts in the left third sets window
 * brightness; one in the right third sets music volume. A lock mode blocks gestures, pins the
 * current landscape side and shows a thin playback bar refreshed about once a second. One Handler
 * carries the controls' 3 s auto-hide, the progress ticks and the first-run guide timeout, and
 * release() clears them and restores default brightness. setVideoView must be called before any
 * tap or lock toggle, since both dispatch events to videoView.
 */
package com.evdetra.browser.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.custom.view.CustomToast;

import java.lang.reflect.Field;

public class PlayerControlView extends RelativeLayout implements GestureDetector.OnGestureListener, View.OnClickListener {
    /**
     * Used only to read the display rotation when locking.
     */
    private WindowManager windowManager;

    private Activity activity;

    private View videoView;

    /**
     * Null below Ice Cream Sandwich or when no MediaPlayerControl is found; lock-mode progress is
     * then never shown.
     */
    private MediaPlayerControl mediaPlayer;


    private View contentView;
    private ImageView lockButton;
    private Drawable lockIcon, unlockIcon;

    private ProgressBar lockProgress;
    private CircleProgressBar volumeBar;
    /**
     * Set to the same widget as volumeBar, so both gestures share one indicator and swap its
     * background.
     */
    private CircleProgressBar brightnessBar;

    private GestureDetector gestureDetector;

    private AudioManager audioManager;
    /**
     * Stream maximum kept as a float so a drag fraction scales it directly.
     */
    private float maxVolume;

    private View guideView;
    /**
     * Kept so a drag can cancel the pending 10 s guide removal.
     */
    private Runnable guideRunnable;

    private Window window;

    private boolean controlsVisible;
    private boolean locked;

    /**
     * True only while locked with a player reporting a positive duration; gates the progress
     * messages.
     */
    private boolean lockProgressEnabled;

    /**
     * True from scheduleAutoHide until the hide message fires or cancelAutoHide runs.
     */
    public boolean autoHidePending;

    private Handler handler = new PlayerHandler();

    /**
     * Copy of the last down event, replayed to the video view when a tap completes.
     */
    private MotionEvent downEvent;
    /**
     * Once true, the rest of the current gesture is consumed without reaching the detector until
     * up or cancel.
     */
    private boolean gestureHandled;
    private boolean firstScroll = true;
    /**
     * A value of -1 means no drag is adjusting this setting; the first adjust call records the
     * starting level.
     */
    private float startVolume = -1;
    private float currentVolume = -1;
    private float startBrightness = -1;
    private float currentBrightness = -1;

    private GestureMode gestureMode = GestureMode.UNDEFINED;


    enum GestureMode {
        UNDEFINED, LEFT, RIGHT
    }

    private static final int MESSAGE_HIDE = 1;
    private static final int MESSAGE_PROGRESS = 2;
    private static final int HIDE_DELAY_MILLIS = 3000;
    /**
     * Only the key's presence is checked, so the guide appears once per stored preferences.
     */
    private static final String PREF_FIRST_TIME = "is_not_first_playing";

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        final Context context = getContext();
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        gestureDetector = new GestureDetector(context, this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        window = activity.getWindow();
        setupViews();
    }

    private void setupViews() {
        final Context context = getContext();
        final Resources resources = context.getResources();

        LayoutInflater.from(context).inflate(R.layout.video_controller_panel, this);

        contentView = findViewById(R.id.content);
        contentView.setVisibility(View.GONE);

        lockButton = findViewById(R.id.lock_btn);

        lockIcon = resources.getDrawable(R.drawable.akbm_mediacontroller_lock);
        unlockIcon = resources.getDrawable(R.drawable.akbm_mediacontroller_unlock);


        lockButton.setOnClickListener(this);

        lockProgress = findViewById(R.id.locked_progress);
        // Progress is kept in thousandths of the duration, matching updateProgress.
        lockProgress.setMax(1000);


        volumeBar = findViewById(R.id.volume_progress);

        final float density = resources.getDisplayMetrics().density;
        // The oval is given in dp converted to pixels through the display density.
        volumeBar.setOvalBound(new RectF(6.5f * density, 6.5f * density, 75 * density, 75 * density));
        volumeBar.setVisibility(GONE);
        volumeBar.setBackground(R.drawable.akbm_mediacontroller_gesture_volumn);

        brightnessBar = volumeBar;


        if (!BrowserApp.getPrefs().contains(PREF_FIRST_TIME)) {
            BrowserApp.getPrefs().putBoolean(PREF_FIRST_TIME, true);
            showGuide();
        }

    }

    /**
     * The guide stays for 10 s or until a drag covers 10% of the height, and the lock button stays
     * hidden meanwhile.
     */
    private void showGuide() {
        LayoutInflater.from(getContext()).inflate(R.layout.akbm_video_guide_view, this);
        guideView = findViewById(R.id.akbm_guide_video_layout);

        guideRunnable = new Runnable() {
            @Override
            public void run() {
                hideGuide();
            }
        };

        handler.postDelayed(guideRunnable, 10000);
        lockButton.setVisibility(GONE);
    }

    private void hideGuide() {
        removeView(guideView);
        guideView = null;
        guideRunnable = null;
        lockButton.setVisibility(VISIBLE);
    }


    public void setVideoView(View videoView) {
        this.videoView = videoView;
        mediaPlayer = getMediaPlayerControl();


        SurfaceView surfaceView = findSurfaceView(videoView);
        if (surfaceView != null) {
            // With the surface not on top, this overlay's panels draw over the video.
            surfaceView.setZOrderOnTop(false);
        }
    }

    /**
     * Below KitKat this reads the mHTML5VideoView field of the platform's internal video player
     * class by reflection; any lookup failure falls through to null. From KitKat on, the video
     * view is used only if it implements MediaPlayerControl itself.
     */
    private MediaPlayerControl getMediaPlayerControl() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> playerClass = Class.forName("android.webkit.HTML5VideoViewProxy$VideoPlayer");
                Field videoViewField = playerClass.getDeclaredField("mHTML5VideoView");
                videoViewField.setAccessible(true);

                Object videoPlayer = videoViewField.get(playerClass);

                if (videoPlayer instanceof MediaPlayerControl) {
                    return (MediaPlayerControl) videoPlayer;
                }
            } catch (ClassNotFoundException e) {
            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
        } else {

            if (videoView instanceof MediaPlayerControl) {
                return (MediaPlayerControl) videoView;
            }
        }

        return null;
    }

    private SurfaceView findSurfaceView(View videoView) {
        if (videoView instanceof SurfaceView) {
            return (SurfaceView) videoView;
        } else if (videoView instanceof ViewGroup) {
            return findSurfaceView((ViewGroup) videoView);
        } else {
            return null;
        }
    }

    /**
     * Depth-first, in child order, so the first SurfaceView found in that order wins.
     */
    private SurfaceView findSurfaceView(ViewGroup viewGroup) {
        final int count = viewGroup.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof SurfaceView) {
                return (SurfaceView) child;
            } else if (child instanceof ViewGroup) {
                SurfaceView ret = findSurfaceView((ViewGroup) child);
                if (ret != null) {
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system, and removing all callbacks
     * also drops the guide timeout and any hide or progress message.
     */
    public void release() {
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(params);

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returning true while locked stops the container from forwarding back to the activity; the
     * controls are shown so the unlock button can be reached.
     */
    public boolean handleBackPressed() {
        if (locked) {
            showControls();
            CustomToast.show(getContext(), "Please unlock screen first.");
        }

        return locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureHandled) {
            gestureDetector.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            resetGestureState();
        }

        return true;
    }

    /**
     * A brightness drag always starts at 0.01 or higher because of the clamp in adjustBrightness,
     * so the check tells it from the -1 idle value.
     */
    private void resetGestureState() {
        if (startVolume >= 0) {
            startVolume = -1;
            currentVolume = -1;
            volumeBar.setVisibility(GONE);
        }

        if (startBrightness >= 0.01f) {
            currentBrightness = -1;
            startBrightness = -1;
            brightnessBar.setVisibility(GONE);
        }

        downEvent = null;
        gestureMode = GestureMode.UNDEFINED;
        firstScroll = true;
        gestureHandled = false;

    }

    @Override
    public boolean onDown(MotionEvent e) {
        // obtain builds a separate event, so the stored down does not change when the framework
        // reuses the one passed in.
        downEvent = MotionEvent.obtain(e.getDownTime(), e.getEventTime(), e.getAction(), e.getX(), e.getY(), e.getMetaState());
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * When unlocked, the stored down and this up are replayed so the video view runs its own tap
     * handling; controls toggle only from Lollipop on. When locked, the video gets nothing and the
     * tap only toggles the controls.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (!locked) {
            try {
                if (videoView.dispatchTouchEvent(downEvent)) {
                    videoView.dispatchTouchEvent(e);
                }
            } catch (IllegalStateException ex) {
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (controlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        } else {
            if (controlsVisible) {
                hideControls();
            } else {
                showControls();
            }
        }

        downEvent = null;
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (locked) {
            gestureHandled = true;
        } else {
            switch (gestureMode) {
                case UNDEFINED:
                    if (firstScroll) {
                        firstScroll = false;

                        if (Math.abs(distanceY) > Math.abs(distanceX)) {
                            float x = e1.getX();
                            int width = getWidth();
                            if (x < width * 0.33) {
                                gestureMode = GestureMode.LEFT;
                            } else if (x > width * 0.67) {
                                gestureMode = GestureMode.RIGHT;
                            } else {
                                gestureHandled = true;
                            }
                        } else {
                            gestureHandled = true;
                        }
                    }

                    break;

                case LEFT:
                case RIGHT:
                    // Positive when the finger moves up, because e1 is the down point; height
                    // 1000, down at y 800, now at y 600 gives 0.2.
                    float percent = (e1.getY() - e2.getY()) / getHeight(); // 滑动了百分之几屏幕

                    if (gestureMode != GestureMode.RIGHT) {
                        adjustBrightness(percent);
                    } else {
                        adjustVolume(percent);
                    }

                    break;
            }
        }

        return !locked;
    }

    /**
     * Volume is set from the drag's start, not stepped: max 15, start 5 and percent 0.2 give 8;
     * percent -0.5 gives -2.5, clamped to 0. The stream gets the value truncated to int, flag 0
     * means no system volume panel, and the set is skipped when the value has not changed.
     */
    private void adjustVolume(float percent) {

        if (startVolume < 0) {
            startVolume = currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeBar.setVisibility(VISIBLE);
            // Passing 0 as the old volume forces the volume icon back in when starting above 0,
            // replacing a brightness icon left on the shared bar.
            updateVolumeBar(0, startVolume);
        }

        float newVolume = startVolume + maxVolume * percent;
        newVolume = Math.min(Math.max(newVolume, 0), maxVolume);

        if (newVolume != currentVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) newVolume, 0);
            updateVolumeBar(currentVolume, newVolume);
            currentVolume = newVolume;
        }

        dismissGuideOnScroll(percent);
    }

    /**
     * The icon switches to mute at 0 and back to the volume icon only when leaving 0.
     */
    private void updateVolumeBar(float oldVolume, float newVolume) {
        volumeBar.setProgress(newVolume / maxVolume);

        if (newVolume == 0) {
            volumeBar.setBackground(R.drawable.akbm_mediacontroller_gesture_mute);
        } else if (oldVolume == 0) {
            volumeBar.setBackground(R.drawable.akbm_mediacontroller_gesture_volumn);
        }
    }

    private void dismissGuideOnScroll(float percent) {
        if (guideView != null && Math.abs(percent) >= 0.1f) {
            handler.removeCallbacks(guideRunnable);
            hideGuide();
        }
    }

    /**
     * A negative window value means no override, so the system setting on a 0 to 255 scale is
     * used; 128 gives about 0.502. The level is clamped to 0.01 to 1 and set from the start: start
     * 0.5 with percent 0.3 gives 0.8, and percent 0.7 gives 1.0.
     */
    private void adjustBrightness(float percent) {

        if (startBrightness < 0) {
            float brightness = window.getAttributes().screenBrightness;
            if (brightness < 0) {
                brightness = BrightnessUtils.getScreenBrightness(getContext()) / 255.0f;
            }
            currentBrightness = startBrightness = Math.min(Math.max(brightness, 0.01f), 1.0f);
            brightnessBar.setVisibility(VISIBLE);
            brightnessBar.setBackground(R.drawable.akbm_mediacontroller_gesture_brightness);
            updateBrightnessBar(startBrightness);
        }

        float brightness = Math.min(Math.max(startBrightness + percent, 0.01f), 1.0f);
        if (brightness != currentBrightness) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.screenBrightness = brightness;
            window.setAttributes(attributes);

            updateBrightnessBar(brightness);
            currentBrightness = brightness;
        }

        dismissGuideOnScroll(percent);
    }

    private void updateBrightnessBar(float brightness) {
        brightnessBar.setProgress(brightness);
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Controls appear when the window loses focus and hide when it regains it, unless locked.
        updateVisibilityOnFocus(!hasWindowFocus);
    }

    private void updateVisibilityOnFocus(boolean visible) {
        if (!locked) {
            setControlsVisible(visible);
        }
    }

    /**
     * Hidden controls put the system bars in low-profile mode. With lock progress enabled, showing
     * starts the tick chain at once and hiding stops it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        contentView.setVisibility(visible ? VISIBLE : GONE);

        setSystemUiVisibility(visible ? SYSTEM_UI_FLAG_VISIBLE : SYSTEM_UI_FLAG_LOW_PROFILE);

        if (lockProgressEnabled) {
            if (controlsVisible) {
                handler.sendEmptyMessage(MESSAGE_PROGRESS);
            } else {
                handler.removeMessages(MESSAGE_PROGRESS);
            }
        }
    }

    /**
     * Each show restarts the 3 s hide timer.
     */
    private void showControls() {
        setControlsVisible(true);
        cancelAutoHide();
        scheduleAutoHide();
    }

    private void hideControls() {
        cancelAutoHide();
        setControlsVisible(false);
    }

    private void scheduleAutoHide() {
        handler.removeMessages(MESSAGE_HIDE);
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE, HIDE_DELAY_MILLIS);
        autoHidePending = true;
    }

    /**
     * Removes the hide message only if one was scheduled.
     */
    private void cancelAutoHide() {
        if (autoHidePending) {
            handler.removeMessages(MESSAGE_HIDE);
            autoHidePending = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == lockButton) {
            toggleLock();
        }
    }

    private void toggleLock() {
        locked = !locked;

        if (locked) {
            lockScreen();
        } else {
            unlockScreen();
        }
    }

    /**
     * Unlocking releases the fixed orientation to sensor landscape and cancels any pending hide,
     * so the controls stay as they are.
     */
    private void unlockScreen() {

        lockButton.setImageDrawable(unlockIcon);

        if (lockProgressEnabled) {
            lockProgressEnabled = false;
            lockProgress.setVisibility(GONE);
            handler.removeMessages(MESSAGE_PROGRESS);
        }

        simulateCenterTap();

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        cancelAutoHide();

        CustomToast.show(getContext(), "Screen has unlocked");
    }

    /**
     * The first progress tick is aligned to the next whole second of playback: position 12340 ms
     * gives a delay of 660 ms. Rotation 90 keeps normal landscape; any other rotation, including
     * 0, selects reverse landscape.
     */
    private void lockScreen() {
        lockButton.setImageDrawable(lockIcon);

        if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {

            lockProgressEnabled = true;
            lockProgress.setVisibility(VISIBLE);

            int progress = updateProgress();
            int delay = 1000 - (progress % 1000);
            handler.sendEmptyMessageDelayed(MESSAGE_PROGRESS, delay);
        }

        simulateCenterTap();

        // Removes low-profile mode from the whole video view tree so the lock does not leave its
        // system bars dimmed.
        clearSystemUiFlags(videoView, SYSTEM_UI_FLAG_LOW_PROFILE);

        if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        scheduleAutoHide();

        CustomToast.show(getContext(), "Screen has locked");
    }

    /**
     * Created by the default constructor, so it runs on the looper of the thread that builds this
     * view. Each progress message reschedules itself for the next whole second until removed.
     */
    class PlayerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_HIDE:
                    autoHidePending = false;
                    setControlsVisible(false);
                    break;

                case MESSAGE_PROGRESS:
                    int pos = updateProgress();
                    int delay = 1000 - (pos % 1000);
                    sendEmptyMessageDelayed(MESSAGE_PROGRESS, delay);
                    break;
            }
        }
    }

    /**
     * Progress is in thousandths: 30000 ms of 120000 gives 250; the buffer percentage is scaled by
     * 10, so 40% gives 400. Returns the position, or 0 when there is no player or no positive
     * duration.
     */
    public int updateProgress() {
        if (mediaPlayer == null)
            return 0;

        int position = 0;

        int duration = mediaPlayer.getDuration();
        if (duration > 0) {
            // use long to avoid overflow
            position = mediaPlayer.getCurrentPosition();


            // The 1000L factor keeps the product in long range; position times 1000 in int would
            // overflow past about 35 minutes.
            lockProgress.setProgress((int) (1000L * position / duration));
            lockProgress.setSecondaryProgress(mediaPlayer.getBufferPercentage() * 1000 / 100);
        } else {
            lockProgress.setProgress(0);
            lockProgress.setSecondaryProgress(0);
        }

        return position;
    }

    /**
     * Sends a synthetic down and up at the view's center to the video view, the up only if the
     * down was consumed, and recycles both; the local downEvent hides the field.
     */
    private void simulateCenterTap() {
        long now = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, getWidth() / 2, getHeight() / 2, 0);
        if (videoView.dispatchTouchEvent(downEvent)) {
            MotionEvent upEvent = MotionEvent.obtain(downEvent);
            upEvent.setAction(MotionEvent.ACTION_UP);
            videoView.dispatchTouchEvent(upEvent);
            upEvent.recycle();
        }
        downEvent.recycle();
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void clearSystemUiFlags(View view, int flags) {
        int visibility = view.getSystemUiVisibility();
        if ((visibility & flags) != 0) {
            view.setSystemUiVisibility(visibility & (~flags));
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            int childCount = viewGroup.getChildCount();
            while (--childCount >= 0) {
                clearSystemUiFlags(viewGroup.getChildAt(childCount), flags);
            }
        }
    }


}
