/*
 * Saves a Bundle to a file under the application's files directory by marshalling it through a
 * Parcel, reads it back the same way, and deletes such files. Saving runs on the app's task
 * executor and returns at once, so a load started right after a save may still see the previous
 * file or no file. Loading runs on the caller's thread.
 */
package com.evdetra.browser.core2;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.evdetra.browser.BrowserApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores a Bundle in a file in the application's files directory, reads it back and deletes
 * such files.
 */
public class BundleStorage {

	public static void saveBundle(final Application application, final Bundle bundle, final String filename) {
		BrowserApp.getTaskExecutor().execute(new Runnable() {

			@Override
			public void run() {
				File outputFile = new File(application.getFilesDir(), filename);
				FileOutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(outputFile);
					// The raw Parcel bytes are written with no header, so loadBundle must
					// unmarshal the whole file as one Parcel.
					final Parcel parcel = Parcel.obtain();
					parcel.writeBundle(bundle);
					outputStream.write(parcel.marshall());
					outputStream.flush();
					parcel.recycle();
				} catch (IOException e) {

				} finally {
					BrowserQuery.closeQuietly(outputStream);
				}
			}

		});
	}

	/**
	 * Reads back a Bundle that saveBundle wrote. Runs synchronously; returns null when the file is
	 * missing or cannot be read.
	 */
	public static Bundle loadBundle(Application application, String filename) {
		File inputFile = new File(application.getFilesDir(), filename);
		if (!inputFile.exists()) {
			return null;
		}
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(inputFile);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			byte[] data = bytes.toByteArray();
			final Parcel parcel = Parcel.obtain();
			try {
				parcel.unmarshall(data, 0, data.length);
				// Unmarshalling leaves the position at the end of the data, so it is reset to 0
				// before readBundle reads from the first byte.
				parcel.setDataPosition(0);
				// Passing this class's loader lets readBundle resolve Parcelable values whose
				// classes belong to the app.
				return parcel.readBundle(BundleStorage.class.getClassLoader());
			} finally {
				parcel.recycle();
			}
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			BrowserQuery.closeQuietly(inputStream);
		}
	}

	/**
	 * Does nothing when the file is absent.
	 */
	public static void deleteFile(Application application, String filename) {
		File file = new File(application.getFilesDir(), filename);
		if (file.exists()) {
			file.delete();
		}
	}

}
