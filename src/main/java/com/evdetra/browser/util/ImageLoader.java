package com.evdetra.browser.util;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.c.a.b.d_2;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.custom.listener.FadeInImageListener;

import java.io.File;

public class ImageLoader {

    private d_2 imageLoader;
    private com.c.a.b.c_2 displayOptions;

    private FadeInImageListener defaultListener = new FadeInImageListener();

    public ImageLoader() {
        imageLoader = d_2.a();
        displayOptions = new com.c.a.b.c_2.a_2()
                .a(android.R.color.transparent)
                .b(R.drawable.home_search_arrow)
                .c(R.drawable.home_search_arrow)
                .a(true)
                .b(true)
                .a(new com.c.a.b.c.c_2())
                .a();
    }

    /**
     * Draws through the app-wide loader from BrowserApp, not through this instance.
     */
    public void load(final ImageView imageView,String favIcon) {

        IconFetcher.fetchIcon(favIcon, new IconFetcher.IconCallback() {
            @Override
            public void onIconFound(String iconUrl) {
                BrowserApp.getImageLoader().display(imageView, iconUrl);
            }
        });

    }

    /**
     * A null view or an empty string does nothing.
     */
    public void display(ImageView view, String imageUrlOrFile) {
        if (view != null && !TextUtils.isEmpty(imageUrlOrFile)) {
            // Matching is a case-insensitive substring test anywhere in the string, so a plain
            // path containing "http" is sent to displayUri.
            if (imageUrlOrFile.toLowerCase().contains("http") ||
                    imageUrlOrFile.toLowerCase().contains("file://") ||
                    imageUrlOrFile.toLowerCase().contains("assets://") ||
                    imageUrlOrFile.toLowerCase().contains("drawable://") ||
                    imageUrlOrFile.toLowerCase().contains("content://")) {
                displayUri(view, imageUrlOrFile, defaultListener);
            } else {
                displayFile(view, imageUrlOrFile, defaultListener);
            }

        }
    }

    /**
     * A null listener falls back to display(), which uses the fade-in default listener.
     */
    public void loadWithListener(ImageView view, String imageUrlOrFile,
                                         com.c.a.b.f.a_2 listener) {
        if (listener == null) {
            display(view, imageUrlOrFile);
        } else {
            if (view != null && !TextUtils.isEmpty(imageUrlOrFile)) {
                if (imageUrlOrFile.toLowerCase().contains("http") ||
                        imageUrlOrFile.toLowerCase().contains("file://") ||
                        imageUrlOrFile.toLowerCase().contains("assets://") ||
                        imageUrlOrFile.toLowerCase().contains("drawable://") ||
                        imageUrlOrFile.toLowerCase().contains("content://")) {
                    displayUri(view, imageUrlOrFile, listener);
                } else {
                    displayFile(view, imageUrlOrFile, listener);
                }
            }
        }
    }


    private void displayUri(ImageView view, String uri, com.c.a.b.f.a_2 listener) {
        if (view != null) {
            imageLoader.a(uri, view, displayOptions, listener);
        }
    }


    /**
     * Takes a plain filesystem path, not a URI.
     */
    private void displayFile(ImageView view, String file, com.c.a.b.f.a_2 listener) {
        if (view != null) {
            Uri uri = Uri.fromFile(new File(file));
            String nuri = Uri.decode(uri.toString());
            imageLoader.a(nuri, view, displayOptions, listener);
        }
    }

}
