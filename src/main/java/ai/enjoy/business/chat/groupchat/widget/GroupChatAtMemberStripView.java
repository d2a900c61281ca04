/*
 * Horizontal @-member picker: a white divider followed by a fixed-size horizontal scroller whose
 * row holds one GroupChatAtMemberCellView per member. Selection is tracked by user id in
 * selectedUserId rather than by position, so it survives setMembers rebuilding every cell.
 * refreshSelectionState then pushes the id down to the cells. Tapping a cell toggles single
 * selection and notifies the listener with the matching member, or null when deselected; the
 * setters never call the listener.
 */
package ai.enjoy.business.chat.groupchat.widget;

import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 「@」成员横向条：分割线 + 可横向滚动的成员头像格子。
 */
public class GroupChatAtMemberStripView extends LinearLayout {

    public interface OnAtMemberSelectionListener {
        void onAtMemberSelectionChanged(@Nullable UserCompanionVO selected);
    }

    /**
     * At 192x60dp the scroller shows about three cells before scrolling: 10 + 52 + 9 + 52 + 9 + 52
     * = 184dp.
     */
    private static final int DP_SCROLL_W = 192;
    private static final int DP_SCROLL_H = 60;
    private static final int DP_DIVIDER_W = 1;
    private static final int DP_DIVIDER_H = 32;

    /** 单格尺寸（dp） */
    private static final int DP_CELL_W = 52;
    private static final int DP_CELL_H = 60;
    /** 单格间距（dp） */
    private static final int DP_CELL_GAP = 9;
    /** 首格距滚动左边的 inset（dp） */
    private static final int DP_FIRST_CELL_MARGIN = 10;

    private final View dividerLine;
    private final HorizontalScrollView scrollView;
    private final LinearLayout cellRow;

    /**
     * Owned copy of the caller's list; getMembers returns another copy, so changing the returned
     * list does not affect the strip.
     */
    private final List<UserCompanionVO> members = new ArrayList<>();
    /**
     * Null means nothing is selected. An id not present in members leaves no cell selected and
     * makes findSelectedMember return null.
     */
    private @Nullable Long selectedUserId;
    private @Nullable OnAtMemberSelectionListener selectionListener;

    public GroupChatAtMemberStripView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // 分割线（白色竖线）
        dividerLine = new View(context);
        LayoutParams dividerLp = new LayoutParams(dp(DP_DIVIDER_W), dp(DP_DIVIDER_H));
        dividerLp.gravity = Gravity.CENTER_VERTICAL;
        dividerLine.setBackgroundColor(Color.WHITE);
        addView(dividerLine, dividerLp);

        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        LayoutParams scrollLp = new LayoutParams(dp(DP_SCROLL_W), dp(DP_SCROLL_H));
        cellRow = new LinearLayout(context);
        cellRow.setOrientation(HORIZONTAL);
        cellRow.setGravity(Gravity.CENTER_VERTICAL);
        // WRAP_CONTENT width lets the row grow past the scroller so it can scroll; MATCH_PARENT
        // height keeps cells centered in the 60dp height.
        scrollView.addView(cellRow, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(scrollView, scrollLp);
    }

    private int dp(float dp) {
        return DensityUtil.dpToPx(getContext(), dp);
    }

    public View getDividerLine() {
        return dividerLine;
    }

    public void setOnAtMemberSelectionListener(@Nullable OnAtMemberSelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Null input leaves the strip empty; the previous selection id is kept and reapplied to the
     * new cells.
     */
    public void setMembers(@Nullable List<UserCompanionVO> newMembers) {
        members.clear();
        if (newMembers != null) {
            members.addAll(newMembers);
        }
        rebuildCells();
        refreshSelectionState();
    }

    public List<UserCompanionVO> getMembers() {
        return new ArrayList<>(members);
    }

    public void setSelectedUserId(@Nullable Long userId) {
        this.selectedUserId = userId;
        refreshSelectionState();
    }

    @Nullable
    public Long getSelectedUserId() {
        return selectedUserId;
    }

    @Nullable
    public UserCompanionVO findSelectedMember() {
        if (selectedUserId == null) {
            return null;
        }
        for (UserCompanionVO vo : members) {
            if (vo != null && Objects.equals(vo.getUserId(), selectedUserId)) {
                return vo;
            }
        }
        return null;
    }

    private void rebuildCells() {
        cellRow.removeAllViews();
        // Null entries still get a cell bound to null, which is never selected and ignores taps.
        for (int i = 0; i < members.size(); i++) {
            UserCompanionVO vo = members.get(i);
            GroupChatAtMemberCellView cell = new GroupChatAtMemberCellView(getContext());
            cell.bind(vo);
            LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(
                    dp(DP_CELL_W), dp(DP_CELL_H));
            // The first cell uses the 10dp inset and later ones the 9dp gap, e.g. the third cell
            // starts at 10 + 52 + 9 + 52 + 9 = 132dp into the row.
            if (i == 0) {
                cellLp.setMarginStart(dp(DP_FIRST_CELL_MARGIN));
            } else {
                cellLp.setMarginStart(dp(DP_CELL_GAP));
            }
            // The lambda captures the cell, so a tap reads the member bound to that cell.
            cell.setOnClickListener(v -> onCellClicked(cell));
            cellRow.addView(cell, cellLp);
        }
    }

    private void onCellClicked(@NonNull GroupChatAtMemberCellView cell) {
        UserCompanionVO vo = cell.getUserCompanionVO();
        // Cells without a member or id are ignored, and nothing is reported.
        if (vo == null || vo.getUserId() == null) {
            return;
        }
        Long uid = vo.getUserId();
        // Tapping the selected member again clears the selection, and tapping another replaces it,
        // so at most one id is selected.
        if (selectedUserId != null && selectedUserId.equals(uid)) {
            selectedUserId = null;
        } else {
            selectedUserId = uid;
        }
        refreshSelectionState();
        if (selectionListener != null) {
            // Reports the resolved member, or null after deselection.
            selectionListener.onAtMemberSelectionChanged(findSelectedMember());
        }
    }

    private void refreshSelectionState() {
        for (int i = 0; i < cellRow.getChildCount(); i++) {
            View child = cellRow.getChildAt(i);
            // Only member cells are updated; any other child is skipped.
            if (!(child instanceof GroupChatAtMemberCellView)) {
                continue;
            }
            GroupChatAtMemberCellView cell = (GroupChatAtMemberCellView) child;
            UserCompanionVO vo = cell.getUserCompanionVO();
            // A cell is selected only when both ids are non-null and equal by value.
            boolean selected = vo != null && vo.getUserId() != null
                    && selectedUserId != null && selectedUserId.equals(vo.getUserId());
            cell.setMemberSelected(selected);
        }
    }
}
