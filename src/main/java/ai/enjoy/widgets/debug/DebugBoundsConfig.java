package ai.enjoy.widgets.debug;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 调试可视化配置。
 * 通过 Builder 链式配置单个/多个 view 轮廓和 ImageView 识别框。
 * Renderer 只需使用 {@link DebugBoundsOverlayHelper#install(android.view.ViewGroup, DebugBoundsConfig)}
 * 一行安装，{@link DebugBoundsOverlayHelper#remove(DebugBoundsHandle)} 一行清理。
 *
 * <pre>
 * // 单 view 示例：
 * DebugBoundsConfig config = new DebugBoundsConfig.Builder()
 *         .dbgToggleEnabled(true)
 *         .addViewOutline(dialogRoot, Color.CYAN)
 *         .build();
 *
 * // ImageView 识别框示例：
 * DebugBoundsConfig config = new DebugBoundsConfig.Builder()
 *         .dbgToggleEnabled(true)
 *         .addImageBox(imageView, () -> boundingBox, Color.RED)
 *         .build();
 * </pre>
 */
public final class DebugBoundsConfig {

    /**
     * Defaults: host bounds drawn in red, drawing off, no toggle button, 2 dp stroke. Each setter
     * overwrites the earlier value. The add calls append in call order, and that order becomes the
     * index used by the handle's getters.
     */
    public static final class Builder {

        private boolean drawHostBounds = true;
        private int hostBoundsColor = Color.parseColor("#FF3B30");
        private int strokeWidthDp = 2;
        private boolean initiallyDrawEnabled = false;
        private boolean dbgToggleEnabled = false;

        private final List<ViewOutlineSpec> viewOutlines = new ArrayList<>();
        private final List<ImageBoxSpec> imageBoxes = new ArrayList<>();

        public Builder drawHostBounds(boolean visible) {
            this.drawHostBounds = visible;
            return this;
        }

        public Builder hostBoundsColor(int color) {
            this.hostBoundsColor = color;
            return this;
        }

        public Builder strokeWidthDp(int widthDp) {
            // Values below 1 are clamped, so 0 or a negative width gives a 1 dp stroke.
            this.strokeWidthDp = Math.max(1, widthDp);
            return this;
        }

        public Builder initiallyDrawEnabled(boolean enabled) {
            this.initiallyDrawEnabled = enabled;
            return this;
        }

        public Builder dbgToggleEnabled(boolean enabled) {
            this.dbgToggleEnabled = enabled;
            return this;
        }

        /**
         * 添加一个 view 轮廓调试项。
         * 坐标参考系自动取 {@code view.getParent()}，适用于与 overlay 同级的 view。
         *
         * @param view  要描边的 view
         * @param color 描边颜色
         */
        public Builder addViewOutline(View view, int color) {
            return addViewOutline(view, color, null);
        }

        /**
         * 添加一个 view 轮廓调试项，并显式指定坐标参考 root。
         *
         * @param view           要描边的 view
         * @param color          描边颜色
         * @param coordinateRoot 位置参考 view，传 null 则用 view.getParent()
         */
        public Builder addViewOutline(View view, int color, View coordinateRoot) {
            // Duplicates are allowed. Adding the same view twice yields two providers, and its
            // outline is drawn twice.
            viewOutlines.add(new ViewOutlineSpec(view, color, coordinateRoot));
            return this;
        }

        /**
         * 添加一个 ImageView 识别框调试项。
         *
         * @param imageView    承载识别框的 ImageView
         * @param boxProvider  返回 [x1,y1,x2,y2] 的回调，可传 null
         * @param strokeColor  描边颜色
         */
        public Builder addImageBox(ImageView imageView, BoxDataProvider boxProvider, int strokeColor) {
            // A null boxProvider is accepted; that item then never finds a box and is never drawn.
            imageBoxes.add(new ImageBoxSpec(imageView, boxProvider, strokeColor));
            return this;
        }

        /**
         * Each build snapshots the lists. Items added to this builder later do not reach configs
         * that were already built.
         */
        public DebugBoundsConfig build() {
            return new DebugBoundsConfig(this);
        }
    }

    /* package */ static final class ViewOutlineSpec {
        final View view;
        final int color;
        /** 坐标参考 view，传 null 则用 view.getParent() */
        final View coordinateRoot;

        ViewOutlineSpec(View view, int color, View coordinateRoot) {
            this.view = view;
            this.color = color;
            this.coordinateRoot = coordinateRoot;
        }
    }

    /* package */ static final class ImageBoxSpec {
        final ImageView imageView;
        final BoxDataProvider provider;
        final int color;

        ImageBoxSpec(ImageView imageView, BoxDataProvider provider, int color) {
            this.imageView = imageView;
            this.provider = provider;
            this.color = color;
        }
    }

    // ---- fields ----

    private final boolean drawHostBounds;
    private final int hostBoundsColor;
    private final int strokeWidthDp;
    private final boolean initiallyDrawEnabled;
    private final boolean dbgToggleEnabled;
    private final List<ViewOutlineSpec> viewOutlines;
    private final List<ImageBoxSpec> imageBoxes;

    private DebugBoundsConfig(Builder b) {
        this.drawHostBounds = b.drawHostBounds;
        this.hostBoundsColor = b.hostBoundsColor;
        this.strokeWidthDp = b.strokeWidthDp;
        this.initiallyDrawEnabled = b.initiallyDrawEnabled;
        this.dbgToggleEnabled = b.dbgToggleEnabled;
        // Copying before wrapping keeps the config fixed if the builder is reused. The wrapped
        // list cannot be modified through the getters.
        this.viewOutlines = Collections.unmodifiableList(new ArrayList<>(b.viewOutlines));
        this.imageBoxes = Collections.unmodifiableList(new ArrayList<>(b.imageBoxes));
    }

    public boolean isDrawHostBounds() {
        return drawHostBounds;
    }

    public int getHostBoundsColor() {
        return hostBoundsColor;
    }

    public int getStrokeWidthDp() {
        return strokeWidthDp;
    }

    public boolean isInitiallyDrawEnabled() {
        return initiallyDrawEnabled;
    }

    public boolean isDbgToggleEnabled() {
        return dbgToggleEnabled;
    }

    /* package */ List<ViewOutlineSpec> getViewOutlines() {
        return viewOutlines;
    }

    /* package */ List<ImageBoxSpec> getImageBoxes() {
        return imageBoxes;
    }
}
