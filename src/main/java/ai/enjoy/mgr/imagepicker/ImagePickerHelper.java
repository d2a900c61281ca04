/*
 * Lets an Activity get an image from the camera or a document picker, then compresses it, uploads
 * it and reports each stage to one ImagePickerCallback. showImagePickerDialog stores the callback
 * and shows a bottom sheet. The camera and gallery options start activities for a result, and the
 * host must forward its onActivityResult here so the matching handler runs. A camera shot is
 * written to a temp file kept in currentPhotoFile across that round trip, while a gallery pick is
 * copied into a new temp file. uploadImageFile hands the file to FileUploadManager, relays start
 * and progress, asks Glide to cache the local file, deletes the temp files on success or error and
 * then notifies the callback.
 */
package ai.enjoy.mgr.imagepicker;

import ai.enjoy.mgr.FileUploadManager;
import ai.enjoy.utils.ImageCompressor;
import ai.enjoy.utils.PermissionHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片选择辅助类
 * 支持相册选择和相机拍照，自动压缩和上传
 */
public class ImagePickerHelper {

    private static final String TAG = "ImagePickerHelper";
    /**
     * Request codes the host hands back through onActivityResult; they tell the camera and gallery
     * results apart.
     */
    public static final int REQUEST_CODE_CAMERA = 1001;
    public static final int REQUEST_CODE_GALLERY = 1002;


    private Activity activity;
    /**
     * Replaced on each showImagePickerDialog call and read by every later stage, including the
     * asynchronous upload results, so after cleanup sets it to null those results go unreported.
     * Error codes sent to it: -1/-2 permission denied, -3 no camera app, -4 temp file not created,
     * -7 no picker app, -8 photo file missing, -9 nothing selected, -10 copy failed; upload errors
     * pass FileUploadManager's code through.
     */
    private ImagePickerCallback callback;

    // 临时文件
    private File currentPhotoFile;
    /**
     * Content URI handed to the camera app as its output target.
     */
    private Uri currentPhotoUri;


    public ImagePickerHelper(Activity activity) {
        this.activity = activity;

    }

    /**
     * 显示图片选择对话框
     * @param callback 选择结果回调
     */
    public void showImagePickerDialog(ImagePickerCallback callback) {
        this.callback = callback;

        // 创建底部弹窗
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        // Layout and view ids are resolved by name at runtime through getIdentifier rather than R
        // constants.
        View view = activity.getLayoutInflater().inflate(getLayoutResourceId("bottom_sheet_image_picker"), null);

        // 设置点击事件
        view.findViewById(getIdResourceId("option_camera")).setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            requestCameraPermissionAndLaunch();
        });

        view.findViewById(getIdResourceId("option_gallery")).setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            launchGallery();
        });

        view.findViewById(getIdResourceId("option_cancel")).setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            // This lambda reads the method parameter, not the field, so cancel goes to the
            // callback passed to this call even if a later call replaces the field.
            if (callback != null) {
                callback.onCancelled();
            }
        });

        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * 请求相机权限并启动相机
     */
    private void requestCameraPermissionAndLaunch() {
        String[] permissions = {Manifest.permission.CAMERA};
        // PermissionHelper answers through one of three paths; only the granted path reaches
        // launchCamera.
        PermissionHelper.requestPermissions(activity, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                launchCamera();
            }

            @Override
            public void onPermissionDenied() {
                if (callback != null) {
                    callback.onUploadError(-1, "相机权限被拒绝");
                }
            }

            @Override
            public void onPermissionDeniedPermanently() {
                if (callback != null) {
                    callback.onUploadError(-2, "相机权限被永久拒绝，请在设置中开启");
                }
                // A permanent denial reports -2 and also sends the user to the app's settings
                // screen.
                PermissionHelper.openAppSettings(activity);
            }
        });
    }

    /**
     * 启动相机
     */
    private void launchCamera() {
        // Rechecks the permission here, and reports the same -1 as a denial if it is missing.
        if (!PermissionHelper.hasPermission(activity, Manifest.permission.CAMERA)) {
            if (callback != null) {
                callback.onUploadError(-1, "相机权限被拒绝");
            }
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles the capture intent, which is
        // reported as -3.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                currentPhotoFile = createImageFile();
                // The camera app writes the full-size photo to this FileProvider URI; the grant
                // flags below let it write through the URI.
                currentPhotoUri = getUriForFile(currentPhotoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // currentPhotoFile must still be set when the result arrives, because
                // handleCameraResult reads it instead of the returned Intent.
                activity.startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
            } catch (IOException e) {
                Log.e(TAG, "创建图片文件失败", e);
                if (callback != null) {
                    callback.onUploadError(-4, "创建图片文件失败: " + e.getMessage());
                }
            }
        } else {
            if (callback != null) {
                callback.onUploadError(-3, "未找到相机应用");
            }
        }
    }

    /**
     * 启动相册选择
     */
    private void launchGallery() {
            // OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to documents that can be
            // opened as a stream, filtered to image MIME types.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } else {
            if (callback != null) {
                callback.onUploadError(-7, "未找到相册应用");
            }
        }
    }

    /**
     * 处理Activity结果
     * 需要在Activity的onActivityResult中调用
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data Intent数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result reports onCancelled whatever the request code. An OK result with an
        // unknown request code matches no case and is ignored.
        if (resultCode != Activity.RESULT_OK) {
            if (callback != null) {
                callback.onCancelled();
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                handleCameraResult();
                break;
            case REQUEST_CODE_GALLERY:
                handleGalleryResult(data);
                break;
        }
    }

    /**
     * 处理相机拍照结果
     */
    private void handleCameraResult() {
        // Only the path stored by launchCamera is checked; if the field is null or the file is
        // gone, -8 is reported.
        if (currentPhotoFile != null && currentPhotoFile.exists()) {
            Log.d(TAG, "相机拍照成功，开始上传: " + currentPhotoFile.getAbsolutePath());
            uploadImageFile(currentPhotoFile);
        } else {
            if (callback != null) {
                callback.onUploadError(-8, "照片文件不存在");
            }
        }
    }

    /**
     * 处理相册选择结果
     */
    private void handleGalleryResult(Intent data) {
        if (data != null && data.getData() != null) {
            Uri selectedImageUri = data.getData();
            Log.d(TAG, "相册选择成功: " + selectedImageUri);

            try {
                // The picked content is copied to a local temp file because the upload takes a
                // File. An IOException from the copy becomes error -10.
                File imageFile = copyUriToFile(selectedImageUri);
                uploadImageFile(imageFile);
            } catch (IOException e) {
                Log.e(TAG, "处理相册图片失败", e);
                if (callback != null) {
                    callback.onUploadError(-10, "处理图片失败: " + e.getMessage());
                }
            }
        } else {
            if (callback != null) {
                callback.onUploadError(-9, "未选择图片");
            }
        }
    }

    /**
     * 上传图片文件
     */
    private void uploadImageFile(File originalFile) {
        // 压缩图片（如果需要）
        File imageFileF;
        boolean isCompressed;
        // The result counts as compressed only if it is non-null, exists and is a different File
        // object. For example, if the compressor returns originalFile itself, isCompressed is
        // false and only the original is deleted after the upload. For gallery picks originalFile
        // is the local copy, so the user's own document is never deleted.
        File imageFile = ImageCompressor.compressImage(originalFile);
        if (imageFile != null && imageFile.exists() && imageFile != originalFile) {
            isCompressed = true;
            imageFileF = imageFile;
        }else {
            isCompressed = false;
            imageFileF = originalFile;
        }

        // The two null arguments are passed straight through. The progress events are forwarded as
        // they arrive, before the final success or error.
        FileUploadManager.getInstance().uploadFile(imageFileF, null, null, new FileUploadManager.ProgressCallback() {
            @Override
            public void onStart(String cacheKey) {
                if (callback != null) callback.onStart(cacheKey);
            }

            @Override
            public void onProgress(double percent) {
                if (callback != null) callback.onUploadProgress(percent);
            }
        }, new FileUploadManager.UploadCallback() {
            @Override
            public void onSuccess(String cacheKey, String imageUrl) {
                Log.d(TAG, "图片上传成功: " + imageUrl);

                // 将图片添加到Glide缓存
                if (imageFileF != null && imageFileF.exists()) {
                    // Glide is asked to load the local file under a signature of the upload's
                    // cacheKey before the temp files are deleted below.
                    cacheImageToGlide(imageFileF, cacheKey, imageUrl);
                }

                if (originalFile != null && originalFile.exists()) {
                    originalFile.delete();
                }
                if (isCompressed && imageFileF != null && imageFileF.exists()) {
                    imageFileF.delete();
                }

                if (callback != null) {
                    callback.onUploadSuccess(cacheKey, imageUrl);
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "图片上传失败: " + message);

                // 上传失败时也要清理文件
                if (originalFile != null && originalFile.exists()) {
                    originalFile.delete();
                }
                if (isCompressed && imageFileF != null && imageFileF.exists()) {
                    imageFileF.delete();
                }

                if (callback != null) {
                    callback.onUploadError(code, message);
                }
            }
        });
    }

    /**
     * 创建图片文件
     */
    private File createImageFile() throws IOException {
        // 创建图片文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name prefix comes from the current time in yyyyMMdd_HHmmss form. createTempFile adds
        // a unique part and ".jpg", so two calls in the same second still get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getImageStorageDir();
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    /**
     * 获取图片存储目录
     */
    private File getImageStorageDir() {
        // getExternalFilesDir can return null when external storage is unavailable. createTempFile
        // then falls back to the default temporary directory.
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir != null && !storageDir.exists()) {
            storageDir.mkdirs();
        }
        return storageDir;
    }

    /**
     * 获取文件的Uri
     */
    private Uri getUriForFile(File file) {
        // The authority must match a FileProvider declared for this package. getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        return FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", file);
    }

    /**
     * 将Uri内容复制到文件
     */
    private File copyUriToFile(Uri uri) throws IOException {
        File file = createImageFile();

        try (InputStream inputStream = activity.getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(file)) {

            // openInputStream may return null. This is turned into an IOException so the caller
            // reports -10.
            if (inputStream == null) {
                throw new IOException("无法打开输入流");
            }

            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();

        }

        return file;
    }

    /**
     * 获取布局资源ID（用于动态布局）
     */
    private int getLayoutResourceId(String layoutName) {
        // getIdentifier returns 0 when no resource of that name and type exists in the package.
        return activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName());
    }

    /**
     * 获取资源ID
     */
    private int getIdResourceId(String idName) {
        return activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
    }

    /**
     * 将图片添加到Glide缓存
     * @param imageFile 图片文件
     * @param cacheKey 缓存键
     * @param imageUrl 图片URL
     */
    private void cacheImageToGlide(File imageFile, String cacheKey, String imageUrl) {
        // Any exception is caught and only logged, so a cache failure never stops onUploadSuccess
        // from being called.
        try {
            // 使用Glide预加载图片到内存和磁盘缓存
            Glide.with(activity)
                    .load(imageFile)
                    .signature(new ObjectKey(cacheKey))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .submit();

            Log.d(TAG, "图片已添加到Glide缓存: cacheKey=" + cacheKey +
                    ", localFile=" + imageFile.getAbsolutePath() +
                    ", url=" + imageUrl);

        } catch (Exception e) {
            Log.e(TAG, "添加图片到Glide缓存失败", e);
        }
    }

    /**
     * 清理临时文件
     */
    public void cleanup() {
        // Removes a camera file left over from an unfinished round trip and clears the shared
        // state. After this, results from an upload still in flight are not reported.
        if (currentPhotoFile != null && currentPhotoFile.exists()) {
            currentPhotoFile.delete();
        }
        currentPhotoFile = null;
        currentPhotoUri = null;
        callback = null;
    }
}
