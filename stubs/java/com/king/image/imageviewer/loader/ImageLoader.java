package com.king.image.imageviewer.loader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for the image viewer library's loader interface (see ImageViewer).
 */
public interface ImageLoader {
    void loadImage(ImageView imageView, Object model, Drawable placeholderDrawable, Drawable errorDrawable);
}
