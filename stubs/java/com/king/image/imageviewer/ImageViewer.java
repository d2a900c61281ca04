package com.king.image.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.king.image.imageviewer.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ImageViewer library (com.king.image.imageviewer, not served by Maven Central):
 * the builder calls the app makes. start() opens the viewer activity on the images, loaded with
 * the given loader, the shared element (if any) animating into it.
 */
public final class ImageViewer {

    static final String EXTRA_THEME = "com.king.image.imageviewer.THEME";
    static final String SHARED_ELEMENT = "com.king.image.imageviewer.SHARED_ELEMENT";

    /** What the opened viewer shows: images and loaders are no Parcelables, so they are handed on here. */
    static List<Object> images = Collections.emptyList();
    static ImageLoader loader;

    private final List<Object> data;
    private ImageLoader imageLoader;
    private Class<? extends ImageViewerActivity> viewerClass = ImageViewerActivity.class;
    private int theme;

    private ImageViewer(List<Object> data) {
        this.data = data;
    }

    /** One image, or each image of a collection. */
    public static ImageViewer load(Object data) {
        return new ImageViewer(data instanceof Collection ? new ArrayList<>((Collection<?>) data)
                : Collections.singletonList(data));
    }

    public ImageViewer imageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public ImageViewer imageViewerClass(Class<? extends ImageViewerActivity> viewerClass) {
        this.viewerClass = viewerClass;
        return this;
    }

    public ImageViewer theme(int theme) {
        this.theme = theme;
        return this;
    }

    public void start(Activity activity, View sharedElement) {
        if (imageLoader == null) {
            throw new IllegalStateException("ImageViewer needs an imageLoader");
        }
        images = data;
        loader = imageLoader;
        Intent intent = new Intent(activity, viewerClass).putExtra(EXTRA_THEME, theme);
        ActivityCompat.startActivity(activity, intent, sharedElement == null ? null
                : ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElement, SHARED_ELEMENT).toBundle());
    }
}
