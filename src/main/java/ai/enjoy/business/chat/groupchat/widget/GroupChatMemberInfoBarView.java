/*
 * A horizontal bar with a character card for the focused member on the left and an "@" member
 * strip on the right. Callers set its state through setFocusedMember, setAtMembers and
 * setSelectedAtUserId; the bar forwards each value to the matching child view and switches that
 * view's visibility. The constructor calls both setters with null, so a new bar starts in hint
 * mode with the strip hidden. isHintMode reads the card's visibility and keeps no flag of its own.
 */
package ai.enjoy.business.chat.groupchat.widget;

import ai.enjoy.business.chat.vo.MoodType;
import ai.enjoy.net.api.companion.UserCompanionVO;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * 群聊成员信息条：左侧为聚焦成员的角色卡片，右侧为「@」成员横向条。
 * 没有聚焦成员时卡片隐藏，只显示「@」成员条（提示态）。
 */
public class GroupChatMemberInfoBarView extends LinearLayout {

    private final GroupChatCharacterCardView characterCardView;
    private final GroupChatAtMemberStripView atMemberStripView;

    public GroupChatMemberInfoBarView(Context context) {
        this(context, null);
    }

    public GroupChatMemberInfoBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        characterCardView = new GroupChatCharacterCardView(context);
        // The card takes the leftover width, and the strip keeps its own width at the right end.
        addView(characterCardView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        atMemberStripView = new GroupChatAtMemberStripView(context);
        addView(atMemberStripView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setFocusedMember(null, null);
        setAtMembers(null);
    }

    /**
     * Gives callers the card itself, for anything the bar does not forward.
     */
    public GroupChatCharacterCardView getCharacterCardView() {
        return characterCardView;
    }

    /** Null or empty hides the strip. */
    public void setAtMembers(@Nullable List<UserCompanionVO> members) {
        atMemberStripView.setMembers(members);
        atMemberStripView.setVisibility(members == null || members.isEmpty() ? GONE : VISIBLE);
    }

    public void setSelectedAtUserId(@Nullable Long userId) {
        atMemberStripView.setSelectedUserId(userId);
    }

    public void setOnAtMemberSelectionListener(@Nullable GroupChatAtMemberStripView.OnAtMemberSelectionListener listener) {
        atMemberStripView.setOnAtMemberSelectionListener(listener);
    }

    /** A null member clears the card and shows the strip alone (hint mode). */
    public void setFocusedMember(@Nullable UserCompanionVO member, @Nullable MoodType mood) {
        if (member == null) {
            characterCardView.clear();
            // INVISIBLE rather than GONE keeps the card's space, so the strip stays at the right
            // edge while the bar is in hint mode.
            characterCardView.setVisibility(INVISIBLE);
        } else {
            characterCardView.fromUserCompanionVO(member, mood);
            characterCardView.setVisibility(VISIBLE);
        }
        // Without a focused member the strip has no divider to separate it from the card.
        atMemberStripView.getDividerLine().setVisibility(member == null ? GONE : VISIBLE);
    }

    /** True while no member is focused: the bar only prompts to pick one. */
    public boolean isHintMode() {
        // Any visibility other than VISIBLE counts as hint mode, so code that hides the card
        // through getCharacterCardView also turns this true.
        return characterCardView.getVisibility() != VISIBLE;
    }

    public void dispose() {
        // Only the card is disposed here; the bar makes no call to the strip.
        characterCardView.dispose();
    }
}
