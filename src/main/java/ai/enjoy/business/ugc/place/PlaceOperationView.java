/*
 * Runs the bottom action bar and header controls of a place screen. The FrameLayout inflates its
 * layout, finds the action buttons, creator info, header cards and venue card, and hands most work
 * to a PlaceOperationPresenter through PlaceOperationContract. The presenter's View callbacks fill
 * the invite bottom sheet, show dialogs and queue visit-meet prompts. updateUI records the place
 * type, and the visibility helpers read it to decide which buttons, creator views or venue card
 * appear. Visit-meet prompts go through a TaskQueue that is held while the invite sheet is open.
 * dispose detaches the presenter, destroys the queue and unregisters the event resolvers set up in
 * init.
 */
package ai.enjoy.business.ugc.place;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.event.BarCompanionsMoreRefreshEventResolver;
import ai.enjoy.business.event.DecorationPlaceViewEventResolver;
import ai.enjoy.business.event.FamilyRedPointRefreshEventResolver;
import ai.enjoy.business.event.FeatureGateRefreshEventResolver;
import ai.enjoy.business.event.HomepageRefreshEventResolver;
import ai.enjoy.business.event.MyHomeHeaderShowEventResolver;
import ai.enjoy.business.event.PetRoomAddInOrUpdateEventResolver;
import ai.enjoy.business.event.PlaceHandleTaskQueueEventResolver;
import ai.enjoy.business.event.PlaceOperationViewStatusEventResolver;
import ai.enjoy.business.featuregate.FeatureGateUtils;
import ai.enjoy.business.game.Match3Launcher;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.adopt.PetAdoptView;
import ai.enjoy.business.home.homeplace.floatcard.FCShareHelper;
import ai.enjoy.business.home.homeplace.floatcard.IShareOperation;
import ai.enjoy.business.home.homeplace.floatcard.MailboxRedPointHelper;
import ai.enjoy.business.home.homeplace.floatcard.MyHomeHeaderView;
import ai.enjoy.business.home.homeplace.floatcard.OtherHomeHeaderView;
import ai.enjoy.business.home.homeplace.guideadopt.GuideAdoptFlowManager;
import ai.enjoy.business.home.homeplace.petnewnaming.PetNewAndNameView;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetBabyUiHelper;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.membership.MembershipBadgeBinder;
import ai.enjoy.business.membership.MembershipBadgeView;
import ai.enjoy.business.share.EnjoyShareHelper;
import ai.enjoy.business.ugc.place.base.PlaceView;
import ai.enjoy.business.ugc.place.invite.CompanionViewHolder;
import ai.enjoy.business.ugc.place.invite.InviteAcceptDialog;
import ai.enjoy.business.ugc.place.invite.InviteCompanionAdapter;
import ai.enjoy.business.ugc.place.invite.PlaceInviteSpinnerAdapter;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.business.ugc.venues.VenuesDisplayCardView;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.SystemShareVO;
import ai.enjoy.net.api.common.UserBasisDTO;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.ShareTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.cultivation.ShareInfoReqVO;
import ai.enjoy.net.api.cultivation.UGCApiService;
import ai.enjoy.net.api.interactivity.InviteVisitRespVO;
import ai.enjoy.net.api.location.UserLocationInfoVO2;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.net.api.relation.CompanionRespVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.pages.presenters.PlaceUIStatusProvider;
import ai.enjoy.pages.route.RouteConfig;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.IconFontView;
import ai.enjoy.widgets.blockingtask.TaskQueue;
import ai.enjoy.widgets.dialog.TextDialog;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;
import ai.enjoy.widgets.pulltorefresh.PullToRefreshLoadMoreHelper;
import ai.enjoy.widgets.text.SafeLinkMovementMethod;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvishew.xlog.XLog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 底部操作按钮区域View
 *
 * 包含：社交、装扮、领养、休闲操作按钮
 */
public class PlaceOperationView extends FrameLayout implements PlaceOperationContract.View {

    /**
     * Log tag used by addVisitMeetDialogTask when a visit-meet task is skipped because the room is
     * full.
     */
    private static final String TAG = "PlaceOperationHelper";

    /**
     * Default right margin, in dp, that updateUI applies to the adopt, decorate, social and relax
     * buttons. Being negative, it pulls neighbouring buttons slightly together. At HOME it is
     * replaced by -15dp; at density 2 that is -10px versus -30px.
     */
    private float ACTION_BUTTON_DEFAULT_MARGIN_IN_DP = -5f;

    /**
     * Bound to the main looper. onFavorStatusChanged posts through it, so the view-holder lookup
     * for the favor animation runs in a later main-thread turn, after the adapter update call has
     * returned.
     */
    private Handler mainHandler;  // 主线程Handler

    /**
     * Activity hosting this view, resolved once in init from the context. It is used for routing,
     * toasts, dialogs and building the invite bottom sheet. The open methods that guard on it
     * return early when it is null.
     */
    private Activity holderActivity;

    /**
     * Built around dialogTaskQueue, so PlaceHandleTaskQueueEvents reach that queue. The invite
     * sheet's show listener posts true through it and the dismiss listener posts false.
     */
    private PlaceHandleTaskQueueEventResolver taskQueueEventResolver;
    /**
     * Calls applyFeatureGateVisibility whenever a FeatureGateRefreshEvent arrives. The relax
     * button therefore follows the gate without needing a full updateUI.
     */
    private FeatureGateRefreshEventResolver featureGateRefreshEventResolver;
    /**
     * Built with this whole view. setPlaceInfoProvider keeps its provider in step with the
     * presenter's each time it runs.
     */
    private PlaceOperationViewStatusEventResolver operationViewStatusEventResolver;

    // UI 状态提供者
    private PlaceUIStatusProvider placeUIStatusProvider;

    // 自建队列处理邀请 Dialog
    private TaskQueue dialogTaskQueue;

    // 操作按钮视图引用
    private LinearLayout backView;         // 返回按钮 (Town Area)
    private LinearLayout socialView;       // 社交按钮
    private LinearLayout decorateView;     // 装扮按钮
    private LinearLayout adoptView;        // 领养按钮
    /**
     * Its visibility is set in one place only, applyFeatureGateVisibility, which combines
     * relaxVisibility with the feature gate.
     */
    private LinearLayout relaxView;        // 休闲按钮
    private LinearLayout storyView;        // Story 按钮
    private LinearLayout shareArea;        // 分享区域
    /**
     * Hidden in VENUES mode, where the venue card's add-to-my-places action takes its place.
     */
    private LinearLayout addPlaceArea;     // 加入我的地点区域
    private TextView visitsNumTV;          // 参观次数
    /**
     * Shown only for NIGHT_BAR and COFFEE_BAR. It also serves as the anchor that the refresh popup
     * menu is positioned against.
     */
    private LinearLayout refreshArea;      // 刷新区域
    private LinearLayout refreshButton;    // 刷新按钮
    private IconFontView refreshMenuButton; // 刷新更多按钮

    // 创建者信息区域视图
    private LinearLayout creatorInfoArea;      // 创建者信息区域
    private ImageView creatorAvatorIV;         // 创建者头像
    /**
     * Styled for another user's home in initView, then bound with the creator's membership level
     * on every updateOperationAreaInfo.
     */
    private MembershipBadgeView creatorMembershipBadgeView;
    private TextView creatorNameTV;            // 创建者名称
    /**
     * Shown only when the place creator's user type is NORMAL.
     */
    private TextView creatorAdvancedTV;        // 创建者高级功能标识
    /**
     * Created in code rather than taken from the layout, and added as a child in initView. In
     * VENUES mode it stands in for the creator info area, the share area and the add-place button.
     */
    private VenuesDisplayCardView venuesDisplayCardView;

    private Spinner inviteSpinner;
    /**
     * Spinner labels read from a string array. The selected label string is passed unchanged to
     * presenter.listInvitableCompanion, so the array order decides which list each position loads.
     */
    private String[] inviteSpinnerItems;
    private RecyclerView inviteListView;
    private InviteCompanionAdapter inviteCompanionAdapter;
    /**
     * Wraps inviteListView. Its load-more callback asks the presenter for the next page. The View
     * callbacks finishLoadMore, loadMoreFailed and setHasMore update its state.
     */
    private PullToRefreshLoadMoreHelper pullToRefreshLoadMoreHelper;
    /**
     * Shown only while the adapter reports an empty invite list. updateInviteEmptyState re-checks
     * it after every list change.
     */
    private View placeInviteEmptyView;
    private TextView placeInviteEmptyMessageView;
    private View dismissInviteBtn;

    /**
     * Its presenter receives the HouseInfoProvider in setPlaceInfoProvider and performs the pet
     * rename requested by petNewAndNameView.
     */
    private PetAdoptView petAdoptArea;  // 宠物领养区域
    private PetNewAndNameView petNewAndNameView;  // 小宠物刚成年待命名弹窗

    /**
     * At most one of myHomeHeaderView and otherHomeHeaderView is shown, because
     * updateMyHomeFloatCard and updateOtherHomeFloatCard each hide the other.
     */
    private MyHomeHeaderView myHomeHeaderView;

    private OtherHomeHeaderView otherHomeHeaderView;

    private MyHomeHeaderShowEventResolver myHomeHeaderShowEventResolver;
    private FamilyRedPointRefreshEventResolver familyRedPointRefreshEventResolver;
    /**
     * Created in initView with holderActivity. It drives both header share buttons and is cleaned
     * up in dispose.
     */
    private FCShareHelper FCShareHelper;
    /**
     * Owner id, meet permission and user type of the home being visited. updateOtherHomeFloatCard
     * stores them and updateMyHomeFloatCard clears them. The meet and mailbox actions return early
     * while the id is null.
     */
    private Long otherHomeOwnerUserId;
    private Boolean otherHomeCanMeetOwner;
    private UserTypeEnum otherHomeOwnerUserType;

    // 当前地点类型
    private PlaceTypeEnum currentPlaceType = PlaceTypeEnum.UNKNOWN;
    // 底部操作区域专用 visibility，独立于 getVisibility()
    private int bottomActionVisibility = View.VISIBLE;
    /**
     * Visibility the relax button would have before the feature gate applies. It is read from the
     * layout in initView. After that applyBottomActionVisibility sets it: GONE at HOME, otherwise
     * bottomActionVisibility.
     */
    private int relaxVisibility = View.VISIBLE;

    private VenuesCardActionListener venuesCardActionListener;

    // 接口回调
    private PlaceOperationActionListener placeOperationActionListener;

    // Presenter
    private PlaceOperationContract.Presenter presenter;
    /**
     * Supplies the active PlaceView, so chat bubbles can be hidden and taps blocked while a focus
     * transform animation runs.
     */
    private PlaceViewProvider placeViewProvider;
    /**
     * Created on the first startGuideAdoptFlow call in a house, reused afterwards, and disposed
     * and cleared in dispose.
     */
    private GuideAdoptFlowManager guideAdoptFlowManager;

    /**
     * Notified by the adopt and relax buttons after each has done its own work: opening the
     * adoption panel or launching the game.
     */
    public interface PlaceOperationActionListener {
        void onPetAdoptClick();
        void onRelaxClick();
    }

    /**
     * Raised when the venue card's delete action is chosen. This view performs no deletion itself.
     */
    public interface VenuesCardActionListener {
        void onVenuesCardDeleteClick();
    }

    /**
     * All three constructors run the same init, so the view behaves alike whether built in code or
     * inflated from XML.
     */
    public PlaceOperationView(Context context) {
        super(context);
        init();
    }

    public PlaceOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaceOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setPlaceUIStatusProvider(PlaceUIStatusProvider provider) {
        this.placeUIStatusProvider = provider;
    }

    @Override
    public PlaceUIStatusProvider getPlaceUIStatusProvider() {
        return placeUIStatusProvider;
    }

    public void setPlaceOperationActionListener(PlaceOperationActionListener listener) {
        this.placeOperationActionListener = listener;
    }

    public void setVenuesCardActionListener(VenuesCardActionListener listener) {
        this.venuesCardActionListener = listener;
    }

    public void setPlaceViewProvider(PlaceViewProvider provider) {
        this.placeViewProvider = provider;
    }

    /**
     * Returns null when no provider is set. Callers treat that as "no active place view".
     */
    private PlaceView getActivePlaceView() {
        return placeViewProvider != null ? placeViewProvider.getActivePlaceView() : null;
    }

    /**
     * Steps run in a fixed order. The presenter and queue come first. The layout is inflated so
     * that initView can find its children. The header resolvers are created after initView because
     * they wrap myHomeHeaderView. The invite sheet and the click listeners come last because they
     * need holderActivity and the views found by initView.
     */
    public void init() {
        // 初始化主线程Handler
        mainHandler = new Handler(Looper.getMainLooper());

        // 初始化 Presenter
        presenter = new PlaceOperationPresenter();
        presenter.attachView(this);

        // 初始化并启动邀请弹窗队列
        dialogTaskQueue = new TaskQueue("InviteMeetDialogQueue", 20000L);
        // Started here and destroyed only in dispose. In between, the sheet events and
        // suspendDialogTaskQueue/resumeDialogTaskQueue hold and continue it.
        dialogTaskQueue.start();

        placeUIStatusProvider = placeUIStatusProvider;

        // Attaches the layout directly to this FrameLayout, so the findViewById calls in initView
        // search these inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_place_operation_area, this, true);
        this.holderActivity = UIUtil.getActivity(getContext());

        taskQueueEventResolver = new PlaceHandleTaskQueueEventResolver(dialogTaskQueue);
        taskQueueEventResolver.register(PlaceHandleTaskQueueEventResolver.PlaceHandleTaskQueueEvent.class);
        // Registered before initView runs, so an early event can reach applyFeatureGateVisibility
        // while relaxView is still null.
        featureGateRefreshEventResolver = new FeatureGateRefreshEventResolver(this::applyFeatureGateVisibility);
        featureGateRefreshEventResolver.register(FeatureGateRefreshEventResolver.FeatureGateRefreshEvent.class);

        initView();

        // Both header resolvers hold the myHomeHeaderView found by initView, which is why they are
        // built only after it.
        myHomeHeaderShowEventResolver = new MyHomeHeaderShowEventResolver(myHomeHeaderView);
        myHomeHeaderShowEventResolver.register(MyHomeHeaderShowEventResolver.MyHomeHeaderShowEvent.class);
        familyRedPointRefreshEventResolver = new FamilyRedPointRefreshEventResolver(myHomeHeaderView);
        familyRedPointRefreshEventResolver.register(FamilyRedPointRefreshEventResolver.FamilyRedPointRefreshEvent.class);
        operationViewStatusEventResolver = new PlaceOperationViewStatusEventResolver(this);
        operationViewStatusEventResolver.register(PlaceOperationViewStatusEventResolver.PlaceOperationViewStatusEvent.class);
        // The invite sheet is built once here; every later showInviteSheet reuses the same dialog.
        initInviteSheet();
        setupListener(holderActivity);
    }

    /**
     * Gives one provider to the presenter and the status resolver. Only a HouseInfoProvider also
     * reaches the pet naming view and the adoption panel's presenter; for any other provider those
     * two are not updated.
     */
    public void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider) {
        if (presenter != null) {
            presenter.setPlaceInfoProvider(placeInfoProvider);
        }
        if (placeInfoProvider instanceof HouseInfoProvider) {
            if (petNewAndNameView != null) {
                petNewAndNameView.setHouseInfoProvider((HouseInfoProvider) placeInfoProvider);
            }
            if (petAdoptArea != null && petAdoptArea.getPresenter() != null) {
                petAdoptArea.getPresenter().setHouseInfoProvider((HouseInfoProvider) placeInfoProvider);
            }
        }
        if (operationViewStatusEventResolver != null) {
            operationViewStatusEventResolver.setPlaceInfoProvider(placeInfoProvider);
        }
    }


    /**
     * Looks up the views from the inflated layout and builds the venue card in code.
     * relaxVisibility is seeded from the layout, so the final applyFeatureGateVisibility keeps the
     * layout default when the gate is unlocked.
     */
    private void initView() {
        backView = findViewById(R.id.town_area);
        socialView = findViewById(R.id.social_area);
        decorateView = findViewById(R.id.decorate_area);
        adoptView = findViewById(R.id.adopt_area);
        relaxView = findViewById(R.id.relax_area);
        storyView = findViewById(R.id.story_area);
        relaxVisibility = relaxView.getVisibility();
        // 初始化创建者信息区域视图
        creatorInfoArea = findViewById(R.id.creator_info_area);
        creatorAvatorIV = findViewById(R.id.creator_avatar_iv);
        creatorMembershipBadgeView = findViewById(R.id.creator_membership_badge_view);
        MembershipBadgeBinder.applyOtherHomeStyle(creatorMembershipBadgeView);
        creatorNameTV = findViewById(R.id.creator_name_tv);
        creatorAdvancedTV = findViewById(R.id.creator_advanced_tv);
        shareArea = findViewById(R.id.share_area);
        visitsNumTV = findViewById(R.id.visits_num_tv);
        addPlaceArea = findViewById(R.id.add_place_area);
        petAdoptArea = findViewById(R.id.pet_adopt_area);
        petNewAndNameView = findViewById(R.id.pet_new_name_area);

        myHomeHeaderView = findViewById(R.id.my_home_header_view);
        otherHomeHeaderView = findViewById(R.id.other_home_header_view);
        refreshArea = findViewById(R.id.refresh_area);
        refreshButton = findViewById(R.id.refresh_button);
        refreshMenuButton = findViewById(R.id.refresh_more_menu);
        venuesDisplayCardView = new VenuesDisplayCardView(getContext());
        // Each venue card action reuses the path of the matching control in the normal layout:
        // creator page, venue share, add to my places, or the host's delete listener.
        venuesDisplayCardView.setOnActionListener(new VenuesDisplayCardView.OnActionListener() {
            @Override
            public void onCreatorSelected() {
                openVenueCreatorPage(holderActivity);
            }

            @Override
            public void onShareSelected() {
                // Sharing needs the location id, so it is skipped until a provider has been set.
                if (presenter == null || presenter.getPlaceInfoProvider() == null) {
                    return;
                }
                doVenueShare(presenter.getPlaceInfoProvider().getLocationId());
            }

            @Override
            public void onAddToMyPlacesSelected() {
                if (presenter != null) {
                    presenter.addLocationToMyPlace(true);
                }
            }

            @Override
            public void onDeleteSelected() {
                if (venuesCardActionListener != null) {
                    venuesCardActionListener.onVenuesCardDeleteClick();
                }
            }
        });
        // Fixed 240 by 82 dp card; at density 3 that is 720 by 246 px.
        LayoutParams venuesDisplayCardLp = new LayoutParams(
                DensityUtil.dpToPx(getContext(), 240f),
                DensityUtil.dpToPx(getContext(), 82f));
        venuesDisplayCardLp.leftMargin = DensityUtil.dpToPx(getContext(), 16f);
        // The top margin adds the spot switch's top offset, its height and the gap below it, so
        // the card sits just under the switch.
        venuesDisplayCardLp.topMargin =
                getResources().getDimensionPixelSize(R.dimen.venues_spot_switch_top)
                        + getResources().getDimensionPixelSize(R.dimen.venues_spot_switch_height)
                        + getResources().getDimensionPixelSize(R.dimen.venues_display_card_gap_below_switch);
        addView(venuesDisplayCardView, venuesDisplayCardLp);
        FCShareHelper = new FCShareHelper(holderActivity);
        // Applied once here so the relax button follows the gate before any updateUI call.
        applyFeatureGateVisibility();
    }

    /**
     * Wires every click handler. The social, decorate, adopt, relax and story buttons first check
     * isAllowOptAction and ignore taps during a focus transform animation. Back, creator, share,
     * add-place, header and refresh controls are not gated.
     */
    private void setupListener(Activity activity) {
        // 返回按钮
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with the shared-element exit transition. The homepage is launched only
                // when the previous activity is not already HomepageActivity.
                ActivityCompat.finishAfterTransition(activity);
                if (!ActivityLifecycleManager.getInstance().isPreviousActivity(HomepageActivity.class)) {
                    HomepageActivity.launch(activity);
                }
            }
        });
        // 社交按钮
        socialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAllowOptAction()) {
                    return;
                }
                // Chat bubbles on the active place view are hidden before the invite sheet covers
                // the scene.
                hideAllChatBubblesIfNeeded();
                showInviteSheet();
            }
        });
        // 装扮按钮
        decorateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAllowOptAction()) {
                    return;
                }
                // Decoration needs a user location id and room id, so it acts only when the
                // provider is a HouseInfoProvider. Taps in other places do nothing.
                if (presenter != null && presenter.getPlaceInfoProvider() != null) {
                    PlaceInfoProvider placeInfoProvider = presenter.getPlaceInfoProvider();
                    if (placeInfoProvider instanceof HouseInfoProvider) {
                        HouseInfoProvider houseProvider = (HouseInfoProvider) placeInfoProvider;
                        DecorationPlaceViewEventResolver.postOperation(
                                3,
                                houseProvider.getUserLocationId(),
                                houseProvider.getRoomId());
                    }
                }
            }
        });

        // 领养按钮
        adoptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAllowOptAction()) {
                    return;
                }
                // 打开领养区域
                petAdoptArea.showWithAnimation();
                // The host is told only after the adoption panel has started opening.
                if (placeOperationActionListener != null) {
                    placeOperationActionListener.onPetAdoptClick();
                }
            }
        });

        // 休闲按钮
        relaxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAllowOptAction()) {
                    return;
                }
                hideAllChatBubblesIfNeeded();
                // openMatch3Game does nothing without a provider, but the host's onRelaxClick
                // still fires afterwards.
                openMatch3Game();
                if (placeOperationActionListener != null) {
                    placeOperationActionListener.onRelaxClick();
                }
            }
        });

        storyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAllowOptAction()) {
                    return;
                }
                openStoryMainList();
            }
        });

        // 创建者信息区域点击
        creatorInfoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVenueCreatorPage(activity);
            }
        });

        shareArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Venue sharing uses the locationId. The header share instead requests a link
                // keyed by the userLocationId.
                if (presenter != null && presenter.getPlaceInfoProvider() != null) {
                    doVenueShare(presenter.getPlaceInfoProvider().getLocationId());
                }
            }
        });

        addPlaceArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true, the same value the venue card's add action uses.
                if (presenter != null) {
                    presenter.addLocationToMyPlace(true);
                }
            }
        });

        // 命名弹窗按钮回调
        petNewAndNameView.setOnActionButtonClickListener(new PetNewAndNameView.OnActionButtonClickListener() {
            @Override
            public void onNameYourPetClick(PetVO petVO) {
                // A non-baby pet is announced as soon as the name prompt is acted on. A baby pet
                // is announced only after a successful rename in onConfirmClick.
                if (!PetBabyUiHelper.isBabyPet(petVO)) {
                    PlaceInfoProvider provider = presenter.getPlaceInfoProvider();
                    if (provider instanceof HouseInfoProvider) {
                        // 发通知给其他view更新宠物房间pet的UI
                        PetRoomAddInOrUpdateEventResolver.post(petVO, ((HouseInfoProvider) provider).getHouseId());
                        // The homepage refresh is posted only for non-baby pets and only inside a
                        // house.
                        HomepageRefreshEventResolver.postRefresh("my_place");
                    }
                }
            }

            @Override
            public void onConfirmClick(Long petId, String petName, PetVO petVO) {
                // The rename goes through the adoption panel's presenter. The naming view is
                // hidden only on success; on error it stays open and the message is toasted.
                petAdoptArea.getPresenter().updatePet(petId, petName, new DataCallback<PetVO>() {
                    @Override
                    public void onSuccess(PetVO data) {
                        // Updates the locally held pet object, while the event posted below
                        // carries the data returned by the server.
                        petVO.setGivenName(petName);
                        if (PetBabyUiHelper.isBabyPet(petVO)) {
                            PlaceInfoProvider provider = presenter.getPlaceInfoProvider();
                            if (provider instanceof HouseInfoProvider) {
                                // 发通知给其他view更新宠物房间pet的UI
                                PetRoomAddInOrUpdateEventResolver.post(data, ((HouseInfoProvider) provider).getHouseId());
                            }
                        }
                        petNewAndNameView.hide();
                    }

                    @Override
                    public void onError(int code, String message) {
                        EToast.showCustom(holderActivity, message, 0);
                    }
                });
            }
        });

        myHomeHeaderView.setOnActionListener(new MyHomeHeaderView.OnActionListener() {
            @Override
            public void onFamilyClick() {
                openMyFamilyPage();
            }

            @Override
            public void onMailboxClick() {
                RouterNav.launchFlutterActivity(holderActivity, "/flutter/mailbox", null);
            }

            @Override
            public void onShareClick() {
                // Both header share buttons go through handleShare, each passing its own header as
                // the share operation.
                handleShare(myHomeHeaderView);
            }

            @Override
            public void onHomePhotoClick() {
                EToast.showCustom(holderActivity, getContext().getString(R.string.coming_soon), 0);
            }

            @Override
            public void onShowHeaderClick() {

            }
        });
        otherHomeHeaderView.setOnActionListener(new OtherHomeHeaderView.OnActionListener() {
            @Override
            public void onShareClick() {
                handleShare(otherHomeHeaderView);
            }

            @Override
            public void onMeetClick() {
                openOtherHomeMeet();
            }

            @Override
            public void onMessageClick() {
                // The message and gift actions each pick a route action by owner type; see
                // resolveOtherHomeMailboxAction.
                openOtherHomeMailboxAction(resolveOtherHomeMailboxAction(
                        "leave_message",
                        "leave_message_companion"
                ));
            }

            @Override
            public void onGiftClick() {
                openOtherHomeMailboxAction(resolveOtherHomeMailboxAction(
                        "send_gift",
                        "send_gift_companion"
                ));
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceInfoProvider provider = presenter.getPlaceInfoProvider();
                if (provider != null) {
                    // The plain refresh posts null as the third argument. The popup menu posts
                    // true for its action 1 and false for action 2.
                    BarCompanionsMoreRefreshEventResolver.post(
                            provider.getLocationId(),
                            provider.getUserLocationId(),
                            null
                    );
                }
            }
        });

        // 刷新更多菜单
        refreshMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRefreshMenu(getContext(), refreshArea);
            }
        });

    }

    /**
     * Shares a ugcVenues URL for the given venue id, using the activity resolved from the context
     * at tap time.
     */
    private void doVenueShare(Long venueId) {
        Activity activity = UIUtil.getActivity(getContext());
        EnjoyShareHelper.urlShare(activity, venueId, ShareTypeEnum.ugcVenues);
    }

    /**
     * Needs the location info cached by updateOperationAreaInfo, including its creator. Before
     * that call, or without creator info, it does nothing. givenName is sent only when non-empty,
     * and the page opens with initialTab set to venues.
     */
    private void openVenueCreatorPage(Activity activity) {
        if (presenter == null || presenter.getModel() == null || presenter.getModel().getCachedUserLocationInfo() == null
                || presenter.getModel().getCachedUserLocationInfo().getCreateUserInfo() == null) {
            return;
        }
        UserBasisDTO creatorUserInfo = presenter.getModel().getCachedUserLocationInfo().getCreateUserInfo();
        Map<String, Object> data = new HashMap<>();
        data.put("userId", creatorUserInfo.getUserId());
        data.put("initialTab", "venues");
        if (!TextUtils.isEmpty(creatorUserInfo.getGivenName())) {
            data.put("givenName", creatorUserInfo.getGivenName());
        }
        RouterNav.launchFlutterActivity(activity, "/flutter/templateCreator", data);
    }

    /**
     * Does nothing when there is no active place view.
     */
    private void hideAllChatBubblesIfNeeded() {
        PlaceView activePlaceView = getActivePlaceView();
        if (activePlaceView != null) {
            activePlaceView.hideAllChatBubbles();
        }
    }

    /**
     * Builds a ListPopupWindow over refreshArea. Its items depend on how many companions are
     * already in the place and on the user's see-other-users setting. The create-a-character item
     * is always added last.
     */
    private void showRefreshMenu(Context context, View anchor) {
        final ListPopupWindow popup = new ListPopupWindow(context);

        PlaceInfoProvider placeInfoProvider = presenter == null ? null : presenter.getPlaceInfoProvider();
        // Counts the provider's companion list by type. NORMAL entries are regular; anything else,
        // including null entries and a null type, counts as other. Example: [NORMAL, COMPANION,
        // null] gives 1 regular and 2 other.
        int existingRegularCharacterCount = 0;
        int existingOtherCharacterCount = 0;
        if (placeInfoProvider != null && placeInfoProvider.getCompanionList() != null) {
            for (UserCompanionVO acc : placeInfoProvider.getCompanionList()) {
                if (acc != null && UserTypeEnum.NORMAL.equals(acc.getUserType())) {
                    existingRegularCharacterCount++;
                } else {
                    existingOtherCharacterCount++;
                }
            }
        }

        // Local menu row. Actions 1 and 2 post a companion refresh and action 3 opens character
        // creation. toString returns the title, which ArrayAdapter shows in title_tv.
        class MenuItem {
            final int action;
            final String title;
            final boolean showIcon;
            final boolean bold;

            MenuItem(int action, String title, boolean showIcon, boolean bold) {
                this.action = action;
                this.title = title;
                this.showIcon = showIcon;
                this.bold = bold;
            }

            @Override
            public String toString() {
                return title;
            }
        }

        ArrayList<MenuItem> items = new ArrayList<>();
        // Each refresh item appears only while fewer than 8 of its kind are present and the cached
        // user has see-other-users on. Example: 8 regular and 3 other with the setting on gives
        // only the more-characters item plus the create item, 2 rows.
        if (existingRegularCharacterCount < 8 && isSeeOtherUsersOn()) {
            items.add(new MenuItem(1, context.getString(R.string.place_refresh_menu_more_users), true, false));
        }
        if (existingOtherCharacterCount < 8 && isSeeOtherUsersOn()) {
            items.add(new MenuItem(2, context.getString(R.string.place_refresh_menu_more_characters), false, false));
        }
        items.add(new MenuItem(3, context.getString(R.string.create_one_character), false, true));

        // ArrayAdapter fills title_tv from MenuItem.toString(). getView then sets bold and the
        // online icon, returning early when the row lacks either view.
        ArrayAdapter<MenuItem> adapter = new ArrayAdapter<MenuItem>(context, R.layout.item_place_refresh_popup_menu, R.id.title_tv, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView titleTv = view.findViewById(R.id.title_tv);
                ImageView iconIv = view.findViewById(R.id.icon_iv);
                MenuItem item = getItem(position);
                if (titleTv == null || item == null) {
                    return view;
                }
                titleTv.setTypeface(null, item.bold ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
                if (iconIv == null) {
                    return view;
                }
                if (item.showIcon) {
                    iconIv.setVisibility(View.VISIBLE);
                    iconIv.setImageResource(R.drawable.icon_user_online);
                } else {
                    iconIv.setVisibility(View.GONE);
                }
                return view;
            }
        };

        popup.setAdapter(adapter);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof MenuItem) {
                    MenuItem menuItem = (MenuItem) item;
                    // Actions 1 and 2 share one post. The boolean is true only for action 1.
                    if (menuItem.action == 1 || menuItem.action == 2) {
                        PlaceInfoProvider provider = presenter == null ? null : presenter.getPlaceInfoProvider();
                        if (provider != null) {
                            BarCompanionsMoreRefreshEventResolver.post(
                                    provider.getLocationId(),
                                    provider.getUserLocationId(),
                                    menuItem.action == 1
                            );
                        }
                    } else if (menuItem.action == 3) {
                        RouterNav.launchFlutterActivity(UIUtil.getActivity(context), "/flutter/create-character", null);
                    }
                } else if (position == 0) {
                    RouterNav.launchFlutterActivity(UIUtil.getActivity(context), "/flutter/create-character", null);
                }
                // Dismisses after every click, including clicks that triggered nothing.
                popup.dismiss();
            }
        });
        popup.setAnchorView(anchor);
        int popupWidth = DensityUtil.dpToPx(263f);
        // Height is 48dp per row, with at least one row. Example: 3 items at density 2 give a
        // 526px-wide, 288px-tall popup.
        int popupHeight = DensityUtil.dpToPx(Math.max(1, items.size()) * 48);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        popup.setModal(true);
        int anchorHeight = anchor.getHeight();
        // The negative offset lifts the popup above the anchor with a 9dp gap. Example at density
        // 2: a 100px anchor and a 288px popup give -(100 + 288 + 18) = -406px. The horizontal
        // offset centres it: a 600px-wide anchor gives (600 - 526) / 2 = 37px.
        int verticalOffset = -(anchorHeight + popupHeight + DensityUtil.dpToPx(9f));
        int horizontalOffset = (anchor.getWidth() - popupWidth) / 2;
        popup.setVerticalOffset(verticalOffset);
        popup.setHorizontalOffset(horizontalOffset);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_white_t80_round_24));
        popup.show();

        // ListPopupWindow creates its ListView during show(), so list styling has to come after
        // it.
        ListView listView = popup.getListView();
        if (listView != null) {
            listView.setSelector(android.R.color.transparent);
            listView.setDivider(new ColorDrawable(0x33FFFFFF));
            listView.setDividerHeight(DensityUtil.dpToPx(1f));
            listView.setVerticalScrollBarEnabled(false);
            listView.setHorizontalScrollBarEnabled(false);
        }
    }

    /**
     * False when no user info is cached.
     */
    private boolean isSeeOtherUsersOn() {
        return BusinessDataCacheManager.getInstance().getCachedUserInfo() != null
                && BusinessDataCacheManager.getInstance().getCachedUserInfo().getSeeOtherUsers();
    }

    private void openMatch3Game() {
        if (holderActivity != null && presenter != null) {
            PlaceInfoProvider placeInfoProvider = presenter.getPlaceInfoProvider();
            if (placeInfoProvider != null) {
                Match3Launcher.launch(holderActivity, placeInfoProvider);
            }
        }
    }

    private void openMyFamilyPage() {
        // Skips while the activity is finishing, so no page is pushed over a closing screen.
        if (holderActivity == null || holderActivity.isFinishing()) {
            return;
        }
        RouterNav.launchFlutterActivity(holderActivity, "/flutter/my-family", null);
    }

    /**
     * Sends the place's non-null companion ids and, when present, its locationId as data, plus a
     * NONE transition option, to the story page.
     */
    private void openStoryMainList() {
        if (holderActivity == null || presenter == null) {
            return;
        }
        PlaceInfoProvider placeInfoProvider = presenter.getPlaceInfoProvider();
        if (placeInfoProvider == null) {
            return;
        }
        Map<String, Object> options = new HashMap<>();
        List<Long> companionUserIdList = new ArrayList<>();
        List<Long> companionUserIdValueList = placeInfoProvider.getCompanionUserIds();
        // A null id list still produces an empty companionUserIds entry; the key is never omitted.
        if (companionUserIdValueList != null) {
            for (Long companionUserId : companionUserIdValueList) {
                if (companionUserId != null) {
                    // Null ids are skipped.
                    companionUserIdList.add(companionUserId);
                }
            }
        }
        options.put("companionUserIds", companionUserIdList);
        if (placeInfoProvider.getLocationId() != null) {
            options.put("locationId", placeInfoProvider.getLocationId());
        }
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> channelOptions = new HashMap<>();
        channelOptions.put("transition", "NONE");
        params.put("data", options);
        params.put("options", channelOptions);
        RouterNav.launchFlutterActivity(holderActivity, "/flutter/creation-studio/story", null, params, true);
    }

    private void handleShare(IShareOperation shareOperation) {
        // FCShareHelper drives the flow. onShareStart calls homeShareInfoRequest, which fetches
        // the link and returns it through helper.shareToSystem. The other callbacks only show
        // toasts.
        FCShareHelper.startShare(shareOperation, new FCShareHelper.OnShareListener() {
            @Override
            public void onShareStart(FCShareHelper helper) {
                EToast.show(getContext(), "正在获取分享链接...", 0);
                homeShareInfoRequest(helper);
            }

            @Override
            public void onShareComplete() {
                EToast.show(getContext(), "分享完成", 0);
            }

            @Override
            public void onShareCancelled() {
                EToast.show(getContext(), "分享取消", 0);
            }

            @Override
            public void onShareError(String error) {
                EToast.show(getContext(), "分享失败: " + error, 0);
            }
        });
    }

    /**
     * Requests share info of type homeDetail keyed by the place's userLocationId. Without a
     * provider it returns before the loading overlay is shown. The overlay is hidden on both
     * success and error; on error nothing is shared and no extra toast appears.
     */
    private void homeShareInfoRequest(FCShareHelper helper) {
        if (presenter == null || presenter.getPlaceInfoProvider() == null) {
            return;
        }
        GlobalLoadingHelper.showLoading(UIUtil.getActivity(getContext()));
        ShareInfoReqVO reqVO = new ShareInfoReqVO();
        reqVO.setShareType(ShareTypeEnum.homeDetail);
        reqVO.setFeatureId(presenter.getPlaceInfoProvider().getUserLocationId());
        final DataCallback<SystemShareVO> callback = new DataCallback<SystemShareVO>() {
            @Override
            public void onSuccess(SystemShareVO data) {
                GlobalLoadingHelper.hideLoading();
                helper.shareToSystem(data.getUrl(), data.getContent());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                GlobalLoadingHelper.hideLoading();
            }
        };
        // CommonCallback is given the DataCallback. onResponseDo passes the unwrapped
        // SystemShareVO on to onSuccess.
        RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class).shareInfo3(reqVO.toQueryMap())
                .enqueue(new CommonCallback<BaseResponse<SystemShareVO>, SystemShareVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<SystemShareVO>> call, Response<BaseResponse<SystemShareVO>> response, SystemShareVO baseRanking) {
                        callback.onSuccess(baseRanking);
                    }
                });
    }

    /**
     * 更新UI显示
     * @param placeType 地点类型
     */
    public void updateUI(PlaceTypeEnum placeType) {
        // Stored first, because applyBottomActionVisibility and every isVenuesMode check read
        // currentPlaceType.
        currentPlaceType = placeType;

        // 计算右边距（根据地点类型调整）
        int adjustRightMargin = DensityUtil.dpToPx(EnjoyApplication.getAppInstance(), ACTION_BUTTON_DEFAULT_MARGIN_IN_DP);
        // HOME moves the four buttons further with -15dp instead of the default. At density 3 that
        // is -45px against -15px. The story button keeps its layout margin.
        if (PlaceTypeEnum.HOME.equals(placeType)) {
            // Home场景：操作按钮向左移动（使用负边距）
            adjustRightMargin = DensityUtil.dpToPx(EnjoyApplication.getAppInstance(), -15f);
        }

        // 更新各操作按钮的右边距
        LinearLayout.LayoutParams lpAdopt = (LinearLayout.LayoutParams) adoptView.getLayoutParams();
        lpAdopt.rightMargin = adjustRightMargin;
        adoptView.setLayoutParams(lpAdopt);

        LinearLayout.LayoutParams lpDecorate = (LinearLayout.LayoutParams) decorateView.getLayoutParams();
        lpDecorate.rightMargin = adjustRightMargin;
        decorateView.setLayoutParams(lpDecorate);

        LinearLayout.LayoutParams lpSocial = (LinearLayout.LayoutParams) socialView.getLayoutParams();
        lpSocial.rightMargin = adjustRightMargin;
        socialView.setLayoutParams(lpSocial);

        LinearLayout.LayoutParams lpRelax = (LinearLayout.LayoutParams) relaxView.getLayoutParams();
        lpRelax.rightMargin = adjustRightMargin;
        relaxView.setLayoutParams(lpRelax);

        // Visibility is recomputed here because the per-type rules depend on the place type just
        // stored.
        applyBottomActionVisibility();
    }

    /**
     * 底部操作按钮区域的可见性控制
     * 使用独立字段存储，不影响getVisibility()
     * @param visibility View.VISIBLE 或 View.GONE
     */
    public void bottomActionButtonVisibility(int visibility) {
        // Kept apart from getVisibility(), so the per-type rules can be re-applied later, for
        // example by updateUI, without losing the requested state.
        bottomActionVisibility = visibility;
        applyBottomActionVisibility();
    }

    /**
     * With v = bottomActionVisibility: social is always v. Decorate and adopt are v only at HOME.
     * Story is v at HOME, VENUES, NIGHT_BAR and COFFEE_BAR. Relax is GONE at HOME and otherwise v,
     * subject to the gate. The refresh area is VISIBLE only at the two bars, whatever v is.
     * Example: COFFEE_BAR with v = GONE hides every button but leaves the refresh area shown.
     */
    private void applyBottomActionVisibility() {
        boolean isHome = PlaceTypeEnum.HOME.equals(currentPlaceType);
        boolean isVenues = PlaceTypeEnum.VENUES.equals(currentPlaceType);
        boolean showRefreshArea = PlaceTypeEnum.NIGHT_BAR.equals(currentPlaceType)
                || PlaceTypeEnum.COFFEE_BAR.equals(currentPlaceType);

        socialView.setVisibility(bottomActionVisibility);
        decorateView.setVisibility(isHome ? bottomActionVisibility : View.GONE);
        adoptView.setVisibility(isHome ? bottomActionVisibility : View.GONE);

        int storyVisibility = isHome || showRefreshArea || isVenues ? bottomActionVisibility : View.GONE;
        storyView.setVisibility(storyVisibility);

        // Relax is not set directly. The value is stored, and applyFeatureGateVisibility applies
        // it together with the gate.
        int nextRelaxVisibility = isHome ? View.GONE : bottomActionVisibility;
        relaxVisibility = nextRelaxVisibility;
        if (refreshArea != null) {
            refreshArea.setVisibility(showRefreshArea ? View.VISIBLE : View.GONE);
        }
        applyFeatureGateVisibility();
    }

    /**
     * relaxView is null until initView runs, and the gate resolver can call this before then. A
     * locked gate forces GONE; otherwise relaxVisibility applies.
     */
    private void applyFeatureGateVisibility() {
        if (relaxView == null) {
            return;
        }
        relaxView.setVisibility(FeatureGateUtils.isUnlocked() ? relaxVisibility : View.GONE);
    }

    /**
     * 更新操作按钮栏信息
     */
    public void updateOperationAreaInfo(Activity activity, UserLocationInfoVO2 locationInfo) {
        // Caching the location info on the model is what later lets openVenueCreatorPage find the
        // creator.
        if (presenter != null && presenter.getModel() != null) {
            presenter.getModel().setCachedUserLocationInfo(locationInfo);
        }
        // A null visit count is shown as 0 on both the card and visitsNumTV.
        int visitsNum = locationInfo.getVisits() == null ? 0 : locationInfo.getVisits();
        // Only VENUES binds the card. Other types use the creator info area filled below.
        if (isVenuesMode() && venuesDisplayCardView != null) {
            venuesDisplayCardView.bind(activity,
                    locationInfo.getCreateUserInfo(),
                    locationInfo.getCreatorMembershipLevel(),
                    visitsNum);
        }
        // In VENUES mode this shows the venue card, and creatorInfoArea stays GONE.
        creatorInfoAreaVisibility(View.VISIBLE);
        // 根据创建者信息决定显示内容
        if (locationInfo.getCreateUserInfo() != null) {
            // The advanced label shows only for a NORMAL creator. It and the name and avatar are
            // left unchanged when creator info is null.
            int creatorAdvancedVisibility = UserTypeEnum.NORMAL.equals(locationInfo.getCreateUserInfo().getUserType()) ? View.VISIBLE : View.GONE;
            creatorAdvancedVisibility(creatorAdvancedVisibility);
            updateCreatorName(assembleCreatorName(locationInfo.getCreateUserInfo().getGivenName()));
            updateCreatorAvatar(activity, locationInfo.getCreateUserInfo().getAvatar(), locationInfo.getCreateUserInfo().getGender());
        }
        // Runs outside the null check, so the badge is bound even when the creator info is
        // missing.
        updateCreatorMembershipLevel(locationInfo.getCreatorMembershipLevel());

        // 更新分享区域显示
        shareAreaVisibility(View.VISIBLE);

        updateVisitsNum(visitsNum);

        // The add action is offered only while the place is not yet added. In VENUES mode this
        // toggles the card's action instead.
        addMyPlaceVisibility(locationInfo.getAdded() ? View.GONE : View.VISIBLE);


    }

    /**
     * Prefixes the creator's given name with "BY ".
     */
    private String assembleCreatorName(String creatorName) {
        return "BY " + creatorName;
    }


    // ==================== 可见性控制 ====================
    /**
     * 底部操作按钮区域的可见性控制
     * @param visibility
     */
    public void optAreaVisibility(int visibility) {
        // Unlike bottomActionButtonVisibility, this shows or hides the whole view, including the
        // headers and the venue card.
        setVisibility(visibility);
    }

    private boolean isVenuesMode() {
        return PlaceTypeEnum.VENUES.equals(currentPlaceType);
    }

    /**
     * 创建者信息区域的可见性控制
     * @param visibility
     */
    public void creatorInfoAreaVisibility(int visibility) {
        // In VENUES mode the visibility goes to the venue card, and creatorInfoArea is forced to
        // GONE.
        if (isVenuesMode()) {
            creatorInfoArea.setVisibility(View.GONE);
            if (venuesDisplayCardView != null) {
                venuesDisplayCardView.setVisibility(visibility);
            }
            return;
        }
        creatorInfoArea.setVisibility(visibility);
    }

    /**
     * 创建者信息区域显示高级功能
     * @param visibility
     */
    public void creatorAdvancedVisibility(int visibility) {
        creatorAdvancedTV.setVisibility(visibility);
    }

    /**
     * 加入我的地点按钮的可见性控制
     */
    @Override
    public void addMyPlaceVisibility(int visibility) {
        // In VENUES mode the button is forced GONE, and only VISIBLE turns the card's add action
        // on.
        if (isVenuesMode()) {
            addPlaceArea.setVisibility(View.GONE);
            if (venuesDisplayCardView != null) {
                venuesDisplayCardView.setAddToMyPlacesVisible(visibility == View.VISIBLE);
            }
            return;
        }
        addPlaceArea.setVisibility(visibility);
    }

    /**
     * 设置创建者名字
     * @param name
     */
    public void updateCreatorName(String name) {
        creatorNameTV.setText(name);
    }

    /**
     * 设置创建者头像
     * @param activity
     * @param url
     * @param gender
     */
    public void updateCreatorAvatar(Activity activity, String url, GenderEnum gender) {
        // The male placeholder is used only for MALE; any other gender, or null, gets the female
        // placeholder.
        Glide.with(activity)
                .load(url)
                .placeholder(GenderEnum.MALE.equals(gender) ? R.drawable.chat_highlight_list_avatar : R.drawable.chat_highlight_list_avatar_female)
                .into(creatorAvatorIV);
    }

    public void updateCreatorMembershipLevel(MembershipLevelVO membershipLevelVO) {
        if (creatorMembershipBadgeView != null) {
            creatorMembershipBadgeView.bind(membershipLevelVO);
        }
    }


    /**
     * 分享区域的可见性控制
     */
    public void shareAreaVisibility(int visibility) {
        // In VENUES mode the share area is always GONE; sharing goes through the venue card's
        // share action.
        if (isVenuesMode()) {
            shareArea.setVisibility(View.GONE);
            return;
        }
        shareArea.setVisibility(visibility);
    }

    public void setVenuesDeleteVisible(boolean visible) {
        if (venuesDisplayCardView != null) {
            venuesDisplayCardView.setDeleteVisible(visible);
        }
    }

    /**
     * 参观次数
     * @param visitsNum
     */
    public void updateVisitsNum(int visitsNum) {
        visitsNumTV.setText(String.valueOf(visitsNum));
    }

    /**
     * Called from every showInviteSheet, so the spinner gets a fresh adapter and listener each
     * time the sheet opens.
     */
    private void initInviteSheetSpinner(AppCompatDialog dialog) {
        inviteSpinner = dialog.findViewById(R.id.place_invite_spinner);
        inviteSpinnerItems = dialog.getContext().getResources().getStringArray(R.array.place_invite_spinner);
        PlaceInviteSpinnerAdapter adapter = new PlaceInviteSpinnerAdapter(dialog.getContext(), Arrays.asList(inviteSpinnerItems));
        inviteSpinner.setAdapter(adapter);
        inviteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check guards the label lookup. The label string itself is what the
                // presenter receives.
                if (presenter != null && position < inviteSpinnerItems.length && position >= 0) {
                    presenter.listInvitableCompanion(inviteSpinnerItems[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The listener is already attached, so this default selection is what leads to the first
        // list request.
        inviteSpinner.setSelection(1); // 默认选中第二项
    }

    /**
     * Runs once when the sheet is built. The room-full flag set here is set again on each
     * showInviteSheet.
     */
    private void initInviteSheetList(AppCompatDialog dialog) {
        inviteListView = dialog.findViewById(R.id.place_invite_list);
        inviteCompanionAdapter = new InviteCompanionAdapter();
        if (placeUIStatusProvider != null) {
            inviteCompanionAdapter.setRoomFull(placeUIStatusProvider.isRoomCompanionFull());
        }
        inviteListView.setAdapter(inviteCompanionAdapter);
        inviteCompanionAdapter.setOnInviteClickListener(new InviteCompanionAdapter.OnInviteClickListener() {
            @Override
            public void onInviteClick(CompanionRespVO companionRespVO) {
                if (presenter != null) {
                    presenter.inviteVisit(companionRespVO);
                }
            }

            @Override
            public void onRekindleClick(CompanionRespVO companionRespVO) {
                if (presenter == null || companionRespVO == null) {
                    return;
                }
                // With no current activity to host a confirmation dialog, the rekindle goes ahead
                // without asking.
                Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                if (activity == null) {
                    presenter.rekindleRelation(companionRespVO);
                    return;
                }
                String companionName = companionRespVO.getCompanion() == null
                        ? null
                        : companionRespVO.getCompanion().getGivenName();
                TextDialog dialog = new TextDialog();
                // Example: a companion named Luna gives "Rekindle Luna?"; a null or empty name
                // gives "Rekindle?".
                dialog.setMainTitle(TextUtils.isEmpty(companionName)
                        ? "Rekindle?"
                        : String.format("Rekindle %s?", companionName));
                dialog.setPositiveButtonText("Rekindle");
                dialog.setNegativeButtonText("Cancel");
                dialog.setButtonClickListener(new OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View v) {
                        presenter.rekindleRelation(companionRespVO);
                    }

                    @Override
                    public void onNegativeClick(View v) {
                    }
                });
                dialog.show(activity, "place_rekindle_confirm");
            }
        });
        inviteCompanionAdapter.setOnFavorClickListener(new InviteCompanionAdapter.OnFavorClickListener() {
            @Override
            public void onFavorClick(CompanionRespVO companionRespVO, boolean newFavorState) {
                // Only the companion is passed on; the newFavorState reported by the adapter is
                // not used here.
                if (presenter != null) {
                    presenter.toggleFavor(companionRespVO);
                }
            }
        });
        inviteCompanionAdapter.setOnHomeClickListener(new InviteCompanionAdapter.OnHomeClickListener() {
            @Override
            public void onHomeClick(CompanionRespVO companionRespVO, Long userLocationId) {
                openInviteCompanionHome(companionRespVO, userLocationId);
            }
        });

        pullToRefreshLoadMoreHelper = new PullToRefreshLoadMoreHelper(inviteListView);
        pullToRefreshLoadMoreHelper.setOnRefreshLoadMoreListener(new PullToRefreshLoadMoreHelper.OnRefreshLoadMoreListener() {
            // Pull-to-refresh does nothing; only load-more asks the presenter for another page.
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // 上拉加载更多
                if (presenter != null) {
                    presenter.moreInvitableCompanion();
                }
            }
        });
        placeInviteEmptyView = dialog.findViewById(R.id.place_invite_empty);
        placeInviteEmptyMessageView = dialog.findViewById(R.id.place_invite_empty_message);
        // The message is built once, and the empty view is set at once from the new adapter's
        // state.
        setupInviteEmptyMessage();
        updateInviteEmptyState();
    }

    /**
     * The text is laid out as title, newline, prefix, a newline unless the prefix already ends
     * with one, then the link. Example: a 10-character title and prefix "abc" give titleEnd 10 and
     * linkStart 15. The prefix "abc\n" also gives 15, with no extra newline added.
     */
    private void setupInviteEmptyMessage() {
        if (placeInviteEmptyMessageView == null) {
            return;
        }
        String title = getContext().getString(R.string.place_invite_empty_title);
        String prefix = getContext().getString(R.string.place_invite_empty_prefix);
        String linkText = getContext().getString(R.string.place_invite_empty_link);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(title);
        int titleEnd = spannableStringBuilder.length();

        spannableStringBuilder.append('\n');
        spannableStringBuilder.append(prefix);
        if (!prefix.endsWith("\n")) {
            spannableStringBuilder.append('\n');
        }

        int linkStart = spannableStringBuilder.length();
        spannableStringBuilder.append(linkText);
        int linkEnd = spannableStringBuilder.length();

        int titleColor = ContextCompat.getColor(getContext(), R.color.black_alpha_30);
        int linkColor = ContextCompat.getColor(getContext(), R.color.brand_600);
        // The title is enlarged 1.25 times and tinted. EXCLUSIVE_EXCLUSIVE keeps text appended
        // later outside these spans.
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.25f), 0, titleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(titleColor), 0, titleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Here dialog is the invite sheet field; it is closed before navigating away.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A true getDayTime picks NIGHT_BAR and false picks COFFEE_BAR.
                PlaceTypeEnum placeType = Objects.requireNonNull(LoginManager.getInstance().getUserInfo()).getDayTime() ?
                        PlaceTypeEnum.NIGHT_BAR :
                        PlaceTypeEnum.COFFEE_BAR;
                RouterNav.launchPlaceActivity(holderActivity, placeType, null, null, null, null, null);
            }

            // Keeps the link underlined and in the brand colour, whatever link colour the TextView
            // uses.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(linkColor);
            }
        }, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        placeInviteEmptyMessageView.setText(spannableStringBuilder);
        // A movement method is needed for the ClickableSpan to receive taps. The transparent
        // highlight removes the pressed background.
        placeInviteEmptyMessageView.setMovementMethod(SafeLinkMovementMethod.getInstance());
        placeInviteEmptyMessageView.setHighlightColor(Color.TRANSPARENT);
    }

    private void updateInviteEmptyState() {
        // Skipped until both the empty view and the adapter exist, which is only after
        // initInviteSheetList.
        if (placeInviteEmptyView == null || inviteCompanionAdapter == null) {
            return;
        }
        boolean empty = inviteCompanionAdapter.isInviteListEmpty();
        placeInviteEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * A companion's home opens by user id regardless of settings. Any other user type needs the
     * viewer's own userSocial flag to be TRUE, where null counts as off, and then a non-null
     * userLocationId.
     */
    private void openInviteCompanionHome(CompanionRespVO companionRespVO, Long userLocationId) {
        if (holderActivity == null || companionRespVO == null || companionRespVO.getCompanion() == null) {
            return;
        }
        UserTypeEnum userType = companionRespVO.getCompanion().getUserType();
        if (UserTypeEnum.COMPANION.equals(userType)) {
            Long companionId = companionRespVO.getCompanion().getUserId();
            if (companionId != null) {
                openCompanionHomeByUserId(companionId);
            }
            return;
        }
        if (!isSelfUserSocialOpen()) {
            EToast.showCustom(holderActivity, R.string.contacts_need_turn_on_user_social, 0);
            return;
        }
        if (userLocationId != null) {
            RouterNav.launchPlaceActivity(holderActivity, PlaceTypeEnum.HOME, null, userLocationId, null, null, null);
        }
    }

    private void openCompanionHomeByUserId(Long companionId) {
        // The Intent only gathers the extra into a Bundle. startActivitySingleInstance receives
        // those extras along with the chat place classes.
        Intent intent = new Intent(holderActivity, HomePlaceActivity.class);
        intent.putExtra("companionId", companionId);
        ActivityLifecycleManager.getInstance().startActivitySingleInstance(HomePlaceActivity.class, RouteConfig.chatPlaceActivityClasses, intent.getExtras());
    }

    private boolean isSelfUserSocialOpen() {
        UserInfoVO userInfo = LoginManager.getInstance().getUserInfo();
        return userInfo != null && Boolean.TRUE.equals(userInfo.getUserSocial());
    }

    /**
     * 互动/动画执行中不允许进行操作
     */
    private boolean isAllowOptAction() {
        // A null active place view means no animation can be running, so the action is allowed.
        PlaceView activePlaceView = getActivePlaceView();
        return activePlaceView == null || !activePlaceView.isFocusTransformAnimating();
    }

    // 持有实例，监听 onDismiss
    BottomSheetDialog dialog;
    /**
     * Built once with holderActivity. Its show and dismiss listeners post true and false to hold
     * and continue the visit-meet queue. It is expanded fully up front, and the dismiss button and
     * the empty-state link both close it through this field.
     */
    private void initInviteSheet() {
        dialog = new BottomSheetDialog(holderActivity, R.style.BottomSheetDialogStyle);
        dialog.setContentView(R.layout.layout_place_invite_sheet);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 暂停整队，弹窗显示
                PlaceHandleTaskQueueEventResolver.post(true);
                // The listener's parameter shadows the field, so the qualified reference is used
                // to reach the sheet's window.
                ImmersiveUtil.setupImmersive(PlaceOperationView.this.dialog.getWindow());
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 恢复整队
                PlaceHandleTaskQueueEventResolver.post(false);
            }
        });

        dismissInviteBtn = dialog.findViewById(R.id.sheet_dismiss_button);
        dismissInviteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceOperationView.this.dialog.dismiss();
            }
        });
        TextView shareLink = dialog.findViewById(R.id.invite_irl_link);
        shareLink.getPaint().setUnderlineText(true);
        // Throttled, so rapid repeated taps do not start several shares.
        ThrottleUtils.setThrottleClick(shareLink, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteIRLShare();
            }
        });
        initInviteSheetList(dialog);

        // 直接设置全屏展开
        View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }


    // ==================== 邀请访问操作 ====================
    /**
     * 显示邀请列表
     */
    public void showInviteSheet() {
        // Re-creates the spinner adapter and listener and refreshes the room-full flag before
        // showing. Does nothing if the sheet was never built.
        if (dialog != null) {
            initInviteSheetSpinner(dialog);
            if (placeUIStatusProvider != null) {
                if (inviteCompanionAdapter != null) {
                    inviteCompanionAdapter.setRoomFull(placeUIStatusProvider.isRoomCompanionFull());
                }
            }
            dialog.show();
        }
    }

    /**
     * 隐藏邀请列表
     */
    @Override
    public void hideInviteSheet() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 判断邀请列表是否正在显示
     * @return true-正在显示，false-未显示
     */
    public boolean isInviteSheetVisible() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shares the signed-in user's own id as a socialPhotoInvite link.
     */
    private void inviteIRLShare() {
        // 分享自己的
        EnjoyShareHelper.urlShare(holderActivity, LoginManager.getInstance().getUserId(), ShareTypeEnum.socialPhotoInvite);
    }

    /**
     * 显示“邀请要访问”弹窗
     *
     * @param inviteVisitRespVO 邀请访问结果
     */
    @Override
    public void showInviteAcceptDialog(CompanionRespVO companion, InviteVisitRespVO inviteVisitRespVO) {
        // This local dialog shadows the sheet field. It is shown over holderActivity with the tag
        // inviteAccept.
        InviteAcceptDialog dialog = InviteAcceptDialog.newInstance(companion, inviteVisitRespVO);
        dialog.show(holderActivity, "inviteAccept");
    }

    /**
     * 刷新
     */
    @Override
    public void refreshInviteSheet() {
        // Reloads the list for the label currently selected in the spinner. Skipped until the
        // spinner has been set up by a first showInviteSheet.
        if (inviteSpinner != null && inviteSpinnerItems != null && presenter != null && inviteSpinnerItems.length > inviteSpinner.getSelectedItemPosition()) {
            presenter.listInvitableCompanion(inviteSpinnerItems[inviteSpinner.getSelectedItemPosition()]);
        }
    }

    @Override
    public void showToast(String message) {
        EToast.showCustom(holderActivity, message, 0);
    }

    @Override
    public void onFavorStatusChanged(CompanionRespVO companion, boolean newFavorState) {
        if (inviteCompanionAdapter != null) {
            // 更新列表并获取位置
            int position = inviteCompanionAdapter.updateFavorStatus(companion, newFavorState);
            // The animation plays only for a companion newly marked as favored. A negative
            // position from the adapter skips it.
            if (newFavorState && position >= 0 && inviteListView != null) {
                // 执行点击动画
                mainHandler.post(() -> {
                    RecyclerView.ViewHolder viewHolder = inviteListView.findViewHolderForAdapterPosition(position);
                    if (viewHolder instanceof CompanionViewHolder) {
                        CompanionViewHolder companionViewHolder = (CompanionViewHolder) viewHolder;
                        companionViewHolder.playFavorAnimation(true);
                    }
                });
            }
        }

    }

    @Override
    public void removeCompanionFromList(CompanionRespVO companion) {
        if (inviteCompanionAdapter != null) {
            inviteCompanionAdapter.removeCompanion(companion);
        }
        // Each list change below is followed by a re-check of the empty view.
        updateInviteEmptyState();
    }

    @Override
    public void showInviteListSkeleton() {
        if (inviteCompanionAdapter != null) {
            inviteCompanionAdapter.setLoading(true);
        }
        updateInviteEmptyState();
    }

    @Override
    public void hideInviteListSkeleton() {
        if (inviteCompanionAdapter != null) {
            inviteCompanionAdapter.setLoading(false);
        }
        updateInviteEmptyState();
    }

    @Override
    public void setInviteListData(List<CompanionRespVO> data) {
        if (inviteCompanionAdapter != null) {
            inviteCompanionAdapter.setData(data);
        }
        updateInviteEmptyState();
    }

    @Override
    public void addInviteListData(List<CompanionRespVO> data) {
        if (inviteCompanionAdapter != null) {
            inviteCompanionAdapter.addData(data);
        }
        updateInviteEmptyState();
    }

    @Override
    public void finishLoadMore() {
        if (pullToRefreshLoadMoreHelper != null) {
            pullToRefreshLoadMoreHelper.finishLoadMore();
        }
    }

    @Override
    public void loadMoreFailed() {
        if (pullToRefreshLoadMoreHelper != null) {
            pullToRefreshLoadMoreHelper.loadMoreFailed();
        }
    }

    @Override
    public void setHasMore(boolean hasMore) {
        if (pullToRefreshLoadMoreHelper != null) {
            pullToRefreshLoadMoreHelper.setHasMore(hasMore);
        }
    }

    @Override
    public void updateMyHomeFloatCard(String title, String avatarUrl, int gold) {
        // Clearing the owner fields makes the meet and mailbox actions do nothing while the user's
        // own home is shown.
        otherHomeOwnerUserId = null;
        otherHomeCanMeetOwner = null;
        otherHomeOwnerUserType = null;
        if (otherHomeHeaderView != null) {
            otherHomeHeaderView.setVisibility(View.GONE);
        }
        if (myHomeHeaderView != null) {
            myHomeHeaderView.setVisibility(View.VISIBLE);
            myHomeHeaderView.configure(title, avatarUrl, gold);
            // Both red points are refreshed each time the own-home header is configured.
            FamilyRedPointRefreshEventResolver.post();
            MailboxRedPointHelper.refresh(myHomeHeaderView);
        }
    }

    public void refreshFamilyRedPointIfVisible() {
        FamilyRedPointRefreshEventResolver.post();
        MailboxRedPointHelper.refresh(myHomeHeaderView);
    }

    @Override
    public void updateOtherHomeFloatCard(String title, String avatarUrl, Long ownerUserId, int gold,
                                         Boolean canMeetOwner, boolean canGift, boolean canLeaveMessage,
                                         UserTypeEnum ownerUserType, MembershipLevelVO membershipLevelVO) {
        // Stored for the meet and mailbox actions, which read them later when tapped.
        otherHomeOwnerUserId = ownerUserId;
        otherHomeCanMeetOwner = canMeetOwner;
        otherHomeOwnerUserType = ownerUserType;
        if (myHomeHeaderView != null) {
            myHomeHeaderView.setVisibility(View.GONE);
        }
        if (otherHomeHeaderView != null) {
            otherHomeHeaderView.setVisibility(View.VISIBLE);
            otherHomeHeaderView.configure(title, avatarUrl, gold, canMeetOwner, canGift, canLeaveMessage, membershipLevelVO);
        }
    }

    /**
     * Relaunches the same place with the owner in the companion list and also passed alone as a
     * separate list. A NORMAL owner whose meet permission is explicitly FALSE gets a toast
     * instead; a null permission is let through.
     */
    private void openOtherHomeMeet() {
        if (holderActivity == null || otherHomeOwnerUserId == null || presenter == null) {
            return;
        }
        if (UserTypeEnum.NORMAL.equals(otherHomeOwnerUserType) && Boolean.FALSE.equals(otherHomeCanMeetOwner)) {
            EToast.showCustom(holderActivity, getContext().getString(R.string.chat_need_turn_on_player_social_tip), 0);
            return;
        }

        PlaceInfoProvider placeInfoProvider = presenter.getPlaceInfoProvider();
        if (placeInfoProvider == null) {
            return;
        }

        Long roomId = null;
        if (placeInfoProvider instanceof HouseInfoProvider) {
            roomId = ((HouseInfoProvider) placeInfoProvider).getRoomId();
        }

        List<Long> companionUserIds = new ArrayList<>();
        List<Long> existingCompanionUserIds = placeInfoProvider.getCompanionUserIds();
        if (existingCompanionUserIds != null) {
            companionUserIds.addAll(existingCompanionUserIds);
        }
        // The owner is inserted at the front only if missing. Example: existing [5, 7] with owner
        // 9 gives [9, 5, 7]; with owner 7 it stays [5, 7].
        if (!companionUserIds.contains(otherHomeOwnerUserId)) {
            companionUserIds.add(0, otherHomeOwnerUserId);
        }

        // The place type is derived from the server location type, and roomId is sent only for
        // houses.
        PlaceTypeEnum placeType = PlaceTypeEnum.fromServerType(placeInfoProvider.getLocationType());
        RouterNav.launchPlaceActivity(
                holderActivity,
                placeType,
                placeInfoProvider.getLocationId(),
                placeInfoProvider.getUserLocationId(),
                roomId,
                companionUserIds,
                List.of(otherHomeOwnerUserId),
                null,
                null
        );
    }

    private String resolveOtherHomeMailboxAction(String userPath, String companionPath) {
        // COMPANION owners get the companion path; any other type, including null, gets the user
        // path.
        return UserTypeEnum.COMPANION.equals(otherHomeOwnerUserType) ? companionPath : userPath;
    }

    private void openOtherHomeMailboxAction(String routerPath) {
        if (holderActivity == null || otherHomeOwnerUserId == null) {
            return;
        }
        // The ids, the location type name and the room id are added only when non-null, so the
        // route sees missing keys rather than null values.
        Map<String, Object> params = new HashMap<>();
        params.put("receiverUserId", otherHomeOwnerUserId);
        params.put("action", routerPath);

        PlaceInfoProvider placeInfoProvider = presenter == null ? null : presenter.getPlaceInfoProvider();
        if (placeInfoProvider != null) {
            Long locationId = placeInfoProvider.getLocationId();
            if (locationId != null) {
                params.put("locationId", locationId);
            }
            Long userLocationId = placeInfoProvider.getUserLocationId();
            if (userLocationId != null) {
                params.put("userLocationId", userLocationId);
            }
            LocationTypeEnum locationType = placeInfoProvider.getLocationType();
            if (locationType != null) {
                params.put("locationType", locationType.name());
            }
            if (placeInfoProvider instanceof HouseInfoProvider) {
                Long roomId = ((HouseInfoProvider) placeInfoProvider).getRoomId();
                if (roomId != null) {
                    params.put("roomId", roomId);
                }
            }
        }
        RouterNav.launchFlutterActivity(holderActivity, "/flutter/mailbox/user-action", params);
    }

    @Override
    public void addVisitMeetDialogTask(Long companionUserId, String title, String desc, Long notificationId, boolean dialogMsg, Long userInteractivityId) {
        // Tasks are queued only while the room is not full; the full case is only logged.
        if (dialogTaskQueue != null && presenter != null && !placeUIStatusProvider.isRoomCompanionFull()) {
            dialogTaskQueue.addTask(new ActiveInviteMeetTask(this, companionUserId, title, desc, notificationId, dialogMsg, userInteractivityId));
        }
        if (placeUIStatusProvider.isRoomCompanionFull()) {
            XLog.tag(TAG).d("addVisitMeetDialogTask: isRoomCompanionFull true");
        }
    }

    @Override
    public void showVisitMeetDialog(Long companionUserId, String title, String desc, Long notificationId, boolean dialogMsg, Long userInteractivityId, OnButtonClickListener listener) {
        // The dialog is told whether the current place is a house.
        VisitMeetDialog dialog = VisitMeetDialog.newInstance(title, desc, presenter.getPlaceInfoProvider() instanceof HouseInfoProvider);
        dialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v) {
                if (presenter != null) {
                    // The queue is suspended before the greet, so it stays held until
                    // resumeDialogTaskQueue runs.
                    suspendDialogTaskQueue();
                    presenter.visitorGreet(companionUserId, notificationId, dialogMsg, userInteractivityId);
                }
                // In both branches the caller's listener runs after the presenter call.
                if (listener != null) {
                    listener.onPositiveClick(v);
                }
            }

            @Override
            public void onNegativeClick(View v) {
                if (presenter != null) {
                    presenter.visitorDecline(companionUserId, notificationId, dialogMsg);
                }
                if (listener != null) {
                    listener.onNegativeClick(v);
                }
            }
        });
        // The queue runs this on its own thread right after the previous visit's dialog closed; on
        // the main thread the show comes after that dialog's removal, so its tag no longer blocks.
        post(() -> dialog.show(UIUtil.getActivity(getContext()), "visitMeet"));
    }

    @Override
    public void listVistor(Long companionUserId) {
        if (presenter != null) {
            presenter.listVisitor(companionUserId);
        }
    }

    @Override
    public void suspendDialogTaskQueue() {
        if (dialogTaskQueue != null) {
            dialogTaskQueue.suspend();
        }
    }

    @Override
    public void resumeDialogTaskQueue() {
        // While the invite sheet is open the queue is left held. Dismissing the sheet posts the
        // resume event instead.
        if (dialog != null && dialog.isShowing()) {
            // 邀请列表正在显示时不恢复队列
            return;
        }
        if (dialogTaskQueue != null) {
            dialogTaskQueue.resume();
        }
    }

    /**
     * 启动引导领养流程
     *
     * @param listener 流程回调监听器
     */
    public void startGuideAdoptFlow(GuideAdoptFlowManager.OnGuideAdoptFlowListener listener) {
        // Only houses run the flow. Elsewhere the call returns and the listener is not stored.
        PlaceInfoProvider provider = presenter != null ? presenter.getPlaceInfoProvider() : null;
        if (!(provider instanceof HouseInfoProvider)) {
            // 非房间场景不需要引导领养流程
            return;
        }
        // The manager is reused, so it keeps the provider given at creation even if
        // setPlaceInfoProvider later supplies another.
        if (guideAdoptFlowManager == null) {
            guideAdoptFlowManager = new GuideAdoptFlowManager(holderActivity, this, (HouseInfoProvider) provider);
        }
        // A null listener leaves any previously set listener in place.
        if (listener != null) {
            guideAdoptFlowManager.setOnGuideAdoptFlowListener(listener);
        }
        guideAdoptFlowManager.startGuideAdoptFlow();
    }

    /**
     * 获取 Presenter（供外部需要时使用）
     */
    public PlaceOperationContract.Presenter getPresenter() {
        return presenter;
    }

    /**
     * 销毁 View，释放资源
     */
    public void dispose() {
        // Tears down in order: presenter, pet naming view, share helper, queue, guide manager,
        // then every event resolver and the venue card. After the queue is nulled,
        // suspendDialogTaskQueue, resumeDialogTaskQueue and addVisitMeetDialogTask no longer reach
        // it.
        if (presenter != null) {
            presenter.detachView();
        }
        // 销毁小宠物刚成年待命名弹窗
        petNewAndNameView.dispose();
        
        // 销毁分享辅助类，释放资源
        if (FCShareHelper != null) {
            FCShareHelper.cleanup();
        }
        
        // 销毁邀请 Dialog 队列
        if (dialogTaskQueue != null) {
            dialogTaskQueue.destroy();
            dialogTaskQueue = null;
        }

        if (guideAdoptFlowManager != null) {
            guideAdoptFlowManager.dispose();
            guideAdoptFlowManager = null;
        }

        taskQueueEventResolver.unregister();
        if (myHomeHeaderShowEventResolver != null) {
            myHomeHeaderShowEventResolver.unregister();
            myHomeHeaderShowEventResolver = null;
        }
        if (familyRedPointRefreshEventResolver != null) {
            familyRedPointRefreshEventResolver.unregister();
            familyRedPointRefreshEventResolver = null;
        }
        if (featureGateRefreshEventResolver != null) {
            featureGateRefreshEventResolver.unregister();
            featureGateRefreshEventResolver = null;
        }
        if (operationViewStatusEventResolver != null) {
            operationViewStatusEventResolver.unregister();
            operationViewStatusEventResolver = null;
        }
        if (venuesDisplayCardView != null) {
            venuesDisplayCardView.dispose();
        }
    }
}
