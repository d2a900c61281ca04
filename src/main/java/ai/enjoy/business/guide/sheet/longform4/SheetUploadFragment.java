package ai.enjoy.business.guide.sheet.longform4;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.guide.sheet.BaseGuideSheetFragment;
import ai.enjoy.business.guide.sheet.widgets.SheetHeaderView;
import ai.enjoy.mgr.imagepicker.ImagePickerCallback;
import ai.enjoy.mgr.imagepicker.ImagePickerHelper;
import ai.enjoy.net.api.common.FaceDetectResultVO;
import ai.enjoy.net.api.common.UserAvatarPaidTypeEnum;
import ai.enjoy.net.api.user.UgcOrderConfigVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EnjoyButton;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/**
 * Upload sheet of the guide flow.
 *
 * Flow:
 * 1. Fetch the UGC order configuration (getUgcOrderConfig) and check the paid reason.
 * 2. If allowed, open the image picker; the picked photo is uploaded to obtain its path and url.
 * 3. Run face detection on the uploaded file path.
 * 4. When detection passes, pass the path, url and name to the display page.
 */
public class SheetUploadFragment extends BaseGuideSheetFragment {
    private static final String TAG = "SheetUploadFragment";

    private SheetHeaderView headerView;
    private FrameLayout uploadAreaContainer;
    private EnjoyButton createAvatarButton;
    private EnjoyButton lookAroundButton;

    // Image picker tool
    private ImagePickerHelper imagePickerHelper;

    // Upload result
    private String uploadedFileName;
    /**
     * These are set only in onUploadSuccess and read in navigateToDisplay. A later failed or
     * cancelled pick does not clear them.
     */
    private String uploadedFilePath;
    private String uploadedFileUrl;

    /**
     * These are the bundle keys under which navigateToDisplay hands the upload result to
     * SheetDisplayFragment.
     */
    public static final String KEY_FILE_PATH = "file_path";
    public static final String KEY_FILE_URL = "file_url";
    public static final String KEY_FILE_NAME = "file_name";

    private static final int COLOR_BUTTON_START = 0xFFFF8D25;
    private static final int COLOR_BUTTON_END = 0xFFEF5400;
    private static final int COLOR_BUTTON_DISABLED = 0xFF2A2A2A;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_sheet_upload;
    }

    @Override
    protected void initViews(View rootView) {
        headerView = rootView.findViewById(R.id.header_view);
        uploadAreaContainer = rootView.findViewById(R.id.upload_area_container);
        createAvatarButton = rootView.findViewById(R.id.create_avatar_button);
        lookAroundButton = rootView.findViewById(R.id.look_around_button);

        setupHeader();
        setupUploadArea();
        setupButtons();
    }

    @Override
    protected void loadData(Bundle arguments) {
        // No initialization data is needed; all state is kept in member variables.
    }

    private void setupHeader() {
        headerView.setOnActionClickListener(new SheetHeaderView.OnActionClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        headerView.setTipsVisible(false);
        headerView.setProgress(96);
    }

    private void setupUploadArea() {
        uploadAreaContainer.setBackground(new DashedBorderDrawable());
        // The dashed area and the create button share one handler, so both go through the config
        // check before the picker opens.
        ThrottleUtils.setThrottleClick(uploadAreaContainer, v -> onCreateAvatarClicked());
    }

    private void setupButtons() {
        ThrottleUtils.setThrottleClick(createAvatarButton, v -> onCreateAvatarClicked());
        ThrottleUtils.setThrottleClick(lookAroundButton, v -> onLookAroundClicked());
    }

    /**
     * Click on the upload area or the Create My Avatar button.
     * Fetches the UGC order configuration before opening the image picker.
     */
    private void onCreateAvatarClicked() {
        // Nothing happens without both a callback and a presenter. The loading shown here is
        // hidden at the start of both result branches.
        if (dataCallback != null && dataCallback.getPresenter() != null) {
            dataCallback.showLoading();
            dataCallback.getPresenter().getUgcOrderConfig(new DataCallback<UgcOrderConfigVO>() {
                @Override
                public void onSuccess(UgcOrderConfigVO result) {
                    dataCallback.hideLoading();
                    // Only the MULTIPLE_USER paid reason blocks the picker. Any other reason,
                    // including null, opens it.
                    if (UserAvatarPaidTypeEnum.MULTIPLE_USER.equals(result.getPaidReason())) {
                        // Multi-user scenario: this step is disabled, show toast and return.
                        dataCallback.showToast("Temporarily Disabled: Skip This Step.");
                    } else {
                        // Otherwise continue to open the camera/gallery.
                        showImagePicker();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    dataCallback.hideLoading();
                    dataCallback.showToast(errorMessage);
                }
            });
        }
    }

    /**
     * Open the camera/gallery to select a photo.
     * After the photo is uploaded, face detection is run on it.
     */
    private void showImagePicker() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // The helper is created once and then reused, so onActivityResult forwards to the same
        // helper that launched the camera or gallery.
        if (imagePickerHelper == null) {
            imagePickerHelper = new ImagePickerHelper(activity);
        }

        imagePickerHelper.showImagePickerDialog(new ImagePickerCallback() {
            @Override
            public void onStart(String fileName) {
                // From here on, the loading indicator stays up through the upload and the face
                // detection call. It is hidden only in onUploadError or in one of the detection
                // callbacks.
                uploadedFileName = fileName;
                if (dataCallback != null) {
                    dataCallback.showLoading();
                }
            }

            @Override
            public void onUploadProgress(double progress) {
                // Progress is not shown.
            }

            @Override
            public void onUploadSuccess(String filePath, String url) {
                // Upload is complete, next call the face detection interface.
                uploadedFilePath = filePath;
                uploadedFileUrl = url;
                // The name recorded in onStart is overwritten with the path here, so KEY_FILE_NAME
                // and KEY_FILE_PATH end up holding the same value.
                uploadedFileName = filePath;

                performFaceDetect(filePath);
            }

            @Override
            public void onUploadError(int errorCode, String errorMessage) {
                if (dataCallback != null) {
                    dataCallback.hideLoading();
                    dataCallback.showToast("Upload Failure");
                }
            }

            @Override
            public void onCancelled() {
                // The user cancelled, do nothing.
            }
        });
    }

    /**
     * Call the face detection interface with the uploaded file path.
     */
    private void performFaceDetect(String filePath) {
        if (dataCallback != null && dataCallback.getPresenter() != null) {
            dataCallback.getPresenter().faceDetect(filePath, new DataCallback<FaceDetectResultVO>() {
                @Override
                public void onSuccess(FaceDetectResultVO result) {
                    // Loading is hidden before branching, so the indicator shown in onStart clears
                    // whether detection passes or fails.
                    dataCallback.hideLoading();
                    // A null result counts as a failed detection, not a pass.
                    if (Boolean.TRUE.equals(result.getResult())) {
                        // Face detection passed, navigate to the display page.
                        navigateToDisplay();
                    } else {
                        // Face detection did not pass, show errorMsg and stay on the upload page.
                        String message = result.getErrorMsg();
                        // Falls back to the generic text when the server supplies no message.
                        dataCallback.showToast(message != null ? message : "Upload Failure");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    dataCallback.hideLoading();
                    dataCallback.showToast("Upload Failure");
                }
            });
        }
    }

    /**
     * Navigate to the avatar display page.
     * Pass the file path, url, and name to the next page.
     */
    private void navigateToDisplay() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FILE_PATH, uploadedFilePath);
        bundle.putString(KEY_FILE_URL, uploadedFileUrl);
        bundle.putString(KEY_FILE_NAME, uploadedFileName);
        openNextFragment(SheetDisplayFragment.class, bundle);
    }

    private void onLookAroundClicked() {
        if (dataCallback != null) {
            dataCallback.finishSheet();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first, then the helper receives the same request and result codes
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        // Forward the gallery/camera return to ImagePickerHelper.
        if (imagePickerHelper != null) {
            imagePickerHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (imagePickerHelper != null) {
            // The helper's resources are released together with the view.
            imagePickerHelper.cleanup();
        }
    }

    private void setButtonGradientBackground(Button button, int startColor, int endColor) {
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor}
        );
        gradient.setCornerRadius(DensityUtil.dpToPx(28.0F));
        button.setBackground(gradient);
        button.setTextColor(0xFFFFFFFF);
    }

    private void setButtonSolidBackground(Button button, int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(DensityUtil.dpToPx(28.0F));
        bg.setColor(color);
        button.setBackground(bg);
        button.setTextColor(0x66FFFFFF);
    }

    /**
     * Dashed border Drawable.
     */
    private static class DashedBorderDrawable extends Drawable {
        private final Paint paint;
        private final float cornerRadius;

        DashedBorderDrawable() {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(Color.parseColor("#4DFFFFFF"));
            this.paint.setStrokeWidth(2);
            // Dashes of 8 px alternate with gaps of 8 px, starting at phase 0. The stroke width,
            // dash lengths and corner radius are raw pixels, not dp.
            this.paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
            this.cornerRadius = 48;
        }

        @Override
        public void draw(Canvas canvas) {
            // The rect is inset by 1 px on every side because the 2 px stroke is centred on the
            // path, and half of it would otherwise fall outside the bounds and be cut off. For
            // bounds of 300 by 200 the rect is (1, 1, 299, 199).
            RectF rect = new RectF(1, 1, getBounds().width() - 1, getBounds().height() - 1);
            Path path = new Path();
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }

        @Override public void setAlpha(int alpha) { this.paint.setAlpha(alpha); }
        @Override public void setColorFilter(ColorFilter cf) { this.paint.setColorFilter(cf); }
        /**
         * Reported as translucent because the stroke colour has partial alpha and the inside is
         * left unpainted.
         */
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }
}
