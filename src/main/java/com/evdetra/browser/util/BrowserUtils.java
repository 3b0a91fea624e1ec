/*
 * Hands store pages, links and local files to other apps through ACTION_VIEW or ACTION_SEND
 * intents, all launched through start, which adds FLAG_ACTIVITY_NEW_TASK outside an Activity and
 * turns launch failures into false. Callers then fall back: the store app gives way to the web
 * store, a missing launch intent to the store page, and a failed link or file to a toast. Local
 * files are passed as FileProvider content URIs with read permission granted, typed from their
 * extension.
 */
package com.evdetra.browser.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.evdetra.browser.AppConstants;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.custom.view.CustomToast;

import java.io.File;

/**
 * Hands links, apps and files to other apps.
 */
public class BrowserUtils {

    /**
     * Opens the store page of this app, under the package the backend names for it.
     */
    public static void openPlayStore(Context context) {
        String packageName = BrowserApp.getAppState().getVersionInfo().getChannel();
        // A null or empty channel falls back to AppConstants.PACKAGE_NAME.
        openAppPage(context, TextUtils.isEmpty(packageName) ? AppConstants.PACKAGE_NAME : packageName);
    }

    /**
     * Opens the store page of a package: the store app when there is one, else the web page.
     */
    public static void openAppPage(Context context, String packageName) {
        // market: resolves only when a store app is installed; otherwise the https page is tried,
        // and openUrl toasts if even that fails.
        if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Starts an installed app, or opens its store page when it is not installed.
     */
    public static void openApp(Context context, String packageName) {
        // Null for a package that is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null || !start(context, intent)) {
            openAppPage(context, packageName);
        }
    }

    public static void openUrl(Context context, String url) {
        if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
            CustomToast.show(context, "No app can open this link");
        }
    }

    public static void openFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri(context, path), getMimeType(path));
        // Without this flag the receiving app cannot read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!start(context, intent)) {
            CustomToast.show(context, "No app can open this file");
        }
    }

    public static void shareFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, contentUri(context, path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // start adds NEW_TASK to the chooser intent, not the inner one, when context is not an
        // Activity.
        if (!start(context, Intent.createChooser(intent, "Share file using"))) {
            CustomToast.show(context, "No app can share this file");
        }
    }

    /**
     * The file's content: address from the app's FileProvider (declared in the manifest); other
     * apps are refused file: addresses from Android 7 on.
     */
    private static Uri contentUri(Context context, String path) {
        // The authority must equal the one the provider declares; getUriForFile throws
        // IllegalArgumentException for a path outside the provider's roots, and that happens
        // before start's catch.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".files", new File(path));
    }

    /**
     * The type for the file's extension, or a generic one when it is unknown.
     */
    private static String getMimeType(String path) {
        // Example: "/d/report.PDF" gives "PDF", which is lowered to "pdf" for the lookup.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String type = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "*/*" : type;
    }

    /**
     * False when no app takes the intent, or the system refuses it.
     */
    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            // Needed for an application or service context, which has no task of its own to start
            // into.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            // No app for it (ActivityNotFoundException), or the system refused it.
            return false;
        }
    }
}
