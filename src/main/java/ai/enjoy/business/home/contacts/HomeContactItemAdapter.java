/*
 * Feeds a RecyclerView of home contacts from one flat list of HomeContactDisplayItem rows, where
 * each row's source type and section-header flag pick one of six layouts. setData replaces the
 * adapter-owned list and addData appends to it; getItemViewType, onCreateViewHolder and
 * onBindViewHolder then route each position through matching type checks to a holder class and a
 * bind method. The bind methods fill in names, Glide-loaded avatars and status badges, and attach
 * click handlers that forward to the optional OnItemClickListener. IRL cards carry reusable state
 * (favor icon, Lottie animation, listeners) that is reset on every bind and on recycle. Favor
 * changes come back through updateIrlFavorStatusByUserId, which edits the item and rebinds its
 * row.
 */
package ai.enjoy.business.home.contacts;

import ai.enjoy.R;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.mgr.ResourceConfig;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeContactItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type keys returned by getItemViewType and matched in onCreateViewHolder; they only need
     * to be distinct from each other, and both methods must agree on the mapping.
     */
    private static final int TYPE_SECTION = 4;
    private static final int TYPE_IRL_SECTION = 6;
    private static final int TYPE_TEAM = 5;
    private static final int TYPE_RECENT = 1;
    private static final int TYPE_UGC = 2;
    private static final int TYPE_IRL = 3;

    /**
     * Callback surface for every tappable area of the list; the adapter accepts a null listener,
     * and each click path checks for null before calling it.
     */
    public interface OnItemClickListener {
        /** 行点击（Recent、Team、UGC 整行及 IRL 头像区域）。 */
        void onItemClick(HomeContactDisplayItem item);

        /**
         * Recent-row message icon tap; unless overridden it behaves exactly like a row tap.
         */
        default void onMessageClick(HomeContactDisplayItem item) {
            onItemClick(item);
        }

        /** IRL 星标；默认空实现以便仅实现 onItemClick 的调用方不必强制实现。 */
        default void onFavorClick(HomeContactDisplayItem item, boolean isCurrentlyFavor) {
        }

        /** IRL 卡主页按钮点击。默认回退到 onItemClick。 */
        default void onHomeClick(HomeContactDisplayItem item) {
            onItemClick(item);
        }
    }

    /**
     * Adapter-owned backing list; callers' lists are copied element by element into it, so later
     * changes to the caller's list do not reach the adapter.
     */
    private final List<HomeContactDisplayItem> dataList = new ArrayList<>();
    private final OnItemClickListener onItemClickListener;

    public HomeContactItemAdapter(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Replaces all rows and forces a full rebind; passing null leaves the list empty rather than
     * failing.
     */
    public void setData(List<HomeContactDisplayItem> data) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 追加一页数据到列表尾部，通过 {@link #notifyItemRangeInserted} 局部刷新。
     */
    public void addData(List<HomeContactDisplayItem> data) {
        // Nothing to insert, so no notification is sent. Otherwise the new rows occupy positions
        // from the old size onward, e.g. 20 existing rows plus 10 new ones announce positions 20
        // to 29.
        if (data == null || data.isEmpty()) return;
        int startIndex = dataList.size();
        dataList.addAll(data);
        notifyItemRangeInserted(startIndex, data.size());
    }

    /**
     * 暴露当前列表引用。
     */
    public List<HomeContactDisplayItem> getDataList() {
        // Changes made through this reference are not announced to the RecyclerView unless the
        // caller also calls a notify method.
        return dataList;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are checked first so a UGC or IRL header never falls into the plain row types; a
        // header with any other source type is typed by its source type like a normal row, and
        // anything unmatched becomes TYPE_UGC.
        HomeContactDisplayItem item = dataList.get(position);
        if (item.isSectionHeader() && item.getSourceType() == HomeContactDisplayItem.SourceType.UGC) {
            return TYPE_SECTION;
        }
        if (item.isSectionHeader() && item.getSourceType() == HomeContactDisplayItem.SourceType.IRL) {
            return TYPE_IRL_SECTION;
        }
        if (item.getSourceType() == HomeContactDisplayItem.SourceType.RECENT) {
            return TYPE_RECENT;
        }
        if (item.getSourceType() == HomeContactDisplayItem.SourceType.IRL) {
            return TYPE_IRL;
        }
        if (item.getSourceType() == HomeContactDisplayItem.SourceType.TEAM) {
            return TYPE_TEAM;
        }
        return TYPE_UGC;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each branch pairs one view type with its layout and holder; the final fallthrough builds
        // a UGC holder, matching the default of getItemViewType.
        if (viewType == TYPE_RECENT) {
            View view = inflater.inflate(R.layout.item_home_contact_recent, parent, false);
            return new RecentViewHolder(view);
        }
        if (viewType == TYPE_IRL) {
            View view = inflater.inflate(R.layout.item_home_contact_irl, parent, false);
            return new IrlViewHolder(view);
        }
        if (viewType == TYPE_SECTION) {
            View view = inflater.inflate(R.layout.item_home_contact_section_header, parent, false);
            return new SectionViewHolder(view);
        }
        if (viewType == TYPE_IRL_SECTION) {
            View view = inflater.inflate(R.layout.item_home_contact_irl_section_header, parent, false);
            return new IrlSectionViewHolder(view);
        }
        if (viewType == TYPE_TEAM) {
            View view = inflater.inflate(R.layout.item_home_contact_team, parent, false);
            return new TeamViewHolder(view);
        }
        View view = inflater.inflate(R.layout.item_home_contact_ugc, parent, false);
        return new UgcViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomeContactDisplayItem item = dataList.get(position);
        // Section headers are display-only, so any click listener left from a previous binding is
        // removed and the view made non-clickable before returning.
        if (holder instanceof SectionViewHolder) {
            if (item.isSectionHeader() && item.getSourceType() == HomeContactDisplayItem.SourceType.UGC) {
                ((SectionViewHolder) holder).titleView.setText(item.getSectionTitle());
            }
            // Runs even when the title is not set, so a recycled header view never keeps the
            // background of a previous row.
            applyUgcSubSectionBackground(holder.itemView, item);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            return;
        }
        if (holder instanceof IrlSectionViewHolder) {
            ((IrlSectionViewHolder) holder).titleView.setText(item.getSectionTitle());
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            return;
        }
        if (holder instanceof RecentViewHolder) {
            bindRecent((RecentViewHolder) holder, item);
        } else if (holder instanceof IrlViewHolder) {
            // IRL cards return early and get no whole-row listener; their taps are wired to the
            // avatar area, favor and home buttons inside bindIrl.
            bindIrl((IrlViewHolder) holder, item);
            return;
        } else if (holder instanceof TeamViewHolder) {
            bindTeam((TeamViewHolder) holder, item);
        } else if (holder instanceof UgcViewHolder) {
            bindUgc((UgcViewHolder) holder, item);
        }
        // Shared row tap for Recent, Team and UGC rows; the item is captured per bind, and rows
        // with isClickableRow false swallow the tap.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null && item.isClickableRow()) {
                onItemClickListener.onItemClick(item);
            }
        });
    }

    /**
     * Holder recycle 时取消 Lottie 动画并清除点击监听，避免收藏动画残留和绑定泄漏。
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clearing listeners and showing the unfavored icon on recycle means a reused IRL view
        // starts blank even before bindIrl runs.
        if (holder instanceof IrlViewHolder) {
            IrlViewHolder irlHolder = (IrlViewHolder) holder;
            resetIrlViewHolder(irlHolder);
            updateFavorButton(irlHolder, false);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    private void bindRecent(RecentViewHolder holder, HomeContactDisplayItem item) {
        // Empty or null names fall back to the localized unknown-user string.
        holder.nameView.setText(TextUtils.isEmpty(item.getFullName()) ? holder.itemView.getContext().getString(R.string.unknown_user) : item.getFullName());

        // States are compared in upper case, so "chat_ended" and "CHAT_ENDED" behave alike; null
        // becomes "" and matches none of the checks.
        String state = safeUpper(item.getContactState());
        boolean chatEnded = "CHAT_ENDED".equals(state);
        boolean showLimit = "INVITE_FAILED".equals(state) || "COMPANION_VISIT_FAILED".equals(state);
        // An ended chat hides the left avatar and the dashed connector, leaving only the companion
        // avatar; a failed invite or companion visit instead shows the center limit icon.
        holder.leftAvatarContainer.setVisibility(chatEnded ? View.GONE : View.VISIBLE);
        holder.dashedContainer.setVisibility(chatEnded ? View.GONE : View.VISIBLE);
        holder.centerLimitIcon.setVisibility(showLimit ? View.VISIBLE : View.GONE);

        loadAvatar(holder.leftAvatarView, item.getRecentUserAvatarPath());
        loadAvatar(holder.rightAvatarView, item.getRecentCompanionAvatarPath());

        // The same status mapping serves both sides, but the boolean tells it which side is being
        // drawn, which changes how CHATTING_WITH_AUTOPILOT is shown.
        bindBadge(holder.leftBadgeView, mapRecentStatusToBadge(item.getRecentUserSocialStatus(), true));
        bindBadge(holder.rightBadgeView, mapRecentStatusToBadge(item.getRecentCompanionSocialStatus(), false));

        // Only companions whose user type is "normal" (any letter case) get a visible, clickable
        // message icon; for all others the listener is removed so a recycled view cannot fire an
        // old handler.
        boolean messageEnabled = "normal".equalsIgnoreCase(item.getCompanionUserType());

        holder.messageView.setVisibility(messageEnabled ? View.VISIBLE : View.GONE);
        holder.messageView.setClickable(messageEnabled);
        holder.messageView.setOnClickListener(messageEnabled ? v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageClick(item);
            }
        } : null);
    }

    /**
     * 绑定 IRL 数据。
     */
    private void bindIrl(IrlViewHolder holder, HomeContactDisplayItem item) {
        // Reset first so badges, avatars, listeners and any running favor animation from the
        // holder's previous item never leak into this one.
        resetIrlViewHolder(holder);

        holder.nameView.setText(TextUtils.isEmpty(item.getFullName()) ? holder.itemView.getContext().getString(R.string.unknown_user) : item.getFullName());

        String irlStatus = safeUpper(item.getIrlStatus());
        boolean isConnect = "CONNECT".equals(irlStatus);

        // CONNECT rows use the first ARGB color for the name; every other status gets opaque
        // black.
        holder.nameView.setTextColor(isConnect ? 0x593C3C43 : 0xFF000000);

        holder.familyView.setVisibility(item.isIrlFamily() ? View.VISIBLE : View.GONE);

        String statusForIcon = safeUpper(item.getIrlStatus());
        // The two-avatar layout (current user on the left, companion on the right) appears only
        // for the two autopilot statuses; other statuses show the companion alone.
        boolean pairedWithAutopilot = "CHATTING_WITH_AUTOPILOT".equals(statusForIcon)
                || "PAID_WITH_AUTOPILOT".equals(statusForIcon);

        holder.leftAvatarContainer.setVisibility(pairedWithAutopilot ? View.VISIBLE : View.GONE);
        holder.dashedContainer.setVisibility(pairedWithAutopilot ? View.VISIBLE : View.GONE);
        loadAvatar(holder.rightAvatarView, item.getAvatarPath());

        if (pairedWithAutopilot) {
            // The left avatar is the logged-in user's own avatar from LoginManager, always badged
            // as offline.
            loadAvatar(holder.leftAvatarView, LoginManager.getInstance().getAvatar());
            bindBadge(holder.leftBadgeView, R.drawable.icon_user_offline);
            bindBadge(holder.rightBadgeView, mapIrlRightBadge(statusForIcon));
        } else {
            bindBadge(holder.leftBadgeView, 0);
            bindBadge(holder.rightBadgeView, mapIrlRightBadge(statusForIcon));
        }

        // The static favor icon is driven by the item's flag; the Lottie overlay is only a
        // transient effect on top of it.
        updateFavorButton(holder, item.isIrlFavor());

        // Only the avatar area acts as the row tap for IRL cards, and it still honors
        // isClickableRow.
        View.OnClickListener homeClick = v -> {
            if (onItemClickListener != null && item.isClickableRow()) {
                onItemClickListener.onItemClick(item);
            }
        };
        holder.avatarContentView.setOnClickListener(homeClick);
        holder.favorView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The favor flag is read from the item when tapped, not when bound, so after
                // updateIrlFavorStatusByUserId changes it the next tap reports the new state.
                onItemClickListener.onFavorClick(item, item.isIrlFavor());
            }
        });
        holder.homeView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onHomeClick(item);
            }
        });
    }

    /**
     * Both ONLINE and CHATTING_WITH_AUTOPILOT use the online icon; an unknown or empty status
     * returns 0, which bindBadge treats as hide.
     */
    private int mapIrlRightBadge(String irlStatus) {
        if ("ONLINE".equals(irlStatus)) {
            return R.drawable.icon_user_online;
        } else if ("CHATTING_WITH_AUTOPILOT".equals(irlStatus)) {
            return R.drawable.icon_user_online;
        } else if ("BUSY".equals(irlStatus)) {
            return R.drawable.icon_user_busy;
        } else if ("OFFLINE".equals(irlStatus)) {
            return R.drawable.icon_user_offline;
        } else if ("PAID_WITH_AUTOPILOT".equals(irlStatus)) {
            return R.drawable.icon_user_pay;
        } else {
            return 0;
        }
    }

    private void updateFavorButton(IrlViewHolder holder, boolean isFavor) {
        // A favored icon is drawn at 0.88 scale and an unfavored one at full size, and both axes
        // are set so a recycled view never keeps an old scale.
        holder.favorView.setImageResource(isFavor ? R.drawable.studio_moment_likes : R.drawable.studio_things_unlikes);
        float scale = isFavor ? 0.88f : 1.0f;
        holder.favorView.setScaleX(scale);
        holder.favorView.setScaleY(scale);
    }

    /**
     * 复位 IRL 复用卡片遗留的动画和点击事件，避免列表复用后状态串单。
     */
    private void resetIrlViewHolder(IrlViewHolder holder) {
        // The animation view and avatar area are null-checked because the lookups in IrlViewHolder
        // may not find them; the other views are used directly.
        if (holder.favorAnimationView != null) {
            holder.favorAnimationView.cancelAnimation();
            holder.favorAnimationView.setVisibility(View.GONE);
        }
        holder.favorView.setOnClickListener(null);
        if (holder.avatarContentView != null) {
            holder.avatarContentView.setOnClickListener(null);
        }
        holder.homeView.setOnClickListener(null);
        holder.leftAvatarContainer.setVisibility(View.GONE);
        holder.dashedContainer.setVisibility(View.GONE);
        bindBadge(holder.leftBadgeView, 0);
        bindBadge(holder.rightBadgeView, 0);
        // Placeholders are set directly so the old image is gone immediately, before loadAvatar
        // decides what to show.
        holder.leftAvatarView.setImageResource(R.drawable.ic_default_avatar_placeholder);
        holder.rightAvatarView.setImageResource(R.drawable.ic_default_avatar_placeholder);
    }

    /**
     * 收藏变化后按用户局部刷新收藏态。
     */
    public void updateIrlFavorStatusByUserId(Long companionUserId, boolean isFavor) {
        // Null ids are ignored. Items whose own companion id is null never match because the
        // comparison is companionUserId.equals(...).
        if (companionUserId == null) {
            return;
        }
        // The loop does not stop at the first hit, so every IRL row for the same companion is
        // updated; headers and non-IRL rows are skipped.
        for (int i = 0; i < dataList.size(); i++) {
            HomeContactDisplayItem item = dataList.get(i);
            if (item.getSourceType() == HomeContactDisplayItem.SourceType.IRL
                    && !item.isSectionHeader()
                    && companionUserId.equals(item.getCompanionUserId())) {
                item.setIrlFavor(isFavor);
                // Rebinds the row through bindIrl, which reapplies the icon from the item's new
                // flag and rewires the favor listener.
                notifyItemChanged(i);
            }
        }
    }

    /**
     * 播放收藏动画，动画结束后隐藏，保持静态按钮状态由数据驱动。
     */
    public static void playFavorAnimation(IrlViewHolder holder) {
        // Static so callers can run it on a holder they already have; a missing holder or
        // animation view makes it a no-op.
        if (holder == null || holder.favorAnimationView == null) {
            return;
        }
        holder.favorAnimationView.setVisibility(View.VISIBLE);
        // Rewinding to 0 restarts the effect from the beginning even if a previous run was still
        // in progress.
        holder.favorAnimationView.setProgress(0f);
        holder.favorAnimationView.playAnimation();
        // 动画结束后自行解绑监听，避免常驻引用导致 Holder 泄漏。
        holder.favorAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                holder.favorAnimationView.setVisibility(View.GONE);
                holder.favorAnimationView.removeAnimatorListener(this);
            }
        });
    }

    /**
     * UGC rows reuse the section background rule, so rows in the top-connections subsection share
     * their header's tint.
     */
    private void bindUgc(UgcViewHolder holder, HomeContactDisplayItem item) {
        holder.nameView.setText(TextUtils.isEmpty(item.getFullName()) ? holder.itemView.getContext().getString(R.string.unknown_user) : item.getFullName());
        loadAvatar(holder.avatarView, item.getAvatarPath());
        applyUgcSubSectionBackground(holder.itemView, item);
    }

    private void bindTeam(TeamViewHolder holder, HomeContactDisplayItem item) {
        holder.nameView.setText(TextUtils.isEmpty(item.getFullName()) ? holder.itemView.getContext().getString(R.string.unknown_user) : item.getFullName());

        // The role label is empty unless the member type is CONTRIBUTOR or COLLECTOR.
        String roleLabel = teamMemberTypeTitle(holder.itemView, item.getTeamMemberType());
        Integer loyalty = item.getTeamLoyalty();
        // The combined line needs both parts; e.g. CONTRIBUTOR with loyalty 3 gives "<contributor
        // label> | <loyalty label>: 3", and a missing label or loyalty clears the text so no stale
        // value remains.
        if (!TextUtils.isEmpty(roleLabel) && loyalty != null) {
            String loyaltyPrefix = holder.itemView.getContext().getString(R.string.contacts_team_loyalty);
            holder.contentView.setText(roleLabel + " | " + loyaltyPrefix + ": " + loyalty);
        } else {
            holder.contentView.setText("");
        }

        Integer ability = item.getTeamAbility();
        if (ability != null) {
            String prefix = holder.itemView.getContext().getString(R.string.contacts_team_ability);
            // Ability 2 renders as the prefix, a space and two star glyphs.
            holder.abilityView.setText(prefix + " " + abilityStars(ability));
        } else {
            holder.abilityView.setText("");
        }
    }

    private String teamMemberTypeTitle(View itemView, String memberType) {
        String type = safeUpper(memberType);
        if ("CONTRIBUTOR".equals(type)) {
            return itemView.getContext().getString(R.string.contacts_team_contributor);
        }
        if ("COLLECTOR".equals(type)) {
            return itemView.getContext().getString(R.string.contacts_team_collector);
        }
        return "";
    }

    /**
     * Emits one star per unit of count; zero or a negative count gives an empty string.
     */
    private String abilityStars(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append("⭐️");
        }
        return sb.toString();
    }

    private void applyUgcSubSectionBackground(View itemView, HomeContactDisplayItem item) {
        // TOP_CONNECTIONS gets its own color resource; every other subsection, including none, is
        // reset to white so recycled views do not keep a tint.
        int adRes = item.getUgcSubSection() == HomeContactDisplayItem.UgcSubSection.TOP_CONNECTIONS
                ? R.color.home_contact_top_connections_bg
                : android.R.color.white;
        int bgColor = ContextCompat.getColor(itemView.getContext(), adRes);
        itemView.setBackgroundColor(bgColor);
    }

    /**
     * PAID_WITH_AUTOPILOT is checked first and wins on both sides. CHATTING_WITH_AUTOPILOT shows
     * online only on the right (companion) avatar and returns 0 on the left, hiding that badge.
     */
    private int mapRecentStatusToBadge(String status, boolean leftAvatar) {
        String value = safeUpper(status);
        if ("PAID_WITH_AUTOPILOT".equals(value)) {
            return R.drawable.icon_user_pay;
        } else if ("ONLINE".equals(value)) {
            return R.drawable.icon_user_online;
        } else if (!leftAvatar && "CHATTING_WITH_AUTOPILOT".equals(value)) {
            return R.drawable.icon_user_online;
        } else if ("BUSY".equals(value)) {
            return R.drawable.icon_user_busy;
        } else if ("OFFLINE".equals(value)) {
            return R.drawable.icon_user_offline;
        } else {
            return 0;
        }
    }

    /**
     * A resource id of 0 means no badge: the view is hidden and its previous image is left
     * untouched but invisible.
     */
    private void bindBadge(ImageView badge, int resId) {
        if (resId == 0) {
            badge.setVisibility(View.GONE);
            return;
        }
        badge.setVisibility(View.VISIBLE);
        badge.setImageResource(resId);
    }

    private void loadAvatar(ImageView imageView, String avatarPath) {
        // An empty path never reaches Glide. Any earlier request on the view is cleared first, so a
        // late result cannot replace the placeholder that is set directly.
        Glide.with(imageView.getContext()).clear(imageView);
        if (TextUtils.isEmpty(avatarPath)) {
            imageView.setImageResource(R.drawable.ic_default_avatar_placeholder);
            return;
        }
        // Stored paths are turned into full URLs by ResourceConfig before the scheme check and the
        // Glide request.
        String fullAvatarUrl = ResourceConfig.getInstance().getFullResourceUrl(avatarPath);
        if (!isAllowedAvatarUrl(fullAvatarUrl)) {
            imageView.setImageResource(R.drawable.ic_default_avatar_placeholder);
            return;
        }
        Glide.with(imageView.getContext())
                .load(fullAvatarUrl)
                .placeholder(R.drawable.ic_default_avatar_placeholder)
                .error(R.drawable.ic_default_avatar_placeholder)
                .circleCrop()
                .into(imageView);
    }

    private boolean isAllowedAvatarUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return true;
        }
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Locale.US keeps the upper-case mapping independent of the device language, so status strings
     * always match the literal constants; null and empty both become "".
     */
    private String safeUpper(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value.toUpperCase(Locale.US);
    }

    /**
     * Holders look up their child views once at creation so binding never repeats findViewById.
     */
    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        SectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_section_title);
        }
    }

    /**
     * Shares the title id with the UGC header but uses its own layout and view type, so IRL
     * headers are bound without the background rule.
     */
    static class IrlSectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        IrlSectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_section_title);
        }
    }

    /**
     * Holds the pair of avatars with badges, the dashed connector and limit icon between them, and
     * the message icon used by bindRecent.
     */
    static class RecentViewHolder extends RecyclerView.ViewHolder {
        View leftAvatarContainer;
        ImageView leftAvatarView;
        ImageView leftBadgeView;
        View dashedContainer;
        ImageView centerLimitIcon;
        ImageView rightAvatarView;
        ImageView rightBadgeView;
        TextView nameView;
        ImageView messageView;

        RecentViewHolder(View itemView) {
            super(itemView);
            leftAvatarContainer = itemView.findViewById(R.id.fl_left_avatar);
            leftAvatarView = itemView.findViewById(R.id.iv_left_avatar);
            leftBadgeView = itemView.findViewById(R.id.iv_left_badge);
            dashedContainer = itemView.findViewById(R.id.fl_dashed_container);
            centerLimitIcon = itemView.findViewById(R.id.iv_center_limit);
            rightAvatarView = itemView.findViewById(R.id.iv_right_avatar);
            rightBadgeView = itemView.findViewById(R.id.iv_right_badge);
            nameView = itemView.findViewById(R.id.tv_name);
            messageView = itemView.findViewById(R.id.iv_message);
        }
    }

    /**
     * Holds the same two-avatar layout as Recent plus the family mark, the avatar tap area, favor
     * icon with its Lottie overlay, and home button.
     */
    static class IrlViewHolder extends RecyclerView.ViewHolder {
        View leftAvatarContainer;
        ImageView leftAvatarView;
        ImageView leftBadgeView;
        View dashedContainer;
        ImageView rightAvatarView;
        ImageView rightBadgeView;
        ImageView familyView;
        View avatarContentView;
        TextView nameView;
        ImageView favorView;
        LottieAnimationView favorAnimationView;
        ImageView homeView;

        IrlViewHolder(View itemView) {
            super(itemView);
            leftAvatarContainer = itemView.findViewById(R.id.fl_left_avatar);
            leftAvatarView = itemView.findViewById(R.id.iv_left_avatar);
            leftBadgeView = itemView.findViewById(R.id.iv_left_badge);
            dashedContainer = itemView.findViewById(R.id.fl_dashed_container);
            rightAvatarView = itemView.findViewById(R.id.iv_right_avatar);
            rightBadgeView = itemView.findViewById(R.id.iv_right_badge);
            familyView = itemView.findViewById(R.id.iv_family);
            avatarContentView = itemView.findViewById(R.id.ll_avatar_content);
            nameView = itemView.findViewById(R.id.tv_name);
            favorView = itemView.findViewById(R.id.iv_favor);
            favorAnimationView = itemView.findViewById(R.id.lottie_favor);
            homeView = itemView.findViewById(R.id.iv_home);
        }
    }

    /**
     * Team rows are text-only: name, role with loyalty, and ability stars.
     */
    static class TeamViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView contentView;
        TextView abilityView;

        TeamViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            contentView = itemView.findViewById(R.id.tv_content);
            abilityView = itemView.findViewById(R.id.tv_ability);
        }
    }

    /**
     * The simplest row: one avatar and a name.
     */
    static class UgcViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;

        UgcViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
