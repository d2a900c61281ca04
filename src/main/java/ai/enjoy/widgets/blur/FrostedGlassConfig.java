/*
 * Holds an immutable set of frosted-glass parameters and pushes them onto a FrostedGlassView.
 * Values are collected in the nested Builder, which clamps most of them as they are set. build()
 * copies them into final fields, so a built config never changes. applyTo feeds every value into
 * the view's setters. The static presets are Builder chains that set only radius, downsample
 * factor and overlay, leaving the rest at the Builder defaults.
 */
package ai.enjoy.widgets.blur;

import android.graphics.Color;

/**
 * @ 类说明:  毛玻璃效果配置类
 * <p>封装毛玻璃效果的所有配置参数，提供统一的配置管理
 * <p>支持流式构建器模式，方便创建和修改配置
 * <p>内置多种预设风格配置，可直接使用或作为自定义的基础
 */
public class FrostedGlassConfig {

    /**
     * Each field is already within the range the Builder enforced, because the constructor is
     * private and only build() calls it.
     */
    private final float blurRadius;
    private final float downSampleFactor;
    private final int overlayColor;
    private final int blurIterations;
    private final float cornerRadius;
    private final float alpha;
    private final boolean blurEnabled;

    // Builder模式构造器
    private FrostedGlassConfig(Builder builder) {
        // 通过构造器复制所有参数到final字段，实现不可变配置
        this.blurRadius = builder.blurRadius;
        this.downSampleFactor = builder.downSampleFactor;
        this.overlayColor = builder.overlayColor;
        this.blurIterations = builder.blurIterations;
        this.cornerRadius = builder.cornerRadius;
        this.alpha = builder.alpha;
        this.blurEnabled = builder.blurEnabled;
    }

    // Getters

    /**
     * 获取模糊半径
     *
     * @return 值越大模糊效果越强
     */
    public float getBlurRadius() {
        return blurRadius;
    }

    /**
     * 获取降采样因子
     *
     * @return 值越大性能越好但精度越低
     */
    public float getDownSampleFactor() {
        return downSampleFactor;
    }

    /**
     * 获取叠加颜色
     *
     * @return ARGB颜色值
     */
    public int getOverlayColor() {
        return overlayColor;
    }

    /**
     * 获取模糊迭代次数
     *
     * @return 值越大效果越好但性能越低
     */
    public int getBlurIterations() {
        return blurIterations;
    }

    /**
     * 获取圆角半径
     *
     * @return 圆角半径值
     */
    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * 获取模糊层透明度
     *
     * @return 0.0-1.0之间的透明度值
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * 检查模糊效果是否启用
     *
     * @return true表示启用模糊效果
     */
    public boolean isBlurEnabled() {
        return blurEnabled;
    }

    /**
     * @ 方法说明:  将配置应用到FrostedGlassView实例
     * <p>将当前配置的所有参数批量应用到指定的毛玻璃视图
     *
     * @param view 要应用配置的FrostedGlassView实例，为null时不做任何处理
     */
    public void applyTo(FrostedGlassView view) {
        // 防御性编程，检查视图实例是否为空
        if (view == null) {
            return;
        }

        // 依次应用所有配置参数到视图
        view.setBlurRadius(blurRadius);
        // The radius, factor and iteration setters each flag a recapture through refresh. Since
        // they run back to back here, the next pre-draw pass captures once with all the new
        // values.
        view.setDownSampleFactor(downSampleFactor);
        view.setOverlayColor(overlayColor);
        view.setBlurIterations(blurIterations);
        view.setCornerRadius(cornerRadius);
        // setBlurAlpha sets the alpha of the whole view, so children and the overlay fade together
        // with the blurred image.
        view.setBlurAlpha(alpha);
        view.setBlurEnabled(blurEnabled);
    }

    /**
     * 预设：浅色毛玻璃效果
     */
    public static FrostedGlassConfig light() {
        // Presets leave iterations at 3, corner radius at 0, alpha at 1 and blur enabled, all from
        // the Builder defaults. An overlay alpha of 20 out of 255 gives a faint white tint.
        return new Builder()
                .blurRadius(10f)
                .downSampleFactor(4f)
                .overlayColor(Color.argb(20, 255, 255, 255))
                .build();
    }

    /**
     * 预设：中等毛玻璃效果
     */
    public static FrostedGlassConfig medium() {
        return new Builder()
                .blurRadius(15f)
                .downSampleFactor(4f)
                .overlayColor(Color.argb(30, 255, 255, 255))
                .build();
    }

    /**
     * 预设：重度毛玻璃效果
     */
    public static FrostedGlassConfig heavy() {
        // A radius of 25 is the upper clamp, so this is the strongest blur the Builder allows.
        return new Builder()
                .blurRadius(25f)
                .downSampleFactor(4f)
                .overlayColor(Color.argb(40, 255, 255, 255))
                .build();
    }

    /**
     * 预设：iOS风格毛玻璃效果
     */
    public static FrostedGlassConfig ios() {
        return new Builder()
                .blurRadius(20f)
                .downSampleFactor(4f)
                .overlayColor(Color.argb(50, 255, 255, 255))
                .build();
    }

    /**
     * 预设：深色毛玻璃效果
     */
    public static FrostedGlassConfig dark() {
        // A black overlay at alpha 80 of 255 darkens the blurred backdrop instead of lightening
        // it.
        return new Builder()
                .blurRadius(20f)
                .downSampleFactor(4f)
                .overlayColor(Color.argb(80, 0, 0, 0))
                .build();
    }

    /**
     * 预设：轻透明效果（无叠加色）
     */
    public static FrostedGlassConfig clear() {
        // With Color.TRANSPARENT the view skips its overlay draw entirely, leaving only the
        // lightly blurred image.
        return new Builder()
                .blurRadius(4f)
                .downSampleFactor(4f)
                .overlayColor(Color.TRANSPARENT)
                .build();
    }

    /**
     * Builder构造器类
     */
    public static class Builder {
        /**
         * These defaults apply to any value a caller never sets. Radius 25, factor 4 and a
         * transparent overlay match the view's own starting values.
         */
        private float blurRadius = 25f;
        private float downSampleFactor = 4f;
        private int overlayColor = Color.TRANSPARENT;
        private int blurIterations = 3;
        private float cornerRadius = 0f;
        private float alpha = 1f;
        private boolean blurEnabled = true;

        /**
         * 设置模糊半径
         *
         * @param blurRadius 模糊半径，值越大模糊效果越强，限制在0-25之间
         * @return Builder实例
         */
        public Builder blurRadius(float blurRadius) {
            // Clamped on entry: for example, 30f becomes 25f and -2f becomes 0f.
            this.blurRadius = Math.max(0f, Math.min(25f, blurRadius));
            return this;
        }

        /**
         * 设置降采样因子
         *
         * @param downSampleFactor 降采样因子，值越大性能越好但精度越低，最小为1
         * @return Builder实例
         */
        public Builder downSampleFactor(float downSampleFactor) {
            // Values below 1 are raised to 1, so the view's division of its size by this factor
            // never enlarges the capture; for example, 0.5f is stored as 1f.
            this.downSampleFactor = Math.max(1f, downSampleFactor);
            return this;
        }

        /**
         * 设置模糊迭代次数
         *
         * @param iterations 迭代次数，值越大效果越好但性能越低，限制在1-5之间
         * @return Builder实例
         */
        public Builder blurIterations(int iterations) {
            // Clamped on entry: for example, 0 becomes 1 and 9 becomes 5.
            this.blurIterations = Math.max(1, Math.min(5, iterations));
            return this;
        }

        /**
         * 设置叠加颜色
         *
         * @param overlayColor ARGB颜色值
         * @return Builder实例
         */
        public Builder overlayColor(int overlayColor) {
            // Stored without checks, since any int is a valid packed ARGB value.
            this.overlayColor = overlayColor;
            return this;
        }

        /**
         * 设置叠加颜色（ARGB格式）
         *
         * @param alpha 透明度 0-255
         * @param red   红色 0-255
         * @param green 绿色 0-255
         * @param blue  蓝色 0-255
         * @return Builder实例
         */
        public Builder overlayColor(int alpha, int red, int green, int blue) {
            this.overlayColor = Color.argb(alpha, red, green, blue);
            return this;
        }

        /**
         * 设置圆角半径
         *
         * @param cornerRadius 圆角半径，0表示直角
         * @return Builder实例
         */
        public Builder cornerRadius(float cornerRadius) {
            // Negative radii become 0, which the view treats as square corners.
            this.cornerRadius = Math.max(0f, cornerRadius);
            return this;
        }

        /**
         * 设置模糊层透明度
         *
         * @param alpha 透明度，范围0.0-1.0
         * @return Builder实例
         */
        public Builder alpha(float alpha) {
            // Clamped on entry: for example, 1.5f becomes 1f.
            this.alpha = Math.max(0f, Math.min(1f, alpha));
            return this;
        }

        /**
         * 设置是否启用模糊效果
         *
         * @param blurEnabled true表示启用
         * @return Builder实例
         */
        public Builder blurEnabled(boolean blurEnabled) {
            this.blurEnabled = blurEnabled;
            return this;
        }

        /**
         * 构建配置对象
         *
         * @return FrostedGlassConfig实例
         */
        public FrostedGlassConfig build() {
            // The Builder stays usable after this call. Each build() snapshots the current values
            // into a new config.
            return new FrostedGlassConfig(this);
        }
    }
}
