/*
 * A horizontal bar for a group chat that shows up to three overlapping member avatars and an add
 * button. It reads members and the group id from a GroupChatInfoProvider set through
 * setInfoProvider, and it passes taps to an OnMemberListClickListener. A tap on the stack looks up
 * the group in BusinessDataCacheManager and passes on its share url and description. A tap on the
 * add button passes on the provider's companion list. Avatars change only when refreshFromProvider
 * is called, so callers call it after the provider's data changes.
 */
package ai.enjoy.business.chat.groupchat.widget;

import ai.enjoy.R;
import ai.enjoy.business.chat.groupchat.GroupChatInfoProvider;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.LiveGroupVO;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊在线成员列表：叠放的成员头像（点击分享邀请链接）与「+」按钮（中途添加角色）。
 */
public class GroupChatMemberAvatarListView extends LinearLayout {

    public interface OnMemberListClickListener {
        void onShareInvite(String shareLink, String groupName);

        void onMidwayAddMember(List<UserCompanionVO> companionVOList);
    }

    /**
     * Each avatar after the first starts DP_AVATAR - DP_OVERLAP = 20 dp to the right of the
     * previous one; members beyond MAX_AVATARS are not drawn.
     */
    private static final int DP_AVATAR = 32;
    private static final int DP_OVERLAP = 12;
    private static final int MAX_AVATARS = 3;

    private final FrameLayout avatarStack;
    private final ImageView addButton;
    private @Nullable GroupChatInfoProvider infoProvider;
    private @Nullable OnMemberListClickListener listener;

    public GroupChatMemberAvatarListView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.group_member_header_list_show_bg);
        avatarStack = new FrameLayout(context);
        // Zero width with weight 1 lets the stack take the leftover width, which keeps the 24 dp
        // add button at the right end.
        addView(avatarStack, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addButton = new ImageView(context);
        addButton.setImageResource(R.drawable.group_create_add);
        addView(addButton, new LayoutParams(dp(24), dp(24)));
        avatarStack.setOnClickListener(v -> {
            LiveGroupVO group = currentGroup();
            if (listener != null && group != null) {
                // The group's share description reaches the listener as its groupName argument.
                listener.onShareInvite(group.getShareUrl(), group.getShareDesc());
            }
        });
        addButton.setOnClickListener(v -> {
            // Without a provider or a listener the tap does nothing; the list passed on may itself
            // be null.
            if (listener != null && infoProvider != null) {
                listener.onMidwayAddMember(infoProvider.getCompanionVOList());
            }
        });
    }

    public void setInfoProvider(@Nullable GroupChatInfoProvider infoProvider) {
        this.infoProvider = infoProvider;
    }

    public void setOnMemberListClickListener(@Nullable OnMemberListClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when there is no provider or no group id, otherwise whatever the cache holds
     * for that id, which may also be null.
     */
    @Nullable
    private LiveGroupVO currentGroup() {
        if (infoProvider == null || infoProvider.getGroupId() == null) {
            return null;
        }
        return BusinessDataCacheManager.getInstance().getLiveGroupById(infoProvider.getGroupId());
    }

    /** Rebuilds the avatars from the provider: companions first, then the other users. */
    public void refreshFromProvider() {
        // Old avatars are removed before the provider check, so clearing the provider and
        // refreshing leaves an empty stack.
        avatarStack.removeAllViews();
        if (infoProvider == null) {
            return;
        }
        List<UserCompanionVO> members = new ArrayList<>();
        if (infoProvider.getCompanionVOList() != null) {
            members.addAll(infoProvider.getCompanionVOList());
        }
        if (infoProvider.getNormalUserVOList() != null) {
            members.addAll(infoProvider.getNormalUserVOList());
        }
        // The loop stops at the smaller of the member count and MAX_AVATARS, so five members draw
        // three and an empty list draws none.
        for (int i = 0; i < members.size() && i < MAX_AVATARS; i++) {
            ImageView avatar = new ImageView(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(DP_AVATAR), dp(DP_AVATAR));
            lp.gravity = Gravity.CENTER_VERTICAL;
            // For i = 0, 1, 2 the left margins are 4, 24 and 44 dp; a FrameLayout draws later
            // children on top, so each avatar covers the right 12 dp of the one before it.
            lp.leftMargin = dp(4 + i * (DP_AVATAR - DP_OVERLAP));
            Glide.with(avatar)
                    .load(ResourceConfig.getInstance().getFullResourceUrl(members.get(i).getAvatar()))
                    .circleCrop()
                    .placeholder(R.drawable.ic_default_avatar_placeholder)
                    .into(avatar);
            avatarStack.addView(avatar, lp);
        }
    }

    public void showWithAnimation() {
        // Alpha is reset to 0 first, so the fade always starts from transparent, even if the view
        // is already shown.
        setAlpha(0f);
        setVisibility(View.VISIBLE);
        animate().alpha(1f).setDuration(250).start();
    }

    public void hideWithAnimation() {
        animate().alpha(0f).setDuration(250).withEndAction(() -> setVisibility(View.GONE)).start();
    }

    /**
     * Converts dp to pixels with this view's context; every size and margin in the bar goes
     * through it.
     */
    private int dp(float dp) {
        return DensityUtil.dpToPx(getContext(), dp);
    }
}
