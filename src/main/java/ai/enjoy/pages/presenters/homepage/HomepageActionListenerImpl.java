/*
 * Turns homepage card and header taps into navigation and presenter calls. Every tap handler
 * except onFilterChanged is rate-limited through isFastAction with a 1000 ms window. Each then
 * opens a native activity, routes to a Flutter page through RouterNav with a params map, or hands
 * off to the HomepageContract.Presenter. The activity and presenter are fixed at construction,
 * while the ActivityResultLauncher is set afterwards and is used only to open the
 * invitable-character picker. onActivityResult completes that round trip by opening the custom
 * profile of the character the picker returns.
 */
package ai.enjoy.pages.presenters.homepage;

import ai.enjoy.R;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.allprogress.AIGenProgressManager;
import ai.enjoy.business.home.homepage.adapter.HomeAdapter;
import ai.enjoy.business.home.homepage.pages.HouseListActivity;
import ai.enjoy.business.home.homepage.vo.CharacterCardItemData;
import ai.enjoy.business.home.homepage.vo.FilterOption;
import ai.enjoy.business.home.homepage.vo.HomeCardItemData;
import ai.enjoy.business.home.homepage.vo.PlaceCardItemData;
import ai.enjoy.business.home.homepage.vo.TopHeroCardItemData;
import ai.enjoy.business.home.homepage.widgets.HomeItemCardView;
import ai.enjoy.business.home.homepage.widgets.MeAndMyCrewView;
import ai.enjoy.business.home.homepage.widgets.MyPlacesView;
import ai.enjoy.business.home.homepage.widgets.PlaceItemCardView;
import ai.enjoy.business.home.homepage.widgets.TopHeroCardSectionView;
import ai.enjoy.business.home.homepage.widgets.TopHeroCardView;
import ai.enjoy.business.home.homepage.widgets.dialog.AvatarProgressCheckDialog;
import ai.enjoy.business.share.EnjoyShareHelper;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.DataRecordEventTypeEnum;
import ai.enjoy.net.api.companion.ShareTypeEnum;
import ai.enjoy.net.api.homepage.MeAndMyCrewVO;
import ai.enjoy.net.api.relation.CompanionRespVO;
import ai.enjoy.pages.VenuesActivity;
import ai.enjoy.pages.WebViewActivity;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页Adapter的点击事件处理实现类
 * 实现各种事件监听接口，进行页面跳转和事件处理
 */
public class HomepageActionListenerImpl implements TopHeroCardSectionView.OnTopHeroActionListener,
        MyPlacesView.onMyPlaceActionListener, MeAndMyCrewView.onMeAndMyCrewActionListener,
        HomeAdapter.onAdventuresActionListener, HomeAdapter.OnFilterChangeListener {

    private static final String TAG = "HomepageActionListenerImpl";
    /** 首页关键操作防抖间隔（毫秒） */
    private static final long HOMEPAGE_ACTION_THROTTLE_MS = 1000;

    /**
     * Used as the context for every launch, toast, dialog and share started here.
     */
    private Activity activity;
    /**
     * Stays null until setActivityResultLauncher is called; while it is null,
     * onAdventureItemCreateClick builds its intent but launches nothing.
     */
    private ActivityResultLauncher<Intent> pageLauncher;
    /**
     * May be null. Most handlers check it first, but onFilterChanged calls it without a check.
     */
    private HomepageContract.Presenter presenter;

    public HomepageActionListenerImpl(Activity activity,HomepageContract.Presenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    /**
     * Must be set before the create button on an adventure card can open the picker whose result
     * onActivityResult handles.
     */
    public void setActivityResultLauncher(ActivityResultLauncher<Intent> launcher) {
        this.pageLauncher = launcher;
    }

    /**
     * 判断是否属于短时间内的快速连续操作（关键操作防抖：1 秒内重复触发直接返回）
     *
     * @return true 表示应跳过本次操作
     */
    private boolean isFastAction() {
        // Every throttled handler passes the same 1000 ms interval, so a tap that comes too soon
        // after an earlier one is dropped without feedback.
        if (ThrottleUtils.isFastAction(HOMEPAGE_ACTION_THROTTLE_MS)) {
            return true;
        }
        return false;
    }

    /**
     * Acts only when the map has a "data" key and PAGE_NAME is exactly the picker route that
     * onAdventureItemCreateClick opens; any other result is ignored.
     */
    public void onActivityResult(Map<String, Object> result) {
        if (result.containsKey("data")) {
            Object nameObj = result.get("PAGE_NAME");
            if (nameObj instanceof String && "/flutter/choose-invitable-character".equals((String) nameObj)) {
                Gson gson = new GsonBuilder().create();
                try {
                    // The loosely typed "chosen" map is serialized back to JSON and then parsed as
                    // CompanionRespVO, which converts it into the typed object without mapping
                    // fields by hand.
                    String chosenCharacterJson = gson.toJson(((Map<String,Object>)result.get("data")).get("chosen"));
                    CompanionRespVO companionRespVO = gson.fromJson(chosenCharacterJson, CompanionRespVO.class);
                    // Navigation happens only when the companion and its userId are both present,
                    // so an empty choice opens nothing.
                    if (companionRespVO != null && companionRespVO.getCompanion() != null && companionRespVO.getCompanion().getUserId() != null) {
                        // 跳转到 custom-character 页面，传递 characterId
                        HashMap<String, Object> params = new HashMap<>();
                        // The id is sent as a string; userId 42 becomes "42", matching what
                        // onCharacterItemClick sends.
                        params.put("characterId",String.valueOf(companionRespVO.getCompanion().getUserId()));
                        RouterNav.launchFlutterActivity(activity, "/flutter/profile/custom",params);
                    }
                } catch (JsonSyntaxException e) {
                    XLog.tag(TAG).e("onActivityResult: ",e);
                }catch (Exception e) {
                    // A "data" value that is not a Map fails with ClassCastException and ends up
                    // here; it is logged, and nothing is opened.
                    XLog.tag(TAG).e("onActivityResult: ",e);
                }
            }
        }
    }

    // ==================== TopHeroCardSectionView.OnTopHeroActionListener ====================

    @Override
    public void onItemClick(TopHeroCardView cardView, TopHeroCardItemData item, int position) {
        // A null item returns before the throttle check is reached.
        if (item != null) {
            if (isFastAction()) return;
            // Place cards open the venue flow. Other cards are routed by campaignType, and
            // web_link also needs a non-null link, otherwise it falls through to the coming-soon
            // toast.
            if (item.isPlace()) {
                // 地点卡片：跳转到 VenuesActivity 流程。
                VenuesActivity.launch(activity, item.getId(),
                        null, item.getUserIds(), null, null, false, cardView.getTransitionView());
            } else if (CAMPAIGN_TYPE_WEB_LINK.equals(item.getCampaignType()) && item.getActivityLink() != null) {
                // campaignType="web_link"：跳转到 WebViewActivity
                WebViewActivity.start(activity, item.getActivityLink());
            } else if (CAMPAIGN_TYPE_THEME_ACTIVITY.equals(item.getCampaignType())) {
                // campaignType="theme_activities"：跳转到 Flutter theme-poster 页面
                if (item.getId() == null) {
                    // A theme card without an id is logged and dropped, because the theme-poster
                    // page is keyed by campaignPlanId.
                    XLog.tag(TAG).w("onItemClick: theme activity missing campaignPlanId, position=%s",
                            position);
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                // The id is narrowed with intValue, so the Flutter page receives an int rather
                // than a long.
                params.put("campaignPlanId", item.getId().intValue());
                // Optional cover paths are added only when present, so the page sees a missing key
                // rather than a null value.
                if (item.getCoverImagePath() != null) {
                    params.put("coverImagePath", item.getCoverImagePath());
                }
                if (item.getCoverVideoPath() != null) {
                    params.put("coverVideoPath", item.getCoverVideoPath());
                }
                // The campaign plan item is passed as a JSON string. It is serialized with
                // RetrofitAPIManager's Gson, not the plain GsonBuilder used in onActivityResult.
                if (item.getCampaignPlanItem() != null) {
                    // 透传活动详情 JSON
                    params.put("campaignPlanItemJson",
                            RetrofitAPIManager.getInstance().createGson()
                                    .toJson(item.getCampaignPlanItem()));
                }
                RouterNav.launchFlutterActivity(activity, "/flutter/theme-poster", params);
            } else {
                // 其他 campaignType：敬请期待。
                EToast.showCustom(activity, R.string.coming_soon, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onItemAddClick(TopHeroCardItemData item, int position) {
        if (presenter != null) {
            if (isFastAction()) return;
            // The item is not null-checked here. Hero cards pass no chat user ids, unlike
            // onAdventureItemAddClick.
            presenter.addLocationToMyPlace(item.getId(), item.getUserIds(), null);
        }
    }

    // ==================== MyPlacesView.onMyPlaceActionListener ====================

    @Override
    public void onPlaceItemClick(PlaceItemCardView cardView, PlaceCardItemData item, int position) {
        // Without a place type there is no route to choose, so the tap is ignored.
        if (item != null && item.getPlaceType() != null) {
            if (isFastAction()) return;
            RouterNav.launchPlaceActivity(activity, item.getPlaceType(), item.getLocationId(),
                    item.getUserLocationId(), null, null, cardView.getTransitionView());
        }
    }

    @Override
    public void onHomeItemClick(HomeItemCardView cardView, HomeCardItemData item, int position) {
        if (item != null) {
            if (isFastAction()) return;
            // Home cards always route as PlaceTypeEnum.HOME, whatever type the item carries.
            RouterNav.launchPlaceActivity(activity, PlaceTypeEnum.HOME, item.getLocationId(),
                    item.getUserLocationId(), null, null, cardView.getTransitionView());
        }
    }

    @Override
    public void onHomeItemEditClick(HomeCardItemData item, int position) {
        if (presenter != null && item != null) {
            if (isFastAction()) return;
            presenter.houseDetailEdit(item.getUserLocationId(), item);
        }
    }

    @Override
    public void onCreateVenueClick() {
        // Each of these header actions is throttled and then opens a fixed destination with no
        // params.
        if (isFastAction()) return;
        RouterNav.launchFlutterActivity(activity, "/flutter/create-venue", null);

    }

    @Override
    public void onMyHomeClick() {
        if (isFastAction()) return;
        Intent intent = new Intent(activity, HouseListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onAddHomeClick() {
        if (isFastAction()) return;
        RouterNav.launchFlutterActivity(activity, "/flutter/create-home", null);
    }

    @Override
    public void onMyAdventuresClick() {
        if (isFastAction()) return;
        RouterNav.launchFlutterActivity(activity, "/flutter/my-adventures", null);
    }

    // ==================== MeAndMyCrewView.onMeAndMyCrewActionListener ====================

    @Override
    public void onCreateAvatarClick(CharacterCardItemData character) {
        // Unlike most handlers, the throttle here is checked before any null test, so even a tap
        // with a null character is counted.
        if (isFastAction()) return;
        // 如果角色在生成中，弹出提示对话框，点击确认后跳转到 user-index
        if (character != null && character.getStandStatus() != null
                && MeAndMyCrewVO.StandStatus.PROGRESS.equals(character.getStandStatus())) {
            // An avatar still in PROGRESS gets a confirm dialog instead of a second creation;
            // confirming opens user-index, and cancelling does nothing.
            AvatarProgressCheckDialog dialog = new AvatarProgressCheckDialog();
            dialog.setButtonClickListener(new OnButtonClickListener() {
                @Override
                public void onPositiveClick(View v) {
                    // 跳转到user-index
                    RouterNav.launchFlutterActivity(activity, "/flutter/user-index", null);
                }
                
                @Override
                public void onNegativeClick(View v) {
                    // 点击取消不做任何操作
                }
            });
            dialog.show(activity, "avatar_check_progress");
            // The progress timer starts as soon as the dialog is shown, whichever button is later
            // chosen.
            AIGenProgressManager.getInstance().beginTimer();
        } else {
            // 角色不存在或不在生成中，启动创建avatar页面
            RouterNav.launchFlutterActivity(activity, "/flutter/create-avatar", null);
        }
    }

    @Override
    public void onCreateCharacterClick() {
        if (isFastAction()) return;
        RouterNav.launchFlutterActivity(activity, "/flutter/create-character", null);
    }

    @Override
    public void onCreatedCharactersTitleClick() {
        if (isFastAction()) return;
        RouterNav.launchFlutterActivity(activity, "/flutter/created_characters", null);
    }

    @Override
    public void onMyCrewTitleClick() {
        if (isFastAction()) return;
        RouterNav.launchFlutterActivity(activity, "/flutter/my_crew", null);
    }

    @Override
    public void onCharacterItemClick(CharacterCardItemData item, int position) {
        if (item != null) {
            if (isFastAction()) return;
            // The user's own card opens the profile only when it is COMPLETED. Any other status
            // here is logged as an unexpected state, and nothing opens.
            if (item.isMyself()) {
                if (MeAndMyCrewVO.StandStatus.COMPLETED.equals(item.getStandStatus())) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("characterId", String.valueOf(item.getUserId()));
                    RouterNav.launchFlutterActivity(activity, "/flutter/profile/custom", params);
                } else {
                    XLog.tag(TAG).e("onCharacterItemClick: standStatus=%s, 但是显示了MyAvatar卡片", item.getStandStatus() == null ? "null" : item.getStandStatus().toString());
                }
            } else {
                // String.valueOf turns a null userId into the text "null", so the Flutter page
                // always receives a characterId value.
                HashMap<String, Object> params = new HashMap<>();
                params.put("characterId", String.valueOf(item.getUserId()));
                // For other characters, OUTFIT cards open the outfit page, and every other
                // operation type opens the custom profile.
                if (CharacterCardItemData.CardOperationType.OUTFIT.equals(item.getCardOperationType())) {
                    RouterNav.launchFlutterActivity(activity, "/flutter/profile/outfit", params);
                } else {
                    RouterNav.launchFlutterActivity(activity, "/flutter/profile/custom", params);
                }
            }
        }
    }

    @Override
    public void onCharacterItemAvatarClick(CharacterCardItemData item, int position) {
        // 查看关系树
        if (presenter != null) {
            // The item is passed to the presenter without a null check.
            if (isFastAction()) return;
            presenter.relationshipTree(item);
        }
    }

    @Override
    public void onCharacterItemChatBubbleClick(CharacterCardItemData item, int position) {
        if (item != null && presenter != null) {
            // The chat bubble looks up locations for just this one character, so userId 7 becomes
            // the list [7]; a null userId is ignored before the throttle.
            if (item.getUserId() != null) {
                if (isFastAction()) return;
                List<Long> companionUserIds = new ArrayList<>();
                companionUserIds.add(item.getUserId());
                presenter.listCompanionsLocation(companionUserIds);
            }
        }
    }

    @Override
    public void onCharacterItemShareClick(CharacterCardItemData item, int position) {
        if (isFastAction()) return;
        // The item is not null-checked before its userId is read.
        EnjoyShareHelper.urlShare(activity, item.getUserId(), ShareTypeEnum.socialPhotoInvite);
    }

    // ==================== HomeAdapter.onAdventuresActionListener ====================

    @Override
    public void onFilterChanged(FilterOption filter1, FilterOption filter2) {
        // This handler is neither throttled nor presenter-checked, so every filter change reloads
        // the list. A null filter is sent as null; with filter1 key "a" and no filter2, the call
        // is ("a", null, null). filter2's key is wrapped in a one-element list built with
        // double-brace initialization.
        presenter.listAdventures(filter1 != null ? filter1.getFilterKey() : null,
                filter2 != null ? new ArrayList<String>() {{add(filter2.getFilterKey());}} : null,
                null);
    }

    @Override
    public void onAdventureRandomClick() {
        if (presenter != null) {
            if (isFastAction()) return;
            presenter.randomPlaceToEntry();
        }
    }

    @Override
    public void onAdventureItemClick(PlaceItemCardView cardView, PlaceCardItemData item, int mainPosition, int subPosition) {
        if (item != null) {
            if (isFastAction()) return;
            // Adventure cards pass their userLocationId and chat user ids to the venue flow, while
            // hero place cards pass null for both.
            VenuesActivity.launch(activity, item.getLocationId(), item.getUserLocationId(),
                    item.getUserIds(), item.getChatUserIds(), null, false, cardView.getTransitionView());
        }
    }

    @Override
    public void onAdventureItemAddClick(PlaceCardItemData item, int mainPosition, int subPosition) {
        if (presenter != null) {
            if (isFastAction()) return;
            // The item is dereferenced without a null check, unlike onAdventureItemClick.
            presenter.addLocationToMyPlace(item.getLocationId(), item.getUserIds(), item.getChatUserIds());
        }
    }

    @Override
    public void onAdventureItemCreateClick(PlaceCardItemData item, int mainPosition, int subPosition) {
        if (isFastAction()) return;
        // The picker is started through pageLauncher so that its result comes back to
        // onActivityResult; the card item itself is not passed along.
        Intent intent = RouterNav.assembleFlutterActivityIntent(activity, "/flutter/choose-invitable-character", null, null, false);
        if (pageLauncher != null) {
            pageLauncher.launch(intent);
        }
    }

    @Override
    public void onAdventureItemShareClick(PlaceCardItemData item, int mainPosition, int subPosition) {
        if (isFastAction()) return;
        // Sharing needs at least one user id. Only the first id is shared, together with the
        // card's moment id; with no ids the tap does nothing after being throttled.
        if (item.getUserIds() != null && !item.getUserIds().isEmpty()) {
            EnjoyShareHelper.urlShareAndReward(activity, item.getMomentId(), item.getUserIds().get(0), ShareTypeEnum.customPhoto, DataRecordEventTypeEnum.COMPANION_SHARE);
        }
    }

    /** campaignType 常量：通过 WebViewActivity 展示的网页链接 */
    private static final String CAMPAIGN_TYPE_WEB_LINK = "web_link";

    /** campaignType 常量：主题活动，打开 Flutter theme-poster 页面 */
    private static final String CAMPAIGN_TYPE_THEME_ACTIVITY = "theme_activities";
}
