/*
 * Drives the browser screen as a user would: builds activities through Robolectric controllers,
 * taps menu buttons with fixed idle pauses, and works the latest Material dialog. Every controller
 * built through open or controller goes into one static list, which outlives a test. Tests must
 * call closeAll in their @After so that one test's screens don't stay live during the next.
 */
package com.evdetra.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.evdetra.browser.home.MainActivity;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The browser screen as the manifest starts it, and its sliding menu as a user taps it. */
public final class BrowserMenu {

    /** The screens started here, closed by closeAll. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private BrowserMenu() {
    }

    /** MainActivity showing url in its tab (a VIEW intent), or a plain start when url is null. */
    public static MainActivity start(String url) throws Exception {
        // Idle.until gives up after 10 seconds and throws "timed out" when no tab appears, rather
        // than hanging.
        final MainActivity activity = open(MainActivity.class, Launch.browserIntent(url));
        Idle.until(() -> activity.getTabManager().getCurrentTab() != null);
        return activity;
    }

    /** Opens the menu with the toolbar button, taps the button of that id and returns the screen it starts. */
    public static Intent tap(MainActivity activity, int buttonId) throws Exception {
        activity.findViewById(R.id.buttonMenu).performClick();
        // The pauses are fixed amounts of looper time rather than conditions, so a menu or screen
        // that posts its work later than this would need a longer wait.
        Idle.forMillis(400);
        activity.findViewById(buttonId).performClick();
        Idle.forMillis(800);
        // This consumes the intent: it returns null when the tap started no screen, and a second
        // call won't see the same intent again.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Builds the screen an intent names, as the system would start it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    public static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        // setup takes the screen through create, start, resume and visible; the controller is
        // recorded even if the caller destroys it itself, which is why closeAll catches failures.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /**
     * Closes every screen started here, newest first, so that work a background thread posts
     * late finds no live window.
     */
    public static void closeAll() {
        // The list is copied and cleared first, so it ends up empty even when a destroy throws
        // partway through.
        List<ActivityController<?>> screens = new ArrayList<>(opened);
        opened.clear();
        // Newest first, so a screen opened over another is torn down before the one beneath it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // a screen the app closed itself can't be closed again
            }
        }
        // every other screen a test left open, however it was started, loses its window
        for (Stage stage : EnumSet.of(Stage.CREATED, Stage.STARTED, Stage.RESUMED, Stage.PAUSED, Stage.STOPPED)) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                try {
                    activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
                } catch (RuntimeException noWindow) {
                    // never shown, or already taken down
                }
            }
        }
    }

    /** The row view of a list at an adapter position, once the list is laid out. */
    public static View row(RecyclerView list, int position) {
        Idle.forMillis(100);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and this
        // line then throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps row i of the list of the dialog on top. */
    public static void pick(int i) {
        // The cast throws ClassCastException when the latest dialog is not a MaterialDialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        row(dialog.getRecyclerView(), i).performClick();
        Idle.forMillis(100);
    }

    /** The dialog on top, after a tap on its positive button. */
    public static MaterialDialog confirm() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Idle.forMillis(100);
        return dialog;
    }
}
