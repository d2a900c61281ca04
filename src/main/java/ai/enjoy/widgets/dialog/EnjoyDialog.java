/*
 * A base dialog fragment that inflates a layout chosen by its subclass into a full-width,
 * non-cancelable window with a transparent background. It shows itself only when the host can take
 * a fragment transaction. The two show overloads check the host activity or the parent fragment,
 * then hand a FragmentManager to showSafely, which runs further guards before calling
 * DialogFragment.show. Every rejected or failed show is logged and returns silently, so callers
 * cannot tell from the call whether the dialog appeared.
 */
package ai.enjoy.widgets.dialog;

import ai.enjoy.R;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elvishew.xlog.XLog;

public class EnjoyDialog extends DialogFragment {
    private static final String TAG = "EnjoyDialog";

    /**
     * The layout inflated in onCreateView; subclasses supply it from their own no-argument
     * constructors.
     */
    private int layoutResID;

    public EnjoyDialog(int layoutResID) {
        this.layoutResID = layoutResID;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the window's default background so that only the inflated layout draws around the
        // content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return inflater.inflate(layoutResID, container, false);
    }

    @Override
    public void onStart() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // Stretches the window to the screen width; the height keeps the window's current setting.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(lp);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreen);
        // Back presses and touches outside do not close the dialog; only dismiss calls, such as
        // those from the subclasses' buttons, do.
        setCancelable(false);
        super.onStart();
    }

    // 使用activity安全地显示弹窗
    public void show(Activity activity, String tag) {
        if (!(activity instanceof FragmentActivity)) {
            XLog.tag(TAG).e("show: activity is not a FragmentActivity");
            return;
        }

        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        if (fragmentActivity.isFinishing() || fragmentActivity.isDestroyed()) {
            XLog.tag(TAG).w(
                    "show: skip invalid activity, tag=%s, finishing=%s, destroyed=%s",
                    tag,
                    fragmentActivity.isFinishing(),
                    fragmentActivity.isDestroyed()
            );
            return;
        }

        showSafely(fragmentActivity.getSupportFragmentManager(), tag);
    }

    // 使用fragment安全地显示弹窗
    public void show(Fragment fragment, String tag) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            XLog.tag(TAG).w(
                    "show: skip invalid parent host, tag=%s, added=%s, removing=%s, detached=%s",
                    tag,
                    fragment.isAdded(),
                    fragment.isRemoving(),
                    fragment.isDetached()
            );
            return;
        }

        if (!fragment.isAdded() || fragment.isRemoving() || fragment.isDetached()) {
            XLog.tag(TAG).w(
                    "show: skip invalid parent fragment, tag=%s, added=%s, removing=%s, detached=%s",
                    tag,
                    fragment.isAdded(),
                    fragment.isRemoving(),
                    fragment.isDetached()
            );
            return;
        }

        // The child fragment manager ties the dialog to the parent fragment, so it goes away
        // together with that fragment.
        showSafely(fragment.getChildFragmentManager(), tag);
    }

    private void showSafely(FragmentManager fragmentManager, String tag) {
        // The guards reject, in order, this same instance already shown, a destroyed manager, a
        // manager past saving its state (where a commit would throw), and a fragment already
        // registered under the tag.
        if (isAdded()) {
            XLog.tag(TAG).w("showSafely: dialog already added, tag=%s", tag);
            return;
        }

        if (fragmentManager.isDestroyed()) {
            XLog.tag(TAG).w("showSafely: fragmentManager destroyed, tag=%s", tag);
            return;
        }

        if (fragmentManager.isStateSaved()) {
            XLog.tag(TAG).w("showSafely: fragmentManager state already saved, tag=%s", tag);
            return;
        }

        // The duplicate check applies only to a non-empty tag; with a null or "" tag, several
        // copies can be shown.
        if (!TextUtils.isEmpty(tag) && fragmentManager.findFragmentByTag(tag) != null) {
            XLog.tag(TAG).w("showSafely: dialog already exists for tag=%s", tag);
            return;
        }

        // Any IllegalStateException that still occurs is logged and swallowed instead of reaching
        // the caller.
        try {
            super.show(fragmentManager, tag);
        } catch (IllegalStateException e) {
            XLog.tag(TAG).e("showSafely: failed to show dialog, tag=%s", tag);
            XLog.tag(TAG).e(e);
        }
    }
}
