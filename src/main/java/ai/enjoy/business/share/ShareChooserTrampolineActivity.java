/*
 * A hidden Activity that hosts the system share chooser. launch packs the chooser Intent as an
 * extra and starts this activity; onCreate binds itself to ShareController and, on first creation
 * only, has ShareResultFragment launch the chooser, while onDestroy unbinds it.
 */
package ai.enjoy.business.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.elvishew.xlog.XLog;
import com.safedk.android.utils.Logger;

/** 内部 trampoline，用于承载分享 chooser 的启动。 */
public final class ShareChooserTrampolineActivity extends AppCompatActivity {
    private static final String TAG = "ShareChooserTrampoline";
    static final String EXTRA_CHOOSER_INTENT = "ai.enjoy.share.EXTRA_CHOOSER_INTENT";

    static void launch(Activity activity, Intent chooserIntent) {
        Intent intent = new Intent(activity, ShareChooserTrampolineActivity.class);
        intent.putExtra(EXTRA_CHOOSER_INTENT, chooserIntent);
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent chooserIntent = getIntent().getParcelableExtra(EXTRA_CHOOSER_INTENT);
        // Without the chooser Intent there is nothing to host, so the activity closes at once.
        if (chooserIntent == null) {
            XLog.tag(TAG).w("缺少 chooser Intent，直接结束");
            finishWithoutAnimation();
            return;
        }

        ShareController.getInstance(this).bindTrampoline(this);

        // After recreation the chooser was already launched, so it is not opened a second time.
        if (savedInstanceState != null) return;
        ShareController.ShareResultFragment.getOrCreate(this).launchChooser(chooserIntent);
    }

    @Override
    protected void onDestroy() {
        ShareController.getInstance(getApplicationContext()).unbindTrampoline(this);
        super.onDestroy();
    }

    void finishWithoutAnimation() {
        // Guards against finishing twice.
        if (isFinishing()) return;
        finish();
        // Zero resources suppress the close transition.
        overridePendingTransition(0, 0);
    }

    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is skipped rather than started.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
