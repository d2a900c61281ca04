package com.king.image.imageviewer.loader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Stand-in for the image viewer library's Glide loader: hands the model to Glide.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void loadImage(ImageView imageView, Object model, Drawable placeholderDrawable, Drawable errorDrawable) {
        Glide.with(imageView).load(model).placeholder(placeholderDrawable).error(errorDrawable).into(imageView);
    }
}
