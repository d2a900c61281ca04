package ai.enjoy.widgets.loading;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * The loading overlay as an object bound to one screen: shows and hides GlobalLoadingHelper's
 * app-wide overlay on the activity behind the given context.
 */
public class GlobalLoadingDialog {

    private final Context context;

    public GlobalLoadingDialog(Context context) {
        this.context = context;
    }

    public void show() {
        Activity activity = findActivity(context);
        if (activity != null) {
            GlobalLoadingHelper.showLoading(activity);
        }
    }

    public void dismiss() {
        GlobalLoadingHelper.hideLoading();
    }

    public boolean isShowing() {
        return GlobalLoadingHelper.isShowing();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
