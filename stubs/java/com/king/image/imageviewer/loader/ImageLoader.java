package com.king.image.imageviewer.loader;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for the ImageViewer library's loader type: puts one image into the viewer's view. */
public interface ImageLoader {
    void loadImage(Context context, ImageView imageView, Object data);
}
