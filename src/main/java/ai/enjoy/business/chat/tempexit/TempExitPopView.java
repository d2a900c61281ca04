/*
 * Shows a vertical column of cells, one per temporarily exited chat session, and passes each
 * cell's return and close taps to a single Callback. setSessions replaces the session list and the
 * red-dot map together, then rebuildCells discards and recreates every cell, and updateVisibility
 * hides the container when the list is empty. Child order always matches the session list, and
 * removeSessionAnimated depends on that when it turns a companion id into a child index. The
 * static resolve methods compute the container's width, height and margins from screen metrics, so
 * callers can size and place it before any cell exists.
 */
package ai.enjoy.business.chat.tempexit;

import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 临时退出会话的悬浮容器，纵向排列，宽 80dp。
 */
public class TempExitPopView extends LinearLayout {

    private static final int CONTAINER_WIDTH_DP = 80;
    private static final int RIGHT_MARGIN_DP = 16;

    /**
     * Kept in the same order as the child cells, because indexOfCompanion returns a list index
     * that removeSessionAnimated uses directly as a child index.
     */
    private final List<TempExitChatSession> sessions = new ArrayList<>();
    /**
     * Keyed by each session's reddotKey(); a missing key or a null value shows no red dot, since
     * lookups go through Boolean.TRUE.equals.
     */
    private final Map<String, Boolean> reddotStates = new HashMap<>();
    private Callback callback;

    public interface Callback {
        void onSessionReturnClick(@NonNull TempExitChatSession session);
        void onSessionCloseClick(@NonNull TempExitChatSession session);
    }

    public TempExitPopView(Context context) {
        this(context, null);
    }

    public TempExitPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void init() {
        setOrientation(VERTICAL);
        // Turning off clipping lets a cell keep drawing while it slides right during
        // removeSessionAnimated; with clipping on, the 200dp slide would be cut off at the edge of
        // this 80dp-wide view.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setSessions(@NonNull List<TempExitChatSession> newSessions) {
        // A copy is passed because the three-argument overload clears reddotStates before putAll;
        // passing the field itself would empty it and lose every red-dot state.
        setSessions(newSessions, false, new HashMap<>(reddotStates));
    }

    public void setSessions(@NonNull List<TempExitChatSession> newSessions, boolean animateLast,
                            @NonNull Map<String, Boolean> reddotStatesMap) {
        sessions.clear();
        sessions.addAll(newSessions);
        reddotStates.clear();
        reddotStates.putAll(reddotStatesMap);
        rebuildCells(animateLast);
        updateVisibility();
    }

    /**
     * Stops any running fade-in or slide-out and puts every cell back at full alpha and zero
     * offset. A slide cancelled here does not run its withEndAction, so that removal's onComplete
     * never fires.
     */
    public void cancelCellAnimations() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.animate().cancel();
            child.setAlpha(1f);
            child.setTranslationX(0f);
        }
    }

    /**
     * The cell is not removed here: it slides 200dp right and fades out over 300 ms, and
     * onComplete runs when that animation ends normally. When the companion is unknown or the
     * child is not a cell, onComplete runs at once, on the calling thread.
     */
    public void removeSessionAnimated(long companionUserId, Runnable onComplete) {
        int index = indexOfCompanion(companionUserId);
        if (index < 0 || index >= getChildCount()) {
            onComplete.run();
            return;
        }
        View child = getChildAt(index);
        if (!(child instanceof TempExitCompanionCellView)) {
            onComplete.run();
            return;
        }
        TempExitCompanionCellView cell = (TempExitCompanionCellView) child;
        // The animation state is reset first, so a slide already in progress restarts from the
        // cell's resting position.
        cell.animate().cancel();
        cell.setAlpha(1f);
        cell.setTranslationX(0f);
        int d200 = DensityUtil.dpToPx(getContext(), 200f);
        cell.animate()
                .translationX(d200)
                .alpha(0f)
                .setDuration(300)
                .withEndAction(onComplete)
                .start();
    }

    /**
     * Updates the existing cells in place instead of rebuilding them, so no fade-in replays; cells
     * with a null session keep their current dot.
     */
    public void applyReddotStates(@NonNull Map<String, Boolean> states) {
        reddotStates.clear();
        reddotStates.putAll(states);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TempExitCompanionCellView) {
                TempExitCompanionCellView cell = (TempExitCompanionCellView) child;
                TempExitChatSession session = cell.getSession();
                if (session != null) {
                    cell.setReddotVisible(Boolean.TRUE.equals(reddotStates.get(session.reddotKey())));
                }
            }
        }
    }

    /**
     * Fades alpha only; visibility stays as it was. A later setSessions with a non-empty list
     * restores alpha to 1 through updateVisibility.
     */
    public void hideWithAnimation() {
        animate().alpha(0f).setDuration(250).start();
    }

    /**
     * Alpha is set to 0 before the 1000 ms delay so the view stays hidden until the 400 ms fade-in
     * starts.
     */
    public void showWithAnimation() {
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(400).setStartDelay(1000).start();
    }

    public void showImmediately() {
        setAlpha(1f);
        setVisibility(sessions.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * The screen width in pixels is compared with 375dp converted to pixels. Screens at or below
     * that width get a fixed 117dp top margin; wider ones get the status bar height plus 70dp.
     */
    public static int resolveTopMarginPx(@NonNull Context context) {
        int widthPx = context.getResources().getDisplayMetrics().widthPixels;
        if (widthPx <= DensityUtil.dpToPx(context, 375f)) {
            return DensityUtil.dpToPx(context, 117f);
        } else {
            return getStatusBarHeight(context) + DensityUtil.dpToPx(context, 70f);
        }
    }

    public static int resolveRightMarginPx(@NonNull Context context) {
        return DensityUtil.dpToPx(context, RIGHT_MARGIN_DP);
    }

    public static int resolveWidthPx(@NonNull Context context) {
        return DensityUtil.dpToPx(context, CONTAINER_WIDTH_DP);
    }

    /**
     * A count of zero or below gives 0. Otherwise each cell adds the same fixed total height, so 3
     * sessions give 3 × cellTotalHeightPx.
     */
    public static int resolveHeightPx(@NonNull Context context, int sessionCount) {
        if (sessionCount <= 0) {
            return 0;
        }
        return sessionCount * TempExitCompanionCellView.cellTotalHeightPx(context);
    }

    /**
     * Every rebuild creates fresh cells and listeners. The listeners read the callback field when
     * a click happens, so calling setCallback after setSessions still takes effect.
     */
    private void rebuildCells(boolean animateLast) {
        removeAllViews();
        for (int i = 0; i < sessions.size(); i++) {
            TempExitChatSession session = sessions.get(i);
            TempExitCompanionCellView cell = new TempExitCompanionCellView(getContext());
            cell.bind(session, Boolean.TRUE.equals(reddotStates.get(session.reddotKey())));
            cell.setListener(new TempExitCompanionCellView.Listener() {
                @Override
                public void onCellClick(@NonNull TempExitChatSession session) {
                    if (callback != null) {
                        callback.onSessionReturnClick(session);
                    }
                }

                @Override
                public void onCloseClick(@NonNull TempExitChatSession session) {
                    if (callback != null) {
                        callback.onSessionCloseClick(session);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Cells span the full width and are aligned to the end edge.
            params.gravity = Gravity.END;
            addView(cell, params);
            // Only the newest cell fades in, with the same 1000 ms delay and 400 ms duration as
            // showWithAnimation.
            if (animateLast && i == sessions.size() - 1) {
                cell.setAlpha(0f);
                cell.animate().alpha(1f).setDuration(400).setStartDelay(1000).start();
            }
        }
        requestLayout();
    }

    /**
     * Returns the first session whose companion id matches, or -1 when none does; later duplicates
     * are never found.
     */
    private int indexOfCompanion(long companionUserId) {
        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).getCompanionUserId() == companionUserId) {
                return i;
            }
        }
        return -1;
    }

    private void updateVisibility() {
        setVisibility(sessions.isEmpty() ? GONE : VISIBLE);
        // Alpha is reset only when it is exactly 0, which is what a finished hideWithAnimation
        // leaves. A hide still in progress is left to complete.
        if (!sessions.isEmpty() && getAlpha() == 0f) {
            setAlpha(1f);
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 if that resource
     * is not found.
     */
    private static int getStatusBarHeight(@NonNull Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
