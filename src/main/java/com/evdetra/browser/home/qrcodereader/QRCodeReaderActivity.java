package com.evdetra.browser.home.qrcodereader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.evdetra.browser.R;
import com.evdetra.browser.custom.activity.StatusBarActivity;
import com.evdetra.browser.home.HomeActivity;

public class QRCodeReaderActivity extends
		StatusBarActivity  implements QRCodeReaderView.OnQRCodeReadListener {

	private QRCodeReaderView codeReaderView;
	private RelativeLayout container;

	private LinearLayout resultLayout;
	private TextView urlText;
	private PointsOverlayView overlayView;

	Handler delayHandler = new Handler();
	Handler finishHandler = new Handler();

	/**
	 * Scanned text goes back as the result's "text" extra, to whichever HomeActivity then receives
	 * it.
	 */
	public static Intent createIntent(HomeActivity homeActivity) {
		return new Intent(homeActivity, QRCodeReaderActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_browser_qr_read_activity);
		container = (RelativeLayout) findViewById(R.id.layoutContainer);

		// Check for the camera permission before accessing the camera. If the
		// permission is not granted yet, request permission.
		int cameraPermissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		// Without permission the camera is set up later, from onRequestPermissionsResult.
		if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED) {
			startCamera();
		} else {
			requestCameraPermission();
		}
	}

	/**
	 * Requests the {@link android.Manifest.permission#CAMERA} permission. If an additional rationale
	 * should be displayed, a Snackbar will be shown.
	 */
	private void requestCameraPermission() {

		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.CAMERA)) {
			// Provide an additional rationale to the user.
			Snackbar
					.make(
							container,
							"Camera access is required to display the camera preview.",
							Snackbar.LENGTH_INDEFINITE)
					.setAction("OK",
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Request the permission
									ActivityCompat.requestPermissions(
											QRCodeReaderActivity.this,
											new String[] { Manifest.permission.CAMERA},
											0);
								}
							}).show();

		} else {
			Snackbar.make(
					container,
					"Permission is not available. Requesting camera permission.",
					Snackbar.LENGTH_SHORT).show();
			// Request code 0 must match the check in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.CAMERA},
					0);

		}

	}

	private void startCamera() {
		// The content view is inflated. Start the camera.

		resultLayout = (LinearLayout) findViewById(R.id.layoutCheck);
		urlText = (TextView) findViewById(R.id.textUrl);

		codeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		overlayView = (PointsOverlayView) findViewById(R.id.overlayView);

		codeReaderView.setOnQRCodeReadListener(this);
		codeReaderView.setQRDecodingEnabled(true);
		// Autofocus is retried every 2000 ms.
		codeReaderView.setAutofocusInterval(2000L);
		codeReaderView.setTorchEnabled(true);

		codeReaderView.setFrontCamera();
		codeReaderView.setBackCamera();
	}

	// Called when a QR is decoded
	// "text" : the text encoded in QR
	// "points" : points where QR control points are placed
	@Override
	public void onQRCodeRead(final String text, PointF[] points) {
		// The points are shown at once. The result row appears 1500 ms later, and the query is
		// sent 750 ms after that, 2250 ms after the read. Later frames are not decoded again.
		codeReaderView.setQRDecodingEnabled(false);
		overlayView.setPoints(points);

		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				resultLayout.setVisibility(View.VISIBLE);
				urlText.setText(text);

				finishHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						setResult(RESULT_OK, new Intent().putExtra("text", text));
						finish();

					}
				}, 750);

			}
		}, 1500);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reader is null while the permission request is still pending.
		if (codeReaderView != null) {
			codeReaderView.startCamera();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (codeReaderView != null) {
			codeReaderView.stopCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == 0) {
			// An empty result array, as when the request is cancelled, counts as denied.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Snackbar.make(container,
						"Camera permission was granted.", Snackbar.LENGTH_SHORT)
						.show();
				startCamera();
			} else {
				// On denial the camera is never started and the activity stays open.
				Snackbar.make(container,
						"Camera permission request was denied.",
						Snackbar.LENGTH_SHORT).show();

			}
		}
	}

}
