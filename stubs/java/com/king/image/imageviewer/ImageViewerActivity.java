package com.king.image.imageviewer;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the image viewer library's activity: shows the image the builder was given, full
 * screen on black, through the builder's loader; a tap closes it.
 */
public class ImageViewerActivity extends AppCompatActivity {

    protected ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(ImageViewer.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> finish());
        setContentView(imageView);
        if (ImageViewer.pendingLoader != null && ImageViewer.pendingModel != null) {
            ImageViewer.pendingLoader.loadImage(imageView, ImageViewer.pendingModel, null, null);
        }
    }
}
