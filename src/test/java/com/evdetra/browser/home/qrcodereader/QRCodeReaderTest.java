/*
 * Walks the QR reading flow across a permission request and an activity recreation. The test gives
 * the shadows a camera feature and a back camera, taps the QR button, and checks that a camera
 * permission request went out rather than the reader. It simulates the user's grant, then checks
 * that QRCodeReaderActivity was started for a result. The test builds that reader itself and
 * recreates the browser screen before a code is read. After the read code is shown and the reader
 * finishes, the reader's result is delivered to the recreated screen, which must load it.
 */
package com.evdetra.browser.home.qrcodereader;

import static com.evdetra.browser.home.SearchTestScreen.loaded;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Idle;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.home.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class QRCodeReaderTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        BrowserMenu.closeAll();
        server.stop();
    }

    /**
     * F1: the QR button asks for the camera and opens the reader once it is allowed; a read code is
     * shown, then opened in the browser, though the browser screen was recreated meanwhile.
     */
    @Test
    public void readCodeIsOpened() throws Exception {
        ActivityController<MainActivity> controller = Launch.afterSplash(null);
        MainActivity activity = controller.get();
        // the device's camera: the reader only checks that there is one
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Camera id 0 is registered as facing back.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        activity.findViewById(R.id.buttonQrRead).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        // the system's dialog, not yet the reader
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        // the user allows it in the system's dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting the permission in the shadow does not call back by itself. The callback is
        // invoked by hand with the recorded request code, so the activity can match it to its own
        // request.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(QRCodeReaderActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric records started activities instead of starting them, so the reader is built
        // from the recorded intent.
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class, intent).setup().get();
        // Recreating the screen before the code is read means the result must reach the new
        // instance. The old activity reference is no longer the live screen.
        MainActivity recreated = controller.recreate().get();
        reader.onQRCodeRead("example.com/qr", new PointF[] {new PointF(10, 10)});
        // The looper is advanced in two steps. After 1500 ms the check layout shows the code, and
        // after a further 750 ms the reader has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.layoutCheck).getVisibility());
        assertEquals("example.com/qr", ((TextView) reader.findViewById(R.id.textUrl)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertTrue(reader.isFinishing());
        // as the system does: the result goes to the browser screen as it is now
        shadowOf(recreated).callOnActivityResult(started.requestCode, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        Idle.until(() -> "http://example.com/qr".equals(loaded(recreated)));
    }
}
