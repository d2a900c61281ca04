/*
 * Holds a fixed set of BlurView settings, built through a fluent Builder and pushed onto a view in
 * one call. Builder fields start at defaults, and some setters clamp their input before storing
 * it. build() copies every Builder field into the private constructor. applyTo forwards each value
 * to the matching BlurView setter. The static presets are Builder chains that only change the
 * radius and the overlay colour.
 */
package ai.enjoy.widgets.blur;

import android.graphics.Color;

/**
 * 高斯模糊配置类
 * 用于统一配置高斯模糊参数
 */
public class BlurConfig {
    
    // 模糊半径
    private float blurRadius;
    
    // 降采样因子
    private float downSampleFactor;
    
    // 叠加色
    private int overlayColor;
    
    // 模糊迭代次数
    private int blurIterations;
    
    // 圆角半径
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    
    // 透明度
    private float alpha;
    
    // 是否启用模糊效果
    private boolean blurEnabled;

    /**
     * 私有构造函数，通过Builder构建
     */
    private BlurConfig(Builder builder) {
        // Every field is a primitive copied by value, so a built config does not change if the
        // same Builder is later changed and built again.
        this.blurRadius = builder.blurRadius;
        this.downSampleFactor = builder.downSampleFactor;
        this.overlayColor = builder.overlayColor;
        this.blurIterations = builder.blurIterations;
        this.topLeftRadius = builder.topLeftRadius;
        this.topRightRadius = builder.topRightRadius;
        this.bottomLeftRadius = builder.bottomLeftRadius;
        this.bottomRightRadius = builder.bottomRightRadius;
        this.alpha = builder.alpha;
        this.blurEnabled = builder.blurEnabled;
    }

    // Getters
    public float getBlurRadius() {
        return blurRadius;
    }

    public float getDownSampleFactor() {
        return downSampleFactor;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public int getBlurIterations() {
        return blurIterations;
    }

    public float getTopLeftRadius() {
        return topLeftRadius;
    }

    public float getTopRightRadius() {
        return topRightRadius;
    }

    public float getBottomLeftRadius() {
        return bottomLeftRadius;
    }

    public float getBottomRightRadius() {
        return bottomRightRadius;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isBlurEnabled() {
        return blurEnabled;
    }

    /**
     * 将配置应用到BlurView
     */
    public void applyTo(BlurView blurView) {
        // A null view is ignored without throwing.
        if (blurView == null) return;
        
        blurView.setBlurRadius(blurRadius);
        blurView.setDownSampleFactor(downSampleFactor);
        blurView.setOverlayColor(overlayColor);
        blurView.setBlurIterations(blurIterations);
        // BlurView's four-argument setter takes corners clockwise from top-left (top-left,
        // top-right, bottom-right, bottom-left). The bottom pair is therefore passed in the
        // opposite order to their field declarations. BlurView also turns negative radii into 0.
        blurView.setCornerRadius(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
        // The value becomes the view's own alpha, so it fades the whole view, children included,
        // not just the blurred background.
        blurView.setBlurAlpha(alpha);
        // Disabling only makes BlurView skip drawing the blurred bitmap and the overlay. Its
        // pre-draw capture and blur still run when the view is dirty.
        blurView.setBlurEnabled(blurEnabled);
    }

    /**
     * BlurConfig构建器
     */
    public static class Builder {
        /**
         * These defaults equal BlurView's own initial radius, down-sample factor, overlay,
         * iteration count (through BlurHelper), square corners, full alpha and enabled state.
         * Applying a config from an untouched Builder therefore leaves a fresh view's values
         * unchanged.
         */
        private float blurRadius = 25f;
        private float downSampleFactor = 4f;
        private int overlayColor = Color.TRANSPARENT;
        private int blurIterations = 3;
        private float topLeftRadius = 0f;
        private float topRightRadius = 0f;
        private float bottomLeftRadius = 0f;
        private float bottomRightRadius = 0f;
        private float alpha = 1.0f;
        private boolean blurEnabled = true;

        /**
         * 设置模糊半径（0-25）
         */
        public Builder blurRadius(float blurRadius) {
            // Clamped to 0..25, the same bounds BlurView.setBlurRadius uses; for example, 40
            // stores 25 and -3 stores 0. A radius of 0 makes BlurHelper.blur return without
            // blurring.
            this.blurRadius = Math.max(0, Math.min(25, blurRadius));
            return this;
        }

        /**
         * 设置降采样因子（>= 1）
         */
        public Builder downSampleFactor(float downSampleFactor) {
            // Values below 1 become 1, which means no down-sampling; for example, 0.5 stores 1.
            // Fractional values above 1, such as 2.5, are kept.
            this.downSampleFactor = Math.max(1, downSampleFactor);
            return this;
        }

        /**
         * 设置模糊迭代次数（1-5）
         */
        public Builder blurIterations(int blurIterations) {
            // Clamped to 1..5, like BlurHelper.setBlurIterations: 0 becomes 1 and 9 becomes 5.
            // Each iteration is one horizontal and one vertical box pass.
            this.blurIterations = Math.max(1, Math.min(5, blurIterations));
            return this;
        }

        /**
         * 设置叠加色
         */
        public Builder overlayColor(int overlayColor) {
            // Any ARGB int is accepted. Color.TRANSPARENT (0) makes BlurView skip the overlay draw
            // entirely.
            this.overlayColor = overlayColor;
            return this;
        }

        /**
         * 设置叠加色（带透明度）
         */
        public Builder overlayColor(int alpha, int red, int green, int blue) {
            // Each component is expected in 0..255. Color.argb packs them into one ARGB int, as
            // frostedGlass does with (30, 255, 255, 255).
            this.overlayColor = Color.argb(alpha, red, green, blue);
            return this;
        }

        /**
         * 设置统一圆角半径
         */
        public Builder cornerRadius(float radius) {
            // Radii are not clamped here; BlurView.setCornerRadius later turns negative values
            // into 0.
            this.topLeftRadius = radius;
            this.topRightRadius = radius;
            this.bottomLeftRadius = radius;
            this.bottomRightRadius = radius;
            return this;
        }

        /**
         * 设置独立圆角半径
         */
        public Builder cornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
            // Arguments run clockwise from top-left, matching BlurView.setCornerRadius.
            this.topLeftRadius = topLeft;
            this.topRightRadius = topRight;
            this.bottomRightRadius = bottomRight;
            this.bottomLeftRadius = bottomLeft;
            return this;
        }

        /**
         * 设置左上角圆角半径
         */
        public Builder topLeftRadius(float topLeftRadius) {
            this.topLeftRadius = topLeftRadius;
            return this;
        }

        /**
         * 设置右上角圆角半径
         */
        public Builder topRightRadius(float topRightRadius) {
            this.topRightRadius = topRightRadius;
            return this;
        }

        /**
         * 设置右下角圆角半径
         */
        public Builder bottomRightRadius(float bottomRightRadius) {
            this.bottomRightRadius = bottomRightRadius;
            return this;
        }

        /**
         * 设置左下角圆角半径
         */
        public Builder bottomLeftRadius(float bottomLeftRadius) {
            this.bottomLeftRadius = bottomLeftRadius;
            return this;
        }

        /**
         * 设置透明度（0-1）
         */
        public Builder alpha(float alpha) {
            // Clamped to 0..1; for example, 1.5 stores 1 and -0.2 stores 0.
            this.alpha = Math.max(0f, Math.min(1f, alpha));
            return this;
        }

        /**
         * 设置是否启用模糊效果
         */
        public Builder blurEnabled(boolean blurEnabled) {
            this.blurEnabled = blurEnabled;
            return this;
        }

        /**
         * 构建BlurConfig实例
         */
        public BlurConfig build() {
            // Each call returns a new config from the Builder's current values, so one Builder can
            // produce several configs.
            return new BlurConfig(this);
        }
    }

    /**
     * 预设配置：轻微模糊
     */
    public static BlurConfig light() {
        // The presets set only the radius plus a down-sample factor of 4, which equals the
        // default. Iterations stay at 3, corners stay square and the overlay stays transparent
        // unless a preset sets it.
        return new Builder()
                .blurRadius(10f)
                .downSampleFactor(4f)
                .build();
    }

    /**
     * 预设配置：中等模糊
     */
    public static BlurConfig medium() {
        return new Builder()
                .blurRadius(15f)
                .downSampleFactor(4f)
                .build();
    }

    /**
     * 预设配置：重度模糊
     */
    public static BlurConfig heavy() {
        return new Builder()
                .blurRadius(25f)
                .downSampleFactor(4f)
                .build();
    }

    /**
     * 预设配置：磨砂效果
     */
    public static BlurConfig frostedGlass() {
        // An overlay alpha of 30 out of 255 (about 12%) white lightens the blur. darkFrostedGlass
        // uses an alpha of 50 (about 20%) black to darken it.
        return new Builder()
                .blurRadius(20f)
                .downSampleFactor(4f)
                .overlayColor(Color.argb(30, 255, 255, 255))
                .build();
    }

    /**
     * 预设配置：深色磨砂效果
     */
    public static BlurConfig darkFrostedGlass() {
        return new Builder()
                .blurRadius(20f)
                .downSampleFactor(4f)
                .overlayColor(Color.argb(50, 0, 0, 0))
                .build();
    }
}
