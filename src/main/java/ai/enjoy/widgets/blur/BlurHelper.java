/*
 * Blurs a Bitmap in place, choosing between a RenderScript wrapper and a pure Java box blur. The
 * constructor enables the wrapper route only below Android 12 (API S), and only if creating the
 * wrapper succeeds. blur() tries that route first; on any exception it disables the route for the
 * rest of the helper's life and falls back to fastBlur. fastBlur copies the pixels into an int
 * array, runs the configured number of horizontal-then-vertical box passes over it, and writes the
 * result back. After release() the helper still works, using only fastBlur.
 */
package ai.enjoy.widgets.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * 模糊处理辅助类
 * 封装不同API版本的模糊实现
 */
public class BlurHelper {

    private Context context;
    private boolean useRenderScript;
    /**
     * Read by every fastBlur call. It changes only through setBlurIterations, which keeps it
     * within 1..5.
     */
    private int blurIterations = 3; // 默认迭代3次
    
    // RenderScript版本的模糊处理（Android 12以下）
    private RenderScriptBlur renderScriptBlur;
    
    public BlurHelper(Context context) {
        // Only the application context is stored, so the helper keeps no reference to an Activity
        // or view context.
        this.context = context.getApplicationContext();
        // 仅在Android 12以下尝试使用RenderScript
        this.useRenderScript = Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
        
        if (useRenderScript) {
            try {
                renderScriptBlur = new RenderScriptBlur(context);
            } catch (Exception e) {
                // If construction fails, every later blur uses fastBlur.
                useRenderScript = false;
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 设置模糊迭代次数
     * @param iterations 迭代次数（默认3次）
     */
    public void setBlurIterations(int iterations) {
        // For example, 0 becomes 1 and 8 becomes 5. The work fastBlur does grows linearly with
        // this count.
        this.blurIterations = Math.max(1, Math.min(5, iterations)); // 限制在1-5之间
    }
    
    /**
     * 获取模糊迭代次数
     * @return 迭代次数
     */
    public int getBlurIterations() {
        return blurIterations;
    }
    
    /**
     * 对Bitmap进行模糊处理
     * @param bitmap 要模糊的Bitmap
     * @param radius 模糊半径
     */
    public void blur(Bitmap bitmap, float radius) {
        // Recycled bitmaps and radii of 0 or less leave the bitmap exactly as captured. Both paths
        // write into the bitmap, so it must be mutable, because Bitmap.setPixels rejects immutable
        // bitmaps.
        if (bitmap == null || bitmap.isRecycled() || radius <= 0) {
            return;
        }
        
        if (useRenderScript && renderScriptBlur != null) {
            try {
                renderScriptBlur.blur(bitmap, radius);
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the flag makes later calls go straight to fastBlur instead of throwing
                // again.
                useRenderScript = false;
                // The float radius is truncated, so 10.7 blurs with radius 10. A value such as 0.5
                // becomes 0, and fastBlur then returns without blurring.
                fastBlur(bitmap, (int) radius);
            }
        } else {
            fastBlur(bitmap, (int) radius);
        }
    }
    
    /**
     * 快速模糊实现（兼容所有API版本）
     * 使用简单的盒式模糊算法，可通过blurIterations控制迭代次数
     */
    private void fastBlur(Bitmap bitmap, int radius) {
        if (bitmap == null || radius < 1) {
            return;
        }
        
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds one ARGB int per pixel; for example, a 270x480 capture needs 129,600 ints, about
        // 518 KB.
        int[] pixels = new int[width * height];
        
        // 获取像素
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        
        // 执行水平和垂直模糊
        for (int i = 0; i < blurIterations; i++) {
            // 水平模糊
            blurHorizontal(pixels, width, height, radius);
            // 垂直模糊
            blurVertical(pixels, width, height, radius);
        }
        
        // 设置像素
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
    
    /**
     * 盒式模糊 - 水平方向
     */
    private void blurHorizontal(int[] pixels, int width, int height, int radius) {
        // The window spans radius pixels on each side plus the centre, so radius 10 averages 21
        // pixels. Each channel sum stays at most 21 x 255, well within an int.
        int windowSize = radius * 2 + 1;
        // One row buffer is reused for every row. Results go there first so the running sums keep
        // reading unblurred pixels of the current row.
        int[] newPixels = new int[width];
        
        for (int y = 0; y < height; y++) {
            // rowIndex is the row's offset into the row-major array. Each finished row can be
            // copied back at once because a horizontal pass never reads other rows.
            int rowIndex = y * width;
            int totalA = 0, totalR = 0, totalG = 0, totalB = 0;
            
            // 初始化窗口
            for (int x = -radius; x <= radius; x++) {
                // Indices outside the row are clamped to its edges, so border pixels repeat. At x
                // = 0 with radius 2, the window holds pixels 0, 0, 0, 1, 2.
                int pixel = pixels[rowIndex + Math.min(width - 1, Math.max(0, x))];
                // The & 0xFF mask after >> 24 strips the sign extension from the alpha byte.
                totalA += (pixel >> 24) & 0xFF;
                totalR += (pixel >> 16) & 0xFF;
                totalG += (pixel >> 8) & 0xFF;
                totalB += pixel & 0xFF;
            }
            
            // 滑动窗口模糊
            for (int x = 0; x < width; x++) {
                // 计算当前位置的平均值
                newPixels[x] = ((totalA / windowSize) << 24) |
                              ((totalR / windowSize) << 16) |
                              ((totalG / windowSize) << 8) |
                              (totalB / windowSize);
                
                // 移除左边缘像素
                int leftX = Math.max(0, x - radius);
                // Moving from x to x+1 drops the clamped pixel x-radius and adds the clamped pixel
                // x+radius+1. With radius 2, the window 0,0,0,1,2 loses one 0 and gains pixel 3,
                // giving 0,0,1,2,3. The averages above are truncated by integer division.
                int leftPixel = pixels[rowIndex + leftX];
                totalA -= (leftPixel >> 24) & 0xFF;
                totalR -= (leftPixel >> 16) & 0xFF;
                totalG -= (leftPixel >> 8) & 0xFF;
                totalB -= leftPixel & 0xFF;
                
                // 添加右边缘像素
                int rightX = Math.min(width - 1, x + radius + 1);
                int rightPixel = pixels[rowIndex + rightX];
                totalA += (rightPixel >> 24) & 0xFF;
                totalR += (rightPixel >> 16) & 0xFF;
                totalG += (rightPixel >> 8) & 0xFF;
                totalB += rightPixel & 0xFF;
            }
            
            // 复制回原数组
            System.arraycopy(newPixels, 0, pixels, rowIndex, width);
        }
    }
    
    /**
     * 盒式模糊 - 垂直方向
     */
    private void blurVertical(int[] pixels, int width, int height, int radius) {
        // This is the same sliding-window scheme as blurHorizontal, run down each column. It runs
        // after the horizontal pass, so together the two passes produce a two-dimensional box
        // average.
        int windowSize = radius * 2 + 1;
        int[] newPixels = new int[height];
        
        for (int x = 0; x < width; x++) {
            int totalA = 0, totalR = 0, totalG = 0, totalB = 0;
            
            // 初始化窗口
            for (int y = -radius; y <= radius; y++) {
                // The clamped row index is multiplied by width to reach column x in the flat
                // array.
                int pixel = pixels[Math.min(height - 1, Math.max(0, y)) * width + x];
                totalA += (pixel >> 24) & 0xFF;
                totalR += (pixel >> 16) & 0xFF;
                totalG += (pixel >> 8) & 0xFF;
                totalB += pixel & 0xFF;
            }
            
            // 滑动窗口模糊
            for (int y = 0; y < height; y++) {
                // 计算当前位置的平均值
                newPixels[y] = ((totalA / windowSize) << 24) |
                              ((totalR / windowSize) << 16) |
                              ((totalG / windowSize) << 8) |
                              (totalB / windowSize);
                
                // 移除上边缘像素
                int topY = Math.max(0, y - radius);
                int topPixel = pixels[topY * width + x];
                totalA -= (topPixel >> 24) & 0xFF;
                totalR -= (topPixel >> 16) & 0xFF;
                totalG -= (topPixel >> 8) & 0xFF;
                totalB -= topPixel & 0xFF;
                
                // 添加下边缘像素
                int bottomY = Math.min(height - 1, y + radius + 1);
                int bottomPixel = pixels[bottomY * width + x];
                totalA += (bottomPixel >> 24) & 0xFF;
                totalR += (bottomPixel >> 16) & 0xFF;
                totalG += (bottomPixel >> 8) & 0xFF;
                totalB += bottomPixel & 0xFF;
            }
            
            // 复制回原数组
            for (int y = 0; y < height; y++) {
                // The column is written back only after all of it is computed, because the running
                // sums still read this column's unblurred values.
                pixels[y * width + x] = newPixels[y];
            }
        }
    }
    
    /**
     * 释放资源
     */
    public void release() {
        // A second call finds the wrapper already null and does nothing.
        if (renderScriptBlur != null) {
            renderScriptBlur.release();
            renderScriptBlur = null;
        }
    }
    
    /**
     * RenderScript实现（Android 12以下）
     * 未实现，blur调用时抛出异常并回退到快速模糊
     */
    private static class RenderScriptBlur {
        private Object renderScript;
        private Object scriptIntrinsicBlur;
        
        public RenderScriptBlur(Context context) {
        }
        
        public void blur(Bitmap bitmap, float radius) {
            throw new UnsupportedOperationException("RenderScript not implemented");
        }
        
        public void release() {
        }
    }
}
