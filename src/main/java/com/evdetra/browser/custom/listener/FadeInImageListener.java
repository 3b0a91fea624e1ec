/*
 * Universal Image Loader callback that ignores start, failure and cancel and routes completion to
 * onImageLoaded. That method fades the view from transparent to opaque. An override that calls
 * super keeps the fade.
 */
package com.evdetra.browser.custom.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Fades an image view in once its picture has loaded. Subclasses hook onImageLoaded.
 */
public class FadeInImageListener implements ImageLoadingListener {
    private static final long FADE_MS = 300;

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onImageLoaded(imageUri, view, loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    public void onImageLoaded(String imageUri, View view, Bitmap loadedImage) {
        // Without both a view and a bitmap there is no fade, and the view keeps its current alpha.
        if (view != null && loadedImage != null) {
            view.setAlpha(0f);
            // A ViewPropertyAnimator starts on its own at the next frame, so no start call is
            // needed.
            view.animate().alpha(1f).setDuration(FADE_MS);
        }
    }
}
