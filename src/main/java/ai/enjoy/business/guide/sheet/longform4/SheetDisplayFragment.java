/*
 * Shows the image chosen on the previous screen inside a rounded container with a dashed border,
 * then passes the same file details on to SheetTagsFragment. loadData copies file_path, file_url
 * and file_name from the Bundle into fields and starts a Glide load. Glide tries the URL first and
 * falls back to the local path. goToTags forwards those three fields unchanged when Next is
 * pressed.
 */
package ai.enjoy.business.guide.sheet.longform4;

import ai.enjoy.R;
import ai.enjoy.business.guide.sheet.BaseGuideSheetFragment;
import ai.enjoy.business.guide.sheet.widgets.SheetHeaderView;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EnjoyButton;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

/**
 * 图片展示：数据来源 Bundle 中 file_path / file_url / file_name，使用 Glide 加载。
 */
public class SheetDisplayFragment extends BaseGuideSheetFragment {

    private static final int COLOR_BUTTON_START = 0xFFFF8D25;
    private static final int COLOR_BUTTON_END = 0xFFEF5400;
    private SheetHeaderView headerView;
    private FrameLayout imageContainer;
    private ImageView displayImage;
    private EnjoyButton nextButton;

    /**
     * Stay null when loadData gets no Bundle; goToTags then forwards nulls.
     */
    private String filePath;
    private String fileUrl;
    private String fileName;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_sheet_display;
    }

    @Override
    protected void initViews(View view) {
        headerView = view.findViewById(R.id.header_view);
        imageContainer = view.findViewById(R.id.image_container);
        displayImage = view.findViewById(R.id.display_image);
        nextButton = view.findViewById(R.id.next_button);

        setupHeader();
        setupImageContainer();
        setupNextButton();
    }

    private void setupHeader() {
        headerView.setOnActionClickListener(new SheetHeaderView.OnActionClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        headerView.setTipsVisible(false);
        headerView.setProgress(97);
    }

    private void setupImageContainer() {
        // The dashed drawable sizes itself to the container's bounds.
        imageContainer.setBackground(new DashedBorderDrawable());
        // Clipping to the outline rounds the image corners at 24dp; the outline is rebuilt from
        // the view's current width and height.
        displayImage.setClipToOutline(true);
        displayImage.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtil.dpToPx(24.0F));
            }
        });
    }

    private void setupNextButton() {
        ThrottleUtils.setThrottleClick(nextButton, v -> goToTags());
    }

    private void goToTags() {
        Bundle bundle = new Bundle();
        // Bundle.putString accepts null, so missing values are passed on as null.
        bundle.putString("file_path", filePath);
        bundle.putString("file_url", fileUrl);
        bundle.putString("file_name", fileName);
        openNextFragment(SheetTagsFragment.class, bundle);
    }

    @Override
    protected void loadData(Bundle data) {
        // Without a Bundle no image is loaded.
        if (data == null) return;
        filePath = data.getString("file_path");
        fileUrl = data.getString("file_url");
        fileName = data.getString("file_name");
        loadImage();
    }

    private void loadImage() {
        // A non-empty URL wins; when it is set the local path is ignored. The getContext check
        // guards requireContext, which throws when the fragment is not attached.
        if (fileUrl != null && !fileUrl.isEmpty() && getContext() != null) {
            Glide.with(requireContext()).load(fileUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(displayImage);
            return;
        }
        if (filePath != null && !filePath.isEmpty() && getContext() != null) {
            // The path is added to Glide's cache key as a signature for this load.
            Glide.with(requireContext()).load(filePath).signature(new ObjectKey(filePath))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(displayImage);
        }
    }

    /**
     * Paints a left-to-right gradient from startColor to endColor with 28dp corners and sets white
     * text.
     */
    private void setButtonGradientBackground(Button button, int startColor, int endColor) {
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        gradient.setCornerRadius(DensityUtil.dpToPx(28.0F));
        button.setBackground(gradient);
        button.setTextColor(Color.WHITE);
    }

    /** 半透明白色虚线描边圆角矩形 */
    private static class DashedBorderDrawable extends Drawable {
        private final Paint paint;
        private final float cornerRadius;

        DashedBorderDrawable() {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setStyle(Paint.Style.STROKE);
            // The border colour; setAlpha below replaces its alpha.
            this.paint.setColor(Color.parseColor("#4DFFFFFF"));
            this.paint.setStrokeWidth(2f);
            // Dashes of 16px drawn followed by 8px gaps.
            this.paint.setPathEffect(new DashPathEffect(new float[]{16, 8}, 0f));
            // Raw pixels, unlike the 24dp outline on the image, so the two radii match only at
            // certain screen densities.
            this.cornerRadius = 48f;
        }

        @Override
        public void draw(Canvas canvas) {
            // Insets by 1px, half the 2px stroke width, so the stroke is not clipped at the edges
            // of the bounds.
            RectF rect = new RectF(1, 1, getBounds().width() - 1, getBounds().height() - 1);
            Path path = new Path();
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Overrides the alpha that came from the parsed colour.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the stroke is partly transparent and the interior is
            // not painted.
            return android.graphics.PixelFormat.TRANSLUCENT;
        }
    }
}
