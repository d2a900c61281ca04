package com.king.image.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.king.image.imageviewer.loader.ImageLoader;

/**
 * Stand-in for the image viewer library com.king.image.imageviewer (not served by Maven Central):
 * the builder the app calls, which opens the viewer activity on the given image.
 */
public final class ImageViewer {

    static final String EXTRA_THEME = "imageviewer.theme";
    /** What the started viewer shows; the builder hands it over as the library does, in memory. */
    static Object pendingModel;
    static ImageLoader pendingLoader;

    private final Object model;
    private ImageLoader imageLoader;
    private Class<? extends ImageViewerActivity> viewerClass = ImageViewerActivity.class;
    private int theme;

    private ImageViewer(Object model) {
        this.model = model;
    }

    public static ImageViewer load(Object model) {
        return new ImageViewer(model);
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
        pendingModel = model;
        pendingLoader = imageLoader;
        activity.startActivity(new Intent(activity, viewerClass).putExtra(EXTRA_THEME, theme));
    }
}
