/*
 * Runs a share flow on top of an activity. startShare stores an optional IShareOperation target
 * and a listener, hides an auto-managed target, lays a tip image over the window's decor view and
 * reports onShareStart. shareToSystem marks a share as pending and passes the title and URL to the
 * ShareController singleton. Its completed, cancelled and failed callbacks each clear the flag,
 * remove the tip image, call the target's onShareCompleted if it is auto-managed, and notify the
 * listener; checkAndFinishShare does the same without notifying.
 */
package ai.enjoy.business.home.homeplace.floatcard;

import ai.enjoy.R;
import ai.enjoy.business.share.ShareController;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FCShareHelper {

    public interface OnShareListener {
        void onShareStart(FCShareHelper helper);
        void onShareComplete();
        void onShareCancelled();
        void onShareError(String message);
    }

    private Activity activity;
    /**
     * View to hide during a share; it is touched only when autoManageView is true.
     */
    private IShareOperation targetView;
    /**
     * True only when the overload that takes a target view is used; it gates the hiding at start
     * and the onShareCompleted call in every finish path.
     */
    private boolean autoManageView;
    private OnShareListener listener;
    private ImageView shareTipImageView;
    /**
     * Set only by shareToSystem, not by startShare, so checkAndFinishShare and the cancel guard
     * see a pending share only after a system share was launched.
     */
    private boolean isSharingInProgress;

    /**
     * 默认分享helper， 可以用于各种分享
     */
    public FCShareHelper(Activity activity) {
        this.activity = activity;
        this.autoManageView = false;
    }
    public void startShare(OnShareListener listener) {
        startShare(null, false, listener);
    }

    public void startShare(IShareOperation targetView, OnShareListener listener) {
        startShare(targetView, true, listener);
    }

    private void startShare(IShareOperation targetView, boolean autoManageView, OnShareListener listener) {

        this.targetView = targetView;
        this.autoManageView = autoManageView;
        this.listener = listener;

        if (this.autoManageView && this.targetView != null) {
            this.targetView.setVisibility(View.GONE);
        }

        // 显示分享提示图片
        showShareTipImage();

        if (this.listener != null) {
            this.listener.onShareStart(this);
        }
    }

    private void showShareTipImage() {
        // Keeps repeated startShare calls from stacking a second tip image on the decor view.
        if (shareTipImageView != null) return;

        shareTipImageView = new ImageView(activity);
        shareTipImageView.setImageResource(R.drawable.icon_home_share_tip);
        shareTipImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                dpToPx(268), dpToPx(146)
        );
        params.gravity = Gravity.END | Gravity.TOP;
        params.topMargin = dpToPx(150);
        params.rightMargin = dpToPx(16);

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(shareTipImageView, params);
    }

    private void hideShareTipImage() {
        if(shareTipImageView == null) return;
        if (shareTipImageView != null && shareTipImageView.getParent() != null) {
            ((ViewGroup) shareTipImageView.getParent()).removeView(shareTipImageView);
            // Clearing the field after removal lets the next showShareTipImage build and add a
            // fresh image.
            shareTipImageView = null;
        }
    }

    public void shareToSystem(String title, String url) {
        isSharingInProgress = true;

        ShareController shareController = ShareController.getInstance(activity);
        shareController.shareUrl(activity, title, "Share via", url, new ShareController.ShareResultCallback() {
            @Override
            public void onShareCompleted(String channel, String message) {
                onShareFinished();
            }

            @Override
            public void onShareCancelled() {
                // 取消时结束分享流程
                if (isSharingInProgress) {
                    isSharingInProgress = false;
                    hideShareTipImage();

                    if (autoManageView && targetView != null) {
                        targetView.onShareCompleted();
                    }

                    if (listener != null) {
                        listener.onShareCancelled();
                    }
                }
            }

            @Override
            public void onShareFailed(String error) {
                // Qualified with FCShareHelper.this because an unqualified call would resolve to
                // this callback's own onShareFailed and call itself.
                FCShareHelper.this.onShareFailed(error);
            }
        });
    }

    /**
     * Ends a pending system share without telling the listener. Returns true if one was pending
     * and false otherwise.
     */
    public boolean checkAndFinishShare() {
        if (isSharingInProgress) {
            isSharingInProgress = false;
            hideShareTipImage();

            if (autoManageView && targetView != null) {
                targetView.onShareCompleted();
            }

            return true;
        }
        return false;
    }

    /**
     * Runs even when no share is pending and always reports onShareComplete to the listener.
     */
    public void onShareFinished() {
        isSharingInProgress = false;
        hideShareTipImage();

        if (autoManageView && targetView != null) {
            targetView.onShareCompleted();
        }

        // 调用外部监听器
        if (listener != null) {
            listener.onShareComplete();
        }
    }

    public void onShareFailed(String error) {
        isSharingInProgress = false;
        hideShareTipImage();

        if (autoManageView && targetView != null) {
            targetView.onShareCompleted();
        }

        if (listener != null) {
            listener.onShareError(error);
        }
    }

    public boolean isSharingInProgress() {
        return isSharingInProgress;
    }

    public void cleanup() {
        hideShareTipImage();
        // getInstance needs the activity, so the ShareController callback is cleared before
        // activity is dropped, and only while a share is pending.
        if (isSharingInProgress && activity != null) {
            ShareController.getInstance(activity).clearCallback();
        }
        isSharingInProgress = false;
        // After this the helper holds no activity, so it must not start or show another share.
        activity = null;
        targetView = null;
        listener = null;
    }

    private int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 145 dp gives
        // 217.5 + 0.5 = 218 px.
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
