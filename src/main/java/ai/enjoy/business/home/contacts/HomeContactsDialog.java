/*
 * Shows a contacts popup with four tabs (recent contacts, UGC connections, IRL connections and the
 * user's team) as a full-window overlay inside the activity's decor view, placed just under an
 * anchor view. `show()` and tab clicks both go through `loadCurrentTab`, which sends one
 * repository request for the current tab. Each load callback drops results that arrive after the
 * tab has changed, fills the one adapter all tabs share, and then chooses which of the progress,
 * list, empty, error and tab-specific controls are visible. One `isLoading` flag keeps requests
 * serial: a load asked for during a request is remembered in `pendingReload` and started once that
 * request's callback runs. The UGC and IRL tabs load further pages on scroll. The team recruit
 * flow needs a launcher set by the host, which must then pass the page result to
 * `onFlutterActivityResult`.
 */
package ai.enjoy.business.home.contacts;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteOverlayManager;
import ai.enjoy.business.event.FloatBarRefreshEventResolver;
import ai.enjoy.business.home.floatbar.FloatBarModel;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.share.EnjoyShareHelper;
import ai.enjoy.business.team.TeamNativeCoordinator;
import ai.enjoy.business.ugc.place.PlaceOperationModel;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.companion.ShareTypeEnum;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.relation.RecentUserContactRespVO;
import ai.enjoy.net.api.relation.UserConnectionInfoVO;
import ai.enjoy.net.api.relation.UserConnectionsIrlRespVO;
import ai.enjoy.net.api.relation.UserConnectionsUgcRespVO;
import ai.enjoy.net.api.user_team.UserTeamDetailInfoVO;
import ai.enjoy.net.api.user_team.UserTeamMemberInfoVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.text.SafeLinkMovementMethod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeContactsDialog {

    /**
     * Route argument keys. The companion name, avatar and recruit member id keys are used both to
     * read the choose-companion page result and to write the team-create route arguments, so each
     * name must match on both pages.
     */
    private static final String TEAM_ROUTE_ARG_SOURCE = "source";
    private static final String TEAM_ROUTE_ARG_COMPANION_NAME = "companionName";
    private static final String TEAM_ROUTE_ARG_COMPANION_AVATAR = "companionAvatar";
    private static final String TEAM_ROUTE_ARG_RECRUIT_MEMBER_USER_ID = "recruitMemberUserId";
    private static final String TEAM_ROUTE_SOURCE_CONNECTIONS = "connections";
    /**
     * Minimum gap between two share-link actions. The bottom IRL button and the link in the IRL
     * empty text share one throttled listener, so both count against the same window.
     */
    private static final long SHARE_LINK_THROTTLE_MS = 1000L;

    /**
     * Tabs in the order they appear. The same order picks the tab that the indicator moves under.
     */
    private enum TabType {
        RECENT,
        UGC,
        IRL,
        TEAM
    }

    /**
     * The host activity. It is used for inflation, strings, toasts and navigation, and supplies
     * the decor view that holds the overlay.
     */
    private final Activity activity;
    private final View anchorView;
    /**
     * Created once per dialog. Each tab's load method calls it with a callback.
     */
    private final HomeContactsRepository repository;
    /**
     * Sends the add and cancel favourite requests for IRL rows.
     */
    private final PlaceOperationModel placeOperationModel = new PlaceOperationModel();

    /**
     * Inflated once by `ensurePopupCreated` and kept for the dialog's life. It is re-parented into
     * a new `overlayRoot` on each `show`.
     */
    private View popupContentView;
    /**
     * Non-null only while the overlay exists. `dismiss` sets it back to null, and `isShowing` also
     * checks that it is still attached.
     */
    private FrameLayout overlayRoot;

    private TextView recentTab;
    private TextView ugcTab;
    private TextView irlTab;
    private TextView teamTab;
    private View tabIndicator;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private TextView errorView;
    private TextView retryBtn;
    private TextView teamTipView;
    private TextView teamDetailBtn;
    private TextView teamActionBtn;
    private TextView irlActionBtn;

    /**
     * One adapter shared by all tabs. Every load replaces or extends its data, so a stale tab's
     * result must never reach it.
     */
    private HomeContactItemAdapter adapter;

    /**
     * Set by the host before the team action is used. While it is null, the team action button
     * only logs.
     */
    @Nullable
    private ActivityResultLauncher<Intent> pageLauncher;
    /**
     * Result of the last team load, possibly null when the user has no team. Team detail, the
     * action button text and the team-create arguments all read it.
     */
    @Nullable
    private UserTeamDetailInfoVO currentTeam;
    /**
     * Cache of the user's liked IRL connections. It is rebuilt on each IRL reset and used to mark
     * favourite rows on later pages.
     */
    @Nullable
    private List<UserConnectionInfoVO> likedIrlInfo = new ArrayList<>();
    /**
     * Every IRL "Others" connection loaded since the last reset: replaced by page one, then each
     * later page is appended.
     */
    @Nullable
    private List<UserConnectionInfoVO> othersIrlInfo = new ArrayList<>();

    /**
     * The tab whose data the adapter should hold. Load callbacks compare their captured tab with
     * it to discard late results.
     */
    private TabType currentTab = TabType.RECENT;
    /**
     * True from the start of any tab request until its callback runs. It blocks both a new load
     * and scroll paging.
     */
    private boolean isLoading = false;
    /**
     * Set when `loadCurrentTab` is called during a request. `triggerPendingReload` then starts one
     * reset load for whatever tab is current when the request ends.
     */
    private boolean pendingReload = false;
    /**
     * Set right before the choose-companion page is launched, and cleared by the first non-null
     * result passed to `onFlutterActivityResult`.
     */
    private boolean pendingTeamChooseCompanion = false;

    /**
     * Next page number to request, starting at 1. It is only advanced after a successful page that
     * leaves more to load.
     */
    private int ugcPageNo = 1;
    private int irlPageNo = 1;
    private static final int PAGE_SIZE = 10;
    /**
     * Cleared once a tab's paging is complete. `loadMoreIfNeed` and the load methods then stop
     * requesting.
     */
    private boolean ugcHasMore = true;
    private boolean irlHasMore = true;
    /** 已插入"By name"分区小标题（UGC），用于续页时跳过重复头 */
    private boolean ugcByNameHeaderInserted = false;
    /** 已累计加载的 UGC by-name 条数（用于对齐 totalNum 计算 hasMore） */
    private int ugcByNameLoadedCount = 0;
    /** 已插入"Others"分区小标题（IRL），用于续页时跳过重复头 */
    private boolean irlOthersHeaderInserted = false;
    /** 已累计加载的 IRL Others 条数（用于对齐 totalNum 计算 hasMore） */
    private int irlOthersLoadedCount = 0;

    // Popup layout parameters
    private static final int CARD_WIDTH_DP = 268;
    /**
     * The arrow is 40dp from the card's right edge and 16dp wide, so its centre sits 48dp from the
     * right edge; `calculatePopupX` puts that point over the anchor's centre.
     */
    private static final int POPUP_HORIZONTAL_MARGIN_DP = 8;
    private static final int ARROW_RIGHT_OFFSET_DP = 40;
    private static final int ARROW_WIDTH_DP = 16;
    private static final int POPUP_TOP_OFFSET_DP = 4;

    /**
     * Nothing is inflated here; views are created on the first `show`.
     */
    public HomeContactsDialog(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.repository = new HomeContactsRepository();
    }

    /**
     * Must be set before the team action button is pressed for the recruit flow to start.
     */
    public void setActivityResultLauncher(@Nullable ActivityResultLauncher<Intent> launcher) {
        this.pageLauncher = launcher;
    }

    /**
     * Returns true only when the result belongs to the recruit-companion route that this dialog
     * launched. A null map returns false and leaves the pending flag set. Any other non-null map
     * clears the flag, even when the route differs. A matching route whose data has no positive
     * `recruitMemberUserId` (for example 0 or 0.4) still returns true, but no team-create page is
     * opened.
     */
    public boolean onFlutterActivityResult(Map<String, Object> resultMap) {
        if (!pendingTeamChooseCompanion || resultMap == null) {
            return false;
        }

        pendingTeamChooseCompanion = false;
        Object routeName = resultMap.get("PAGE_NAME");
        // The flag is cleared before the route is checked, so a result from a different page also
        // ends the wait.
        if (!(routeName instanceof String) || !"/flutter/team/choose-recruit-companion".equals(routeName)) {
            return false;
        }

        Map<String, Object> resultData = parseFlutterResultDataMap(resultMap);
        Number recruitMemberUserId = extractPositiveNumber(resultData, TEAM_ROUTE_ARG_RECRUIT_MEMBER_USER_ID);
        if (resultData != null && recruitMemberUserId != null) {
            launchTeamCreate(resultData, recruitMemberUserId);
        }
        return true;
    }

    /**
     * The overlay can exist yet be detached from its parent, so both conditions are checked.
     */
    public boolean isShowing() {
        return overlayRoot != null && overlayRoot.getParent() != null;
    }

    /**
     * The overlay root gets this much elevation and translation Z. Because it is a child of the
     * decor view, the higher Z makes it draw above the decor's other children.
     */
    private static final float OVERLAY_ELEVATION_DP = 80f;

    /**
     * Each call builds a new overlay root, with a full-size transparent backdrop that dismisses on
     * tap, and puts the reused content card inside it. The call returns early if the activity is
     * finishing, the anchor is missing, the overlay is already attached, or no parent view group
     * can be found.
     */
    public void show() {
        if (activity == null || activity.isFinishing() || anchorView == null) {
            return;
        }
        // Views are created before the showing check so that later steps can rely on the tab and
        // list fields being set.
        ensurePopupCreated();
        if (isShowing()) {
            return;
        }

        ViewGroup overlayParent = getActivityOverlayRoot();
        if (overlayParent == null) {
            return;
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popupContentView.measure(widthSpec, heightSpec);

        // The root is a fresh FrameLayout that fills the overlay parent, so the card's margins act
        // as absolute positions inside the decor.
        overlayRoot = new FrameLayout(activity);
        overlayRoot.setTag(OVERLAY_TAG);
        float elevationPx = DensityUtil.dpToPx(activity, OVERLAY_ELEVATION_DP);
        overlayRoot.setElevation(elevationPx);
        overlayRoot.setTranslationZ(elevationPx);

        View backdrop = new View(activity);
        backdrop.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // A tap anywhere outside the card lands on this backdrop and closes the popup.
        backdrop.setOnClickListener(v -> dismiss());
        overlayRoot.addView(backdrop);

        int cardWidthPx = DensityUtil.dpToPx(CARD_WIDTH_DP);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                cardWidthPx,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins are decor-relative because the overlay is placed inside the decor view, whose
        // origin may differ from the screen's origin.
        contentParams.leftMargin = calculatePopupXDecorRelative();
        contentParams.topMargin = calculatePopupYDecorRelative();
        overlayRoot.addView(popupContentView, contentParams);

        overlayParent.addView(overlayRoot, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Called after this overlay is attached, so any reality-invite overlay that is showing is
        // raised after the popup is added.
        RealityInviteOverlayManager.getInstance().bringOverlayToFrontIfShowing(activity);

        // The indicator jumps to the current tab without animation when the popup opens, and the
        // current tab is then reloaded from page one.
        updateTabUI(false);
        loadCurrentTab(true);
    }

    /**
     * Safe to call more than once. After the first call `overlayRoot` is null and the method
     * returns at once.
     */
    public void dismiss() {
        if (overlayRoot == null) {
            return;
        }
        // The reused card is detached from the old root first, because a view with a parent cannot
        // be added to the next overlay built by `show`.
        overlayRoot.removeView(popupContentView);
        ViewGroup parent = (ViewGroup) overlayRoot.getParent();
        if (parent != null) {
            parent.removeView(overlayRoot);
        }
        overlayRoot = null;
        // Dropping the queued reload means a request still in flight will not start a new load
        // after the popup has closed.
        pendingReload = false;
    }

    /**
     * Inflates without a parent; `show` supplies the layout params when it adds the card.
     */
    private void ensurePopupCreated() {
        if (popupContentView != null) {
            return;
        }

        popupContentView = LayoutInflater.from(activity).inflate(R.layout.popup_home_contacts, null, false);

        recentTab = popupContentView.findViewById(R.id.tv_tab_recent);
        ugcTab = popupContentView.findViewById(R.id.tv_tab_ugc);
        irlTab = popupContentView.findViewById(R.id.tv_tab_irl);
        teamTab = popupContentView.findViewById(R.id.tv_tab_team);
        tabIndicator = popupContentView.findViewById(R.id.v_tab_indicator);
        recyclerView = popupContentView.findViewById(R.id.recycler_view);
        progressBar = popupContentView.findViewById(R.id.progress_bar);
        emptyView = popupContentView.findViewById(R.id.tv_empty);
        errorView = popupContentView.findViewById(R.id.tv_error);
        retryBtn = popupContentView.findViewById(R.id.tv_retry);
        teamTipView = popupContentView.findViewById(R.id.tv_team_tip);
        teamDetailBtn = popupContentView.findViewById(R.id.tv_team_detail);
        teamActionBtn = popupContentView.findViewById(R.id.tv_team_action);
        irlActionBtn = popupContentView.findViewById(R.id.tv_irl_action);

        recentTab.setOnClickListener(v -> switchToTab(TabType.RECENT));
        ugcTab.setOnClickListener(v -> switchToTab(TabType.UGC));
        irlTab.setOnClickListener(v -> switchToTab(TabType.IRL));
        teamTab.setOnClickListener(v -> switchToTab(TabType.TEAM));
        teamDetailBtn.setOnClickListener(v -> onTeamDetailClicked());
        teamActionBtn.setOnClickListener(v -> onTeamActionClicked());
        irlActionBtn.setOnClickListener(shareProfileLinkClickListener);
        // Retry reloads the current tab from its first page.
        retryBtn.setOnClickListener(v -> loadCurrentTab(true));

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new HomeContactItemAdapter(new HomeContactItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HomeContactDisplayItem item) {
                HomeContactsDialog.this.onItemClicked(item);
            }

            @Override
            public void onMessageClick(HomeContactDisplayItem item) {
                HomeContactsDialog.this.onMessageClicked(item);
            }

            @Override
            public void onHomeClick(HomeContactDisplayItem item) {
                HomeContactsDialog.this.onHomeClicked(item);
            }

            @Override
            public void onFavorClick(HomeContactDisplayItem item, boolean isFavor) {
                HomeContactsDialog.this.onFavorClicked(item, isFavor);
            }
        });
        recyclerView.setAdapter(adapter);
        // Infinite scroll: it only reacts to downward scrolls while no request is in flight, and
        // only when the last adapter position is visible. `loadMoreIfNeed` ignores the recent and
        // team tabs, which have no paging.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy <= 0 || isLoading) {
                    return;
                }
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (!(lm instanceof LinearLayoutManager)) {
                    return;
                }
                int lastVisible = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                int total = adapter.getItemCount();
                if (total > 0 && lastVisible >= total - 1) {
                    loadMoreIfNeed();
                }
            }
        });
    }

    /**
     * Set as the tag of each overlay root that `show` creates.
     */
    private static final Object OVERLAY_TAG = "ai.enjoy.business.home.contacts.HomeContactsDialog.overlay";

    /**
     * Prefers the window's decor view, so the overlay covers the whole window. It falls back to
     * the content view and returns null if neither is a ViewGroup.
     */
    private ViewGroup getActivityOverlayRoot() {
        View decor = activity.getWindow().getDecorView();
        if (decor instanceof ViewGroup) {
            return (ViewGroup) decor;
        }
        View contentRoot = activity.findViewById(android.R.id.content);
        return contentRoot instanceof ViewGroup ? (ViewGroup) contentRoot : null;
    }

    /** 返回相对于 DecorView 的弹窗 X 坐标，与 {@link #calculatePopupYDecorRelative()} 对应。 */
    private int calculatePopupXDecorRelative() {
        int[] decorLoc = new int[2];
        activity.getWindow().getDecorView().getLocationOnScreen(decorLoc);
        return calculatePopupX() - decorLoc[0];
    }

    /**
     * Same conversion as the X version: screen Y minus the decor view's screen top.
     */
    private int calculatePopupYDecorRelative() {
        int[] decorLoc = new int[2];
        activity.getWindow().getDecorView().getLocationOnScreen(decorLoc);
        return calculatePopupY() - decorLoc[1];
    }

    /**
     * Tapping the tab that is already selected while it has rows only restyles the tabs. Tapping
     * it while it is empty reloads it, and any other tab is reloaded from its first page.
     */
    private void switchToTab(TabType tab) {
        if (currentTab == tab && adapter.getItemCount() > 0) {
            updateTabUI(true);
            return;
        }
        currentTab = tab;
        updateTabUI(true);
        loadCurrentTab(true);
    }

    /**
     * Restyles all four tabs and then moves the indicator. The tab fields may be null before
     * inflation, which `applyTabStyle` allows for.
     */
    private void updateTabUI(boolean animateIndicator) {
        applyTabStyle(recentTab, currentTab == TabType.RECENT);
        applyTabStyle(ugcTab, currentTab == TabType.UGC);
        applyTabStyle(irlTab, currentTab == TabType.IRL);
        applyTabStyle(teamTab, currentTab == TabType.TEAM);

        moveIndicator(animateIndicator);
    }

    /**
     * The selected tab uses weight 700 and the others weight 400.
     */
    private void applyTabStyle(TextView tab, boolean selected) {
        if (tab == null) {
            return;
        }
        UIUtil.applyHindTypefaceWithWeight(
                tab.getContext(),
                tab,
                selected ? 700 : 400);
    }

    /**
     * Sizes the indicator to the selected tab's width and centres it there using translationX.
     * `targetX` is taken from the tab's X within its parent, so it lines up only when the
     * indicator's laid-out left edge is at that parent's origin.
     */
    private void moveIndicator(boolean animated) {
        if (tabIndicator == null || recentTab == null || ugcTab == null || irlTab == null || teamTab == null) {
            return;
        }
        View targetTab;
        if (currentTab == TabType.RECENT) {
            targetTab = recentTab;
        } else if (currentTab == TabType.UGC) {
            targetTab = ugcTab;
        } else if (currentTab == TabType.IRL) {
            targetTab = irlTab;
        } else {
            targetTab = teamTab;
        }

        // tab 或 indicator 尚未完成 layout 时宽度为 0，无法计算 translationX，延迟到下一帧重算。
        if (targetTab.getWidth() == 0 || tabIndicator.getWidth() == 0) {
            targetTab.post(() -> moveIndicator(false));
            return;
        }

        // When the indicator has layout params, its width is matched to the tab's. With no layout
        // params, its current width is kept and centred instead.
        ViewGroup.LayoutParams lp = tabIndicator.getLayoutParams();
        if (lp != null && lp.width != targetTab.getWidth()) {
            lp.width = targetTab.getWidth();
            tabIndicator.setLayoutParams(lp);
        }

        float indicatorWidth = lp != null ? lp.width : tabIndicator.getWidth();
        // Example: a tab at x=120 that is 60 px wide. An indicator resized to 60 px gets
        // targetX=120; an indicator left at 40 px gets 120+(60-40)/2=130.
        float targetX = targetTab.getX() + (targetTab.getWidth() - indicatorWidth) / 2f;
        if (animated) {
            tabIndicator.animate().translationX(targetX).setDuration(220).start();
        } else {
            tabIndicator.setTranslationX(targetX);
        }
    }

    /**
     * Puts the card's arrow centre over the anchor's horizontal centre, then keeps the card 8dp
     * inside each screen edge.
     */
    private int calculatePopupX() {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int anchorCenterX = location[0] + anchorView.getWidth() / 2;
        int popupWidth = DensityUtil.dpToPx(CARD_WIDTH_DP);
        // Example at one pixel per dp: an anchor at x=300 that is 40 wide has its centre at 320.
        // targetX = 320-(268-40-8) = 100. On a 360-wide screen maxX = 360-268-8 = 84, so the
        // result is clamped to 84.
        int targetX = anchorCenterX - (popupWidth - DensityUtil.dpToPx(ARROW_RIGHT_OFFSET_DP) - DensityUtil.dpToPx(ARROW_WIDTH_DP) / 2);
        int minX = DensityUtil.dpToPx(POPUP_HORIZONTAL_MARGIN_DP);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int maxX = screenWidth - popupWidth - DensityUtil.dpToPx(POPUP_HORIZONTAL_MARGIN_DP);
        return Math.max(minX, Math.min(targetX, maxX));
    }

    /**
     * The card's top edge sits 4dp below the anchor's bottom edge, in screen coordinates.
     */
    private int calculatePopupY() {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        return location[1] + anchorView.getHeight() + DensityUtil.dpToPx(POPUP_TOP_OFFSET_DP);
    }

    /**
     * Used only for scroll paging. It continues the current list without a reset, and it does
     * nothing for recent, for team, or once a tab's has-more flag is false.
     */
    private void loadMoreIfNeed() {
        if (currentTab == TabType.UGC && ugcHasMore) {
            loadUgc(false);
        } else if (currentTab == TabType.IRL && irlHasMore) {
            loadIrl(false);
        }
    }

    /**
     * If a request is in flight, this only marks a reload as pending. The reset flag is passed on
     * to paged tabs; for recent and team it only decides whether the spinner is shown.
     */
    private void loadCurrentTab(boolean resetState) {
        if (isLoading) {
            pendingReload = true;
            return;
        }

        if (resetState) {
            showLoading();
        }

        if (currentTab == TabType.RECENT) {
            loadRecent();
        } else if (currentTab == TabType.UGC) {
            loadUgc(resetState);
        } else if (currentTab == TabType.IRL) {
            loadIrl(resetState);
        } else {
            loadTeam();
        }
    }

    /**
     * Loads the recent contacts in one call, with no paging, and replaces the adapter data with at
     * most the first 20 of them.
     */
    private void loadRecent() {
        TabType loadingTab = currentTab;
        isLoading = true;
        repository.loadRecent(new DataCallback<List<RecentUserContactRespVO>>() {
            @Override
            public void onSuccess(List<RecentUserContactRespVO> data) {
                isLoading = false;
                // The tab was switched during the request, so the result is dropped. A pending
                // reload still runs so that the new tab gets loaded.
                if (loadingTab != currentTab) {
                    triggerPendingReload();
                    return;
                }
                List<HomeContactDisplayItem> displayItems = new ArrayList<>();
                if (data != null) {
                    // Example: 35 contacts from the server give 20 rows; 5 give 5. A null list
                    // gives no rows and the empty view.
                    int size = Math.min(data.size(), 20);
                    for (int i = 0; i < size; i++) {
                        displayItems.add(HomeContactDisplayItem.fromRecent(data.get(i)));
                    }
                }
                adapter.setData(displayItems);
                showContentOrEmpty();
                triggerPendingReload();
            }

            @Override
            public void onError(int code, String message) {
                isLoading = false;
                if (loadingTab != currentTab) {
                    triggerPendingReload();
                    return;
                }
                showError(activity.getString(R.string.contacts_load_failed));
                XLog.tag("HomeContactsDialog").w("loadRecent failed, code=%d, msg=%s", code, message);
                triggerPendingReload();
            }
        });
    }

    /**
     * A reset starts from page one and clears the header and count tracking. A call that is not a
     * reset asks for the stored next page and returns at once when no pages remain.
     */
    private void loadUgc(boolean reset) {
        if (reset) {
            ugcPageNo = 1;
            ugcHasMore = true;
            ugcByNameHeaderInserted = false;
            ugcByNameLoadedCount = 0;
        }
        if (!ugcHasMore) {
            return;
        }

        TabType loadingTab = currentTab;
        isLoading = true;
        repository.loadUgc(ugcPageNo, PAGE_SIZE, new DataCallback<UserConnectionsUgcRespVO>() {
            @Override
            public void onSuccess(UserConnectionsUgcRespVO data) {
                isLoading = false;
                if (loadingTab != currentTab) {
                    triggerPendingReload();
                    return;
                }

                // A null response is treated like two empty sections.
                List<UserConnectionInfoVO> topScoreIds = data == null ? null : data.getTopScore();
                List<UserConnectionInfoVO> ugcInfoList = data == null ? null : data.getUgcInfo();

                // On reset the whole list is rebuilt, with a "Top connections" section first and
                // then "By name". Each header is only added when its list has items, with the one
                // exception handled below.
                if (reset) {
                    List<HomeContactDisplayItem> displayItems = new ArrayList<>();
                    // "Top connections" 分区，无有效数据时不插入小标题
                    if (topScoreIds != null && !topScoreIds.isEmpty()) {
                        displayItems.add(HomeContactDisplayItem.ugcSectionHeader(
                                activity.getString(R.string.top_connections),
                                HomeContactDisplayItem.UgcSubSection.TOP_CONNECTIONS));
                        displayItems.addAll(convertConnectionList(
                                topScoreIds,
                                HomeContactDisplayItem.SourceType.UGC,
                                HomeContactDisplayItem.UgcSubSection.TOP_CONNECTIONS));
                    }
                    // "By name" 分区：有数据时插入小标题和列表
                    if (ugcInfoList != null && !ugcInfoList.isEmpty()) {
                        displayItems.add(HomeContactDisplayItem.ugcSectionHeader(
                                activity.getString(R.string.by_name),
                                HomeContactDisplayItem.UgcSubSection.BY_NAME));
                        displayItems.addAll(convertConnectionList(
                                ugcInfoList,
                                HomeContactDisplayItem.SourceType.UGC,
                                HomeContactDisplayItem.UgcSubSection.BY_NAME));
                        ugcByNameHeaderInserted = true;
                    } else if (topScoreIds == null || topScoreIds.isEmpty()) {
                        // 保底：两个分区都为空也插入 By name 头，用于续页 header 去重 anchor
                        displayItems.add(HomeContactDisplayItem.ugcSectionHeader(
                                activity.getString(R.string.by_name),
                                HomeContactDisplayItem.UgcSubSection.BY_NAME));
                        ugcByNameHeaderInserted = true;
                    }
                    adapter.setData(displayItems);
                } else if (ugcInfoList != null && !ugcInfoList.isEmpty()) {
                    List<HomeContactDisplayItem> displayItems = new ArrayList<>();
                    // 续页时：若 reset 阶段未插入 By name header，补一个 anchor
                    if (!ugcByNameHeaderInserted) {
                        displayItems.add(HomeContactDisplayItem.ugcSectionHeader(
                                activity.getString(R.string.by_name),
                                HomeContactDisplayItem.UgcSubSection.BY_NAME));
                        ugcByNameHeaderInserted = true;
                    }
                    displayItems.addAll(convertConnectionList(
                            ugcInfoList,
                            HomeContactDisplayItem.SourceType.UGC,
                            HomeContactDisplayItem.UgcSubSection.BY_NAME));
                    adapter.addData(displayItems);
                }

                // 基于 totalNum 与已加载的 by-name 条数计算是否还有下一页
                int pageSize = ugcInfoList == null ? 0 : ugcInfoList.size();
                // The loaded count follows only "By name" rows, because `totalNum` is compared
                // against that count alone; top-score entries are never counted.
                if (reset) {
                    ugcByNameLoadedCount = pageSize;
                } else {
                    ugcByNameLoadedCount += pageSize;
                }
                // Example with `totalNum` 23: page sizes 10, 10 and 3 give counts 10, 20 and 23,
                // so the third page ends paging. With no `totalNum`, a page of 10 means more may
                // follow and a page of 7 ends paging. Also, a reset page with no by-name rows but
                // a positive total keeps paging on.
                if (data != null && data.getTotalNum() != null) {
                    int total = data.getTotalNum().intValue();
                    // Each response that carries a total also sends it to the float bar model as
                    // the connection count.
                    FloatBarModel.updateConnectCount(total);
                    // 空页兜底：续页返回空页时当作末页收口，防止无穷续页
                    if (!reset && pageSize == 0) {
                        ugcHasMore = false;
                    } else {
                        ugcHasMore = ugcByNameLoadedCount < total;
                    }
                } else {
                    // 后端没返回 totalNum 时，退化为"本页满页则可能还有下一页"
                    ugcHasMore = pageSize >= PAGE_SIZE;
                }
                // The page number moves on only when another request is due, so a finished list
                // keeps its last page number until the next reset.
                if (ugcHasMore) {
                    ugcPageNo++;
                }
                showContentOrEmpty();
                triggerPendingReload();
            }

            @Override
            public void onError(int code, String message) {
                isLoading = false;
                if (loadingTab != currentTab) {
                    triggerPendingReload();
                    return;
                }
                showError(activity.getString(R.string.contacts_load_failed));
                XLog.tag("HomeContactsDialog").w("loadUgc failed, code=%d, msg=%s", code, message);
                triggerPendingReload();
            }
        });
    }

    /**
     * Pages through IRL connections. Liked connections come only with the first page. "Others"
     * arrives page by page, and only the Others count is checked against `totalNum`.
     */
    private void loadIrl(boolean reset) {
        if (reset) {
            irlPageNo = 1;
            irlHasMore = true;
            irlOthersHeaderInserted = false;
            irlOthersLoadedCount = 0;
            // New list objects replace the caches, so the previous cycle's data is not kept.
            likedIrlInfo = new ArrayList<>();
            othersIrlInfo = new ArrayList<>();
        }
        if (!irlHasMore) {
            return;
        }

        TabType loadingTab = currentTab;
        isLoading = true;
        repository.loadIrl(irlPageNo, PAGE_SIZE, new DataCallback<UserConnectionsIrlRespVO>() {
            @Override
            public void onSuccess(UserConnectionsIrlRespVO data) {
                isLoading = false;
                if (loadingTab != currentTab) {
                    triggerPendingReload();
                    return;
                }

                List<UserConnectionInfoVO> likedList = data == null ? null : data.getLikedIrlInfo();
                List<UserConnectionInfoVO> othersList = data == null ? null : data.getIrlInfo();

                // If page one has no liked entries, the liked cache stays as the empty list made
                // by the reset above.
                if (reset && likedList != null && !likedList.isEmpty()) {
                    likedIrlInfo = new ArrayList<>(likedList);
                }

                if (othersList != null && !othersList.isEmpty()) {
                    if (reset) {
                        othersIrlInfo = new ArrayList<>(othersList);
                    } else {
                        othersIrlInfo.addAll(othersList);
                    }
                }

                // On reset the liked section comes from the cache. On later pages the liked
                // argument is null, and `buildIrlDisplayList` then reads the cache only to mark
                // favourites.
                if (reset) {
                    List<HomeContactDisplayItem> displayItems = buildIrlDisplayList(likedIrlInfo, othersList, true);
                    adapter.setData(displayItems);
                } else {
                    if (othersList != null && !othersList.isEmpty()) {
                        List<HomeContactDisplayItem> displayItems = buildIrlDisplayList(null, othersList, false);
                        adapter.addData(displayItems);
                    }
                }

                // Paging follows the same rules as the UGC tab: a later empty page ends it, a
                // known total is compared with the cumulative Others count, and otherwise a full
                // page of 10 means more may follow.
                int irlOthersPageSize = othersList == null ? 0 : othersList.size();
                if (reset) {
                    irlOthersLoadedCount = irlOthersPageSize;
                } else {
                    irlOthersLoadedCount += irlOthersPageSize;
                }
                if (data != null && data.getTotalNum() != null) {
                    long total = data.getTotalNum().longValue();
                    // 空页兜底：续页返回空页时立即收口，避免无穷续页。
                    if (!reset && irlOthersPageSize == 0) {
                        irlHasMore = false;
                    } else {
                        irlHasMore = irlOthersLoadedCount < total;
                    }
                } else {
                    // fallback：本页满页则可能还有下一页
                    irlHasMore = irlOthersPageSize >= PAGE_SIZE;
                }
                if (irlHasMore) {
                    irlPageNo++;
                }

                showContentOrEmpty();
                triggerPendingReload();
            }

            @Override
            public void onError(int code, String message) {
                isLoading = false;
                if (loadingTab != currentTab) {
                    triggerPendingReload();
                    return;
                }
                showError(activity.getString(R.string.contacts_load_failed));
                XLog.tag("HomeContactsDialog").w("loadIrl failed, code=%d, msg=%s", code, message);
                triggerPendingReload();
            }
        });
    }

    /**
     * Builds rows for one IRL load. In reset mode it adds the liked section and then Others. In
     * later pages it adds only Others rows, with the Others header added at most once per reset
     * cycle. Any Others user who also appears in the liked list gets its row marked as favourite.
     */
    private List<HomeContactDisplayItem> buildIrlDisplayList(
            @Nullable List<UserConnectionInfoVO> likedList,
            @Nullable List<UserConnectionInfoVO> othersList,
            boolean resetMode) {
        List<HomeContactDisplayItem> displayItems = new ArrayList<>();
        Set<Long> likedUserIds = new HashSet<>();

        // 构建已点赞的用户 ID 集合
        List<UserConnectionInfoVO> effectiveLikedList = resetMode ? likedList : likedIrlInfo;
        // Liked entries that are null or have no user id are skipped, so their rows are never
        // marked as favourite.
        if (effectiveLikedList != null) {
            for (UserConnectionInfoVO item : effectiveLikedList) {
                if (item != null && item.getUserId() != null) {
                    likedUserIds.add(item.getUserId());
                }
            }
        }

        // 第一部分：Liked by me（只在 reset 模式下展示）
        if (resetMode && likedList != null && !likedList.isEmpty()) {
            displayItems.add(HomeContactDisplayItem.irlSectionHeader(
                    activity.getString(R.string.contacts_irl_section_liked),
                    HomeContactDisplayItem.IrlSubSection.LIKED_BY_ME));
            displayItems.addAll(convertIrlConnectionList(likedList, likedUserIds));
        }

        // 第二部分：Others（只在有数据时展示，避免重复头）
        if (othersList != null && !othersList.isEmpty()) {
            // 如果头已插入过（加载更多模式），不再添加
            if (!irlOthersHeaderInserted) {
                displayItems.add(HomeContactDisplayItem.irlSectionHeader(
                        activity.getString(R.string.contacts_irl_section_others),
                        HomeContactDisplayItem.IrlSubSection.OTHERS));
                irlOthersHeaderInserted = true;
            }
            displayItems.addAll(convertIrlConnectionList(othersList, likedUserIds));
        }

        return displayItems;
    }

    /**
     * Only sets the favourite flag to true, for rows whose companion user id is in the liked set;
     * it never clears a flag.
     */
    private List<HomeContactDisplayItem> convertIrlConnectionList(
            @Nullable List<UserConnectionInfoVO> source,
            Set<Long> likedUserIds) {
        List<HomeContactDisplayItem> result = convertConnectionList(source, HomeContactDisplayItem.SourceType.IRL);
        for (HomeContactDisplayItem item : result) {
            Long chatUserId = item.getCompanionUserId();
            if (chatUserId != null && likedUserIds.contains(chatUserId)) {
                item.setIrlFavor(true);
            }
        }
        return result;
    }

    /**
     * Loads the user's current team in one call. A null team gives an empty list, which
     * `showTeamContent` shows as the create-team state.
     */
    private void loadTeam() {
        TabType loadingTab = currentTab;
        isLoading = true;
        repository.loadCurrentTeam(new DataCallback<UserTeamDetailInfoVO>() {
            @Override
            public void onSuccess(UserTeamDetailInfoVO data) {
                isLoading = false;
                if (loadingTab != currentTab) {
                    triggerPendingReload();
                    return;
                }
                // Stored even when null, so detail, recruit and create actions always see the
                // latest result.
                currentTeam = data;
                List<UserTeamMemberInfoVO> members = data == null ? null : data.getMembers();
                adapter.setData(convertTeamMemberList(members));
                showTeamContent();
                triggerPendingReload();
            }

            @Override
            public void onError(int code, String message) {
                isLoading = false;
                if (loadingTab != currentTab) {
                    triggerPendingReload();
                    return;
                }
                // `showError` only hides the IRL controls, so the team buttons and tip are hidden
                // here first.
                hideTeamControls();
                showError(activity.getString(R.string.contacts_load_failed));
                XLog.tag("HomeContactsDialog").w("loadTeam failed, code=%d, msg=%s", code, message);
                triggerPendingReload();
            }
        });
    }

    /**
     * Used for IRL rows, which have no UGC subsection, so NONE is passed through.
     */
    private List<HomeContactDisplayItem> convertConnectionList(@Nullable List<UserConnectionInfoVO> source,
                                                               HomeContactDisplayItem.SourceType sourceType) {
        return convertConnectionList(source, sourceType, HomeContactDisplayItem.UgcSubSection.NONE);
    }

    /**
     * Returns a new empty list for null or empty input. Each entry becomes one row, tagged with
     * the given source and subsection.
     */
    private List<HomeContactDisplayItem> convertConnectionList(@Nullable List<UserConnectionInfoVO> source,
                                                               HomeContactDisplayItem.SourceType sourceType,
                                                               HomeContactDisplayItem.UgcSubSection ugcSubSection) {
        List<HomeContactDisplayItem> result = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return result;
        }
        for (UserConnectionInfoVO item : source) {
            result.add(HomeContactDisplayItem.fromConnection(item, sourceType, ugcSubSection));
        }
        return result;
    }

    /**
     * One row per member, in server order. Because the team list has no headers, `showTeamContent`
     * can use the adapter count as the member count.
     */
    private List<HomeContactDisplayItem> convertTeamMemberList(@Nullable List<UserTeamMemberInfoVO> source) {
        List<HomeContactDisplayItem> result = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return result;
        }
        for (UserTeamMemberInfoVO item : source) {
            result.add(HomeContactDisplayItem.fromTeamMember(item));
        }
        return result;
    }

    /**
     * Opens the place screen for a contact and then closes the popup. Team rows go to the team
     * conversation instead. Rows without a positive companion user id only show a toast.
     */
    private void onItemClicked(HomeContactDisplayItem item) {
        if (item == null || !item.isClickableRow()) {
            return;
        }

        if (item.getSourceType() == HomeContactDisplayItem.SourceType.TEAM) {
            onTeamMemberClicked(item);
            return;
        }

        Long targetUserId = item.getCompanionUserId();
        Long chatUserId = item == null ? null : item.getChatUserId();
        if (targetUserId == null || targetUserId <= 0) {
            Toast.makeText(activity, R.string.contacts_item_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        // The place type is picked step by step. An unknown server type that is venue-like becomes
        // VENUES. Any other unknown type becomes COFFEE_BAR. A type other than HOME with no
        // positive location id becomes COFFEE_BAR. Finally, any type with no positive user
        // location id becomes COFFEE_BAR. So a HOME row with location id 0 but user location id 5
        // stays HOME, while a HOME row with a null user location id becomes COFFEE_BAR.
        LocationTypeEnum locationType = item.getLocationType();
        PlaceTypeEnum placeType = PlaceTypeEnum.fromServerType(locationType);
        if (placeType == PlaceTypeEnum.UNKNOWN && isVenueLike(locationType)) {
            placeType = PlaceTypeEnum.VENUES;
        }
        if (placeType == PlaceTypeEnum.UNKNOWN) {
            placeType = PlaceTypeEnum.COFFEE_BAR;
        }
        Long locationId = item.getLocationId();
        Long userLocationId = item.getUserLocationId();
        if (placeType != PlaceTypeEnum.HOME && (locationId == null || locationId <= 0)) {
            placeType = PlaceTypeEnum.COFFEE_BAR;
        }
        if (userLocationId == null || userLocationId <= 0) {
            placeType = PlaceTypeEnum.COFFEE_BAR;
        }

        // The chat user list uses the chat user id when it is positive, and otherwise falls back
        // to the companion id.
        RouterNav.launchPlaceActivity(
                activity,
                placeType,
                locationId,
                userLocationId,
                item.getRoomId(),
                Collections.singletonList(targetUserId),
                Collections.singletonList(chatUserId != null && chatUserId > 0 ? chatUserId : targetUserId),
                null,
                null);
        // Posts a float bar refresh before the popup is dismissed.
        FloatBarRefreshEventResolver.postRefresh();
        dismiss();
    }

    /**
     * Opens a conversation with the single tapped member; an invalid member id gives a toast and
     * leaves the popup open.
     */
    private void onTeamMemberClicked(HomeContactDisplayItem item) {
        Long teamMemberUserId = item.getTeamMemberUserId();
        if (teamMemberUserId == null || teamMemberUserId <= 0) {
            Toast.makeText(activity, R.string.contacts_item_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        TeamNativeCoordinator.openTeamConversation(activity, Collections.singletonList(teamMemberUserId));
        dismiss();
    }

    /**
     * Does nothing until a team with a positive id has been loaded, because the detail route needs
     * that team id.
     */
    private void onTeamDetailClicked() {
        if (currentTeam == null || currentTeam.getTeamId() == null || currentTeam.getTeamId() <= 0) {
            return;
        }

        Map<String, Object> arguments = new HashMap<>();
        arguments.put("teamId", currentTeam.getTeamId());
        RouterNav.launchFlutterActivity(activity, "/flutter/team/detail", arguments);
        dismiss();
    }

    /**
     * Needs the host launcher so the result comes back through `onFlutterActivityResult`.
     */
    private void onTeamActionClicked() {
        if (pageLauncher == null) {
            XLog.tag("HomeContactsDialog").w("onTeamActionClicked: pageLauncher is null");
            return;
        }
        Intent intent = RouterNav.assembleFlutterActivityIntent(
                activity,
                "/flutter/team/choose-recruit-companion",
                null,
                null,
                false);
        // The flag must be set before launching; otherwise the returned result would be rejected
        // as unexpected.
        pendingTeamChooseCompanion = true;
        pageLauncher.launch(intent);
        dismiss();
    }

    /**
     * The recruit member id is sent as a long. Name and avatar are forwarded only when the result
     * holds them as strings. The team id, name and mission are added only when a team with an id
     * was loaded.
     */
    private void launchTeamCreate(Map<String, Object> resultData, Number recruitMemberUserId) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put(TEAM_ROUTE_ARG_SOURCE, TEAM_ROUTE_SOURCE_CONNECTIONS);
        arguments.put(TEAM_ROUTE_ARG_RECRUIT_MEMBER_USER_ID, recruitMemberUserId.longValue());
        putStringIfPresent(arguments, TEAM_ROUTE_ARG_COMPANION_NAME, resultData.get(TEAM_ROUTE_ARG_COMPANION_NAME));
        putStringIfPresent(arguments, TEAM_ROUTE_ARG_COMPANION_AVATAR, resultData.get(TEAM_ROUTE_ARG_COMPANION_AVATAR));

        if (currentTeam != null && currentTeam.getTeamId() != null) {
            arguments.put("teamId", currentTeam.getTeamId());
            if (currentTeam.getTeamName() != null) {
                arguments.put("teamName", currentTeam.getTeamName());
            }
            if (currentTeam.getTeamMission() != null) {
                arguments.put("teamMission", currentTeam.getTeamMission());
            }
        }

        RouterNav.launchFlutterActivity(activity, "/flutter/team/create", arguments);
    }

    /**
     * Returns the result's `data` entry when it is a map, and null otherwise. The key and value
     * types are not checked.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    private Map<String, Object> parseFlutterResultDataMap(Map<String, Object> resultMap) {
        Object rawData = resultMap.get("data");
        if (rawData instanceof Map) {
            return (Map<String, Object>) rawData;
        }
        return null;
    }

    /**
     * Returns the original Number only when its long value is above zero. A fractional value such
     * as 0.7 truncates to 0 and gives null, and a non-number gives null as well.
     */
    @Nullable
    private Number extractPositiveNumber(@Nullable Map<String, Object> data, String key) {
        Object value = data == null ? null : data.get(key);
        if (!(value instanceof Number)) {
            return null;
        }
        Number number = (Number) value;
        return number.longValue() > 0 ? number : null;
    }

    /**
     * Null and non-String values are skipped, so the created page never gets a name or avatar of
     * another type.
     */
    private void putStringIfPresent(Map<String, Object> target, String key, Object value) {
        if (value instanceof String) {
            target.put(key, value);
        }
    }

    /**
     * Opens the leave-message page for the row's companion and closes the popup. Rows without a
     * positive id show a toast instead.
     */
    private void onMessageClicked(HomeContactDisplayItem item) {
        if (item == null || !item.isClickableRow()) {
            return;
        }

        Long targetUserId = item.getCompanionUserId();
        if (targetUserId == null || targetUserId <= 0) {
            Toast.makeText(activity, R.string.contacts_item_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, Object> arguments = new HashMap<>();
        arguments.put("receiverUserId", targetUserId);
        arguments.put("action", "leave_message");
        RouterNav.launchFlutterActivity(activity, "/flutter/mailbox/user-action", arguments);
        dismiss();
    }

    /**
     * `isFavor` is the state before the tap: true sends a cancel request and false sends an add.
     * The local state changes only after the request succeeds. On failure the server message is
     * shown and nothing changes.
     */
    private void onFavorClicked(HomeContactDisplayItem item, boolean isFavor) {
        Long companionUserId = item.getCompanionUserId();
        if (companionUserId == null || companionUserId <= 0) {
            return;
        }
        // The row position is taken when the tap happens; the animation later looks up the view
        // holder at this position.
        int clickedPosition = adapter.getDataList().indexOf(item);
        DataCallback<Boolean> callback = new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                boolean nextFavor = !isFavor;
                // 同步所有列表缓存，再按用户 ID 更新已加载行，
                // 保证分页续加载前缓存中已是最新的收藏/取消状态。
                syncIrlFavorInCache(companionUserId, nextFavor);
                adapter.updateIrlFavorStatusByUserId(companionUserId, nextFavor);
                // 仅收藏时触发动画
                if (!isFavor && clickedPosition >= 0) {
                    RecyclerView.ViewHolder holder = recyclerView
                            .findViewHolderForAdapterPosition(clickedPosition);
                    if (holder instanceof HomeContactItemAdapter.IrlViewHolder) {
                        HomeContactItemAdapter.playFavorAnimation(
                                (HomeContactItemAdapter.IrlViewHolder) holder);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // 失败：提示 Toast，不更新状态
                EToast.showCustom(activity, msg, Toast.LENGTH_SHORT);
            }
        };
        // The request goes out only after the callback is built, and all state changes stay inside
        // the callback.
        if (isFavor) {
            placeOperationModel.cancelFavor(companionUserId, callback);
        } else {
            placeOperationModel.addFavor(companionUserId, callback);
        }
    }

    /**
     * 将收藏状态同步到 IRL 的两个列表缓存，以及已加载的 IRL 列表项。
     */
    private void syncIrlFavorInCache(Long companionUserId, boolean isFavor) {
        updateConnectionFavor(likedIrlInfo, companionUserId, isFavor);
        updateConnectionFavor(othersIrlInfo, companionUserId, isFavor);
        List<HomeContactDisplayItem> visibleItems = adapter.getDataList();
        for (HomeContactDisplayItem visible : visibleItems) {
            if (visible.getSourceType() == HomeContactDisplayItem.SourceType.IRL
                    && !visible.isSectionHeader()
                    && companionUserId.equals(visible.getCompanionUserId())) {
                visible.setIrlFavor(isFavor);
            }
        }
    }

    /**
     * Every entry whose user id matches is updated, including duplicates; null list or id makes
     * this a no-op.
     */
    private void updateConnectionFavor(@Nullable List<UserConnectionInfoVO> connectionList, Long companionUserId, boolean favor) {
        if (connectionList == null || companionUserId == null) {
            return;
        }
        for (UserConnectionInfoVO connection : connectionList) {
            if (companionUserId.equals(connection.getUserId())) {
                connection.setFavor(favor);
            }
        }
    }

    /**
     * Opens the companion's home as a HOME place. This needs the user's own social setting to be
     * on, and both the home id and the location id to be positive. Missing ids are ignored
     * silently.
     */
    private void onHomeClicked(HomeContactDisplayItem item) {
        if (item == null || !item.isClickableRow()) {
            return;
        }
        if (!isSelfUserSocialOpen()) {
            EToast.showCustom(activity, R.string.contacts_need_turn_on_user_social, Toast.LENGTH_SHORT);
            return;
        }

        // The major home id is passed into the same argument slot that `onItemClicked` fills with
        // the user location id.
        Long targetUserId = item.getMajorHomeId();
        Long locationId = item.getLocationId();
        if (targetUserId == null || targetUserId <= 0 || locationId == null || locationId <= 0) {
            return;
        }

        RouterNav.launchPlaceActivity(
                activity,
                PlaceTypeEnum.HOME,
                locationId,
                targetUserId,
                null,
                null,
                null,
                null,
                null);
        dismiss();
    }

    /**
     * A missing user or a null setting counts as off.
     */
    private boolean isSelfUserSocialOpen() {
        UserInfoVO userInfo = LoginManager.getInstance().getUserInfo();
        return userInfo != null && Boolean.TRUE.equals(userInfo.getUserSocial());
    }

    /**
     * The bottom padding is cleared because the IRL and team states add room for their bottom
     * buttons.
     */
    private void showLoading() {
        hideTeamControls();
        hideIrlControls();
        recyclerView.setPadding(0, 0, 0, 0);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
    }

    /**
     * IRL and team have their own layouts. The recent and UGC tabs share this one, which shows the
     * list or the empty text depending on the adapter count.
     */
    private void showContentOrEmpty() {
        if (currentTab == TabType.TEAM) {
            showTeamContent();
            return;
        }

        if (currentTab == TabType.IRL) {
            showIrlContent();
            return;
        }

        hideTeamControls();
        hideIrlControls();
        recyclerView.setPadding(0, 0, 0, 0);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            configureEmptyView();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The empty text is filled only when the list is empty, since it carries the IRL invite link.
     */
    private void showIrlContent() {
        hideTeamControls();
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        boolean hasData = adapter.getItemCount() > 0;
        recyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        if (!hasData) {
            configureEmptyView();
        }
        // 无论是否为空状态，IRL Tab 底部始终显示分享按钮
        irlActionBtn.setVisibility(View.VISIBLE);
        // This leaves 48dp at the bottom of the list for the share button that is always shown.
        int irlIrlActionPx = DensityUtil.dpToPx(48f);
        recyclerView.setPadding(0, 0, 0, irlIrlActionPx);
    }

    /**
     * There is no empty text on the team tab; the tip view replaces it when there are no members.
     */
    private void showTeamContent() {
        hideIrlControls();
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        int memberCount = adapter.getItemCount();
        boolean hasTeam = currentTeam != null && currentTeam.getTeamId() != null;
        // The team counts as full when the member count equals the team's maximum. Example with a
        // limit of 5: 5 members hide the action button, set both margins to 0 and pad the list by
        // 32dp. 3 members show "recruit", use 48dp margins and pad by 80dp. With no team and no
        // members, "create" and the create tip are shown and the padding is 48dp.
        boolean isTeamFull = hasTeam
                && currentTeam.getTeamMaxMemberLimit() != null
                && memberCount == currentTeam.getTeamMaxMemberLimit();
        boolean showTeamDetailBtn = memberCount > 0;
        boolean showTipView = memberCount == 0;

        recyclerView.setVisibility(memberCount > 0 ? View.VISIBLE : View.GONE);
        teamActionBtn.setVisibility(isTeamFull ? View.GONE : View.VISIBLE);
        teamDetailBtn.setVisibility(showTeamDetailBtn ? View.VISIBLE : View.GONE);
        teamTipView.setVisibility(showTipView ? View.VISIBLE : View.GONE);

        if (!isTeamFull) {
            teamActionBtn.setText(hasTeam ? R.string.contacts_team_recruit_someone : R.string.contacts_team_create);
            teamActionBtn.setBackgroundColor(hasTeam ? Color.WHITE : Color.parseColor("#FFFFFBFB"));
        }

        if (showTipView) {
            teamTipView.setText(hasTeam ? R.string.contacts_team_recruit_tip : R.string.contacts_team_create_tip);
        }

        int controlsBottomMarginPx = isTeamFull ? 0 : DensityUtil.dpToPx(48f);
        int listTeamDetailBtnPx = showTeamDetailBtn ? DensityUtil.dpToPx(32f) : 0;
        updateBottomMargin(teamDetailBtn, controlsBottomMarginPx);
        updateBottomMargin(teamTipView, controlsBottomMarginPx);
        recyclerView.setPadding(0, 0, 0, controlsBottomMarginPx + listTeamDetailBtnPx);
    }

    private void hideTeamControls() {
        if (teamTipView != null) {
            teamTipView.setVisibility(View.GONE);
        }
        if (teamDetailBtn != null) {
            teamDetailBtn.setVisibility(View.GONE);
        }
        if (teamActionBtn != null) {
            teamActionBtn.setVisibility(View.GONE);
        }
    }

    private void hideIrlControls() {
        if (irlActionBtn != null) {
            irlActionBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Only FrameLayout params are changed, and params are only reapplied when the margin actually
     * changes, which avoids needless layout passes.
     */
    private void updateBottomMargin(@Nullable View view, int bottomMarginPx) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (!(lp instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams frameLp = (FrameLayout.LayoutParams) lp;
        if (frameLp.bottomMargin == bottomMarginPx) {
            return;
        }
        frameLp.bottomMargin = bottomMarginPx;
        view.setLayoutParams(frameLp);
    }

    /**
     * The empty view is shared by all tabs, so the recent and UGC branches remove the link
     * handling that the IRL branch installs. The team tab has no branch because it never shows
     * this view.
     */
    private void configureEmptyView() {
        if (currentTab == TabType.RECENT) {
            emptyView.setText(R.string.contacts_recent_empty);
            emptyView.setMovementMethod(null);
            emptyView.setClickable(false);
        } else if (currentTab == TabType.UGC) {
            emptyView.setText(R.string.contacts_empty);
            emptyView.setMovementMethod(null);
            emptyView.setClickable(false);
        } else if (currentTab == TabType.IRL) {
            // IRL 列表为空时，在下方追加一行带下划线的分享链接文案，点击后触发分享。
            String introText = activity.getString(R.string.contacts_irl_empty_intro);
            String inviteLabel = activity.getString(R.string.contacts_irl_empty_invite_prefix);
            String shareLinkText = activity.getString(R.string.contacts_irl_empty_invite_link);
            String fullText = introText + "\n " + inviteLabel + " " + shareLinkText;
            // The link is always the last part of the text, so its start is counted back from the
            // end. For example, intro "A", label "B" and link "CD" give "A\n B CD", which has
            // length 7, so the span covers 5 to 7.
            int linkStart = fullText.length() - shareLinkText.length();
            SpannableString spannable = new SpannableString(fullText);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    shareProfileLinkClickListener.onClick(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(activity, R.color.gray_600));
                    ds.setUnderlineText(true);
                }
            }, linkStart, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyView.setText(spannable);
            // A link movement method is needed for the ClickableSpan to get taps, and the
            // transparent highlight removes the tint on press.
            emptyView.setHighlightColor(Color.TRANSPARENT);
            emptyView.setMovementMethod(SafeLinkMovementMethod.getInstance());
            emptyView.setClickable(true);
        }
    }

    /** 分享个人主页链接的节流入口，IRL 空状态链接和底部按钮共用。 */
    private final View.OnClickListener shareProfileLinkClickListener = ThrottleUtils.throttle(
            view -> shareOwnProfileLink(),
            SHARE_LINK_THROTTLE_MS);

    /**
     * Sharing needs a finished avatar; without one only a tip is shown. The user id that is shared
     * is the logged-in user's.
     */
    private void shareOwnProfileLink() {
        if (!hasOwnAvatar()) {
            EToast.showCustom(activity, R.string.avatar_not_exist_tip, Toast.LENGTH_SHORT);
            return;
        }
        EnjoyShareHelper.urlShare(activity,
                LoginManager.getInstance().getUserId(),
                ShareTypeEnum.socialPhotoInvite);
    }

    /**
     * Uses the stand-completed flag; a missing user or a null flag counts as having no avatar.
     */
    private boolean hasOwnAvatar() {
        UserInfoVO userInfo = LoginManager.getInstance().getUserInfo();
        return userInfo != null && Boolean.TRUE.equals(userInfo.getStandCompleted());
    }

    /**
     * Replaces the progress, list and empty views with the message and the retry button. Team
     * controls are not touched here.
     */
    private void showError(String message) {
        hideIrlControls();
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.VISIBLE);
        errorView.setText(message);
    }

    /**
     * Lists the server location types that open as a venue when the place type mapping does not
     * recognise them.
     */
    private boolean isVenueLike(@Nullable LocationTypeEnum locationType) {
        if (locationType == null) {
            return false;
        }
        return locationType == LocationTypeEnum.Park
                || locationType == LocationTypeEnum.Beach
                || locationType == LocationTypeEnum.Wellness
                || locationType == LocationTypeEnum.Restaurant
                || locationType == LocationTypeEnum.Picnic
                || locationType == LocationTypeEnum.CapChat;
    }

    /**
     * Called at the end of every load callback, even when the result is stale. It always reloads
     * from the first page of whichever tab is current at that point.
     */
    private void triggerPendingReload() {
        if (!pendingReload) {
            return;
        }
        pendingReload = false;
        loadCurrentTab(true);
    }
}
