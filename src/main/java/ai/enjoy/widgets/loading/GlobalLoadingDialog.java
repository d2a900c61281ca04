package ai.enjoy.widgets.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * The loading card of {@link GlobalLoadingView} in a dialog of its own, for screens that show it
 * over their own window (and over dialogs) rather than through {@link GlobalLoadingHelper}'s
 * decor-view overlay. Touches are blocked and back does not close it; the owner dismisses it.
 */
public class GlobalLoadingDialog extends Dialog {

    public GlobalLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new GlobalLoadingView(context));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Same 50% black scrim as the helper's opaque overlay.
            window.setDimAmount(0.5f);
        }
    }
}
