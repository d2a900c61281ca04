/*
 * Shrinks an image file in three steps: a bounds-only decode, a power-of-two subsampled decode,
 * and an exact aspect-preserving downscale. It then re-encodes the result into a new temporary
 * file next to the source. The output format is chosen from the source file's extension. Any
 * exception or decode failure returns the original file, so callers can detect failure by
 * comparing the result with the file they passed in.
 */
package ai.enjoy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具类
 * 将图片缩小到指定尺寸并重新压缩
 */
public class ImageCompressor {
    private static final String TAG = "ImageCompressor";
    
    // 默认压缩参数
    private static final int DEFAULT_MAX_PIXEL_SIZE = 1200;
    private static final int DEFAULT_COMPRESSION_QUALITY = 80; // 压缩质量 80
    
    /**
     * 压缩图片到指定尺寸
     * 
     * @param sourceFile 源图片文件
     * @param reqWidth 目标宽度
     * @param reqHeight 目标高度
     * @param quality 压缩质量 (0-100)
     * @return 压缩后的文件，失败时返回原文件
     */
    public static File compressImage(File sourceFile, int reqWidth, int reqHeight, int quality) {
        try {
            // 第一次读取，只获取图片尺寸信息
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight
            // are filled. An unreadable file leaves them negative, which later yields a sample
            // size of 1.
            BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);

            // The sample size is worked out while the options still hold the real dimensions. The
            // second decode then reads only every n-th pixel, which limits memory before the exact
            // scale.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            Bitmap originalBitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);
            
            if (originalBitmap == null) {
                Log.e(TAG, "Failed to decode bitmap");
                // A file that cannot be decoded is handed back unchanged.
                return sourceFile; // 返回原文件
            }
            
            // 精确缩放到目标尺寸
            Bitmap resizedBitmap = scaleBitmap(originalBitmap, reqWidth, reqHeight);
            
            // 保存到临时文件
            File compressedFile = createCompressedFile(sourceFile, resizedBitmap, quality);
            
            // 清理
            if (resizedBitmap != originalBitmap) {
                // The resized bitmap is freed only when scaleBitmap made a new one. The decoded
                // original is always freed, after the file has been written.
                resizedBitmap.recycle();
            }
            originalBitmap.recycle();
            
            return compressedFile;
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to compress image", e);
            return sourceFile; // 返回原文件
        }
    }
    
    /**
     * 使用默认参数压缩图片（最大 1200px）
     */
    public static File compressImage(File sourceFile) {
        return compressImage(sourceFile, DEFAULT_MAX_PIXEL_SIZE, DEFAULT_MAX_PIXEL_SIZE, DEFAULT_COMPRESSION_QUALITY);
    }
    
    /**
     * 计算恰当的InSampleSize用于快速压缩
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        
        // Doubles the sample size while half the image, divided by it, still meets both targets,
        // so the decoded image never falls below the requested size. For 4000×3000 against
        // 1200×1200, halves of 2000 and 1500 pass at 1 but 750 fails at 2, which gives 2 and a
        // 2000×1500 decode.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            
            // 计算最大的inSampleSize值，保证缩小后的图片仍然大于或等于目标尺寸
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        
        return inSampleSize;
    }
    
    /**
     * 精确缩放Bitmap到指定尺寸
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        
        // 如果原图已经小于等于目标尺寸，直接返回
        if (originalWidth <= reqWidth && originalHeight <= reqHeight) {
            return bitmap;
        }
        
        // 计算缩放比例，保持宽高比
        float ratio = Math.min((float) reqWidth / originalWidth, (float) reqHeight / originalHeight);
        // Continuing the example, min(1200/2000, 1200/1500) = 0.6 turns 2000×1500 into 1200×900.
        int targetWidth = Math.round(originalWidth * ratio);
        int targetHeight = Math.round(originalHeight * ratio);
        
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }
    
    /**
     * 创建压缩后的文件
     */
    private static File createCompressedFile(File originalFile, Bitmap bitmap, int quality) throws IOException {
        // 创建输出文件
        File compressedFile = File.createTempFile(
            "compressed_", 
            "." + getFileExtension(originalFile.getName()), 
            originalFile.getParentFile()
        );
        
        // 确定输出格式
        Bitmap.CompressFormat format = getCompressFormat(originalFile.getName());
        
        // 压缩并保存
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole encoded image is buffered in memory and then written in one call.
        bitmap.compress(format, quality, baos);
        
        // createTempFile has already created the empty file with a random name. A source with no
        // parent directory places it in the system temp directory.
        FileOutputStream fos = new FileOutputStream(compressedFile);
        fos.write(baos.toByteArray());
        fos.close();
        baos.close();
        
        return compressedFile;
    }
    
    /**
     * 根据文件名确定压缩格式
     */
    private static Bitmap.CompressFormat getCompressFormat(String fileName) {
        if (fileName == null) {
            return Bitmap.CompressFormat.JPEG;
        }
        
        String lowerCase = fileName.toLowerCase();
        // Only .png and .webp keep their formats; every other name, including one with no
        // extension, is encoded as JPEG.
        if (lowerCase.endsWith(".png")) {
            return Bitmap.CompressFormat.PNG;
        } else if (lowerCase.endsWith(".webp")) {
            return Bitmap.CompressFormat.WEBP;
        } else {
            return Bitmap.CompressFormat.JPEG;
        }
    }
    
    /**
     * 获取文件扩展名
     */
    private static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "jpg";
        }
        
        int lastDot = fileName.lastIndexOf('.');
        // A dot at index 0 (a name like ".jpg") or at the very end (like "photo.") does not count
        // as an extension, so "jpg" is used.
        if (lastDot > 0 && lastDot < fileName.length() - 1) {
            return fileName.substring(lastDot + 1).toLowerCase();
        }
        
        return "jpg";
    }
}
