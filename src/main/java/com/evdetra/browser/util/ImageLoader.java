/*
 * Wraps the Universal Image Loader singleton with one shared set of display options and picks how
 * each image string is loaded. Strings containing a URI scheme marker go straight to the library;
 * anything else is treated as a local file path and converted to a file URI first. Favicons are
 * resolved through IconFetcher and then loaded via the application-wide instance.
 */
package com.evdetra.browser.util;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.custom.listener.FadeInImageListener;

import java.io.File;

public class ImageLoader {

    /**
     * The library's process-wide singleton, so every instance of this class shares its caches and
     * configuration.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Listener used by the two-argument loadImage and whenever a null listener is passed.
     */
    private FadeInImageListener defaultListener = new FadeInImageListener();

    public ImageLoader() {
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // A transparent placeholder shows while loading, the arrow drawable replaces empty or
        // failed images, and results are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(R.drawable.home_search_arrow)
                .showImageOnFail(R.drawable.home_search_arrow)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Despite the parameter name, favIcon is the page URL handed to IconFetcher; the resolved icon
     * is loaded through BrowserApp.getImageLoader(), not necessarily this instance.
     */
    public void loadFavicon(final ImageView imageView,String favIcon) {

        IconFetcher.fetchIcon(favIcon, new IconFetcher.IconCallback() {
            @Override
            public void onIconFound(String iconUrl) {
                BrowserApp.getImageLoader().loadImage(imageView, iconUrl);
            }
        });

    }

    public void loadImage(ImageView view, String imageUrlOrFile) {
        // A null view or an empty string is ignored, which is how IconFetcher's empty result
        // leaves the view untouched.
        if (view != null && !TextUtils.isEmpty(imageUrlOrFile)) {
            // Matching is by substring anywhere in the lowercased string, so any string containing
            // one of these markers is sent as a URI; everything else is treated as a file path.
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
     * A null listener falls back to loadImage(), which uses the fade-in default listener.
     */
    public void loadImage(ImageView view, String imageUrlOrFile,
                                         com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        if (listener == null) {
            loadImage(view, imageUrlOrFile);
        } else {
            // Same routing as the two-argument overload, but with the caller's listener.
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


    private void displayUri(ImageView view, String uri, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        if (view != null) {
            imageLoader.displayImage(uri, view, displayOptions, listener);
        }
    }


    private void displayFile(ImageView view, String file, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        if (view != null) {
            Uri uri = Uri.fromFile(new File(file));
            String decodedUri = Uri.decode(uri.toString());
            imageLoader.displayImage(decodedUri, view, displayOptions, listener);
        }
    }

}
