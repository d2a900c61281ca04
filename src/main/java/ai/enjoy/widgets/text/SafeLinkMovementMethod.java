/*
 * Wraps the platform link movement method so that touch handling on linked text absorbs one
 * specific IndexOutOfBoundsException and clears the selection instead. Any other exception is
 * rethrown unchanged. Callers share one instance through getInstance.
 */
package ai.enjoy.widgets.text;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MetaKeyKeyListener;
import android.view.MotionEvent;
import android.widget.TextView;

public final class SafeLinkMovementMethod extends LinkMovementMethod {

    private static final SafeLinkMovementMethod INSTANCE = new SafeLinkMovementMethod();

    private SafeLinkMovementMethod() {
    }

    public static SafeLinkMovementMethod getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (IndexOutOfBoundsException e) {
            // A match needs a message that starts with "setSpan (-1" and contains "starts before
            // 0". On a match, the selection and meta key state are cleared and the touch counts as
            // handled.
            if (isMissingTouchAnchorSelectionCrash(e)) {
                Selection.removeSelection(buffer);
                MetaKeyKeyListener.resetMetaState(buffer);
                return true;
            }
            throw e;
        }
    }

    private static boolean isMissingTouchAnchorSelectionCrash(IndexOutOfBoundsException e) {
        String message = e.getMessage();
        return message != null
                && message.startsWith("setSpan (-1")
                && message.contains("starts before 0");
    }
}
