/*
 * Shows an interaction overlay for one pet. It places its own image of the pet over the rectangle
 * of the pet view it is given, fades that image in over a frosted background and slides up a panel
 * with the name, the days of bliss and a row of action buttons. Taps, long presses and dialog
 * results go to a PetInteractContract presenter, which calls back through the View methods to show
 * rewards, bubbles, toasts, loading and the house and room pickers. Button visibility comes from
 * shared flags for owner, new user, feature gate and carry-pet support, and each change re-runs a
 * width-based layout pass that either centres the button row or makes it scroll. Event resolvers
 * and dialogs are created in the constructor and are released by dispose.
 */
package ai.enjoy.business.home.homeplace.pet.widgets;

import ai.enjoy.R;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.adapter.ChatGridAdapter;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatOutfitItemData;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.tabgrid.ChatTabGridView;
import ai.enjoy.business.chat.widget.tabgrid.GridTabType;
import ai.enjoy.business.chat.widget.tabgrid.OutfitProgressRouteHelper;
import ai.enjoy.business.event.CurrencyUpdateEventResolver;
import ai.enjoy.business.event.FeatureGateRefreshEventResolver;
import ai.enjoy.business.event.PetInteractEventResolver;
import ai.enjoy.business.featuregate.FeatureGateUtils;
import ai.enjoy.business.home.carrypet.CarryPetFeature;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.pet.relocate.ListMyHomeAdapter;
import ai.enjoy.business.home.homeplace.pet.relocate.RelocateRoomDialog;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetBabyUiHelper;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetMessageIconView;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.rights.widgets.CurrencyTopShowView;
import ai.enjoy.business.ugc.place.widgets.PlaceCellView;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.mgr.sound.SoundEffect;
import ai.enjoy.mgr.sound.SoundEffectManager;
import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.PetHeadMessageTypeEnum;
import ai.enjoy.net.api.cultivation.PetHeadMessageVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.net.api.location.RoomItemVO;
import ai.enjoy.net.api.relation.CompanionRespVO;
import ai.enjoy.net.api.user.CompanionBasicInfoVO;
import ai.enjoy.net.api.user.CompanionTypeEnum;
import ai.enjoy.net.api.user.UserBasicInfoVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.FloatingInputSheet;
import ai.enjoy.widgets.IconFontView;
import ai.enjoy.widgets.ScalableContentView;
import ai.enjoy.widgets.blur.FrostedGlassConfig;
import ai.enjoy.widgets.blur.FrostedGlassView;
import ai.enjoy.widgets.loading.GlobalLoadingDialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.elvishew.xlog.XLog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 宠物交互视图 View层
 * 负责显示宠物交互UI,处理用户操作，并与Presenter交互
 * 包含背景、宠物图片、所有UI组件、长按手势、按钮交互等
 */
public class PetInteractView extends FrameLayout implements PetInteractContract.View {

    private static final String TAG = "PetInteractView";

    // 宠物养成喂养金币消耗
    public final static int PET_FEED_COIN_NUM = 4;
    /**
     * Feed price for a baby pet; adjustSpecialUI swaps the feed button between this price and
     * PET_FEED_COIN_NUM.
     */
    public final static int BABY_FEED_COIN_NUM = 14;

    /**
     * These gap and padding values feed the button-row layout pass: the normal gap and side
     * padding are used when the row fits the viewport, and the compact gap with the scroll
     * paddings is used when it does not.
     */
    private static final int ACTION_BUTTON_GAP_IN_DP = 24;
    private static final int ACTION_BUTTON_GAP_COMPACT_IN_DP = 12;
    private static final int ACTION_BUTTON_SIDE_PADDING_IN_DP = 24;
    private static final int ACTION_BUTTON_SCROLL_PADDING_START_IN_DP = 24;
    private static final int ACTION_BUTTON_SCROLL_PADDING_END_IN_DP = 24;
    /**
     * Horizontal scroll offset the button row animates to when the feed button enters confirm
     * mode. The row only scrolls forward to this offset, never back.
     */
    private static final int FEED_CONFIRM_SCROLL_X_IN_DP = 70;

    /**
     * Passed to CarryPetFeature.confirmAndGoOut when the go-out button is tapped; it receives this
     * view at construction.
     */
    private final PetInteractCarryPetAdapter carryPetAdapter = new PetInteractCarryPetAdapter(this);

    private HorizontalScrollView buttonScrollView;
    private LinearLayout buttonContainer;
    private CarryPetFeature carryPetFeature;

    /**
     * Callbacks fired after the view has done its own handling: onPatting on a long press of the
     * pet image, onBubbleClick after the presenter has processed the head message, and onClose
     * only once the hide animation has finished.
     */
    public interface OnPetInteractListener {
        void onClose();
        void onPatting();
        void onFeed();
        void onOutfit();
        void onGoOut();
        void onSendBack();
        void onRename();
        void onPhoto();
        void onRelocate();
        void onBubbleClick(); // 点击气泡
    }

    private PetInteractEventResolver petInteractEventResolver;

    private PetInteractContract.Presenter presenter;

    private OnPetInteractListener listener;
    private boolean isPetOwner = true; // 是否是自己的宠物
    private boolean isPetNewUser = false; // 是否是新用户
    /**
     * Cached result of FeatureGateUtils.isUnlocked(). It is reread before each visibility
     * decision, so the relocate button follows the current gate state rather than the state at
     * construction.
     */
    private boolean featureGateUnlocked = false;

    // 根容器
    private FrostedGlassView backgroundView; // 背景视图
    private AppCompatImageView petImageView; // 宠物图片在此哦
    private FrameLayout contentPanel; // 面板容器

    // 内容面板子组件
    private View sendBackControl; // 送走按钮
    private ImageView babyGenderView; // 婴儿代词图标
    private AppCompatTextView nameLabel; // 宠物名称
    private IconFontView renameIcon; // 重命名图标
    private AppCompatTextView blissLabel; // 幸福天数

    // action buttons
    private PetActionButton photoBtn;
    private PetActionButton relocateBtn;
    private PetActionButton feedBtn;
    private PetActionButton outfitBtn;
    private PetActionButton gooutBtn;

    private BabyParentView babyParentView;

    private EnjoyButton closeButton; // 关闭按钮
    private ImageView bubbleButton; // 气泡按钮

    // 底部sheet
    private FrameLayout bottomSheetContainer;  // 整个容器（包括背景和内容）
    private View backdropView; // 背景遮罩
    private FrameLayout bottomSheetContent; // 底部sheet容器
    /**
     * Guard flag for showBottomSheet and hideBottomSheet. It is set before any animation starts,
     * so a second show or hide call during an animation is ignored instead of stacking animations.
     */
    private boolean isBottomSheetShowing = false;

    private ChatTabGridView petOutfitGridArea;
    private CurrencyTopShowView currencyTopShowView;
    private CurrencyUpdateEventResolver currencyUpdateEventResolver;
    private FeatureGateRefreshEventResolver featureGateRefreshEventResolver;

    private View petView;

    private GestureDetector gestureDetector;
    private boolean isLongPressing = false;

    /**
     * Holds the running jump animation so a new pat can cancel it. Its end and cancel listeners
     * set it back to null.
     */
    private ValueAnimator jumpAnimator;

    /**
     * Holds the running feed-confirm scroll animation. It is reset to null on end or cancel, so a
     * non-null value means an animation is in flight.
     */
    private ValueAnimator scrollAnimator;

    // 记录宠物图片的原始frame（在显示底部sheet前）
    private Rect originalPetImageFrame;

    // 气泡相关
    private PetChatBubbleView currentBubble;  // 当前显示的气泡
    private BottomSheetDialog houseSelectDialog;
    private ListMyHomeAdapter houseSelectAdapter;

    private RelocateRoomDialog relocateRoomDialog;
    /**
     * House chosen in the house sheet, kept while the room dialog is open. The room dialog's
     * listener is created only once and reads this field instead of a captured argument, so each
     * new showRelocateRoomDialog call changes which house the next confirm uses.
     */
    private HouseDetailVO2 pendingRelocateHome;

    /**
     * Created once here and reused by showLoading and hideLoading; dispose dismisses it.
     */
    private GlobalLoadingDialog loadingDialog;

    /**
     * All three constructors end in init, so the presenter is attached and the event resolvers are
     * registered as soon as the view exists.
     */
    public PetInteractView(Context context) {
        super(context);
        init(context);
    }

    public PetInteractView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PetInteractView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the presenter and the event wiring first and inflates the layout after that.
     * initViews, initHouseSelectSheet and setupListeners must run in this order: the listeners use
     * fields that initViews looks up, and the house sheet's confirm button uses
     * houseSelectAdapter, which is created inside initHouseSelectSheet.
     */
    private void init(Context context) {
        // 初始化 Presenter
        presenter = new PetInteractPresenter();
        // The presenter keeps this view as its target; dispose calls detachView to undo it.
        presenter.attachView(this);
        loadingDialog=new GlobalLoadingDialog(getContext());
        // This resolver is given this view and registered for PetInteractEvent; dispose
        // unregisters it.
        petInteractEventResolver = new PetInteractEventResolver(this);
        petInteractEventResolver.register(PetInteractEventResolver.PetInteractEvent.class);
        // On a feature-gate refresh event the cached gate flag is reread first, because
        // applyFeatureGateRefresh decides relocate visibility and alpha from that flag.
        featureGateRefreshEventResolver = new FeatureGateRefreshEventResolver(() -> {
            refreshFeatureGateState();
            applyFeatureGateRefresh();
        });
        featureGateRefreshEventResolver.register(FeatureGateRefreshEventResolver.FeatureGateRefreshEvent.class);
        // Sets the initial gate state for visibility decisions made before any refresh event
        // arrives.
        featureGateUnlocked = FeatureGateUtils.isUnlocked();

        // 初始化手势检测
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true on down claims the touch stream, so the pet image keeps receiving the
            // events of the gesture and a long press can be detected.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // A long press is the only gesture on the pet image that triggers an action; it starts
            // the petting flow.
            @Override
            public void onLongPress(MotionEvent e) {
                onPattingPet();
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 单击不触发任何操作
                return false;
            }
        });

        // 渲染布局
        LayoutInflater.from(context).inflate(R.layout.layout_pet_interact, this, true);
        // The layout is already inflated into this FrameLayout, so findViewById finds the children
        // from here on.
        initViews();
        initHouseSelectSheet();
        setupListeners();
    }

    private void initViews() {
        backgroundView = findViewById(R.id.background_view);

        // 延迟设置清除模式
        backgroundView.post(new Runnable() {
            @Override
            public void run() {
                // Runs from a posted Runnable, so the clear configuration is applied to the
                // frosted view after the current layout pass rather than during construction.
                FrostedGlassConfig.clear().applyTo(backgroundView);
            }
        });

        // The touch listener below forwards every event to the gesture detector and returns its
        // result, so taps on the image itself do nothing.
        petImageView = findViewById(R.id.pet_image_view);
        // 设置触摸监听，使用自定义手势检测器
        petImageView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        contentPanel = findViewById(R.id.content_panel);
        sendBackControl = findViewById(R.id.send_back_control);
        babyGenderView = findViewById(R.id.baby_gender_view);
        nameLabel = findViewById(R.id.name_label);
        renameIcon = findViewById(R.id.rename_icon);
        blissLabel = findViewById(R.id.bliss_label);

        buttonScrollView = findViewById(R.id.button_scroll_view);
        buttonContainer = findViewById(R.id.button_container);
        photoBtn = findViewById(R.id.photo_btn);
        relocateBtn = findViewById(R.id.relocate_btn);
        feedBtn = findViewById(R.id.feed_btn);

        outfitBtn = findViewById(R.id.outfit_btn);
        gooutBtn = findViewById(R.id.goout_btn);

        // GoOut 按钮默认隐藏
        gooutBtn.setVisibility(GONE);


        closeButton = findViewById(R.id.close_button);
        bubbleButton = findViewById(R.id.bubble_button);

        // 初始化底部sheet相关控件
        bottomSheetContainer = findViewById(R.id.bottom_sheet_container);
        backdropView = findViewById(R.id.backdrop_view);
        bottomSheetContent = findViewById(R.id.bottom_sheet_content);
        petOutfitGridArea = findViewById(R.id.pet_tabgrid_view);

        // 初始化货币显示控件
        currencyTopShowView = findViewById(R.id.currency_top_view);

        babyParentView = findViewById(R.id.baby_parent_view);

        initCurrencyTopView();


        // The first layout pass is posted because the scroll view has no width until it has been
        // measured; scheduleButtonScrollLayoutUpdate waits further if the width is still zero.
        buttonContainer.post(new Runnable() {
            @Override
            public void run() {
                applyIosButtonScrollLayout();
            }
        });
    }

    /**
     * Returns early when the currency view is missing from the layout. Otherwise it shows coins,
     * wires the add button to the gold purchase page, loads the current coin count and subscribes
     * to currency updates.
     */
    private void initCurrencyTopView() {
        if (currencyTopShowView == null) return;

        // 设置默认显示模式（金币）
        currencyTopShowView.setShowType(CurrencyTopShowView.ShowType.COINS);
        currencyTopShowView.setVisibility(VISIBLE);

        // 设置金币添加按钮点击事件
        if (currencyTopShowView.getGoldView() != null) {
            currencyTopShowView.getGoldView().setOnAddClickListener(() -> {
                // 打开金币充值页面
                RouterNav.launchFlutterActivity(UIUtil.getActivity(getContext()), "/flutter/iap/gold", null);
            });
        }

        // 加载金币数量
        updatePetCurrencyDisplay();

        // 注册货币更新事件监听
        currencyUpdateEventResolver = new CurrencyUpdateEventResolver((currencyType, currencyChangeNum) -> {
            // 货币类型 4、5 不刷新显示
            if (4 == currencyType || 5 == currencyType) return;
            // Change events of currency types 4 and 5 leave the display untouched; any other type
            // rereads the coin count from RightsManager rather than applying currencyChangeNum.
            updatePetCurrencyDisplay();
        });
        // Registered here and unregistered in dispose; without dispose the resolver keeps calling
        // into this view.
        currencyUpdateEventResolver.register(CurrencyUpdateEventResolver.CurrencyUpdateEvent.class);
    }

    /**
     * 更新金币显示
     */
    private void updatePetCurrencyDisplay() {
        if (currencyTopShowView == null) return;

        if (currencyTopShowView.getGoldView() != null) {
            // Shows RightsManager's current coin count, not a value kept by this view, so each
            // refresh reflects the latest global balance.
            currencyTopShowView.getGoldView().setGoldNum(RightsManager.getInstance().getCoinNum());
        }
    }

    /**
     * Builds the house-choice bottom sheet once, at construction, using the hosting Activity. The
     * sheet is only shown later by showHouseSelectSheet, after the presenter has loaded the house
     * list.
     */
    private void initHouseSelectSheet() {
        Activity activity = UIUtil.getActivity(getContext());
        houseSelectDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogStyle);
        houseSelectDialog.setContentView(R.layout.layout_house_choose_sheet);
        
        // 关闭按钮
        IconFontView dismissButton = houseSelectDialog.findViewById(R.id.sheet_dismiss_button);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                houseSelectDialog.dismiss();
            }
        });

        // 搬家确认按钮：进入选择房间流程
        View selectHouseBtn = houseSelectDialog.findViewById(R.id.select_house_btn);
        selectHouseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing until a house is selected in the list; the adapter's own
                // item click listener is empty, so the selection is held inside the adapter.
                if (presenter == null || houseSelectAdapter == null) return;
                HouseDetailVO2 selected = houseSelectAdapter.getSelectedData();
                if (selected == null) return;
                pendingRelocateHome = selected;
                // The current room is passed so the room dialog knows the pet's present room. It
                // is null when the presenter has no pet data.
                Long currentRoomId = presenter.getPetData() != null ? presenter.getPetData().getRoomId() : null;
                // A house without a room list becomes an empty list, so the room dialog is still
                // shown; its confirm may then report a null room, which closes both pickers.
                List<RoomItemVO> rooms = selected.getRooms() != null ? selected.getRooms() : new ArrayList<>();
                showRelocateRoomDialog(rooms, currentRoomId, selected);
            }
        });

        // 初始化房屋列表
        initHouseSelectSheetList(houseSelectDialog);

        // 设置展开状态
        View bottomSheet = houseSelectDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        // Asks the sheet to open fully expanded, if the standard bottom-sheet container exists in
        // this dialog.
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Starts with an empty list; setHouseChooseListData later replaces it with the houses the
     * presenter loads.
     */
    private void initHouseSelectSheetList(AppCompatDialog bottomSheetDialog) {
        RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.house_select_list);
        houseSelectAdapter = new ListMyHomeAdapter(new ArrayList<>(), new ListMyHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HouseDetailVO2 item, int position) {
            }
        });
        recyclerView.setAdapter(houseSelectAdapter);
    }

    /**
     * Dismisses the house sheet and forgets the pending house, so a later room confirm cannot use
     * a stale choice.
     */
    @Override
    public void hideHouseSelectSheet() {
        if (houseSelectDialog != null) {
            houseSelectDialog.dismiss();
        }
        pendingRelocateHome = null;
    }

    /**
     * Records the target house and opens the room picker on the hosting Activity. The dialog and
     * its listener are created the first time only and reused after that; each call passes the new
     * room list and current room id to show.
     */
    @Override
    public void showRelocateRoomDialog(List<RoomItemVO> rooms, Long currentRoomId, HouseDetailVO2 targetHouse) {
        pendingRelocateHome = targetHouse;

        Activity activity = UIUtil.getActivity(getContext());
        if (activity == null) return;
        if (relocateRoomDialog == null) {
            relocateRoomDialog = new RelocateRoomDialog(activity);
            relocateRoomDialog.setOnRelocateRoomListener(new RelocateRoomDialog.OnRelocateRoomListener() {
                @Override
                public void onConfirm(RoomItemVO room) {
                    // 没有可用房间时，关闭搬家房间对话框和房屋选择面板
                    if (room == null) {
                        // A null room means no room could be picked, so the whole relocation flow
                        // is closed, not just the room dialog.
                        hideRelocateRoomDialog();
                        hideHouseSelectSheet();
                        return;
                    }

                    // Without a presenter or a pending house nothing can be sent, so only the room
                    // dialog is closed.
                    if (presenter == null || pendingRelocateHome == null) {
                        hideRelocateRoomDialog();
                        return;
                    }

                    // Both ids must be present; if either is null the dialog closes and no request
                    // is made.
                    Long houseId = pendingRelocateHome.getHouseId();
                    Long roomId = room.getRoomId();
                    if (houseId == null || roomId == null) {
                        hideRelocateRoomDialog();
                        return;
                    }

                    // The room dialog stays open here; closing it and the house sheet is left to
                    // later calls such as hideRelocateRoomDialog and hideHouseSelectSheet.
                    presenter.changePetHouse(houseId, roomId);
                }

                @Override
                public void onCancel() {
                    hideRelocateRoomDialog();
                }
            });
        }

        // Shows the rooms with the pet's current room id, which may be null.
        relocateRoomDialog.show(rooms, currentRoomId);
    }

    @Override
    public void hideRelocateRoomDialog() {
        // Dismisses only when the dialog exists and is showing, so calling this before the dialog
        // was ever created is harmless.
        if (relocateRoomDialog != null && relocateRoomDialog.isShowing()) {
            relocateRoomDialog.dismiss();
        }
    }

    /**
     * Wires the send-back control, the name and rename icon, the action buttons, the close button,
     * the head-message bubble and the backdrop. Each handler does its own work first and then
     * notifies the external listener, if one is set.
     */
    private void setupListeners() {
        // 送走按钮
        sendBackControl.setOnClickListener(v -> {
            // Opens the confirm dialog and notifies the listener straight away; the shelter
            // request is sent only from the dialog's positive button.
            showPetSendbackDialog();
            if (listener != null) {
                listener.onSendBack();
            }
        });

        // 名称和重命名图标的点击事件
        View.OnClickListener renameClickListener = v -> {
            // 显示重命名对话框逻辑
            Activity activity = UIUtil.getActivity(getContext());
            // Hint text for the input sheet; the current given name, or an empty string when no
            // pet data is loaded, is passed as well.
            String hint = getContext().getString(R.string.pet_name_edit_hint); // 占位符
            String currentName = presenter != null && presenter.getPetData() != null ? presenter.getPetData().getGivenName() : "";
            // The confirmed text goes to presenter.updatePet without checks here; cancelling sends
            // nothing.
            FloatingInputSheet.show(activity, hint, currentName, 200, false, new FloatingInputSheet.OnInputListener() {

                @Override
                public void onConfirm(String inputText) {
                    presenter.updatePet(inputText);
                }

                @Override
                public void onCancel() {

                }
            });

            if (listener != null) {
                listener.onRename();
            }
        };

        // The name label and the rename icon share one handler. setIsOwner turns off the label's
        // clickability and hides the icon for non-owners.
        nameLabel.setOnClickListener(renameClickListener);
        renameIcon.setOnClickListener(renameClickListener);

        setupActionButtons();

        // 关闭按钮
        closeButton.setOnClickListener(v -> closeWithAnimation());

        // 气泡按钮点击事件
        bubbleButton.setOnClickListener(v -> {
            // The presenter decides what the head message does; the listener is told afterwards.
            presenter.processPetHeadMessage();
            // 通知监听器
            if (listener != null) {
                listener.onBubbleClick();
            }
        });

        // 背景遮罩点击事件（隐藏底部sheet）
        backdropView.setOnClickListener(v -> {
            // Closing the sheet from the backdrop brings back the head-message bubble that
            // showOutfitBottomSheet hid.
            hideBottomSheet();

            // 500ms 后显示气泡（给动画时间完成）
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms later so the 300 ms sheet and pet-image animations have finished
                    // before the bubble is placed from the restored pet-image position.
                    showBubbleButton(getPresenter().getPetData());
                }
            }, 500);
        });
    }

    /**
     * Gives each action button its type and click behaviour. Feed is the only confirm-style
     * button: its first tap enters confirm mode, which widens it and scrolls the row, and the
     * confirm tap is what actually feeds the pet.
     */
    private void setupActionButtons() {
        // photo
        photoBtn.setButtonType(PetActionButton.ButtonType.PHOTO);
        photoBtn.setNormalClickListener(v -> {
            // 打开拍照页面
            if (presenter != null && presenter.getPetData() != null) {
                // The photo page gets the pet id and both shoot types as query parameters. The
                // main body image is added only when ResourceConfig resolves it to a full URL.
                PetVO petData = presenter.getPetData();
                String mainBody = ResourceConfig.getInstance().getFullResourceUrl(petData.getBody());
                Uri.Builder builder = Uri.parse("/flutter/photoshoot")
                        .buildUpon()
                        .appendQueryParameter("companionUserId", String.valueOf(petData.getPetId()))
                        .appendQueryParameter("shootTypes", "GroupPhoto")
                        .appendQueryParameter("initialType", "GroupPhoto");
                if (mainBody != null) {
                    builder.appendQueryParameter("mainBody", mainBody);
                }
                Uri uri = builder.build();
                String route = uri.toString();
                // The built URI string carries its query, so it goes through the query-parameter
                // launch variant rather than a separate parameter map.
                RouterNav.launchFlutterActivityWithQueryParameters(UIUtil.getActivity(getContext()), route);
            }

            if (listener != null) {
                listener.onPhoto();
            }
        });

        // relocate
        relocateBtn.setButtonType(PetActionButton.ButtonType.RELOCATE);
        // doRelocate either loads the house list or shows a toast; the listener is told in both
        // cases.
        relocateBtn.setNormalClickListener(v -> {
            doRelocate();

            if (listener != null) {
                listener.onRelocate();
            }
        });

        // feed
        feedBtn.setButtonType(PetActionButton.ButtonType.FEED);
        // Marks feed as a two-step button with a confirm state.
        feedBtn.setIsConfirmBtn(true);
        // Starting price; adjustSpecialUI switches it to the baby price for baby pets.
        feedBtn.setPrice(PET_FEED_COIN_NUM);

        // 监听确认模式切换
        feedBtn.setConfirmModeChangeListener(isConfirmMode -> {
            // Entering confirm mode hides the baby parent view, if any, and scrolls the row
            // forward. Leaving restores it and re-runs the row layout 320 ms later, after the
            // button has shrunk back, so the measured widths are the normal ones.
            if (isConfirmMode) {
                // 进入确认模式
                showFeedConfirmMode();
                // 使用动画滚动，从当前位置平滑滚动到确认按钮位置
                scrollToShowFeedButtonAnimated();
            } else {
                // 退出确认模式
                hideFeedConfirmMode();
                // 延迟一下，等布局更新完成后重新排布按钮
                buttonContainer.postDelayed(this::applyIosButtonScrollLayout, 320);
            }
        });
        // The sound plays before the feed request is sent, so it is heard even when the presenter
        // is null.
        feedBtn.setConfirmClickListener(v -> {
            //喂食
            SoundEffectManager.getInstance().play(SoundEffect.FEED_DOG_TOAST);
            if (presenter != null) {
                presenter.feedPet();
            }
            if (listener != null) {
                listener.onFeed();
            }
        });

        // outfit
        outfitBtn.setButtonType(PetActionButton.ButtonType.OUTFIT);
        // Opens the in-view outfit sheet and then notifies the listener.
        outfitBtn.setNormalClickListener(v -> {
            showOutfitBottomSheet();

            if (listener != null) {
                listener.onOutfit();
            }
        });

        // goout
        gooutBtn.setButtonType(PetActionButton.ButtonType.GO_OUT);
        // doGoOut does nothing unless a CarryPetFeature was set.
        gooutBtn.setNormalClickListener(v -> {
            doGoOut();

            if (listener != null) {
                listener.onGoOut();
            }
        });
    }

    /**
     * False when no presenter exists; otherwise PetBabyUiHelper decides from the presenter's
     * current pet data.
     */
    private boolean isBaby() {
        return presenter != null && PetBabyUiHelper.isBabyPet(presenter.getPetData());
    }

    /**
     * The outfit grid and the custom-outfit route identify the target as BABY or PET from this
     * choice.
     */
    private UserTypeEnum resolvePetOutfitUserType() {
        return isBaby() ? UserTypeEnum.BABY : UserTypeEnum.PET;
    }

    private CompanionTypeEnum resolvePetOutfitCompanionType() {
        return isBaby() ? CompanionTypeEnum.BABY : CompanionTypeEnum.PET;
    }

    /**
     * Relocation is checked against the presenter first; the house list is requested only when the
     * pet can move, otherwise a toast explains why.
     */
    public void doRelocate() {
        if (presenter == null) return;

        // 1. 检查宠物是否支持搬家
        if (presenter.isCanPetRelocate()) {
            // 宠物支持搬家，加载我的房屋列表
            presenter.listMyHome();
        } else {
            // 宠物不支持搬家，显示toast
            showCannotRelocateToast();
        }
    }

    /**
     * 显示宠物不支持搬家的toast
     */
    private void showCannotRelocateToast() {
        // Needs the Activity for both the custom toast and the link's navigation; without one
        // nothing is shown.
        Activity activity = UIUtil.getActivity(getContext());
        if (activity == null) return;

        String firstText = getContext().getString(R.string.pet_can_not_relocate);
        String secondText = getContext().getString(R.string.pet_relocate_upsize_here);
        // The two strings are joined so that the second part, from the end of the first string to
        // the end of the whole text, becomes the tappable link.
        String fullText = firstText + secondText;

        SpannableString spannableString = new SpannableString(fullText);
        // With a first string of 20 characters and a second of 12, the span covers 20 to 32, so
        // only the second sentence is white, underlined and tappable.
        int spanStart = firstText.length();
        int spanEnd = fullText.length();

        // 第二段文字显示为可点击的白色文字，点击跳转到Flutter page "/flutter/create-home"
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 点击跳转到Flutter创建房屋页面
                RouterNav.launchFlutterActivity(activity, "/flutter/create-home", null);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE); // 白色文字
                ds.setUnderlineText(true); // 显示下划线
            }
        }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 使用自定义 Toast 显示可点击的文本
        EToast.showCustom(activity, spannableString, Toast.LENGTH_LONG);
    }

    /**
     * Go-out confirmation and the go-out action itself live in CarryPetFeature; this view only
     * passes its adapter.
     */
    public void doGoOut() {
        if (carryPetFeature != null) {
            carryPetFeature.confirmAndGoOut(carryPetAdapter);
        }
    }

    /**
     * Hides the head-message button and removes any chat bubble at once, without fading, before
     * the sheet opens, so neither stays floating over the enlarged pet image.
     */
    public void showOutfitBottomSheet() {
        // outfit
        hideBubbleButton();
        hideChatBubble(false);
        showBottomSheet();
    }

    /**
     * Needs pet data for the avatar shown in the dialog; without it the tap does nothing.
     */
    private void showPetSendbackDialog() {

        if (presenter == null || presenter.getPetData() == null) return;

        // The dialog shows the pet's avatar; only its positive button sends the shelter request,
        // and the negative button does nothing.
        PetAbandonDialog dialog = PetAbandonDialog.newInstance(presenter.getPetData().getAvatar());
        dialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view) {
                if (presenter != null) {
                    presenter.shelterPet();
                }
            }

            @Override
            public void onNegativeClick(View view) {

            }
        });
        dialog.show(UIUtil.getActivity(getContext()), "petSendback");
    }

    /**
     * Only baby pets show the parent view, so only they hide it to make room while the feed button
     * is in confirm mode.
     */
    private void showFeedConfirmMode() {
        if (babyParentView != null && isBaby()) {
            babyParentView.setVisibility(GONE);
        }
    }

    /**
     * Restores the parent view for baby pets when confirm mode ends.
     */
    private void hideFeedConfirmMode() {
        if (babyParentView != null && isBaby()) {
            babyParentView.setVisibility(VISIBLE);
        }
    }

    /**
     * Entry point for the button-row layout pass; it returns early until both views exist.
     */
    private void applyIosButtonScrollLayout() {
        if (buttonContainer == null || buttonScrollView == null) return;
        scheduleButtonScrollLayoutUpdate();
    }

    /**
     * Posting defers the pass until pending layout work has run. If the scroll view still has zero
     * width, a one-shot global-layout listener waits for the first non-zero width and then removes
     * itself.
     */
    private void scheduleButtonScrollLayoutUpdate() {
        buttonContainer.post(() -> {
            if (buttonScrollView.getWidth() > 0) {
                applyButtonScrollLayoutForCurrentWidth();
                return;
            }

            ViewTreeObserver observer = buttonScrollView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Zero-width layouts are skipped and the listener stays registered until a
                    // real width appears.
                    if (buttonScrollView.getWidth() <= 0) return;
                    ViewTreeObserver obs = buttonScrollView.getViewTreeObserver();
                    obs.removeOnGlobalLayoutListener(this);
                    applyButtonScrollLayoutForCurrentWidth();
                }
            });
        });
    }

    /**
     * Chooses the normal or the compact gap from the viewport width, applies margins to the
     * visible buttons and then sets the container padding. Example in dp: five 64-dp buttons with
     * 24-dp gaps are 416 wide, and with 24-dp sides need 464; a 400-dp viewport is smaller, so the
     * compact gap gives 5×64+4×12 = 368 with 24-dp scroll padding on each side.
     */
    private void applyButtonScrollLayoutForCurrentWidth() {
        // In confirm mode the widened feed button and the scroll position are handled by the
        // scroll animation, so re-laying the row here would fight that state.
        if (feedBtn != null && feedBtn.isConfirmMode()) {
            // 喂食确认态的位移由外层滚动处理，避免在确认布局下重复切换按钮布局。
            return;
        }

        int viewportWidth = buttonScrollView.getWidth();
        if (viewportWidth <= 0) return;

        int normalGap = dpToPx(ACTION_BUTTON_GAP_IN_DP);
        int normalPadding = dpToPx(ACTION_BUTTON_SIDE_PADDING_IN_DP);
        int compactGap = dpToPx(ACTION_BUTTON_GAP_COMPACT_IN_DP);
        int scrollPaddingStart = dpToPx(ACTION_BUTTON_SCROLL_PADDING_START_IN_DP);
        int scrollPaddingEnd = dpToPx(ACTION_BUTTON_SCROLL_PADDING_END_IN_DP);

        // These starting values are replaced in both branches below; contentWidth is measured
        // again with the gap actually applied.
        int appliedGap = normalGap;
        int leftPadding = scrollPaddingStart;
        int rightPadding = scrollPaddingEnd;
        int contentWidth = measureChildrenWidth(normalGap);
        int requiredWidth = normalPadding * 2 + contentWidth;

        // Two visible buttons need 2×64+24 = 152 plus 48 of side padding, 200 dp, so on a 400-dp
        // viewport the normal gap is kept.
        if (requiredWidth <= viewportWidth) {
            appliedGap = normalGap;
            leftPadding = normalPadding;
            rightPadding = normalPadding;
            contentWidth = measureChildrenWidth(appliedGap);
        } else {
            appliedGap = compactGap;
            leftPadding = scrollPaddingStart;
            rightPadding = scrollPaddingEnd;
            contentWidth = measureChildrenWidth(appliedGap);
        }

        // Margins are applied first and the alignment is computed from the width of the same gap,
        // so the padding matches the row that gets drawn.
        layoutVisibleButtons(appliedGap);
        updateButtonScrollAlignment(contentWidth, leftPadding, rightPadding, viewportWidth);
    }

    /**
     * Sums the widths of the visible buttons plus one gap between each neighbouring pair; hidden
     * or missing buttons add neither width nor gap. With no visible button it returns 0, which
     * makes the alignment step return without changes.
     */
    private int measureChildrenWidth(int gap) {
        int fixedButtonSize = dpToPx(64);
        int totalWidth = 0;
        boolean first = true;
        for (PetActionButton button : getActionButtonsInOrder()) {
            if (button == null || button.getVisibility() != VISIBLE) continue;
            if (!first) totalWidth += gap;
            totalWidth += measureButtonWidth(button, fixedButtonSize);
            first = false;
        }
        return totalWidth;
    }

    /**
     * Forces each visible button to a 64-dp square, except the feed button while it is in confirm
     * mode, and gives every visible button but the first a left margin equal to the gap. The first
     * visible button in getActionButtonsInOrder gets no margin, so this order has to agree with
     * the container's child order for the gaps to fall between buttons.
     */
    private void layoutVisibleButtons(int gap) {
        int fixedButtonSize = dpToPx(64);
        boolean first = true;
        for (PetActionButton button : getActionButtonsInOrder()) {
            if (button == null || button.getVisibility() != VISIBLE) continue;

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(fixedButtonSize, fixedButtonSize);
            }
            // A confirm-mode feed button keeps the wider width set elsewhere.
            if (button != feedBtn || !feedBtn.isConfirmMode()) {
                params.width = fixedButtonSize;
            }
            params.leftMargin = first ? 0 : gap;
            params.topMargin = 0;
            params.rightMargin = 0;
            params.bottomMargin = 0;
            // Heights of zero or below, which include MATCH_PARENT and WRAP_CONTENT, are replaced
            // by the fixed 64 dp; a positive height is left as it is.
            if (params.height <= 0) {
                params.height = fixedButtonSize;
            }
            button.setLayoutParams(params);
            first = false;
        }
    }

    /**
     * Fixed order used for measuring and for deciding which button gets no left margin.
     */
    private PetActionButton[] getActionButtonsInOrder() {
        return new PetActionButton[]{relocateBtn, photoBtn, outfitBtn, feedBtn, gooutBtn};
    }

    /**
     * A confirm-mode feed button counts as 172 dp; any other button counts its positive layout
     * width, or 64 dp when the width is not set.
     */
    private int measureButtonWidth(PetActionButton button, int fixedButtonSize) {
        if (button == feedBtn && feedBtn.isConfirmMode()) {
            return dpToPx(172);
        }
        android.view.ViewGroup.LayoutParams params = button.getLayoutParams();
        if (params != null && params.width > 0) {
            return params.width;
        }
        return fixedButtonSize;
    }

    /**
     * Centres the row when it fits and otherwise gives it scroll padding. Example: 368 dp of
     * compact content with 24-dp paddings needs 416; on a 450-dp viewport that fits, so the extra
     * 82 dp is split into 41 on each side and the row is centred even though the compact gap was
     * chosen.
     */
    private void updateButtonScrollAlignment(int contentWidth, int leftPadding, int rightPadding, int viewportWidth) {
        if (buttonContainer == null || buttonScrollView == null) return;
        if (viewportWidth <= 0 || contentWidth <= 0) return;

        android.view.ViewGroup.LayoutParams params = buttonContainer.getLayoutParams();
        if (params == null) {
            params = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // When the row fits, the container padding is derived from the viewport and the content
        // width alone; the padding arguments matter only in the scrolling case.
        int requiredWidth = contentWidth + leftPadding + rightPadding;
        if (requiredWidth <= viewportWidth) {
            int extraSpace = viewportWidth - contentWidth;
            int sidePadding = extraSpace / 2;
            // The odd pixel of the extra space goes to the right, so the left and right padding
            // always add up to exactly the extra space.
            buttonContainer.setPadding(sidePadding, 0, extraSpace - sidePadding, 0);
        } else {
            buttonContainer.setPadding(leftPadding, 0, rightPadding, 0);
        }
        // The container wraps its content and the scroll view does not stretch it, so only the
        // padding decides whether the row is centred or scrolls.
        params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        buttonContainer.setGravity(android.view.Gravity.CENTER_VERTICAL);
        buttonScrollView.setFillViewport(false);
        // Each layout pass outside confirm mode scrolls back to the start; in confirm mode the
        // forward scroll is kept.
        if (feedBtn == null || !feedBtn.isConfirmMode()) {
            buttonScrollView.scrollTo(0, 0);
        }
        buttonContainer.setLayoutParams(params);
        buttonContainer.requestLayout();
    }

    /**
     * 使用动画平滑滚动到显示确认按钮的位置
     */
    private void scrollToShowFeedButtonAnimated() {
        // Animates from the current scroll position to the confirm offset over 300 ms. When the
        // row is already at or past that offset it is left where it is, so this method never
        // scrolls backwards.
        if (buttonScrollView == null) return;

        // 记录当前滚动位置
        int currentScrollX = buttonScrollView.getScrollX();
        
        // 确认态下需要向右滚动到的目标位置
        int targetScrollX = dpToPx(FEED_CONFIRM_SCROLL_X_IN_DP);
        
        XLog.tag(TAG).d("scrollToShowFeedButtonAnimated: current=%d, target=%d", currentScrollX, targetScrollX);
        
        if (currentScrollX < targetScrollX) {
            // 取消之前的动画
            cancelScrollAnimation();
            
            // 创建新的滚动动画
            scrollAnimator = ValueAnimator.ofInt(currentScrollX, targetScrollX);
            // Any earlier scroll animation has been cancelled just above, so only one animator
            // drives the scroll position at a time.
            scrollAnimator.setDuration(300);
            scrollAnimator.setInterpolator(new DecelerateInterpolator());
            
            ValueAnimator.AnimatorUpdateListener updateListener = animation -> {
                int scrollX = (int) animation.getAnimatedValue();
                if (buttonScrollView != null) {
                    buttonScrollView.scrollTo(scrollX, 0);
                }
            };
            scrollAnimator.addUpdateListener(updateListener);
            scrollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Both listeners are removed and the field cleared on end and on cancel alike,
                    // so a finished animator is not reused and cancelScrollAnimation finds nothing
                    // to cancel.
                    scrollAnimator.removeUpdateListener(updateListener);
                    scrollAnimator.removeListener(this);
                    scrollAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    scrollAnimator.removeUpdateListener(updateListener);
                    scrollAnimator.removeListener(this);
                    scrollAnimator = null;
                }
            });
            scrollAnimator.start();
            
            XLog.tag(TAG).d("scrollToShowFeedButtonAnimated: animating scroll from %d to %d", currentScrollX, targetScrollX);
        } else {
            XLog.tag(TAG).d("scrollToShowFeedButtonAnimated: no scroll needed");
        }
    }

    /**
     * Keeps the pet view whose on-screen rectangle the image copies and positions the image over
     * it straight away; show and hide animations also use this view.
     */
    public void setPetView(View petView) {
        this.petView = petView;
        if (this.petView != null) {
            updatePetImagePosition();
        }
    }

    /**
     * The presenter holds the house info provider; adjustSpecialUI and the outfit grid read it
     * through the presenter.
     */
    public void setHouseInfoProvider(HouseInfoProvider provider) {
        if (presenter != null) {
            presenter.setHouseInfoProvider(provider);
        }
    }

    /**
     * Copies the pet view's rectangle, in backgroundView coordinates, into new layout params for
     * the image, so the overlay image sits exactly over the original pet. New params replace any
     * earlier size and margins.
     */
    private void updatePetImagePosition() {
        if (petView == null || petImageView == null) return;

        Rect position = new Rect();

        // 检查父容器是否是 ScalableContentView，如果是则使用专用方法
        ViewGroup parent = (ViewGroup) petView.getParent();
        // Inside a ScalableContentView the pet view may be scaled or moved by its parent; the
        // parent's own method returns the transformed rectangle, and a false result falls back to
        // the plain screen-location calculation.
        if (parent instanceof ScalableContentView) {
            ScalableContentView scalableContentView = (ScalableContentView) parent;
            boolean success = scalableContentView.getChildTransformedRectRelativeTo(petView, backgroundView, position);

            if (!success) {
                // 如果专用方法失败，回退到普通方法
                XLog.tag(TAG).w("updatePetImagePosition: failed to get transformed rect, fallback to normal way");
                calculateRelativePositionNormally(position);
            }
        } else {
            // 不是 ScalableContentView，使用普通方法
            calculateRelativePositionNormally(position);
        }

        // 设置 petImageView 的位置和大小
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                position.width(),
                position.height()
        );
        params.leftMargin = position.left;
        params.topMargin = position.top;
        // These explicit size and margins are what the bottom-sheet animation later reads as its
        // starting frame.
        petImageView.setLayoutParams(params);

        XLog.tag(TAG).d("updatePetImagePosition: final result -> imageView(%d,%d,%dx%d) in backgroundView",
                position.left, position.top, position.width(), position.height());
    }

    /**
     * 普通的相对位置计算方法
     */
    private void calculateRelativePositionNormally(Rect position) {
        // 直接获取两个view在屏幕上的位置
        int[] petViewLocation = new int[2];
        petView.getLocationOnScreen(petViewLocation);
        
        int[] backgroundViewLocation = new int[2];
        backgroundView.getLocationOnScreen(backgroundViewLocation);
        
        // 计算petView相对于backgroundView的位置
        int relativeLeft = petViewLocation[0] - backgroundViewLocation[0];
        // The two screen locations are subtracted: a pet view at screen (300, 900) over a
        // background at (0, 100) gives a relative top-left of (300, 800).
        int relativeTop = petViewLocation[1] - backgroundViewLocation[1];

        // Uses the view's unscaled width and height; only the ScalableContentView path accounts
        // for a parent transform.
        position.set(relativeLeft, relativeTop,
                relativeLeft + petView.getWidth(),
                relativeTop + petView.getHeight());

        XLog.tag(TAG).d("calculateRelativePositionNormally: position=(%d,%d,%dx%d)",
                position.left, position.top, position.width(), position.height());
    }

    /**
     * Adjusts the panel for baby versus grown pets: feed price and icon, send-back visibility, the
     * parent view with the owner's info, the gender icon and the coin display. The baby result is
     * computed from the petData argument, not from the presenter's copy.
     */
    public void adjustSpecialUI(PetVO petData) {
        final boolean isBaby = PetBabyUiHelper.isBabyPet(petData);

        if (feedBtn != null) {
            // Baby pets cost BABY_FEED_COIN_NUM and get their own icon; other pets cost
            // PET_FEED_COIN_NUM and get the FEED button type applied again instead of a custom
            // icon.
            feedBtn.setPrice(isBaby ? BABY_FEED_COIN_NUM : PET_FEED_COIN_NUM);
            if (isBaby) {
                feedBtn.setIcon(R.drawable.icon_baby_feed);
            } else {
                feedBtn.setButtonType(PetActionButton.ButtonType.FEED);
            }
        }

        if (sendBackControl != null) {
            // Send-back is offered only to the owner and only for non-baby pets.
            sendBackControl.setVisibility(isPetOwner && !isBaby ? VISIBLE : GONE);
        }

        if (babyParentView != null) {
            if (isBaby) {
                // The parent view shows the house owner's info when the presenter has a house info
                // provider; otherwise it gets null.
                UserBasicInfoVO ownerInfo = presenter != null && presenter.getHouseInfoProvider() != null
                        ? presenter.getHouseInfoProvider().getOwnerUserInfo() : null;
                babyParentView.setOwnerUserInfo(ownerInfo);
                // While the feed button is in confirm mode the parent view stays hidden, matching
                // showFeedConfirmMode.
                babyParentView.setVisibility(feedBtn != null && feedBtn.isConfirmMode() ? GONE : VISIBLE);
            } else {
                babyParentView.setVisibility(GONE);
            }
        }

        // Non-baby pets pass null, which hides the gender icon.
        updateBabyGenderView(isBaby ? petData.getGender() : null);

        if (currencyTopShowView != null) {
            currencyTopShowView.setShowType(CurrencyTopShowView.ShowType.COINS);
            // The coin display is hidden for baby pets and shown for all others.
            currencyTopShowView.setVisibility(isBaby ? GONE : VISIBLE);
        }
    }

    /**
     * Maps MALE, FEMALE and NONBINARY to their pronoun icons; null or any other value hides the
     * view instead of showing a stale icon.
     */
    private void updateBabyGenderView(GenderEnum gender) {
        if (babyGenderView == null) return;

        if (gender == null) {
            babyGenderView.setVisibility(GONE);
            return;
        }

        int iconRes;
        if (gender == GenderEnum.MALE) {
            iconRes = R.drawable.ugc_pronoun_male;
        } else if (gender == GenderEnum.FEMALE) {
            iconRes = R.drawable.ugc_pronoun_female;
        } else if (gender == GenderEnum.NONBINARY) {
            iconRes = R.drawable.ugc_pronoun_nonbinary;
        } else {
            babyGenderView.setVisibility(GONE);
            return;
        }

        babyGenderView.setImageResource(iconRes);
        babyGenderView.setVisibility(VISIBLE);
    }

    /**
     * The given path is turned into a full resource URL before Glide loads it into the overlay
     * image.
     */
    public void setPetImageUrl(String imageUrl) {
        if (petImageView != null) {
            //带上环境前缀的地址
            String avatarUrl = ResourceConfig.getInstance().getFullResourceUrl(imageUrl);
            Glide.with(getContext()).load(avatarUrl).into(petImageView);
        }
    }

    /**
     * Sets the text as given; null and empty values are not replaced.
     */
    @Override
    public void setPetName(String name) {
        if (nameLabel != null) {
            nameLabel.setText(name);
        }
    }

    /**
     * Builds the label as prefix plus day count, with only the count in the brand colour and bold.
     * A missing string resource falls back to an English prefix.
     */
    @Override
    public void setDaysOfBliss(int days) {
        if (blissLabel != null) {
            // 直接使用 SpannableStringBuilder 拼接，避免 String.format
            String prefix;
            try {
                prefix = getContext().getString(R.string.days_of_bliss);
            } catch (Exception e) {
                // 如果没有配置文案，使用fallback
                XLog.tag(TAG).w("days_of_bliss not found in strings.xml, using default");
                prefix = "Days of bliss: ";
            }

            // 将天数部分设置为品牌色并加粗
            String daysText = String.valueOf(days);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(prefix);
            // With the 15-character fallback prefix and 42 days, the count spans characters 15 to
            // 17, so both spans cover exactly the two digits.
            int quantityStart = ssb.length();
            ssb.append(daysText);
            int quantityEnd = ssb.length();

            // 设置品牌色
            int brandColor = ContextCompat.getColor(getContext(), R.color.brand_600);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(brandColor);
            ssb.setSpan(colorSpan, quantityStart, quantityEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置加粗
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            ssb.setSpan(boldSpan, quantityStart, quantityEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            blissLabel.setText(ssb);
            XLog.tag(TAG).d("setDaysOfBliss: prefix='%s', days=%d", prefix, days);
        }
    }

    /**
     * 设置是否是主人
     */
    public void setIsOwner(boolean isOwner) {
        // The gate flag is reread before any visibility decision below.
        this.isPetOwner = isOwner;
        // Owners see every button, with relocate subject to the feature gate and go-out to
        // carry-pet support; non-owners keep only feed and outfit and cannot rename or send back.
        refreshFeatureGateState();

        // 根据是否是主人调整UI
        if (isOwner) {
            // 主人：显示所有按钮，名称可点击，显示重命名图标，送走按钮
            nameLabel.setClickable(true);
            renameIcon.setVisibility(VISIBLE);
            sendBackControl.setVisibility(VISIBLE);
            photoBtn.setVisibility(VISIBLE);
            relocateBtn.setVisibility(resolveRelocateVisibility(VISIBLE));
            feedBtn.setVisibility(VISIBLE);
            outfitBtn.setVisibility(VISIBLE);
            // GoOut：主人且已设置携宠功能时显示
            int gooutVisibility = resolveGoOutVisibility(VISIBLE);
            gooutBtn.setVisibility(gooutVisibility);
        } else {
            // 非主人：只显示部分按钮（喂食和装扮），名称不可点击，隐藏重命名图标，隐藏其他按钮
            nameLabel.setClickable(false);
            renameIcon.setVisibility(GONE);
            sendBackControl.setVisibility(GONE);
            photoBtn.setVisibility(GONE);
            relocateBtn.setVisibility(GONE);
            feedBtn.setVisibility(VISIBLE);
            outfitBtn.setVisibility(VISIBLE);
            gooutBtn.setVisibility(GONE);
        }

        // Visibility changes alter the row width, so the container is re-laid out and the layout
        // pass is posted to run after that.
        buttonContainer.requestLayout();

        buttonContainer.post(new Runnable() {
            @Override
            public void run() {
                applyIosButtonScrollLayout();
            }
        });
    }

    /***
     * 根据是否新用户调整按钮可见性
     */
    public void setUserType(boolean isNewUser) {
        // Whichever of setIsOwner and setUserType runs last decides the photo, relocate, feed and
        // outfit visibility; for example, calling this with false after setIsOwner(false) makes
        // photo visible again.
        this.isPetNewUser = isNewUser;
        // New users never get relocate; others get it when the feature gate is unlocked. Go-out
        // still depends on ownership and carry-pet support in both branches.
        refreshFeatureGateState();

        // 根据用户类型调整UI
        if (isNewUser) {
            photoBtn.setVisibility(VISIBLE);
            relocateBtn.setVisibility(GONE);
            feedBtn.setVisibility(VISIBLE);
            outfitBtn.setVisibility(VISIBLE);
            gooutBtn.setVisibility(resolveGoOutVisibility(VISIBLE));
        } else {
            photoBtn.setVisibility(VISIBLE);
            relocateBtn.setVisibility(resolveRelocateVisibility(VISIBLE));
            feedBtn.setVisibility(VISIBLE);
            outfitBtn.setVisibility(VISIBLE);
            gooutBtn.setVisibility(resolveGoOutVisibility(VISIBLE));
        }

        // Same re-layout sequence as setIsOwner, so the row's gaps and centring follow the new
        // visible set.
        buttonContainer.requestLayout();

        buttonContainer.post(new Runnable() {
            @Override
            public void run() {
                applyIosButtonScrollLayout();
            }
        });
    }

    /**
     * Reads the gate once and caches it, so the visibility helpers give consistent answers within
     * one update.
     */
    private void refreshFeatureGateState() {
        featureGateUnlocked = FeatureGateUtils.isUnlocked();
    }

    /**
     * A requested GONE or INVISIBLE passes through unchanged; VISIBLE becomes GONE while the gate
     * is locked.
     */
    private int resolveRelocateVisibility(int visibility) {
        if (visibility != VISIBLE) return visibility;
        return featureGateUnlocked ? VISIBLE : GONE;
    }

    /** GoOut 仅宠物主人可见，且需已设置携宠功能 */
    private int resolveGoOutVisibility(int visibility) {
        // Only a request for VISIBLE is checked; any other visibility passes through unchanged.
        if (visibility != VISIBLE) return visibility;
        // Go-out needs both ownership and a CarryPetFeature. Setting the feature after
        // setIsOwner(true) re-checks this through refreshGoOutButtonVisibility.
        if (!isPetOwner || carryPetFeature == null) {
            return GONE;
        }
        return VISIBLE;
    }

    /**
     * Setting or clearing the feature immediately updates the go-out button and re-lays the row.
     */
    public void setCarryPetFeature(CarryPetFeature carryPetFeature) {
        this.carryPetFeature = carryPetFeature;
        refreshGoOutButtonVisibility();
    }

    /**
     * Returns early before the views exist; otherwise it re-applies go-out visibility and posts a
     * layout pass.
     */
    private void refreshGoOutButtonVisibility() {
        if (gooutBtn == null || buttonContainer == null) return;
        gooutBtn.setVisibility(resolveGoOutVisibility(VISIBLE));
        buttonContainer.requestLayout();
        buttonContainer.post(new Runnable() {
            @Override
            public void run() {
                applyIosButtonScrollLayout();
            }
        });
    }

    /**
     * Called from the feature-gate refresh event after the cached flag was reread. Relocate is
     * shown only for an owner who is not a new user while the gate is unlocked, and it is dimmed
     * to half alpha whenever relocation is not possible.
     */
    @Override
    public void applyFeatureGateRefresh() {
        if (relocateBtn == null) {
            return;
        }
        relocateBtn.setVisibility(resolveRelocateVisibility(isPetOwner && !isPetNewUser ? VISIBLE : GONE));
        if (presenter != null) {
            // Dimmed when either the gate is locked or the presenter says the pet cannot move; the
            // button stays tappable, and doRelocate then shows the toast.
            boolean isRelocatable = featureGateUnlocked && presenter.isCanPetRelocate();
            relocateBtn.setAlpha(isRelocatable ? 1.0f : 0.5f);
        }
        if (buttonContainer != null) {
            buttonContainer.requestLayout();
            buttonContainer.post(new Runnable() {
                @Override
                public void run() {
                    applyIosButtonScrollLayout();
                }
            });
        }
    }

    /**
     * 显示气泡按钮
     * 在宠物头顶显示一个气泡按钮，带有动画效果
     */
    @Override
    public void showBubbleButton(List<PetHeadMessageVO> petHeadMessageVOS) {
        // Only the first message's type decides the icon; an empty or null list leaves the bubble
        // as it is.
        if (petHeadMessageVOS == null || petHeadMessageVOS.isEmpty()) return;
        showBubbleButton(petHeadMessageVOS.get(0).getType());
    }

    /**
     * Places the head-message button centred over the top edge of the pet image. Its position is
     * computed in a posted Runnable, so the image's laid-out position is known.
     */
    public void showBubbleButton(PetHeadMessageTypeEnum petHeadMessageTypeEnum) {
        if (bubbleButton == null || petImageView == null || petHeadMessageTypeEnum == null)
            return;

        // A zero resource id keeps whatever image the button already had.
        int resId = PetMessageIconView.getResIdByMessageType(petHeadMessageTypeEnum);

        if (resId != 0)
            bubbleButton.setImageResource(resId);
        // INVISIBLE rather than GONE keeps the button in layout so it can be measured before it
        // appears.
        bubbleButton.setVisibility(INVISIBLE);

        // 关键：延迟到布局完成后再计算位置
        bubbleButton.post(() -> {
            // Example: an image with left 200 and width 400 has its centre at 400; with top 600
            // and a 120×120 bubble the bubble goes to left 340 and top 480, so its bottom touches
            // the image top.
            int petCenterX = petImageView.getLeft() + petImageView.getWidth() / 2;
            int petTop = petImageView.getTop();
            int petHalfHeight = petImageView.getHeight() / 2;

            // 如果尺寸为0，尝试重新测量（兼容 wrap_content）
            if (bubbleButton.getWidth() == 0 || bubbleButton.getHeight() == 0) {
                // An unspecified measure gives the button's natural size when it has not been laid
                // out yet.
                bubbleButton.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
            }

            // 获取 bubbleButton 的尺寸
            int bubbleWidth = bubbleButton.getMeasuredWidth();
            int bubbleHeight = bubbleButton.getMeasuredHeight();

            // 如果还是0，使用布局参数中定义的尺寸
            if (bubbleWidth == 0 || bubbleHeight == 0) {
                // Falls back to explicit positive layout sizes and then to a 40-dp square, so the
                // centring maths never uses a zero size.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bubbleButton.getLayoutParams();
                if (params != null && params.width > 0 && params.height > 0) {
                    bubbleWidth = params.width;
                    bubbleHeight = params.height;
                } else {
                    // 最终兜底：使用默认尺寸（40dp）
                    bubbleWidth = dpToPx(40);
                    bubbleHeight = dpToPx(40);
                    XLog.tag(TAG).w("showBubbleButton: measured size is 0, using default size %dx%d",
                            bubbleWidth, bubbleHeight);
                }
            }

            // 计算最终位置（考虑气泡尺寸）
            int finalLeft = petCenterX - bubbleWidth / 2;
            int finalTop = petTop - bubbleHeight;

            // 设置布局参数
            FrameLayout.LayoutParams bubbleParams = (FrameLayout.LayoutParams) bubbleButton.getLayoutParams();
            if (bubbleParams == null) {
                bubbleParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }
            bubbleParams.leftMargin = finalLeft;
            bubbleParams.topMargin = finalTop;
            // NO_GRAVITY makes the margins absolute offsets from the top-left of this frame.
            bubbleParams.gravity = Gravity.NO_GRAVITY;

            bubbleButton.setLayoutParams(bubbleParams);
            // Made visible only after the position is set, and the pop-up animation starts from
            // there.
            bubbleButton.setVisibility(VISIBLE);

            // 播放显示动画
            playBubbleAnimation();

            XLog.tag(TAG).d("showBubbleButton: messageType=%s, position=(%d, %d), size=%dx%d",
                    petHeadMessageTypeEnum, finalLeft, finalTop, bubbleWidth, bubbleHeight);
        });
    }

    /**
     * Uses the first entry of the pet's message list; a null pet, an empty list or a message
     * without a type shows nothing.
     */
    public void showBubbleButton(PetVO petVO) {
        if (petVO == null) return;
        PetHeadMessageVO petHeadMessageVO = null;
        if (petVO.getMessageList() != null && !petVO.getMessageList().isEmpty()) {
            petHeadMessageVO = petVO.getMessageList().get(0);
        }

        if (petHeadMessageVO != null) {
            PetHeadMessageTypeEnum petHeadMessageType = petHeadMessageVO.getType();
            if (petHeadMessageType != null) {
                showBubbleButton(petHeadMessageType);
            }
        }
    }

    /**
     * 隐藏气泡按钮
     */
    @Override
    public void hideBubbleButton() {
        // GONE removes it from layout; showBubbleButton sets a fresh position each time it runs.
        if (bubbleButton != null) {
            bubbleButton.setVisibility(GONE);
        }
    }

    /**
     * 显示聊天气泡（动态创建）
     */
    @Override
    public void showChatBubble(String content) {
        // 移除旧气泡（防止重复）
        if (currentBubble != null) {
            // Any earlier bubble is removed at once, so only one chat bubble exists in the
            // background view.
            backgroundView.removeView(currentBubble);
        }

        // A new bubble view is created for every message and attached to the background view, not
        // to this frame.
        currentBubble = new PetChatBubbleView(getContext());
        currentBubble.setMessage(content);

        // 布局参数：水平居中 + 在 petImageView 上方
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Placed 100 dp above the image's current top and centred horizontally; the image's own
        // horizontal position is not used.
        params.topMargin = petImageView.getTop() - dpToPx(100); // 上方偏移

        // The bubble fades in over 300 ms, and a hide is scheduled 4 s later that acts on
        // whichever bubble is current at that time.
        backgroundView.addView(currentBubble, params);

        // 入场动画
        currentBubble.setAlpha(0f);
        currentBubble.animate().alpha(1f).setDuration(300).start();

        // 4秒后自动隐藏
        postDelayed(this::hideChatBubble, 4000);
    }

    /**
     * 隐藏聊天气泡（支持动画）
     */
    public void hideChatBubble(boolean animate) {
        // Does nothing when no bubble is shown. The field is cleared immediately in both paths, so
        // a new bubble can be added while the old one fades.
        if (currentBubble != null) {
            if (animate) {
                // The faded view is held in a local variable because the field is cleared below;
                // the end action removes exactly this view.
                final View bubble = currentBubble;
                bubble.animate().alpha(0f).setDuration(300).withEndAction(() -> backgroundView.removeView(bubble)).start();
            } else {
                backgroundView.removeView(currentBubble);
            }
            currentBubble = null;
        }
    }

    /**
     * 重载：默认带动画
     */
    public void hideChatBubble() {
        // Used by the delayed auto-hide in showChatBubble.
        hideChatBubble(true);
    }

    /**
     * 刷新宠物装扮格中的 Latest 和 DesignedByMe 标签页
     */
    public void refreshPrimaryLatestAndDesignedByMeTabGrids(GridTabType gridTabType) {
        // Passes the tab type straight to the outfit grid; it is meant to be called after
        // setPetData has initialised the grid.
        petOutfitGridArea.refreshPrimaryLatestAndDesignedByMeTabGrids(gridTabType);
    }

    /**
     * 显示奖励（动画式，金币或者爱心图标，字和数字作为一个整体 +10）
     * 出现->等待2s->消失，消失后回调
     * @param isGold true=金币，false=爱心
     * @param increment 增加数量
     * @param onComplete 动画完成回调
     */
    @Override
    public void showReward(boolean isGold, int increment, Runnable onComplete) {
        // Shows a "+n" badge with a coin or heart icon that rises into place, waits, rises out and
        // is removed. onComplete runs once on every path: after removal, when the icon cannot be
        // set, or when any exception is thrown.
        try {
            // 创建一个容器，包含图标和文字（作为一个整体）
            FrameLayout container = new FrameLayout(getContext());
            // The content is translated outside the container's bounds during the slide, so the
            // container must not clip its child.
            container.setClipChildren(false); // 不裁剪子View

            // 创建内容布局（图标和文字）
            LinearLayout contentLayout = new LinearLayout(getContext());
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.setGravity(Gravity.CENTER);

            // 图标（16dp）
            ImageView rewardIcon = new ImageView(getContext());
            try {
                // The icon and the text colour both follow isGold.
                int iconResId = isGold ? R.drawable.icon_coin : R.drawable.icon_heart;
                rewardIcon.setImageResource(iconResId);
            } catch (Exception e) {
                XLog.tag(TAG).e("showReward: icon resource not found, isGold=" + isGold, e);
                // 图标资源不存在时，直接执行完成回调并返回
                if (onComplete != null) {
                    onComplete.run();
                }
                // Returns without adding any view, after running the callback.
                return;
            }

            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    dpToPx(16f),  // 图标大小 16dp
                    dpToPx(16f)
            );
            contentLayout.addView(rewardIcon, iconParams);
            
            // 文字（16sp）
            TextView rewardText = new TextView(getContext());
            rewardText.setText("+" + increment);
            rewardText.setTextSize(16f);
            // 设置颜色：金币为金色，爱心为粉色
            int textColor = isGold ? 0xFFFFD700 : 0xFFFF69B4;
            rewardText.setTextColor(textColor);
            rewardText.setTypeface(null, Typeface.BOLD);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            textParams.leftMargin = dpToPx(4f);
            contentLayout.addView(rewardText, textParams);
            
            // 测量内容布局的实际大小（确保宽度不为0）
            contentLayout.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
            // The unspecified measure gives the natural width of icon plus text; zero results fall
            // back to 80 by 20 dp so the badge still has a size.
            int contentWidth = contentLayout.getMeasuredWidth();
            int contentHeight = contentLayout.getMeasuredHeight();
            
            // 如果宽度为0，使用默认的最小宽度
            if (contentWidth == 0) {
                contentWidth = dpToPx(80f); // 默认宽度
            }
            if (contentHeight == 0) {
                contentHeight = dpToPx(20f); // 默认高度
            }
            
            XLog.tag(TAG).d("showReward: contentSize=%dx%d", contentWidth, contentHeight);
            
            // 将内容布局添加到容器（顶部水平居中）
            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                    contentWidth,
                    contentHeight
            );
            // The container is exactly the content's size, so the badge starts flush inside it
            // before being translated.
            contentParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            container.addView(contentLayout, contentParams);
            
            // 设置容器位置（放在气泡按钮上方）
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    contentWidth,
                    contentHeight
            );
            
            // 计算位置：如果有气泡按钮，放在气泡按钮上方；否则放在宠物图片上方
            if (bubbleButton != null && bubbleButton.getVisibility() == VISIBLE) {
                // 使用气泡按钮位置
                int bubbleCenterX = bubbleButton.getLeft() + bubbleButton.getWidth() / 2;
                // With a visible bubble centred at x 400 with top 480 and a 60×20 badge, the left
                // margin is 370 and the top margin is 480 minus 2 dp minus 20.
                int bubbleTop = bubbleButton.getTop();
                containerParams.leftMargin = bubbleCenterX - contentWidth / 2;
                containerParams.topMargin = bubbleTop - dpToPx(2f) - contentHeight; // 在气泡上方
            } else if (petImageView != null) {
                // 使用宠物图片位置
                int petCenterX = petImageView.getLeft() + petImageView.getWidth() / 2;
                int petTop = petImageView.getTop();
                // Without a visible bubble the badge is centred over the pet image and lifted 50
                // dp above its top.
                containerParams.leftMargin = petCenterX - contentWidth / 2;
                containerParams.topMargin = petTop - dpToPx(50f) - contentHeight; // 在宠物上方50dp
            } else {
                // 默认位置（居中）
                containerParams.gravity = Gravity.CENTER;
            }
            
            // Added to the background view, as the chat bubble is, so it uses the same coordinates
            // as the pet image.
            backgroundView.addView(container, containerParams);
            
            // 初始状态：在底层（原始位置）
            contentLayout.setTranslationY(contentHeight);
            
            XLog.tag(TAG).d("showReward: isGold=%b, count=%d, container position=(%d, %d), size=%dx%d",
                    isGold, increment, containerParams.leftMargin, containerParams.topMargin, 
                    containerParams.width, containerParams.height);
        
            // 动画：从底层移动到正常位置（向上移动）
            float finalTranslationY = 0f;
            // One content height is both the start offset below and the exit offset above, so the
            // badge travels twice its height in total.
            final int finalContentHeight = contentHeight;
            // The sequence is a 350 ms rise to rest, a 2 s pause and a 350 ms rise out, about 2.7
            // s before removal and the callback.
            contentLayout.animate()
                .translationY(finalTranslationY)
                .setDuration(350)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> {
                    // 等待2s
                    contentLayout.postDelayed(() -> {
                        // 消失动画：向上移动
                        float upwardOffset = -finalContentHeight;
                        contentLayout.animate()
                                .translationY(upwardOffset)
                                .setDuration(350)
                                .setInterpolator(new DecelerateInterpolator())
                                .withEndAction(() -> {
                                    // 移除容器
                                    try {
                                        // A failed removal is only logged, so the callback below
                                        // still runs.
                                        backgroundView.removeView(container);
                                    } catch (Exception e) {
                                        XLog.tag(TAG).e("showReward: error removing view", e);
                                    }
                                    
                                    // 执行完成回调
                                    if (onComplete != null) {
                                        onComplete.run();
                                    }
                                    XLog.tag(TAG).d("showReward completed: isGold=%b, count=%d",
                                            isGold, increment);
                                })
                                .start();
                    }, 2000); // 等待2s
                })
                .start();
        } catch (Exception e) {
            // Any failure while building or animating runs the callback straight away, so callers
            // waiting on it are not left hanging.
            XLog.tag(TAG).e("showReward error: " + e.getMessage(), e);
            // 发生异常时，直接执行完成回调
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    /**
     * Convenience form for callers that do not need completion.
     */
    public void showReward(boolean isGold, int increment) {
        showReward(isGold, increment, null);
    }

    /**
     * Reached from the gesture detector's long press; the presenter handles the petting request
     * and the listener is told afterwards.
     */
    private void onPattingPet() {
        isLongPressing = true;

        // 长按拍一拍宠物
        presenter.pettingPet();

        if (listener != null) {
            listener.onPatting();
        }
    }

    @Override
    public void playLottieAnimation() {
        try {
            // Builds a one-shot animation view from the app's asset file for every call; it is
            // removed from the background view when it ends.
            LottieAnimationView lottieAnimView = new LottieAnimationView(getContext());
            lottieAnimView.setAnimation("pet_happy.json");
            lottieAnimView.setRepeatCount(0); // 只播放一次
            lottieAnimView.setRepeatMode(com.airbnb.lottie.LottieDrawable.RESTART);

            // 测量动画的实际大小
            lottieAnimView.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );

            // An unspecified measure may give zero before the composition has loaded, so each zero
            // side falls back to 100 dp.
            int animWidth = lottieAnimView.getMeasuredWidth();
            int animHeight = lottieAnimView.getMeasuredHeight();

            // 如果尺寸为0，使用默认尺寸
            if (animWidth == 0) {
                animWidth = dpToPx(100);
            }
            if (animHeight == 0) {
                animHeight = dpToPx(100);
            }

            // 设置位置（在宠物图片上方中央）
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    animWidth,
                    animHeight
            );

            // 水平居中，垂直放在宠物图片顶部
            int petCenterX = petImageView.getLeft() + petImageView.getWidth() / 2;
            // Centred on the pet image horizontally and placed so its bottom edge touches the
            // image's top.
            params.leftMargin = petCenterX - animWidth / 2;
            params.topMargin = petImageView.getTop() - animHeight;

            // 添加到 backgroundView
            backgroundView.addView(lottieAnimView, params);

            // 开始播放动画
            lottieAnimView.playAnimation();

            // 使用 addAnimatorListener 监听动画结束事件，播放完成后移除
            lottieAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 移除监听器
                    lottieAnimView.removeAnimatorListener(this);
                    // 动画播放完成后移除
                    backgroundView.removeView(lottieAnimView);
                    XLog.tag(TAG).d("Lottie animation completed and removed");
                }
            });

            XLog.tag(TAG).d("playLottieAnimation: added at (%d, %d), size: %dx%d",
                    params.leftMargin, params.topMargin, animWidth, animHeight);
        } catch (Exception e) {
            // Errors are only logged; a partly added view is not cleaned up here.
            XLog.tag(TAG).e("playLottieAnimation error: " + e.getMessage(), e);
        }
    }

    /**
     * Squashes the image to 80 % height in 100 ms and then starts the jump; the jump's end
     * restores full height.
     */
    @Override
    public void playPattingAnimation() {
        petImageView.animate().scaleY(0.8f).setDuration(100).setInterpolator(new DecelerateInterpolator()).withEndAction(() -> playJumpAnimation()).start();
    }

    /**
     * 播放跳动动画（原地上下跳跃）
     */
    private void playJumpAnimation() {
        // 先取消之前的跳动动画
        cancelJumpAnimation();

        // 保存初始 Y 位置（在 translationY 基础上）
        float initialTranslationY = petImageView.getTranslationY();
        // 向上跳动的距离（15dp）
        float jumpOffset = -dpToPx(15f);

        // 创建向上跳动的动画
        jumpAnimator = ValueAnimator.ofFloat(
                initialTranslationY,
                initialTranslationY + jumpOffset,  // 向上跳
                initialTranslationY   // 落回原位
        );
        // The keyframes go from the current offset to 15 dp higher and back within 200 ms, so the
        // pet ends at the translation it started from.
        jumpAnimator.setDuration(200);
        jumpAnimator.setInterpolator(new DecelerateInterpolator());

        // Only translationY is written, so a scale or horizontal offset set elsewhere is kept.
        ValueAnimator.AnimatorUpdateListener updateListener = animation -> {
            float translationY = (float) animation.getAnimatedValue();
            if (petImageView != null) {
                // 只修改 translationY，保留原有的 translationX 和 scale
                petImageView.setTranslationY(translationY);
            }
        };

        jumpAnimator.addUpdateListener(updateListener);

        // On a normal end the squash is undone. On cancel the scale is not restored here, but
        // cancellation comes from a new pat whose squash and jump restore it again.
        AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (petImageView != null) {
                    petImageView.animate().scaleY(1.0f).setDuration(100).start();
                }
                // Listeners are detached and the field cleared so cancelJumpAnimation does not act
                // on a finished animator.
                jumpAnimator.removeUpdateListener(updateListener);
                jumpAnimator.removeListener(this);
                jumpAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // 取消时也移除监听器
                jumpAnimator.removeUpdateListener(updateListener);
                jumpAnimator.removeListener(this);
                jumpAnimator = null;
            }
        };
        jumpAnimator.addListener(endListener);
        jumpAnimator.start();
    }

    /**
     * 播放气泡显示动画
     */
    private void playBubbleAnimation() {
        // 从下方弹出的动画
        bubbleButton.setAlpha(0f);
        // Starts transparent and half its height lower, then rises and fades in over 500 ms.
        bubbleButton.setTranslationY(bubbleButton.getHeight() / 2f);

        bubbleButton.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * 带动画显示
     */
    public void showWithAnimation() {
        // 隐藏原始宠物视图
        if (petView instanceof PlaceCellView) {
            // The original pet cell is hidden so only the overlay image is visible.
            PlaceCellView placeCellView = (PlaceCellView) petView;
            placeCellView.hide();

            // 确保磨砂背景强制刷新最新截图
            petView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Refreshed 500 ms later so the frosted capture no longer includes the hidden
                    // cell.
                    backgroundView.refresh();
                }
            }, 500);
        }

        // 宠物图片直接使用透明度动画显示
        petImageView.setAlpha(0f);
        // The image fades in over 300 ms.
        petImageView.animate().alpha(1f).setDuration(300).start();

        // Baby pets skip the content panel entirely; it is neither made visible nor slid in.
        if (presenter != null && PetBabyUiHelper.isBabyPet(presenter.getPetData())) {
            return;
        }

        // 内容面板从底部滑入
        contentPanel.setTranslationY(contentPanel.getHeight());
        // The panel starts one full height below its place and slides up over 300 ms.
        contentPanel.setVisibility(VISIBLE);
        // The row layout runs now and again when the slide ends, since button widths may only
        // settle after the panel is visible.
        contentPanel.animate().translationY(0f).setDuration(300).setInterpolator(new DecelerateInterpolator()).withEndAction(this::applyIosButtonScrollLayout).start();

        applyIosButtonScrollLayout();
    }

    /**
     * 带动画隐藏
     */
    public void hideWithAnimation(Runnable onComplete) {
        // 宠物图像淡出
        petImageView.animate().alpha(0f).setDuration(300).start();

        // 显示原始宠物图像
        if (petView instanceof PlaceCellView) {
            ((PlaceCellView) petView).show();
        }

        // For baby pets the callback runs at once, without waiting for the image fade, because no
        // panel animation is played.
        if (presenter != null && PetBabyUiHelper.isBabyPet(presenter.getPetData())) {
            if (onComplete != null) {
                // Otherwise the callback waits for the 300 ms panel slide.
                onComplete.run();
            }
            return;
        }

        // 内容面板向下移动
        contentPanel.animate().translationY(contentPanel.getHeight()).setDuration(300).setInterpolator(new DecelerateInterpolator()).withEndAction(() -> {
            // 动画完成后执行回调
            if (onComplete != null) {
                onComplete.run();
            }
        }).start();
    }

    /**
     * 取消滚动动画
     */
    private void cancelScrollAnimation() {
        // Only a running animator is cancelled; its cancel listener also clears the field.
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    /**
     * 取消跳动动画
     */
    private void cancelJumpAnimation() {
        // Same pattern as cancelScrollAnimation for the jump animator.
        if (jumpAnimator != null && jumpAnimator.isRunning()) {
            jumpAnimator.cancel();
            jumpAnimator = null;
        }
    }

    /**
     * 取消所有动画
     */
    private void cancelAllAnimations() {
        // Covers only the scroll and jump animators; view-property animations and the sheet
        // animators are not tracked here.
        cancelScrollAnimation();
        cancelJumpAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleanup on detach does not unregister the event resolvers; that happens only in dispose.
        super.onDetachedFromWindow();
        // 视图从窗口分离时清理所有动画
        cancelAllAnimations();
        // 如果底部sheet显示中，先隐藏（会调用animatePetImageForBottomSheet）
        if (isBottomSheetShowing) {
            // Resets the sheet flag and starts the restore animation. The saved frame is then
            // cleared at once, so a later show captures a new frame.
            hideBottomSheet();
        }
        // 清理实例变量（动画和监听器已经在上面清理了）
        originalPetImageFrame = null;
        XLog.tag(TAG).d("onDetachedFromWindow: all animations cancelled");
    }

    @Override
    public void showToast(String message) {
        // Uses the hosting Activity for a short custom toast.
        EToast.showCustom(UIUtil.getActivity(getContext()), message, Toast.LENGTH_SHORT);
    }

    /**
     * Resets the feed button and clears the baby parent and gender views, so a reopened overlay
     * does not show the previous state; the listener is told to close only after the hide
     * animation.
     */
    @Override
    public void closeWithAnimation() {
        // 重置喂食按钮到普通模式
        feedBtn.resetToNormal();
        if (babyParentView != null) {
            babyParentView.setVisibility(GONE);
        }
        updateBabyGenderView(null);

        hideWithAnimation(new Runnable() {
            @Override
            public void run() {
                // 动画完成后通知监听器关闭视图
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    /**
     * 显示底部sheet
     * 同时触发宠物图片的缩放和上移动画
     */
    public void showBottomSheet() {
        // Ignored when already showing or when the views are missing; the flag is set before the
        // animations start.
        if (isBottomSheetShowing || bottomSheetContainer == null || petImageView == null) return;
        isBottomSheetShowing = true;

        // 保存宠物图片的原始位置和大小（在显示sheet前保存）
        saveOriginalPetImageFrame();

        // 计算底部sheet内容高度
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Example: a screen height of 2000 px gives 1000 minus 59.24, so the sheet content is 940
        // px tall.
        float halfScreenHeight = screenHeight / 2f;
        int height = (int) (halfScreenHeight - 0.02962085308f * screenHeight);

        // 调整底部sheet内容区域高度（即使不需要调整，也设置一下以确保布局正确）
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) bottomSheetContent.getLayoutParams();
        // The height is written even when params already exist, so the sheet always uses the value
        // for the current screen.
        if (contentParams == null) {
            contentParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    height
            );
        } else {
            contentParams.height = height;
        }
        bottomSheetContent.setLayoutParams(contentParams);

        // 显示容器
        bottomSheetContainer.setVisibility(VISIBLE);
        // 设置初始透明度
        bottomSheetContainer.setAlpha(0f);
        // Container and backdrop start transparent; the content's start offset is set once its
        // height is known.
        backdropView.setAlpha(0f);

        // 先设置初始位置（在屏幕下方），然后触发显示动画
        bottomSheetContent.post(new Runnable() {
            // Posted because the new height is only laid out after this pass; the content is moved
            // down by its laid-out height and then animated up.
            @Override
            public void run() {
                // 设置初始位置在屏幕下方
                bottomSheetContent.setTranslationY(bottomSheetContent.getHeight());
                // 触发显示动画
                startBottomSheetShowAnimation();
            }
        });

        // 立即开始宠物图片动画（与底部sheet同时）
        animatePetImageForBottomSheet(true);

        // The pet-image animation above has already started, so it runs alongside the sheet
        // slide-in.
        XLog.tag(TAG).d("showBottomSheet: height=%d, screenHeight=%d", height, screenHeight);
    }

    /**
     * 触发底部sheet显示动画
     */
    private void startBottomSheetShowAnimation() {
        // 容器和背景淡入
        bottomSheetContainer.animate().alpha(1f).setDuration(300).start();
        // 内容区域向上滑动
        bottomSheetContent.animate().translationY(0f).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
        // 背景遮罩淡入
        backdropView.animate().alpha(1f).setDuration(300).start();
    }

    /**
     * 隐藏底部sheet
     */
    public void hideBottomSheet() {
        // Ignored when not showing; the flag is cleared before the animations start.
        if (!isBottomSheetShowing || bottomSheetContainer == null) return;
        isBottomSheetShowing = false;

        // 容器和背景淡出
        bottomSheetContainer.animate().alpha(0f).setDuration(300).withEndAction(() -> {
            // GONE only after the fade, so the 300 ms fade-out stays visible.
            bottomSheetContainer.setVisibility(GONE);
        }).start();

        // 内容区域向下移动
        bottomSheetContent.animate().translationY(bottomSheetContent.getHeight()).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();

        // 背景遮罩淡出
        backdropView.animate().alpha(0f).setDuration(300).start();

        // 恢复宠物图片
        animatePetImageForBottomSheet(false);

        XLog.tag(TAG).d("hideBottomSheet");
    }

    /**
     * 保存宠物图片的原始位置和大小（在显示sheet前调用）
     */
    private void saveOriginalPetImageFrame() {
        // Keeps the first saved frame until the restore animation ends and clears it, so a second
        // show during an animation does not save an enlarged frame.
        if (petImageView == null || originalPetImageFrame != null) {
            return; // 如果已经保存过，不再保存
        }
        
        // 保存相对于backgroundView的位置和大小
        originalPetImageFrame = new Rect(
                petImageView.getLeft(),
                petImageView.getTop(),
                petImageView.getRight(),
                petImageView.getBottom()
        );
        
        XLog.tag(TAG).d("saveOriginalPetImageFrame: (%d, %d, %dx%d)",
                originalPetImageFrame.left, originalPetImageFrame.top, 
                originalPetImageFrame.width(), originalPetImageFrame.height());
    }
    
    /**
     * 为宠物图片添加动画效果（显示/隐藏底部sheet时）
     * @param show true表示显示sheet（放大并上移），false表示隐藏sheet（恢复原位置）
     */
    private void animatePetImageForBottomSheet(boolean show) {
        // Show enlarges the image by 1.2 and lifts it, and hide animates back to the saved frame.
        // Both interpolate real layout params rather than scale properties, so the image is laid
        // out again on each frame.
        if (petImageView == null) {
            return;
        }
        
        if (show) {
            // 显示sheet时：放大并上移
            // 如果originalPetImageFrame为空，先保存
            if (originalPetImageFrame == null) {
                saveOriginalPetImageFrame();
            }
            
            if (originalPetImageFrame == null) {
                XLog.tag(TAG).w("animatePetImageForBottomSheet: originalPetImageFrame is null");
                return;
            }
            
            // 放大比例（放大1.2倍）
            float scale = 1.2f;
            // Example: a 400×400 frame at left 100, top 800 grows to 480×480; its centre x of 300
            // gives a target left of 60.
            int targetWidth = (int) (originalPetImageFrame.width() * scale);
            int targetHeight = (int) (originalPetImageFrame.height() * scale);
            
            // 向上移动的距离为屏幕高度的一定比例
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // With a 2000-px screen this ratio gives 355 px.
            float topMarginRatio = 0.17772512f;
            float moveUpDistance = screenHeight * topMarginRatio;

            // 计算目标位置（相对于backgroundView）
            int targetLeft = originalPetImageFrame.centerX() - targetWidth / 2;
            // The target is measured from the original bottom: 1200 minus 480 minus 355 gives a
            // target top of 365, so the enlarged image's bottom sits 355 px above where the
            // original bottom was.
            int targetTop = originalPetImageFrame.bottom - targetHeight - (int) moveUpDistance;
            
            // 如果 petImageView 的 layoutParams 还没设置，先设置初始位置
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) petImageView.getLayoutParams();
            // Missing params are built from the saved frame so the animation has a defined start.
            if (params == null) {
                params = new FrameLayout.LayoutParams(
                        originalPetImageFrame.width(),
                        originalPetImageFrame.height()
                );
                params.leftMargin = originalPetImageFrame.left;
                params.topMargin = originalPetImageFrame.top;
                petImageView.setLayoutParams(params);
            }
            
            // 获取当前的 width, height, leftMargin, topMargin
            final int startWidth = params.width;
            final int startHeight = params.height;
            final int startLeftMargin = params.leftMargin;
            final int startTopMargin = params.topMargin;
            
            // 保存目标位置到 final 变量，用于动画更新
            final int finalTargetLeft = targetLeft;
            final int finalTargetTop = targetTop;
            
            // 使用 ValueAnimator 手动处理 Y 轴距离变化
            final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            
            animator.addUpdateListener(animation -> {
                // The interpolated fraction goes from 0 to 1; each frame places width, height and
                // both margins linearly between start and target, so the centre moves smoothly as
                // the size grows.
                float fraction = animation.getAnimatedFraction();
                
                // 计算当前的 width, height, margin
                int currentWidth = (int) (startWidth + (targetWidth - startWidth) * fraction);
                int currentHeight = (int) (startHeight + (targetHeight - startHeight) * fraction);
                int currentLeftMargin = (int) (startLeftMargin + (finalTargetLeft - startLeftMargin) * fraction);
                int currentTopMargin = (int) (startTopMargin + (finalTargetTop - startTopMargin) * fraction);
                
                // 更新 LayoutParams
                FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) petImageView.getLayoutParams();
                if (currentParams != null) {
                    currentParams.width = currentWidth;
                    currentParams.height = currentHeight;
                    currentParams.leftMargin = currentLeftMargin;
                    currentParams.topMargin = currentTopMargin;
                    petImageView.setLayoutParams(currentParams);
                }
            });
            
            animator.start();
            
            XLog.tag(TAG).d("animatePetImageForBottomSheet: show=true, scale=%.2f, moveUp=%.0f, newPos=(%d, %d)",
                    scale, moveUpDistance, targetLeft, targetTop);
        } else {
            // 隐藏sheet时：恢复原位置和大小
            if (originalPetImageFrame == null) {
                XLog.tag(TAG).w("animatePetImageForBottomSheet: originalPetImageFrame is null, cannot restore");
                return;
            }
            
            // 获取当前的 width, height, margin（可能是放大并上移后的值）
            FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) petImageView.getLayoutParams();
            if (currentParams == null) {
                return;
            }
            
            // Starts from the current, possibly enlarged, params and ends exactly at the saved
            // frame.
            final int startWidth = currentParams.width;
            final int startHeight = currentParams.height;
            final int startLeftMargin = currentParams.leftMargin;
            final int startTopMargin = currentParams.topMargin;
            
            final int targetWidth = originalPetImageFrame.width();
            final int targetHeight = originalPetImageFrame.height();
            final int targetLeftMargin = originalPetImageFrame.left;
            final int targetTopMargin = originalPetImageFrame.top;
            
            // 使用 ValueAnimator 手动恢复 Y 轴距离
            final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            
            animator.addUpdateListener(animation -> {
                float fraction = animation.getAnimatedFraction();
                
                // 计算当前的 width, height, margin
                int currentWidth = (int) (startWidth + (targetWidth - startWidth) * fraction);
                int currentHeight = (int) (startHeight + (targetHeight - startHeight) * fraction);
                int currentLeftMargin = (int) (startLeftMargin + (targetLeftMargin - startLeftMargin) * fraction);
                int currentTopMargin = (int) (startTopMargin + (targetTopMargin - startTopMargin) * fraction);
                
                // 更新 LayoutParams
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) petImageView.getLayoutParams();
                if (params != null) {
                    params.width = currentWidth;
                    params.height = currentHeight;
                    params.leftMargin = currentLeftMargin;
                    params.topMargin = currentTopMargin;
                    petImageView.setLayoutParams(params);
                }
            });
            
            // The saved frame is cleared only on a normal end, so the next show saves the image's
            // frame at that time.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 动画结束后清除 originalPetImageFrame
                    originalPetImageFrame = null;
                }
            });
            
            animator.start();
            
            XLog.tag(TAG).d("animatePetImageForBottomSheet: show=false, restored to original");
        }
    }
    
    /**
     * 检查底部sheet是否显示中
     */
    public boolean isBottomSheetShowing() {
        // Reflects the guard flag, which changes at the start of the show and hide animations, not
        // when they finish.
        return isBottomSheetShowing;
    }

    /**
     * dp 转 px（使用 DensityUtil 工具类）
     */
    private int dpToPx(float dp) {
        // All dp values in this class go through DensityUtil, so they share its rounding.
        return DensityUtil.dpToPx(dp);
    }

    /**
     * Only one listener is kept; a new call replaces the old one, and null stops notifications.
     */
    public void setOnPetInteractListener(OnPetInteractListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the pet in the presenter, sets the relocate dimming and initialises the outfit grid
     * for this pet. Without a presenter nothing is done; each call sets the grid's item listener
     * and initialises the grid again.
     */
    public void setPetData(PetVO petVO, boolean isOwner) {
        if (presenter != null) {
            presenter.setPetData(petVO, isOwner);
            refreshFeatureGateState();
            // Dimmed to half alpha unless the gate is unlocked and the presenter allows
            // relocation, as in applyFeatureGateRefresh.
            boolean isRelocatable = featureGateUnlocked && presenter.isCanPetRelocate();
            relocateBtn.setAlpha(isRelocatable ? 1.0f : 0.5f);
        } else {
            return;
        }
        petOutfitGridArea.setOnChatOutfitItemClickListener(new ChatGridAdapter.OnChatOutfitItemClickListener() {
            @Override
            public void onItemClick(ChatOutfitItemData outfitData, boolean selected) {
                // Only a tap on an item that is not selected opens its detail or progress page.
                if (!selected) {
                    OutfitProgressRouteHelper.openOutfitDetailOrProgress(UIUtil.getActivity(getContext()), outfitData);
                }
            }

            @Override
            public void onChangeClick(ChatOutfitItemData outfitData, int selectedIndex, int position) {}

            @Override
            public void onAddClick(ChatGridItemData chatGridItemData, int selectedIndex) {
                // Only the OUTFIT_PET add tile does anything; other sub-types fall through to the
                // empty default.
                if (chatGridItemData == null || chatGridItemData.getSubType() == null || petVO == null) return;
                switch (chatGridItemData.getSubType()) {
                    case OUTFIT_PET:
                        // Describes the pet as a companion with its avatar, pet id and BABY or PET
                        // type.
                        CompanionRespVO companionRespVO = new CompanionRespVO();
                        CompanionBasicInfoVO basicInfoVO = new CompanionBasicInfoVO();
                        basicInfoVO.setAvatar(petVO.getAvatar());
                        basicInfoVO.setUserId(petVO.getPetId());
                        basicInfoVO.setUserType(resolvePetOutfitUserType());
                        companionRespVO.setCompanion(basicInfoVO);
                        Map<String, Object> params = null;
                        Gson gson = new Gson();
                        String json = gson.toJson(companionRespVO);
                        // The Gson round trip turns the value object into a plain map, so it can
                        // be passed as the route's character parameter.
                        Map characters = gson.fromJson(json, Map.class);
                        params = new HashMap<>();
                        params.put("character", characters);

                        RouterNav.launchFlutterActivity(UIUtil.getActivity(getContext()), "/flutter/custom-outfit", params);
                        break;
                    default:break;
                }
            }

            @Override
            public void onFavorClick(ChatOutfitItemData outfitData, boolean newFavorState, int selectedIndex, int position) {}
        });
        // The provider answers from the petVO captured by this call. Conversation, session and
        // image style are empty, the group id is 0 and there is no companion object.
        petOutfitGridArea.initialize(ChatInteractiveType.PET_OUTFIT, presenter.getHouseInfoProvider(), new ChatInfoProvider() {
            @Override
            public String getConversationId() {
                return "";
            }

            @Override
            public String getSessionId() {
                return "";
            }

            @Override
            public Long targetUserId() {
                return petVO.getPetId();
            }

            @Override
            public String targetUserName() {
                return petVO.getGivenName();
            }

            @Override
            public String targetUserAvatar() {
                return petVO.getAvatar();
            }

            @Override
            public UserTypeEnum targetUserType() {
                return resolvePetOutfitUserType();
            }

            @Override
            public CompanionTypeEnum targetCompanionType() {
                return resolvePetOutfitCompanionType();
            }

            @Override
            public String getImageStyle() {
                return "";
            }

            @Override
            public Long getGroupId() {
                return 0L;
            }

            @Override
            public UserCompanionVO getCompanionVO() {
                return null;
            }

            @Override
            public void reset() {

            }
        }, false);
    }

    @Override
    public void showHouseSelectSheet() {
        if (houseSelectDialog != null) {
            houseSelectDialog.show();
        }
    }

    @Override
    public void setHouseChooseListData(List<HouseDetailVO2> houseDetailVO2List) {
        // Replaces the adapter's list, which is empty until the presenter delivers houses.
        if (houseSelectAdapter != null) {
            houseSelectAdapter.setData(houseDetailVO2List);
        }
    }

    @Override
    public void showLoading() {
        if (loadingDialog != null) loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    public PetInteractContract.Presenter getPresenter() {
        return presenter;
    }

    /**
     * Must be called by the owner: it closes dialogs, detaches the presenter and unregisters all
     * three event resolvers, none of which happens on window detach.
     */
    public void dispose() {
        if (loadingDialog != null) loadingDialog.dismiss();
        hideRelocateRoomDialog();
        if (houseSelectDialog != null) {
            houseSelectDialog.dismiss();
        }
        // Detaching after dismissing the dialogs means their dismissal does not reach the
        // presenter through this view afterwards.
        if (presenter != null) {
            presenter.detachView();
        }
        if (petInteractEventResolver != null) {
            petInteractEventResolver.unregister();
        }
        if (currencyUpdateEventResolver != null) {
            currencyUpdateEventResolver.unregister();
            currencyUpdateEventResolver = null;
        }
        if (featureGateRefreshEventResolver != null) {
            featureGateRefreshEventResolver.unregister();
            featureGateRefreshEventResolver = null;
        }
    }
}
