/*
 * Static helpers used across screens. Size and toast calls forward to DensityUtils and
 * CustomToast, and the two close methods differ only in whether an IOException is printed.
 * getDomainName and its alias stripUrl trim a URL to its host. getDefaultBrowsers asks the package
 * manager which app handles web links. startDownload persists a DownloadData record before passing
 * its id to DownloadService.
 */
package com.evdetra.browser.core2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.evdetra.browser.custom.view.CustomToast;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.service.DownloadService;
import com.evdetra.browser.sugar_model.DownloadData;
import com.evdetra.browser.util.DensityUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Small helpers the screens share: sizes, toasts, closing streams, domains, browsers, downloads.
 */
public final class BrowserQuery {

    public static int dpToPx(float dp) {
        // Uses the rounding variant of the conversion; toPixels is the same call under another
        // name.
        return DensityUtils.dpToPxRounded(dp);
    }

    public static int toPixels(float dp) {
        return dpToPx(dp);
    }

    public static void showToast(Context context, String message) {
        CustomToast.show(context, message);
    }

    public static void showToast(Context context, int messageId) {
        // Resolves the string resource through the given context before handing the text to
        // CustomToast.
        CustomToast.show(context, context.getString(messageId));
    }

    /**
     * Closes the stream; a failure is printed.
     */
    public static void close(Closeable closeable) {
        // Null is allowed and does nothing, so callers can close in a finally block without
        // checking.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the stream and ignores any failure.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * The host of a URL without "www.", e.g. "https://www.example.com/a?b" gives "example.com". A
     * URL without a scheme is read as http; text with no host comes back unchanged.
     */
    public static String getDomainName(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        if (TextUtils.isEmpty(host)) {
            // Returns the input itself rather than null, so non-empty input always gives text
            // back.
            return url;
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    public static String stripUrl(String url) {
        return getDomainName(url);
    }

    /**
     * The browser the system opens web links with without asking, if one is set; empty when the
     * user has chosen none.
     */
    public static ArrayList<ResolveInfo> getDefaultBrowsers(Context context) {
        ArrayList<ResolveInfo> list = new ArrayList<>();
        // An http URI with no host is enough to ask which activity handles web links in general.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        // MATCH_DEFAULT_ONLY limits the answer to activities that accept the default category, the
        // ones that can open a link from an implicit intent.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no default set, the system answers with its own chooser from the "android" package.
        if (info != null && info.activityInfo != null && !"android".equals(info.activityInfo.packageName)) {
            list.add(info);
        }
        // The list holds at most one entry.
        return list;
    }

    /**
     * Records the download as name in the download folder of the settings and hands it to
     * DownloadService.
     */
    public static void startDownload(Context context, AppSettings settings, String url, String userAgent,
                                     String name) {
        // Joins the settings' download folder and the given name into the absolute path stored
        // with the record.
        String path = new File(settings.getDownloadDirectory(), name).getAbsolutePath();
        DownloadData data = new DownloadData(name, path, url);
        // Saving first gives the record its id, which the next line needs; before save getId is
        // null and longValue would throw.
        data.save();
        // The record's id, narrowed to int, identifies the download to the service together with
        // the record's tag.
        DownloadService.startDownload(context, (int) data.getId().longValue(), data.getTag(), data);
    }
}
