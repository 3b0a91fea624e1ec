/*
 * Runs the app's launch flow under Robolectric as a JUnit test and records each screen it reaches.
 * It starts Backend, resolves the launcher activity from the manifest and builds it through its
 * lifecycle, then handles up to three screens in a loop: let pending work settle, dump the visible
 * view tree and a PNG, and build whatever activity the current one started. With a start.url
 * property set, each followed screen gets an ACTION_VIEW intent for that URL instead of its own.
 * The backend server is stopped in finally however the run ends.
 */
package com.evdetra.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The app's start under Robolectric, its host here: mvn -B -q test-compile exec:exec@start [-Durl=...].
 * Starts the backend stand-in, launches the MAIN/LAUNCHER activity of the manifest as a launcher would,
 * follows each screen it starts, prints the views with ids and texts and writes a PNG of each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        // The first argument becomes start.url, which start reads later.
        if (args.length > 0) {
            System.setProperty("start.url", args[0]);
        }
        // Going through JUnitCore lets the Robolectric runner set up the Android environment; the
        // exit code is 0 only when the test passed.
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        BackendServer server = Backend.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // get(0) throws when the manifest has no launcher activity; with several, the first
            // one listed is used.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
            Intent intent = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            // setup runs create, start, resume and makes the activity visible, so the layout
            // exists before show draws it.
            Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            // At most three screens; the loop ends early when an activity starts nothing or only
            // an intent without a component.
            for (int screen = 1; activity != null && screen <= 3; screen++) {
                waitForWork();
                show(activity, screen);
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    break;
                }
                String url = System.getProperty("start.url", "");
                if (!url.isEmpty()) {
                    // Keeps the target component but replaces action, data and extras with a view
                    // intent for the URL.
                    next = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setComponent(next.getComponent());
                }
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the backend answer and the main looper run what it posted. */
    private static void waitForWork() throws InterruptedException {
        // About 2 s in all: the real sleeps give the backend's threads time, and idleFor advances
        // the paused main looper 100 ms each round so delayed posts run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        System.out.println("== Screen " + screen + ": " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // Relative to the working directory; each run overwrites the file of the same screen
        // number.
        File file = new File("target/screen-" + screen + ".png").getAbsoluteFile();
        // At least 1 x 1, since createBitmap rejects a zero size; a view with no layout still
        // yields an image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("   picture: " + file);
    }

    private static void print(View view, String indent) {
        // An invisible or gone view hides its whole subtree from the dump.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids made in code have no entry name and throw, so only the class name is printed
                // for them.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
