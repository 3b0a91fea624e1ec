/*
 * Tests the full-window video player that opens when a page's WebView asks its chrome client to
 * show a custom view. playFullScreen launches the browser on a video page and hands a new
 * VideoView to onShowCustomView, and the player is then found by walking the window's view tree
 * for a PlayerControlView. Gestures are built as MotionEvents at shares of the decor view's size,
 * with 20 ms of idle time between points, and the tests read their effects on the window's
 * brightness and flags, the music volume, the requested orientation, the controls and toasts.
 */
package com.evdetra.browser.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.VideoView;

import com.evdetra.browser.Backend;
import com.evdetra.browser.Idle;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private BackendServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private VideoView video;
    /**
     * Counts calls of the callback given to onShowCustomView; it is expected to be 1 once a player
     * has closed.
     */
    private int hidden;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before the browser opened.
        if (controller != null) {
            controller.close();
        }
        server.stop();
    }

    /** Opens a video page; the page's video goes full screen, as the WebView tells the tab's chrome client. */
    private PlayerControlView playFullScreen() throws Exception {
        controller = Launch.browser(Launch.browserIntent("https://m.youtube.com/watch?v=1"));
        activity = controller.get();
        return playAgain();
    }

    private PlayerControlView playAgain() {
        // A new VideoView per call, so the field always holds the latest player's video.
        video = new VideoView(activity);
        shadowOf(activity.getTabManager().getCurrentTab().getWebView()).getWebChromeClient()
                .onShowCustomView(video, () -> hidden++);
        // Idling for zero milliseconds runs the work already posted, so the player is attached
        // before it is looked up.
        Idle.forMillis(0);
        return player();
    }

    /** The player's controls on the window, or null. */
    private PlayerControlView player() {
        return find((ViewGroup) activity.getWindow().getDecorView());
    }

    /**
     * Depth-first over the children in order, returning the first PlayerControlView; a player's
     * own children are not searched.
     */
    private static PlayerControlView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PlayerControlView) {
                return (PlayerControlView) child;
            }
            PlayerControlView found = child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger on the screen at x (share of the width), moved up or down from y0 to y1 (shares of the height). */
    private void drag(float x, float y0, float y1) {
        // Five points: down at y0, moves at one and two thirds of the way, then y1 twice, so the
        // last move reaches y1 before the up lands there. For drag(0.9, 0.8, 0.4) the heights are
        // 0.8, 0.667, 0.533, 0.4, 0.4.
        gesture(x, y0, x, y0 + (y1 - y0) / 3, x, y0 + 2 * (y1 - y0) / 3, x, y1, x, y1);
    }

    /** A finger put down at the first point (shares of the window) and moved through the others. */
    private void gesture(float... points) {
        View root = activity.getWindow().getDecorView();
        // All events share one down time, as events of one gesture do, while each event carries
        // the clock read after its wait.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            // The 20 ms waits move the clock so the player sees the finger travel over time; the
            // first point has no wait.
            Idle.forMillis(i == 0 ? 0 : 20);
            // The first pair is the down and the last pair the up, with moves between; with two
            // pairs, as in tap, there are no moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(down, SystemClock.uptimeMillis(), action, points[i] * root.getWidth(), points[i + 1] * root.getHeight());
        }
    }

    private void tap() {
        gesture(0.5f, 0.5f, 0.5f, 0.5f);
    }

    private void touch(long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Idle.forMillis(0);
    }

    private boolean controlsShown(PlayerControlView player) {
        // The content view is what a tap shows and hides, so its visibility stands for the
        // controls being shown.
        return player.findViewById(R.id.content).getVisibility() == View.VISIBLE;
    }

    private static AudioManager audio() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    private static int volume() {
        return audio().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private boolean windowFullScreen() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** P1: a page's video plays in the full-window player, in landscape with the screen kept on; at its end the page returns. */
    @Test
    public void pageVideoPlaysFullScreenAndThePageReturnsAtItsEnd() throws Exception {
        PlayerControlView player = playFullScreen();
        View page = activity.getTabManager().getCurrentTab().getWebView();

        assertNotNull(player);
        assertTrue(player.getParent() instanceof PlayerContainerView);
        // The video is the container's first child, with the controls also in that container.
        assertEquals(video, ((ViewGroup) player.getParent()).getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(video.getKeepScreenOn() && windowFullScreen());
        assertEquals(View.INVISIBLE, page.getVisibility());

        // Calling the completion listener by hand plays the part of the video ending; the
        // MediaPlayer argument is passed as null.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Idle.forMillis(0);

        assertNull(player());
        // The callback ran exactly once when the player closed.
        assertEquals(1, hidden);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertTrue(!video.getKeepScreenOn() && !windowFullScreen());
    }

    /** P2: dragging up on the left third raises the window's brightness from the system's; closing gives it back. */
    @Test
    public void dragOnTheLeftThirdSetsBrightness() throws Exception {
        // The window starts from the system setting as a share of 255: 102 / 255 = 0.4.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        PlayerControlView player = playFullScreen();

        // A quarter of the height up on the left tenth adds 0.25, so 0.4 becomes 0.65.
        drag(0.1f, 0.8f, 0.55f);

        assertEquals(0.4f + 0.25f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        // A brightness drag leaves the volume indicator hidden.
        assertEquals(View.GONE, player.findViewById(R.id.volume_progress).getVisibility());
        pressBack();
        assertNull(player());
        // BRIGHTNESS_OVERRIDE_NONE gives control back to the system, and the zero delta demands
        // exactly that value.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    /** P3: dragging on the right third sets the music volume, relative to where the drag began, down to mute. */
    @Test
    public void dragOnTheRightThirdSetsVolume() throws Exception {
        // Starting at 5 rather than 0 shows that the change is added to the level the drag began
        // at.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        playFullScreen();

        drag(0.9f, 0.8f, 0.4f);
        // Up by 0.4 of the height adds 0.4 of the maximum, truncated: for a maximum of 15 that is
        // 5 + 6 = 11.
        assertEquals((int) (5 + max * 0.4f), volume());

        // A drag down over 0.8 of the height ends at mute and never below 0.
        drag(0.9f, 0.1f, 0.9f);
        assertEquals(0, volume());
    }

    /** The thirds: a drag in the middle third, or a sideways one, changes neither brightness nor volume. */
    @Test
    public void middleThirdAndSidewaysDragsChangeNothing() throws Exception {
        playFullScreen();
        int before = volume();

        // x at 0.5 is in the middle third, so even a drag over 0.8 of the height changes nothing.
        drag(0.5f, 0.9f, 0.1f);
        // first sideways, then up: the first move decides
        gesture(0.7f, 0.5f, 0.8f, 0.5f, 0.8f, 0.3f, 0.8f, 0.1f, 0.8f, 0.1f);

        assertEquals(before, volume());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    /** P4: a tap shows the controls, which hide by themselves after 3 s; a tap while they show hides them. */
    @Test
    public void tapShowsAndHidesTheControls() throws Exception {
        PlayerControlView player = playFullScreen();
        assertTrue(!controlsShown(player));

        tap();
        assertTrue(controlsShown(player));
        // After 3000 ms the controls hide themselves, and the player's system UI visibility is
        // left at low profile alone.
        Idle.forMillis(3000);
        assertTrue(!controlsShown(player));
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, player.getSystemUiVisibility());

        // Once shown, a second tap hides them at once instead of waiting for the timer.
        tap();
        assertTrue(controlsShown(player));
        tap();
        assertTrue(!controlsShown(player));
    }

    /** Locks the player with its lock button, once the guide is gone and a tap has shown the controls. */
    private PlayerControlView playAndLock() throws Exception {
        PlayerControlView player = playFullScreen();
        // The 10 s wait lets the gesture guide end, since the lock button stays gone while the
        // guide shows; the tap then shows the controls with the button.
        Idle.forMillis(10000);
        tap();
        player.findViewById(R.id.lock_btn).performClick();
        return player;
    }

    /** P5: locking pins the landscape side the screen is on and blocks gestures; unlocking lets the sensor turn it again. */
    @Test
    public void lockPinsTheSideAndBlocksGestures() throws Exception {
        // The rotation is set before the lock so the side it pins is known; with ROTATION_90 the
        // lock asks for SCREEN_ORIENTATION_LANDSCAPE.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        PlayerControlView player = playAndLock();
        int before = volume();

        assertEquals("Screen has locked", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // A full drag up on the volume side while locked leaves the volume as it was.
        drag(0.9f, 0.9f, 0.1f);
        assertEquals(before, volume());

        player.findViewById(R.id.lock_btn).performClick();
        assertEquals("Screen has unlocked", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        drag(0.9f, 0.9f, 0.1f);
        // After unlocking, the orientation follows the sensor again and the same drag raises the
        // volume.
        assertTrue(volume() > before);
    }

    /** P6: back while locked keeps the player and shows the controls with a hint; unlocked, back closes it. */
    @Test
    public void backWhileLockedIsRefused() throws Exception {
        PlayerControlView player = playAndLock();
        // Waiting past the 3 s hide means the controls shown below come from the refused back, not
        // from the earlier tap.
        Idle.forMillis(3000);

        pressBack();
        assertEquals("Please unlock screen first.", ShadowToast.getTextOfLatestToast());
        assertTrue(controlsShown(player) && player() == player);

        player.findViewById(R.id.lock_btn).performClick();
        pressBack();
        assertNull(player());
        // hidden is 1 only after the unlocked back, so the refused back did not close the player.
        assertEquals(1, hidden);
    }

    /** P7: the first player ever shows the gesture guide for 10 s (the lock button waits); later players do not. */
    @Test
    public void gestureGuideShowsOnTheFirstPlayerOnly() throws Exception {
        PlayerControlView player = playFullScreen();
        // The guide is taken out of the view tree, not hidden, so lookups return null once it
        // ends.
        assertNotNull(player.findViewById(R.id.akbm_guide_video_layout));
        assertEquals(View.GONE, player.findViewById(R.id.lock_btn).getVisibility());

        Idle.forMillis(10000);
        assertNull(player.findViewById(R.id.akbm_guide_video_layout));
        assertEquals(View.VISIBLE, player.findViewById(R.id.lock_btn).getVisibility());

        // Closing and playing again in the same activity gets no guide, so having shown it is
        // remembered beyond the first player.
        pressBack();
        assertNull(playAgain().findViewById(R.id.akbm_guide_video_layout));
    }

    /** A drag of a tenth of the height ends the guide early; a shorter one does not. */
    @Test
    public void longEnoughDragEndsTheGuide() throws Exception {
        PlayerControlView player = playFullScreen();

        // 0.5 to 0.42 is 0.08 of the height, under the tenth needed, so the guide stays; 0.5 to
        // 0.35 is 0.15 and ends it.
        drag(0.9f, 0.5f, 0.42f);
        assertNotNull(player.findViewById(R.id.akbm_guide_video_layout));
        drag(0.9f, 0.5f, 0.35f);
        assertNull(player.findViewById(R.id.akbm_guide_video_layout));
        assertEquals(View.VISIBLE, player.findViewById(R.id.lock_btn).getVisibility());
    }
}
