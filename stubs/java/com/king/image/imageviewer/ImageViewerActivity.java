package com.king.image.imageviewer;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Stand-in for the ImageViewer library's viewer page: pages through the images that
 * {@link ImageViewer#start} handed on, one full-screen image each; a tap closes it.
 */
public class ImageViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(ImageViewer.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        ViewPager2 pager = new ViewPager2(this);
        pager.setTransitionName(ImageViewer.SHARED_ELEMENT);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> supportFinishAfterTransition());
                return new RecyclerView.ViewHolder(image) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageViewer.loader.loadImage(holder.itemView.getContext(), (ImageView) holder.itemView,
                        ImageViewer.images.get(position));
            }

            @Override
            public int getItemCount() {
                return ImageViewer.loader == null ? 0 : ImageViewer.images.size();
            }
        });
        setContentView(pager);
    }
}
