/*
 * Renders one room of a home as a zoomable content view, laying out furniture slots, pets and
 * babies, and paw-print and poop marks from per-room-type coordinates read from HomeConfigManager;
 * those coordinates are halved and converted from dp to px before being passed to addChildView.
 * Pet cells are kept in a lock-guarded list that slot allocation, lookup and removal all share, so
 * a slot number held by one cell is skipped when placing another. Taps lead to network calls
 * through PetInteractModel (cleaning marks) and FusionDailyRewardModel (claiming rare-furniture
 * rewards), each wrapped in a shared loading dialog. acquire registers the event resolvers that
 * push pet, outfit and excreta updates into this view, and dispose unregisters them and clears the
 * tracked cells. Entering decoration mode hides pets, marks and companion cells, and makes
 * furniture and baby taps do nothing.
 */
package ai.enjoy.business.home.homeplace.room;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.IChatLauncher;
import ai.enjoy.business.chat.reality.invite.enums.SocialInChatType;
import ai.enjoy.business.chat.widget.rightstoast.RightsToast;
import ai.enjoy.business.event.PetExcretaCleanEventResolver;
import ai.enjoy.business.event.PetExcretaNotificationEventResolver;
import ai.enjoy.business.event.PetRoomAddInOrUpdateEventResolver;
import ai.enjoy.business.event.PetRoomOutfitChangeEventResolver;
import ai.enjoy.business.event.PetRoomRemoveEventResolver;
import ai.enjoy.business.event.PlaceCompanionsLocalRefreshEventResolver;
import ai.enjoy.business.home.homeplace.HomeConfigManager;
import ai.enjoy.business.home.homeplace.HomeRoomZOrder;
import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.business.home.homeplace.baby.GrowthStageEnum;
import ai.enjoy.business.home.homeplace.decoration.DecorationPlaceView;
import ai.enjoy.business.home.homeplace.decoration.WallpaperResourceUtil;
import ai.enjoy.business.home.homeplace.excretacleananim.StoneAnimationHelper;
import ai.enjoy.business.home.homeplace.fusion.FusionDailyRewardClaimStore;
import ai.enjoy.business.home.homeplace.fusion.FusionDailyRewardModel;
import ai.enjoy.business.home.homeplace.fusion.FusionRareItemHelper;
import ai.enjoy.business.home.homeplace.pet.widgets.PetInteractModel;
import ai.enjoy.business.home.homeplace.vo.CompanionsPosition;
import ai.enjoy.business.home.homeplace.vo.FurniturePosition;
import ai.enjoy.business.home.homeplace.vo.PetsPawPrintsPosition;
import ai.enjoy.business.home.homeplace.vo.PetsPoopedPosition;
import ai.enjoy.business.home.homeplace.vo.PetsPosition;
import ai.enjoy.business.home.homeplace.vo.PositionBase;
import ai.enjoy.business.home.homeplace.vo.WindowData;
import ai.enjoy.business.home.homeplace.widgets.FurnitureCellView;
import ai.enjoy.business.home.homeplace.widgets.HomeBabyLongPressPopup;
import ai.enjoy.business.home.homeplace.widgets.HomeFurnitureLongPressPopup;
import ai.enjoy.business.home.homeplace.widgets.PetExcretaCellView;
import ai.enjoy.business.home.homeplace.widgets.PetFootprintCellView;
import ai.enjoy.business.home.homeplace.widgets.PetPoopCellView;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetBabyUiHelper;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetCellView;
import ai.enjoy.business.notification.NotificationPetExcreta;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.business.ugc.place.widgets.PlaceCellView;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.sound.SoundEffect;
import ai.enjoy.mgr.sound.SoundEffectManager;
import ai.enjoy.net.api.common.CompanionGrowthStageEnum;
import ai.enjoy.net.api.cultivation.LocationAreaItems2VO;
import ai.enjoy.net.api.cultivation.PetExcretaCleanReq2VO;
import ai.enjoy.net.api.cultivation.PetExcretaCleanResultVO;
import ai.enjoy.net.api.cultivation.PetExcretaEnum;
import ai.enjoy.net.api.cultivation.PetExcretaTypeEnum;
import ai.enjoy.net.api.cultivation.PetExcretaVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.fusion.FusionClaimDailyRewardReqVO;
import ai.enjoy.net.api.fusion.FusionClaimDailyRewardRespVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.DrawableProcessUtil;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.ScalableContentView;
import ai.enjoy.widgets.loading.GlobalLoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoomView extends DecorationPlaceView {
    /**
     * Server error code for a rare-furniture reward already claimed; onError shows a localized
     * cooldown toast for it instead of the server message.
     */
    private static final int FUSION_DAILY_REWARD_ALREADY_CLAIMED_CODE = 900001;
    /**
     * Minimum gap between two claim requests for the same rare item, compared against
     * SystemClock.elapsedRealtime values stored in rareRewardTapTimes.
     */
    private static final long RARE_REWARD_TAP_THROTTLE_MS = 5000;
    private static final String TAG = "RoomView";
    private FusionDailyRewardModel fusionDailyRewardModel;
    private Long houseId;
    private GlobalLoadingDialog loadingDialog;
    private Handler mainHandler;
    private PetInteractModel model;
    private PlaceCompanionsLocalRefreshEventResolver pacementLocalRefreshEventResolver;
    private PetExcretaCleanEventResolver petExcreteCleanEventResolver;
    private PetExcretaNotificationEventResolver petExcreteNotificationEventResolver;
    private PetRoomAddInOrUpdateEventResolver petRoomAddInEventResolver;
    private PetRoomOutfitChangeEventResolver petRoomOutfitChangeEventResolver;
    private PetRoomRemoveEventResolver petRoomRemoveEventResolver;
    private Long roomId;
    private RoomType roomType;
    private List<PetCellView> petCellViews = new ArrayList<>();
    /**
     * Guards petCellViews in the methods that add, count, search, remove or clear cells;
     * findPetCellViewById copies the list under it and then iterates the copy outside the lock.
     */
    private final Object petCellViewsLock = new Object();
    private List<PetFootprintCellView> petFootprintCellViews = new ArrayList<>();
    private List<PetPoopCellView> petPoopCellViews = new ArrayList<>();
    /**
     * Maps a rare item's itemsId to the elapsedRealtime of its last accepted claim tap; cleared in
     * dispose.
     */
    private final Map<Long, Long> rareRewardTapTimes = new HashMap<>();
    /**
     * Only an owner can claim rare-furniture rewards; for anyone else doRareFurnitureClickAction
     * returns without a request.
     */
    private boolean owner = false;
    /**
     * Baby pet whose frame change was deferred because it held chat focus; unlockAndReturn
     * consumes it once focus is released.
     */
    private Long pendingGrowthImagePetId = null;

    /**
     * Asks each pet cell to refresh from its local data; a null or empty list makes this a no-op.
     */
    public void refreshPetViewLocal() {
        List<PetCellView> list = this.petCellViews;
        if (list == null || list.isEmpty()) {
            return;
        }
        // Iterates the list directly, not a snapshot taken under petCellViewsLock.
        for (PetCellView petCellView : this.petCellViews) {
            petCellView.refreshLocal();
        }
    }

    /**
     * Walks the furniture cells created in addFurnituresView so each can re-read its rare reward
     * state, for example after a claim is stored.
     */
    public void refreshRareRewardStates() {
        for (FurnitureCellView furnitureCellView : furnitureViews) {
            furnitureCellView.refreshRareRewardState();
        }
    }

    /**
     * Updates only the first cell whose pet id equals petId; a null petId never matches because
     * equals is called on the cell's id.
     */
    public void refreshPetOutfit(Long petId, String image) {
        for (PetCellView petCellView : this.petCellViews) {
            if (petCellView.getData() != null && petCellView.getData().getPetId() != null && petCellView.getData().getPetId().equals(petId)) {
                petCellView.updatePetImage(image);
                break;
            }
        }
    }

    /**
     * Shows message in the chat bubble of the first cell whose pet id matches; cleanPetExcreta
     * uses this to show the pet's reply after a successful clean.
     */
    public void refreshPetChatBubble(Long petId, String message) {
        for (PetCellView petCellView : this.petCellViews) {
            if (petCellView.getData() != null && petCellView.getData().getPetId() != null && petCellView.getData().getPetId().equals(petId)) {
                petCellView.updateChatBubble(message);
                break;
            }
        }
    }

    /**
     * All three constructors delegate to init so the scale limits, models and dialog exist however
     * the view is inflated.
     */
    public RoomView(Context context) {
        super(context);
        init(context);
    }

    public RoomView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public RoomView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    /**
     * Starts the room at 80% scale within a 0.6 to 1.5 range and turns off child and padding
     * clipping so cells placed or scaled past their parent's bounds (such as the enlarged pet
     * frames) are still drawn.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        setClipChildren(false);
        setClipToPadding(false);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.currentScale = 0.8f;
        setMinScale(0.6f);
        setMaxScale(1.5f);
        this.model = new PetInteractModel();
        this.fusionDailyRewardModel = new FusionDailyRewardModel();
        this.loadingDialog = new GlobalLoadingDialog(getContext());
    }

    /**
     * Centers the room horizontally on the curtain (or window) when one is configured,
     * otherwise centers the whole content.
     */
    @Override
    protected float initTranslateX(float width, float sourceWidth, float scaledWidth) {
        WindowData windowData;
        PositionBase curtain;
        // minTranslateX is the farthest left the content may shift when it is wider than the
        // viewport; half of it centers the content.
        float minTranslateX = width - scaledWidth;
        float centeredTranslateX = minTranslateX / 2.0f;
        // Falls back to plain centering when there is no room type, no source width to derive a
        // scale from, or no window configuration for this room type.
        if (this.roomType != null && sourceWidth > 0.0f && (windowData = HomeConfigManager.getInstance().getWindowData(this.roomType)) != null) {
            if (windowData.getCurtain() != null) {
                curtain = windowData.getCurtain();
            } else if (windowData.getWindow() != null) {
                curtain = windowData.getWindow();
            } else {
                return centeredTranslateX;
            }
            // Config coordinates are halved before the dp-to-px conversion, as everywhere else in
            // this view; x is the curtain's horizontal center in config units.
            float x = curtain.getX() + (curtain.getWidth() / 2.0f);
            float px = width / 2.0f;
            float dpToPx = DensityUtil.dpToPx(getContext(), x / 2.0f);
            float scaleRatio = scaledWidth / sourceWidth;
            // k places the curtain center at the viewport center: e.g. width 1080, sourceWidth
            // 2000, scaledWidth 1600, and a curtain center that dpToPx turns into 1000 px gives
            // scaleRatio 0.8 and k = 540 - 800 = -260.
            float k = px - (dpToPx * scaleRatio);
            // When the content is wider than the viewport, k is clamped to [minTranslateX, 0] so
            // no empty edge shows (the -260 above lies inside [-520, 0] and is kept); narrower
            // content uses k unclamped.
            return scaledWidth > width ? Math.max(minTranslateX, Math.min(0.0f, k)) : k;
        }
        return centeredTranslateX;
    }

    @Override
    protected Drawable processDrawable(Context context, Drawable drawable) {
        // Output array for the two edge colors that processDrawableWithSize reports; the posted
        // runnable reads it after that call has returned.
        int[] outEdgeColors = new int[2];
        RoomType roomType = this.roomType;
        // Uses Studio's wallpaper sizing when no room type has been set yet.
        WallpaperResourceUtil.HomeWallpaperProcessParams resolveHomeWallpaperProcessParams = WallpaperResourceUtil.resolveHomeWallpaperProcessParams(context, roomType != null ? roomType : RoomType.Studio);
        Drawable processDrawableWithSize = DrawableProcessUtil.processDrawableWithSize(context, drawable, resolveHomeWallpaperProcessParams.targetWidthPx, resolveHomeWallpaperProcessParams.targetHeightPx, resolveHomeWallpaperProcessParams.marginPx, DrawableProcessUtil.GRADIENT_POSITIONS_HOME, outEdgeColors, false);
        // The edge fade and the half-and-half background are applied to views through a runnable
        // posted to the main thread, while the resized drawable itself is returned at once.
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                setContentBackgroundEdgeFade(outEdgeColors[0], outEdgeColors[1], DrawableProcessUtil.GRADIENT_POSITIONS_HOME);
                setBackground(DrawableProcessUtil.createHalfHalfDrawable(outEdgeColors, DrawableProcessUtil.GRADIENT_POSITIONS_HOME));
            }
        });
        return processDrawableWithSize;
    }

    /**
     * Creates one cell per configured furniture slot for roomType, whether or not an item occupies
     * it; an empty list still yields all slots as empty cells, but a null list adds nothing.
     */
    public void addFurnituresView(List<LocationAreaItems2VO> list, RoomType roomType) {
        if (list == null) {
            return;
        }
        for (FurniturePosition furniturePosition : HomeConfigManager.getInstance().getFurniturePositionList(roomType)) {
            FurnitureCellView furnitureCellView = new FurnitureCellView(getContext());
            furnitureCellView.setPositionData(furniturePosition);
            // The first item whose position equals the slot number fills the slot; items without a
            // position, or whose position matches no slot, are not shown.
            for (LocationAreaItems2VO item : list) {
                if (item.getPosition() != null && furniturePosition.getPosition() == item.getPosition().intValue()) {
                    furnitureCellView.setItemData(item);
                    break;
                }
            }
            // updateUI runs before the cell is attached so it starts in the right decoration
            // state.
            furnitureCellView.updateUI(getContext(), isInDecoration());
            bindFurniturePress(furnitureCellView);
            this.furnitureViews.add(furnitureCellView);
            addChildView(furnitureCellView, DensityUtil.dpToPx(getContext(), furniturePosition.getX() / 2.0f), DensityUtil.dpToPx(getContext(), furniturePosition.getY() / 2.0f), DensityUtil.dpToPx(getContext(), furniturePosition.getWidth() / 2.0f), DensityUtil.dpToPx(getContext(), furniturePosition.getHeight() / 2.0f));
            // Z order is applied after addChildView, from the slot's configuration.
            HomeRoomZOrder.applyFurnitureZ(furnitureCellView, furniturePosition);
        }
    }

    @Override
    public void addMapCellWithIndex(MapCellView mapCellView, int index) {
        super.addMapCellWithIndex(mapCellView, index);
        // Companion slots are numbered from 1 in the configuration while cell indexes start at 0,
        // so index 0 maps to slot 1.
        CompanionsPosition companionsPosition = HomeConfigManager.getInstance().getCompanionsPosition(this.roomType, index + 1);
        // Without a configured slot or a room type the cell keeps the base class placement and no
        // z order is set.
        if (companionsPosition == null || this.roomType == null) {
            return;
        }
        HomeRoomZOrder.applyContentFrameZ(mapCellView, HomeConfigManager.getInstance().getRoomHeight(this.roomType), companionsPosition);
    }

    @Override
    protected ScalableContentView.LayoutParams getCompanionPositionByIndex(int index) {
        // Same 1-based slot lookup as addMapCellWithIndex; returns null when the slot is not
        // configured.
        CompanionsPosition companionsPosition = HomeConfigManager.getInstance().getCompanionsPosition(this.roomType, index + 1);
        if (companionsPosition == null) {
            return null;
        }
        // Passes the configured x, y, width and height unchanged, without the halve-and-dp
        // conversion used for furniture and pet frames.
        return new ScalableContentView.LayoutParams(companionsPosition.getX(), companionsPosition.getY(), companionsPosition.getWidth(), companionsPosition.getHeight());
    }

    /**
     * Places each pet in a random free slot: the configured pet slot ids are shuffled once, and
     * slots already held by cached pet cells are excluded.
     */
    public void addPets(List<PetVO> list, RoomType roomType) {
        // A null roomType falls back to the room's own type; if that is also null, or the list is
        // null or empty, nothing is added.
        if (roomType == null) {
            roomType = this.roomType;
        }
        if (list == null || list.isEmpty() || roomType == null) {
            return;
        }
        int pets = list.size();
        int size;
        synchronized (this.petCellViewsLock) {
            size = this.petCellViews.size();
        }
        XLog.tag(TAG).d("addPets: roomId=%s type=%s petCount=%d cachedPetViews=%d", this.roomId, roomType, Integer.valueOf(pets), Integer.valueOf(size));
        // Snapshot of slots held before this call; it is then grown by each slot handed out in the
        // loop.
        Set<Integer> usedPetPositionIds = getUsedPetPositionIds();
        List<Integer> shuffledPositionIds = new ArrayList<>(HomeConfigManager.getInstance().getPetPositionIds(roomType));
        Collections.shuffle(shuffledPositionIds);
        for (PetVO petVO : list) {
            // A null result is logged and still passed on, so addPetToVacancy can either update an
            // existing cell for this pet or search the configured slots itself.
            Integer positionId = findAvailablePositionIdForPet(petVO, roomType, shuffledPositionIds, usedPetPositionIds);
            if (positionId == null) {
                Logger.Builder logger = XLog.tag(TAG);
                logger.w("addPets: no available position petId=%s usedSlots=%s cachedPetViews=%d", petVO != null ? petVO.getPetId() : null, usedPetPositionIds, Integer.valueOf(size));
            }
            if (addPetToVacancy(petVO, positionId, roomType) == null) {
                Logger.Builder logger = XLog.tag(TAG);
                logger.w("addPets: addPetToVacancy failed petId=%s positionId=%s", petVO != null ? petVO.getPetId() : null, positionId);
            }
            // Recording the slot keeps the next pet in this batch from being given the same one.
            if (positionId != null) {
                usedPetPositionIds.add(positionId);
            }
        }
    }

    /**
     * Babies use slot ids configured for their growth stage; all other pets share the room's pet
     * slot ids.
     */
    private List<Integer> getConfiguredPositionIds(PetVO petVO, RoomType roomType) {
        if (PetBabyUiHelper.isBabyPet(petVO)) {
            return HomeConfigManager.getInstance().getBabyPositionIds(roomType, GrowthStageEnum.from(petVO.getBabyLifeStage()));
        }
        return HomeConfigManager.getInstance().getPetPositionIds(roomType);
    }

    /**
     * Resolves a slot number to its frame data using the same baby-or-pet split as
     * getConfiguredPositionIds; null means the slot has no entry for this pet kind or stage.
     */
    private PetsPosition resolvePetPosition(PetVO petVO, RoomType roomType, int positionId) {
        return PetBabyUiHelper.isBabyPet(petVO) ? HomeConfigManager.getInstance().getBabyPosition(roomType, GrowthStageEnum.from(petVO.getBabyLifeStage()), positionId) : HomeConfigManager.getInstance().getPetPosition(roomType, positionId);
    }

    /**
     * Returns the first id in list order that is not in usedIds and has a resolvable position for
     * this pet, so the shuffled order passed by addPets decides which free slot is taken.
     */
    private Integer findAvailablePositionIdForPet(PetVO petVO, RoomType roomType, List<Integer> list, Set<Integer> usedIds) {
        if (roomType == null) {
            roomType = this.roomType;
        }
        if (roomType == null) {
            return null;
        }
        for (Integer positionId : list) {
            if (!usedIds.contains(positionId) && resolvePetPosition(petVO, roomType, positionId.intValue()) != null) {
                return positionId;
            }
        }
        return null;
    }

    /**
     * Searches the slots configured for this pet's kind against the slots held right now by
     * tracked cells.
     */
    private Integer findVacantPetPositionId(PetVO petVO, RoomType roomType) {
        if (roomType == null) {
            roomType = this.roomType;
        }
        if (roomType == null) {
            return null;
        }
        return findAvailablePositionIdForPet(petVO, roomType, getConfiguredPositionIds(petVO, roomType), getUsedPetPositionIds());
    }

    /**
     * Collects the slot number of every tracked pet cell that has a position, including cells
     * currently detached from the room.
     */
    private Set<Integer> getUsedPetPositionIds() {
        Set<Integer> hashSet = new HashSet<>();
        synchronized (this.petCellViewsLock) {
            for (PetCellView petCellView : this.petCellViews) {
                PetsPosition petPosition = petCellView.getPetPosition();
                if (petPosition != null) {
                    hashSet.add(Integer.valueOf(petPosition.getPosition()));
                }
            }
        }
        return hashSet;
    }

    /**
     * Returns the cell for petVO: an existing tracked cell with the same pet id is updated in
     * place, otherwise a new cell is created in positionId or, if that is null, in the first
     * vacant slot.
     */
    public PetCellView addPetToVacancy(PetVO petVO, Integer positionId, RoomType roomType) {
        if (roomType == null) {
            roomType = this.roomType;
        }
        if (petVO != null && petVO.getPetId() != null) {
            PetCellView existingView = findPetCellViewById(petVO.getPetId());
            if (existingView != null) {
                PetsPosition petPosition = existingView.getPetPosition();
                // The existing cell keeps its current slot; only its pet data is replaced.
                existingView.setPetInfo(petPosition, petVO);
                // An attached cell needs nothing more, so a known pet is never given a second cell
                // or moved.
                if (existingView.getParent() != null) {
                    return existingView;
                }
                // The view is cached but detached from the room: find it a slot and attach it again.
                if (petPosition == null) {
                    if (positionId == null) {
                        positionId = findVacantPetPositionId(petVO, roomType);
                    }
                    petPosition = positionId != null ? resolvePetPosition(petVO, roomType, positionId.intValue()) : null;
                    if (petPosition != null) {
                        existingView.setPetInfo(petPosition, petVO);
                    }
                }
                if (petPosition != null) {
                    bindPetCellViewClickListener(existingView);
                    attachPetCellViewToRoom(existingView, petVO, petPosition, roomType);
                    XLog.tag(TAG).d("addPetToVacancy: re-attach detached petId=%s roomId=%s position=%d", petVO.getPetId(), this.roomId, Integer.valueOf(petPosition.getPosition()));
                    return existingView;
                }
                XLog.tag(TAG).w("addPetToVacancy: detached petId=%s has no position to re-attach roomId=%s", petVO.getPetId(), this.roomId);
                // Still returns the cell although it is not attached, so callers do not treat the
                // pet as missing.
                return existingView;
            }
        }
        // Only reached for a pet with no id or with no tracked cell.
        if (positionId == null) {
            positionId = findVacantPetPositionId(petVO, roomType);
        }
        if (positionId == null) {
            int size;
            synchronized (this.petCellViewsLock) {
                size = this.petCellViews.size();
            }
            XLog.tag(TAG).w("addPetToVacancy: no vacant position petId=%s roomId=%s cachedPetViews=%d", petVO != null ? petVO.getPetId() : null, this.roomId, Integer.valueOf(size));
            return null;
        }
        PetsPosition resolvePetPosition = resolvePetPosition(petVO, roomType, positionId.intValue());
        if (resolvePetPosition == null) {
            return null;
        }
        // New cells are added to the tracked list before being attached, so getUsedPetPositionIds
        // already counts their slot.
        PetCellView petCellView = new PetCellView(getContext());
        petCellView.setPetInfo(resolvePetPosition, petVO);
        bindPetCellViewClickListener(petCellView);
        synchronized (this.petCellViewsLock) {
            this.petCellViews.add(petCellView);
        }
        attachPetCellViewToRoom(petCellView, petVO, resolvePetPosition, roomType);
        return petCellView;
    }

    /**
     * A pet tap zooms the room onto that pet through doPetFocusAnim.
     */
    private void bindPetCellViewClickListener(final PetCellView petCellView) {
        petCellView.setOnPetClickListener(new PetCellView.OnPetClickListener() {
            @Override
            public void onPetClick(PetsPosition petsPosition, PetVO petVO) {
                RoomView.this.doPetFocusAnim(petCellView);
            }
        });
    }

    /**
     * Order matters: the cell is added at its frame first, babies then get the long-press popup,
     * and z order is applied last from the slot data.
     */
    private void attachPetCellViewToRoom(PetCellView petCellView, PetVO petVO, PetsPosition petsPosition, RoomType roomType) {
        PetCellFrame resolvePetCellFrame = resolvePetCellFrame(petVO, petsPosition);
        addChildView(petCellView, resolvePetCellFrame.x, resolvePetCellFrame.y, resolvePetCellFrame.width, resolvePetCellFrame.height);
        if (PetBabyUiHelper.isBabyPet(petVO)) {
            bindBabyLongPress(petCellView);
        }
        applyPetCellZOrder(petCellView, petsPosition, roomType);
    }

    /**
     * Pets (and little-child babies) are enlarged by 1.5x, centered horizontally and bottom-aligned
     * on their configured slot; other babies use the slot as is.
     */
    private PetCellFrame resolvePetCellFrame(PetVO petVO, PetsPosition petsPosition) {
        // Converts the configured slot to px the same way as furniture: each value is halved, then
        // passed through DensityUtil.dpToPx.
        int x = DensityUtil.dpToPx(getContext(), petsPosition.getX() / 2.0f);
        int y = DensityUtil.dpToPx(getContext(), petsPosition.getY() / 2.0f);
        int width = DensityUtil.dpToPx(getContext(), petsPosition.getWidth() / 2.0f);
        int height = DensityUtil.dpToPx(getContext(), petsPosition.getHeight() / 2.0f);
        if (PetBabyUiHelper.isBabyPet(petVO)) {
            if (GrowthStageEnum.isLittleChild(petVO.getBabyLifeStage())) {
                // Little-child babies get the 1.5 factor times a stage factor; e.g. width 100 px
                // as INFANT gives round(100 * 1.5 * 1.1) = 165.
                int scaledWidth = Math.round(width * 1.5f * getBabyScaleValue(petVO.getBabyLifeStage()));
                int scaledHeight = Math.round(height * 1.5f * getBabyScaleValue(petVO.getBabyLifeStage()));
                // Shifting x by half the growth and y by the full growth keeps the horizontal
                // center and the bottom edge: with width and height 100 grown to 165, x moves left
                // by 32 (integer division of 65) and y moves up by 65.
                return new PetCellFrame(x - ((scaledWidth - width) / 2), y + height + (-scaledHeight), scaledWidth, scaledHeight);
            }
            return new PetCellFrame(x, y, width, height);
        }
        // e.g. a 100 x 100 px slot becomes 150 x 150, placed at x - 25 and y - 50.
        int scaledWidth = Math.round(width * 1.5f);
        int scaledHeight = Math.round(height * 1.5f);
        return new PetCellFrame(x - ((scaledWidth - width) / 2), y + height + (-scaledHeight), scaledWidth, scaledHeight);
    }

    /**
     * No z order is applied when roomType is null, because the room height is read per room type.
     */
    private void applyPetCellZOrder(PetCellView petCellView, PetsPosition petsPosition, RoomType roomType) {
        if (roomType != null) {
            HomeRoomZOrder.applyContentFrameZ(petCellView, HomeConfigManager.getInstance().getRoomHeight(roomType), petsPosition);
        }
    }

    /**
     * Refreshes a pet's image after a growth change; ordinary pets only need a new image, while
     * babies may also need a new frame because their slots depend on growth stage.
     */
    public void refreshTargetPetGrowthImage(Long petId) {
        PetCellView findPetCellViewById = findPetCellViewById(petId);
        if (findPetCellViewById != null) {
            PetVO data = findPetCellViewById.getData();
            if (!PetBabyUiHelper.isBabyPet(data)) {
                findPetCellViewById.refreshPetImageView();
            } else if (isSuppressCompanionTagsInChat() && getFocusedChild() == findPetCellViewById) {
                // The frame is updated once the focus is released in unlockAndReturn.
                this.pendingGrowthImagePetId = petId;
                findPetCellViewById.refreshPetImageView();
            } else {
                refreshTargetPetGrowthImageAndFrame(findPetCellViewById, data);
                // A completed frame update makes any deferral for the same pet obsolete.
                if (petId.equals(this.pendingGrowthImagePetId)) {
                    this.pendingGrowthImagePetId = null;
                }
            }
        }
    }

    @Override
    public boolean unlockAndReturn(boolean animate) {
        // The base class releases the focus first, so a deferred frame update is applied to a cell
        // that is no longer locked.
        boolean unlockAndReturn = super.unlockAndReturn(animate);
        Long pendingPetId = this.pendingGrowthImagePetId;
        // Cleared before the lookup so the deferral is applied at most once, even if the cell is
        // gone or no longer a baby.
        this.pendingGrowthImagePetId = null;
        if (pendingPetId != null) {
            PetCellView findPetCellViewById = findPetCellViewById(pendingPetId);
            PetVO data = findPetCellViewById != null ? findPetCellViewById.getData() : null;
            if (findPetCellViewById != null && PetBabyUiHelper.isBabyPet(data)) {
                refreshTargetPetGrowthImageAndFrame(findPetCellViewById, data);
            }
        }
        return unlockAndReturn;
    }

    /**
     * Moves a baby to its current stage's frame while keeping the same slot number; it only
     * refreshes the image when the cell has no slot, the room type is unknown, or the stage has no
     * entry for that slot.
     */
    private void refreshTargetPetGrowthImageAndFrame(PetCellView petCellView, PetVO petVO) {
        PetsPosition petPosition = petCellView.getPetPosition();
        if (petPosition == null || this.roomType == null) {
            petCellView.refreshPetImageView();
            return;
        }
        PetsPosition stagePosition = resolvePetPosition(petVO, this.roomType, petPosition.getPosition());
        if (stagePosition == null) {
            XLog.tag(TAG).w("refreshTargetPetGrowthImageAndFrame: missing stage position petId=%s stage=%s position=%d roomType=%s", petVO.getPetId(), petVO.getBabyLifeStage(), Integer.valueOf(petPosition.getPosition()), this.roomType);
            petCellView.refreshPetImageView();
            return;
        }
        // The cell's slot data is replaced with the stage-specific entry before the frame is
        // derived from it.
        petCellView.setPetInfo(stagePosition, petVO);
        PetCellFrame resolvePetCellFrame = resolvePetCellFrame(petVO, stagePosition);
        ViewGroup.LayoutParams layoutParams = petCellView.getLayoutParams();
        // Only layout params of the scalable content type carry x and y; any other type leaves the
        // frame unchanged, but z order is still applied.
        if (layoutParams instanceof ScalableContentView.LayoutParams) {
            ScalableContentView.LayoutParams contentLayoutParams = (ScalableContentView.LayoutParams) layoutParams;
            contentLayoutParams.x = resolvePetCellFrame.x;
            contentLayoutParams.y = resolvePetCellFrame.y;
            contentLayoutParams.width = resolvePetCellFrame.width;
            contentLayoutParams.height = resolvePetCellFrame.height;
            petCellView.setLayoutParams(contentLayoutParams);
        }
        applyPetCellZOrder(petCellView, stagePosition, this.roomType);
    }

    /**
     * Extra size factor for little-child babies: INFANT 1.1, TODDLER 1.3, and 1.0 for null or any
     * other stage.
     */
    public static float getBabyScaleValue(CompanionGrowthStageEnum companionGrowthStageEnum) {
        if (companionGrowthStageEnum == null) {
            return 1.0f;
        }
        switch (companionGrowthStageEnum) {
            case INFANT:
                return 1.1f;
            case TODDLER:
                return 1.3f;
            default:
                return 1.0f;
        }
    }

    /**
     * Ignored while a focus transform is already running, so repeated taps do not start
     * overlapping animations.
     */
    public void doPetFocusAnim(final PetCellView petCellView) {
        if (isFocusTransformAnimating()) {
            return;
        }
        if (!PetBabyUiHelper.isBabyPet(petCellView.getData())) {
            // Ordinary pets are focused from the bottom with an offset of the cached navigation
            // bar height, converted to dp, plus 270.
            focusBottomAndLock(petCellView, DensityUtil.pxToDp(getContext(), ImmersiveUtil.cachedNavigationBarHeight) + 270);
            return;
        }
        // A baby whose data is null is treated as a little child and gets the 15, 15, 80
        // arguments; older babies get 0, 0, 40.
        boolean littleChild = petCellView.getData() == null || GrowthStageEnum.isLittleChild(petCellView.getData().getBabyLifeStage());
        focusTopAndLock(petCellView, littleChild ? 15 : 0, littleChild ? 15 : 0, littleChild ? 80 : 40);
    }

    /**
     * Searches from the end of the list and removes only the last cell whose pet id equals petId,
     * both from the tracked list and from the view hierarchy, all under the lock.
     */
    public void removePet(Long petId) {
        synchronized (this.petCellViewsLock) {
            int size = this.petCellViews.size() - 1;
            while (true) {
                if (size < 0) {
                    // -1 marks that no cell matched, so nothing is removed.
                    size = -1;
                    break;
                } else if (this.petCellViews.get(size).getData() != null && this.petCellViews.get(size).getData().getPetId() != null && this.petCellViews.get(size).getData().getPetId().equals(petId)) {
                    break;
                } else {
                    size--;
                }
            }
            if (size >= 0) {
                PetCellView petCellView = this.petCellViews.get(size);
                this.petCellViews.remove(size);
                removeView(petCellView);
            }
        }
    }

    /**
     * Copies the list under the lock and searches the copy, so the lock is not held during the
     * scan; returns the first match or null for a null id.
     */
    public PetCellView findPetCellViewById(Long petId) {
        if (petId == null) {
            return null;
        }
        List<PetCellView> snapshot;
        synchronized (this.petCellViewsLock) {
            snapshot = new ArrayList<>(this.petCellViews);
        }
        for (PetCellView petCellView : snapshot) {
            if (petCellView != null && petCellView.getData() != null && petCellView.getData().getPetId() != null && petCellView.getData().getPetId().equals(petId)) {
                return petCellView;
            }
        }
        return null;
    }

    /**
     * Baby cells are found through the same pet id comparison, so a baby's cell is looked up by
     * passing the user id as the pet id.
     */
    public PetCellView findBabyCellViewByUserId(Long userId) {
        return findPetCellViewById(userId);
    }

    /**
     * Adds only the entries of type PAW_PRINT; other types in the list are skipped, and a null
     * list adds nothing.
     */
    public void addPetFootprints(List<PetExcretaVO> list, RoomType roomType) {
        if (list == null) {
            return;
        }
        for (PetExcretaVO petExcretaVO : list) {
            if (PetExcretaTypeEnum.PAW_PRINT.equals(petExcretaVO.getExcretaType())) {
                addPetExcreta(petExcretaVO, roomType);
            }
        }
    }

    /**
     * Adds only the entries of type POOP; the counterpart of addPetFootprints for the other mark
     * type.
     */
    public void addPetPoops(List<PetExcretaVO> list, RoomType roomType) {
        if (list == null) {
            return;
        }
        for (PetExcretaVO petExcretaVO : list) {
            if (PetExcretaTypeEnum.POOP.equals(petExcretaVO.getExcretaType())) {
                addPetExcreta(petExcretaVO, roomType);
            }
        }
    }

    /**
     * Removing the mark with the same type and index first means a repeated update replaces the
     * mark rather than stacking a second one.
     */
    public void replacePetExcreta(PetExcretaVO petExcretaVO, RoomType roomType) {
        removePetExcreta(petExcretaVO.getExcretaType(), petExcretaVO.getExcretaIndex());
        addPetExcreta(petExcretaVO, roomType);
    }

    /**
     * Searches the list for the given type from the end and removes the first cell whose excreta
     * index matches, then stops; types other than paw print and poop do nothing.
     */
    private void removePetExcreta(PetExcretaTypeEnum petExcretaTypeEnum, Integer excretaIndex) {
        if (PetExcretaTypeEnum.PAW_PRINT.equals(petExcretaTypeEnum)) {
            for (int index = this.petFootprintCellViews.size() - 1; index >= 0; index--) {
                PetFootprintCellView petFootprintCellView = this.petFootprintCellViews.get(index);
                if (petFootprintCellView.getPetExcretaData() != null && petFootprintCellView.getPetExcretaData().getExcretaIndex().equals(excretaIndex)) {
                    this.petFootprintCellViews.remove(index);
                    removeView(petFootprintCellView);
                    return;
                }
            }
        } else if (PetExcretaTypeEnum.POOP.equals(petExcretaTypeEnum)) {
            for (int index = this.petPoopCellViews.size() - 1; index >= 0; index--) {
                PetPoopCellView petPoopCellView = this.petPoopCellViews.get(index);
                if (petPoopCellView.getPetExcretaData() != null && petPoopCellView.getPetExcretaData().getExcretaIndex().equals(excretaIndex)) {
                    this.petPoopCellViews.remove(index);
                    removeView(petPoopCellView);
                    return;
                }
            }
        }
    }

    /**
     * Removes the mark's view with no request, sound or animation, unlike cleanPetExcreta.
     */
    public void handlePetExcretaClean(PetExcretaTypeEnum petExcretaTypeEnum, Integer excretaIndex) {
        removePetExcreta(petExcretaTypeEnum, excretaIndex);
    }

    /**
     * Places a mark in the slot configured for its type and excreta index; the tap handler
     * captures the VO so cleaning sends the same pet id, name and index the mark was created with.
     */
    private void addPetExcreta(final PetExcretaVO petExcretaVO, RoomType roomType) {
        if (PetExcretaTypeEnum.PAW_PRINT.equals(petExcretaVO.getExcretaType())) {
            PetsPawPrintsPosition petsPawPrintsPosition = HomeConfigManager.getInstance().getPetFootprintPosition(roomType, petExcretaVO.getExcretaIndex());
            final PetFootprintCellView petFootprintCellView = new PetFootprintCellView(getContext());
            petFootprintCellView.setData(petExcretaVO);
            petFootprintCellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundEffectManager.getInstance().play(SoundEffect.PAT_DOG_CLEAN_FOOT);
                    RoomView.this.cleanPetExcreta(petExcretaVO.getPetId(), petExcretaVO.getExcretaName(), petExcretaVO.getExcretaIndex(), petExcretaVO.getExcretaType(), petFootprintCellView);
                }
            });
            // Tracking the cell lets removePetExcreta, decoration mode and dispose find it later.
            this.petFootprintCellViews.add(petFootprintCellView);
            int x = DensityUtil.dpToPx(getContext(), petsPawPrintsPosition.getX() / 2.0f);
            int y = DensityUtil.dpToPx(getContext(), petsPawPrintsPosition.getY() / 2.0f);
            int width = DensityUtil.dpToPx(getContext(), petsPawPrintsPosition.getWidth() / 2.0f);
            int height = DensityUtil.dpToPx(getContext(), petsPawPrintsPosition.getHeight() / 2.0f);
            addChildView(petFootprintCellView, x, y, width, height);
            // Z order comes from the room height and the mark's slot, the same rule used for pet
            // cells.
            HomeRoomZOrder.applyContentFrameZ(petFootprintCellView, HomeConfigManager.getInstance().getRoomHeight(roomType), petsPawPrintsPosition);
        } else if (PetExcretaTypeEnum.POOP.equals(petExcretaVO.getExcretaType())) {
            PetsPoopedPosition petsPoopedPosition = HomeConfigManager.getInstance().getPetPoopPosition(roomType, petExcretaVO.getExcretaIndex());
            final PetPoopCellView petPoopCellView = new PetPoopCellView(getContext());
            petPoopCellView.setData(petExcretaVO);
            petPoopCellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundEffectManager.getInstance().play(SoundEffect.PAT_DOG_CLEAN_SHIT);
                    RoomView.this.cleanPetExcreta(petExcretaVO.getPetId(), petExcretaVO.getExcretaName(), petExcretaVO.getExcretaIndex(), petExcretaVO.getExcretaType(), petPoopCellView);
                }
            });
            this.petPoopCellViews.add(petPoopCellView);
            int x = DensityUtil.dpToPx(getContext(), petsPoopedPosition.getX() / 2.0f);
            int y = DensityUtil.dpToPx(getContext(), petsPoopedPosition.getY() / 2.0f);
            int width = DensityUtil.dpToPx(getContext(), petsPoopedPosition.getWidth() / 2.0f);
            int height = DensityUtil.dpToPx(getContext(), petsPoopedPosition.getHeight() / 2.0f);
            addChildView(petPoopCellView, x, y, width, height);
            HomeRoomZOrder.applyContentFrameZ(petPoopCellView, HomeConfigManager.getInstance().getRoomHeight(roomType), petsPoopedPosition);
        }
    }

    /**
     * Picks the toast wording by whether the pet is the viewer's own; baby poop uses the
     * server-provided gain message, trimmed, in both cases.
     */
    public void showPetExcretaToast(boolean isOwnPet, PetExcretaEnum petExcretaEnum) {
        String message;
        if (isOwnPet) {
            if (PetExcretaEnum.BABY_POOP_1.equals(petExcretaEnum) || PetExcretaEnum.BABY_POOP_2.equals(petExcretaEnum)) {
                message = petExcretaEnum.getGainMessage().trim();
            } else if (PetExcretaEnum.POOP_1.equals(petExcretaEnum) || PetExcretaEnum.POOP_2.equals(petExcretaEnum)) {
                message = getContext().getString(R.string.your_pet_pooped);
            } else if (PetExcretaEnum.PAW_PRINT_1.equals(petExcretaEnum) || PetExcretaEnum.PAW_PRINT_2.equals(petExcretaEnum)) {
                message = getContext().getString(R.string.paw_on_your_wall);
            } else {
                message = null;
            }
        } else if (PetExcretaEnum.BABY_POOP_1.equals(petExcretaEnum) || PetExcretaEnum.BABY_POOP_2.equals(petExcretaEnum)) {
            message = petExcretaEnum.getGainMessage().trim();
        } else if (PetExcretaEnum.POOP_1.equals(petExcretaEnum) || PetExcretaEnum.POOP_2.equals(petExcretaEnum)) {
            message = getContext().getString(R.string.a_pet_pooped);
        } else if (PetExcretaEnum.PAW_PRINT_1.equals(petExcretaEnum) || PetExcretaEnum.PAW_PRINT_2.equals(petExcretaEnum)) {
            message = getContext().getString(R.string.paw_on_this_wall);
        } else {
            message = null;
        }
        // Empty or null text is never shown.
        if (!TextUtils.isEmpty(message)) {
            RightsToast.show(UIUtil.getActivity(getContext()), message, RightsToast.DisplayMode.IN_ACTIVITY);
        }
    }

    /**
     * Sends a clean request for one mark with this room's house and room ids; the loading dialog
     * stays up until the callback runs.
     */
    public void cleanPetExcreta(final Long petId, final PetExcretaEnum excretaName, final Integer excretaIndex, final PetExcretaTypeEnum excretaType, final View childView) {
        this.loadingDialog.show();
        PetExcretaCleanReq2VO petExcretaCleanReq2VO = new PetExcretaCleanReq2VO();
        petExcretaCleanReq2VO.setPetId(petId);
        petExcretaCleanReq2VO.setExcretaIndex(excretaIndex);
        petExcretaCleanReq2VO.setExcretaName(excretaName);
        petExcretaCleanReq2VO.setHouseId(this.houseId);
        petExcretaCleanReq2VO.setRoomId(this.roomId);
        this.model.cleanPetExcreta(petExcretaCleanReq2VO, new DataCallback<PetExcretaCleanResultVO>() {
            @Override
            public void onSuccess(PetExcretaCleanResultVO petExcretaCleanResultVO) {
                RoomView.this.loadingDialog.dismiss();
                // The pet's reply, if the server sent one, appears in its chat bubble.
                if (petExcretaCleanResultVO.getPetMessage() != null) {
                    RoomView.this.refreshPetChatBubble(petId, petExcretaCleanResultVO.getPetMessage().getMessage());
                }
                if (childView instanceof PetExcretaCellView) {
                    SoundEffectManager.getInstance().play(SoundEffect.PAT_DOG_TOAST_LOVE);
                    // The ore count is read here, before refreshOre is called below, so the
                    // animation receives the count held before this clean.
                    StoneAnimationHelper.startAnimationWithResponse(UIUtil.getActivity(RoomView.this.getContext()), RoomView.this, childView, excretaName, ((PetExcretaCellView) childView).getExcretaImageResId(), petExcretaCleanResultVO, RightsManager.getInstance().getOreNum());
                }
                // The mark's view is removed only after success; on error it stays so the user can
                // tap it again.
                RoomView.this.removePetExcreta(excretaType, excretaIndex);
                RightsManager.getInstance().refreshOre(null);
            }

            @Override
            public void onError(int code, String message) {
                RoomView.this.loadingDialog.dismiss();
                EToast.showCustom(UIUtil.getActivity(RoomView.this.getContext()), message, 0);
            }
        });
    }

    /**
     * Tap and long press run the same action; the long press returns its result, which is always
     * true.
     */
    private void bindFurniturePress(final FurnitureCellView furnitureCellView) {
        furnitureCellView.setOnClickListener(view -> doFurnitureClickAction(furnitureCellView));
        furnitureCellView.setOnLongClickListener(view -> doFurnitureClickAction(furnitureCellView));
    }

    private void bindBabyLongPress(final PetCellView petCellView) {
        petCellView.setOnPetLongClickListener((petsPosition, petVO) -> doBabyLongPressAction(petCellView));
    }

    /**
     * Furniture taps do nothing during decoration or while the current activity shows a private or
     * group chat; rare items go to the reward claim, others open the furniture popup.
     */
    private boolean doFurnitureClickAction(FurnitureCellView furnitureCellView) {
        if (!isInDecoration() && !isInChat(ActivityLifecycleManager.getInstance().getCurrentActivity())) {
            if (furnitureCellView.isRareItem()) {
                return doRareFurnitureClickAction(furnitureCellView);
            }
            Activity activity = UIUtil.getActivity(getContext());
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                HomeFurnitureLongPressPopup.onFurnitureLongPress(activity, this, furnitureCellView);
            }
        }
        return true;
    }

    /**
     * Claims a rare item's daily reward; requires ownership, a live activity, an item id, a room
     * id, and a slot number from the item or, failing that, from the slot configuration.
     */
    private boolean doRareFurnitureClickAction(final FurnitureCellView furnitureCellView) {
        if (!isOwner()) {
            return true;
        }
        final Activity activity = UIUtil.getActivity(getContext());
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            LocationAreaItems2VO itemData = furnitureCellView.getItemData();
            if (itemData != null && itemData.getItemsId() != null && this.roomId != null) {
                Integer position = itemData.getPosition();
                if (position == null && furnitureCellView.getPositionData() != null) {
                    position = furnitureCellView.getPositionData().getPosition();
                }
                if (position == null) {
                    return true;
                }
                final Long itemsId = itemData.getItemsId();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                Long lastTapTime = this.rareRewardTapTimes.get(itemsId);
                // Per-item throttle on a clock unaffected by wall-clock changes: a tap at 10000 ms
                // is sent, one at 13000 is ignored (3000 < 5000), one at 15000 is sent again.
                if (lastTapTime != null && elapsedRealtime - lastTapTime.longValue() < RARE_REWARD_TAP_THROTTLE_MS) {
                    return true;
                }
                // The time is stored before the request, so a failed claim also blocks a retry for
                // the throttle window.
                this.rareRewardTapTimes.put(itemsId, Long.valueOf(elapsedRealtime));
                FusionClaimDailyRewardReqVO fusionClaimDailyRewardReqVO = new FusionClaimDailyRewardReqVO();
                fusionClaimDailyRewardReqVO.setItemsId(itemsId);
                fusionClaimDailyRewardReqVO.setRoomId(this.roomId);
                fusionClaimDailyRewardReqVO.setPosition(position);
                GlobalLoadingDialog globalLoadingDialog = this.loadingDialog;
                if (globalLoadingDialog != null) {
                    globalLoadingDialog.show();
                }
                this.fusionDailyRewardModel.claimDailyReward(fusionClaimDailyRewardReqVO, new DataCallback<FusionClaimDailyRewardRespVO>() {
                    @Override
                    public void onSuccess(FusionClaimDailyRewardRespVO fusionClaimDailyRewardRespVO) {
                        if (RoomView.this.loadingDialog != null) {
                            RoomView.this.loadingDialog.dismiss();
                        }
                        // The dialog is dismissed first, then all remaining view work is skipped
                        // once the view has been disposed.
                        if (RoomView.this.isViewDestroyed) {
                            return;
                        }
                        // Marking the claim locally before refreshRareRewardState lets the cell
                        // read the new claimed state.
                        FusionDailyRewardClaimStore.markClaimed(RoomView.this.getContext(), itemsId);
                        furnitureCellView.refreshRareRewardState();
                        // Uses the reward type from the response, or the cell's own type when the
                        // response has none; a missing amount is shown as 0.
                        String normalizeDailyReward = FusionRareItemHelper.normalizeDailyReward(TextUtils.isEmpty(fusionClaimDailyRewardRespVO.getDailyReward()) ? furnitureCellView.getDailyRewardType() : fusionClaimDailyRewardRespVO.getDailyReward());
                        int intValue = fusionClaimDailyRewardRespVO.getRewardAmount() == null ? 0 : fusionClaimDailyRewardRespVO.getRewardAmount().intValue();
                        furnitureCellView.playClaimRewardAnimation(normalizeDailyReward, intValue);
                        RoomView.this.refreshFusionDailyRewardCurrency(normalizeDailyReward);
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (RoomView.this.loadingDialog != null) {
                            RoomView.this.loadingDialog.dismiss();
                        }
                        // The already-claimed code is shown as a localized cooldown message; any
                        // other error shows the server message.
                        if (code == RoomView.FUSION_DAILY_REWARD_ALREADY_CLAIMED_CODE) {
                            RoomView roomView = RoomView.this;
                            roomView.showRareRewardToast(roomView.getContext().getString(R.string.fusion_daily_reward_claim_cooldown));
                            return;
                        }
                        RoomView.this.showRareRewardToast(message);
                    }
                });
            }
        }
        return true;
    }

    /**
     * Refreshes the balance matching the reward: "love" refreshes hearts, "ore" refreshes ore, and
     * any other value, including null, refreshes coins.
     */
    private void refreshFusionDailyRewardCurrency(String reward) {
        String normalizeDailyReward = FusionRareItemHelper.normalizeDailyReward(reward);
        if ("love".equals(normalizeDailyReward)) {
            RightsManager.getInstance().refreshHeart(null);
        } else if ("ore".equals(normalizeDailyReward)) {
            RightsManager.getInstance().refreshOre(null);
        } else {
            RightsManager.getInstance().refreshCoin(null);
        }
    }

    /**
     * Skips empty text and activities that are gone or finishing.
     */
    private void showRareRewardToast(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Activity activity = UIUtil.getActivity(getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        EToast.showCustom(activity, message, 0);
    }

    /**
     * Returns false for a non-baby cell so the long press is not consumed; baby cells open the
     * baby popup outside decoration and chat, and return true.
     */
    private boolean doBabyLongPressAction(PetCellView petCellView) {
        if (!isInDecoration() && !isInChat(ActivityLifecycleManager.getInstance().getCurrentActivity())) {
            if (!PetBabyUiHelper.isBabyPet(petCellView.getData())) {
                return false;
            }
            Activity activity = UIUtil.getActivity(getContext());
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                HomeBabyLongPressPopup.onBabyLongPress(activity, this, petCellView);
            }
        }
        return true;
    }

    /**
     * Only private and group chat count; any other chat type, or an activity without a status
     * provider, counts as not in chat.
     */
    private boolean isInChat(Activity activity) {
        if (activity instanceof IChatLauncher) {
            IChatLauncher iChatLauncher = (IChatLauncher) activity;
            if (iChatLauncher.getPlaceUIStatusProvider() != null) {
                return SocialInChatType.PRIVATE_CHAT.equals(iChatLauncher.getPlaceUIStatusProvider().inChatType()) || SocialInChatType.GROUP_CHAT.equals(iChatLauncher.getPlaceUIStatusProvider().inChatType());
            }
            return false;
        }
        return false;
    }

    @Override
    protected void onDecorateStarted() {
        HomeFurnitureLongPressPopup.invalidatePendingAndDismiss();
        HomeBabyLongPressPopup.invalidatePendingAndDismiss();
        setDecorationSceneElementsVisible(false);
    }

    @Override
    protected void onDecorateEnded() {
        setDecorationSceneElementsVisible(true);
    }

    /**
     * Shows or hides companion cells, pets and marks together; companion cells also have their
     * click handling switched with the same flag.
     */
    private void setDecorationSceneElementsVisible(boolean visible) {
        if (this.companionMapCellViews != null) {
            for (MapCellView mapCellView : this.companionMapCellViews) {
                mapCellView.setClickEventEnabled(visible);
                if (visible) {
                    mapCellView.show();
                } else {
                    mapCellView.hide();
                }
            }
        }
        setPlaceCellsVisible(this.petCellViews, visible);
        setPlaceCellsVisible(this.petFootprintCellViews, visible);
        setPlaceCellsVisible(this.petPoopCellViews, visible);
    }

    private static void setPlaceCellsVisible(List<? extends PlaceCellView> list, boolean visible) {
        for (PlaceCellView placeCellView : list) {
            if (visible) {
                placeCellView.show();
            } else {
                placeCellView.hide();
            }
        }
    }

    /**
     * Hides every baby cell except the given one; ordinary pets stay visible.
     */
    public void hideOtherBabyCells(PetCellView petCellView) {
        if (this.petCellViews != null) {
            for (PetCellView otherCellView : this.petCellViews) {
                if (!otherCellView.equals(petCellView) && PetBabyUiHelper.isBabyPet(otherCellView.getData())) {
                    otherCellView.hide();
                }
            }
        }
    }

    /**
     * Shows every baby cell, including the one left visible by hideOtherBabyCells.
     */
    public void showOtherBabyCells() {
        if (this.petCellViews != null) {
            for (PetCellView petCellView : this.petCellViews) {
                if (PetBabyUiHelper.isBabyPet(petCellView.getData())) {
                    petCellView.show();
                }
            }
        }
    }

    @Override
    public Long getDecorationRoomId() {
        return this.roomId;
    }

    @Override
    protected RoomType getDecorationRoomType() {
        return this.roomType;
    }

    /**
     * Activates the view: clears the destroyed flag and registers the resolvers that feed events
     * into it; the two excreta resolvers take the current house id, which setHouseId later
     * forwards to them.
     */
    public void acquire() {
        this.isViewDestroyed = false;
        initRegister();
        PetExcretaNotificationEventResolver petExcretaNotificationEventResolver = new PetExcretaNotificationEventResolver(this.houseId, this);
        this.petExcreteNotificationEventResolver = petExcretaNotificationEventResolver;
        petExcretaNotificationEventResolver.register(NotificationPetExcreta.class);
        PetExcretaCleanEventResolver petExcretaCleanEventResolver = new PetExcretaCleanEventResolver(this.houseId, this);
        this.petExcreteCleanEventResolver = petExcretaCleanEventResolver;
        petExcretaCleanEventResolver.register(PetExcretaCleanEventResolver.PetExcretaCleanEvent.class);
        PetRoomOutfitChangeEventResolver petRoomOutfitChangeEventResolver = new PetRoomOutfitChangeEventResolver(this);
        this.petRoomOutfitChangeEventResolver = petRoomOutfitChangeEventResolver;
        petRoomOutfitChangeEventResolver.register(PetRoomOutfitChangeEventResolver.PetRoomOutfitChangeEvent.class);
        PetRoomAddInOrUpdateEventResolver petRoomAddInOrUpdateEventResolver = new PetRoomAddInOrUpdateEventResolver(this);
        this.petRoomAddInEventResolver = petRoomAddInOrUpdateEventResolver;
        petRoomAddInOrUpdateEventResolver.register(PetRoomAddInOrUpdateEventResolver.PetRoomAddInEvent.class);
        PetRoomRemoveEventResolver petRoomRemoveEventResolver = new PetRoomRemoveEventResolver(this);
        this.petRoomRemoveEventResolver = petRoomRemoveEventResolver;
        petRoomRemoveEventResolver.register(PetRoomRemoveEventResolver.PetRoomRemoveEvent.class);
        PlaceCompanionsLocalRefreshEventResolver placeCompanionsLocalRefreshEventResolver = new PlaceCompanionsLocalRefreshEventResolver(this);
        this.pacementLocalRefreshEventResolver = placeCompanionsLocalRefreshEventResolver;
        placeCompanionsLocalRefreshEventResolver.register(PlaceCompanionsLocalRefreshEventResolver.PlaceCompanionsLocalRefreshEvent.class);
    }

    @Override
    public void dispose() {
        // A second dispose returns at once while isViewDestroyed is set; acquire clears that flag.
        if (this.isViewDestroyed) {
            return;
        }
        // Each resolver is unregistered and its field nulled, so setHouseId stops forwarding to
        // it.
        PetExcretaNotificationEventResolver petExcretaNotificationEventResolver = this.petExcreteNotificationEventResolver;
        if (petExcretaNotificationEventResolver != null) {
            petExcretaNotificationEventResolver.unregister();
            this.petExcreteNotificationEventResolver = null;
        }
        PetExcretaCleanEventResolver petExcretaCleanEventResolver = this.petExcreteCleanEventResolver;
        if (petExcretaCleanEventResolver != null) {
            petExcretaCleanEventResolver.unregister();
            this.petExcreteCleanEventResolver = null;
        }
        PetRoomOutfitChangeEventResolver petRoomOutfitChangeEventResolver = this.petRoomOutfitChangeEventResolver;
        if (petRoomOutfitChangeEventResolver != null) {
            petRoomOutfitChangeEventResolver.unregister();
            this.petRoomOutfitChangeEventResolver = null;
        }
        PetRoomAddInOrUpdateEventResolver petRoomAddInOrUpdateEventResolver = this.petRoomAddInEventResolver;
        if (petRoomAddInOrUpdateEventResolver != null) {
            petRoomAddInOrUpdateEventResolver.unregister();
            this.petRoomAddInEventResolver = null;
        }
        PetRoomRemoveEventResolver petRoomRemoveEventResolver = this.petRoomRemoveEventResolver;
        if (petRoomRemoveEventResolver != null) {
            petRoomRemoveEventResolver.unregister();
            this.petRoomRemoveEventResolver = null;
        }
        PlaceCompanionsLocalRefreshEventResolver placeCompanionsLocalRefreshEventResolver = this.pacementLocalRefreshEventResolver;
        if (placeCompanionsLocalRefreshEventResolver != null) {
            placeCompanionsLocalRefreshEventResolver.unregister();
            this.pacementLocalRefreshEventResolver = null;
        }
        // Forgetting tap times means a later acquire starts with no rare-item throttling.
        this.furnitureViews.clear();
        this.rareRewardTapTimes.clear();
        HomeFurnitureLongPressPopup.invalidatePendingAndDismiss();
        HomeBabyLongPressPopup.invalidatePendingAndDismiss();
        GlobalLoadingDialog globalLoadingDialog = this.loadingDialog;
        if (globalLoadingDialog != null) {
            globalLoadingDialog.dismiss();
        }
        // The pet lists are cleared before super.dispose runs.
        clearPetPlaceCells();
        super.dispose();
    }

    /**
     * Empties the tracking lists only; no view is removed here.
     */
    private void clearPetPlaceCells() {
        synchronized (this.petCellViewsLock) {
            this.petCellViews.clear();
        }
        this.petFootprintCellViews.clear();
        this.petPoopCellViews.clear();
    }

    /**
     * Besides storing the type, asks the enclosing house view's decoration panel, when one exists,
     * to reload its categories, which may depend on room type.
     */
    public void setRoomType(RoomType roomType) {
        this.roomType = roomType;
        HouseView findHouseView = findHouseView();
        if (findHouseView == null || findHouseView.getDecorationOptView() == null) {
            return;
        }
        findHouseView.getDecorationOptView().getPresenter().refreshCategories();
    }

    public RoomType getRoomType() {
        return this.roomType;
    }

    public Long getRoomId() {
        return this.roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public Long getHouseId() {
        return this.houseId;
    }

    /**
     * Forwards the new id to the excreta resolvers that are already registered; before acquire
     * they do not exist and take the id when created.
     */
    public void setHouseId(Long houseId) {
        this.houseId = houseId;
        PetExcretaNotificationEventResolver petExcretaNotificationEventResolver = this.petExcreteNotificationEventResolver;
        if (petExcretaNotificationEventResolver != null) {
            petExcretaNotificationEventResolver.setHouseId(houseId);
        }
        PetExcretaCleanEventResolver petExcretaCleanEventResolver = this.petExcreteCleanEventResolver;
        if (petExcretaCleanEventResolver != null) {
            petExcretaCleanEventResolver.setHouseId(houseId);
        }
    }

    public boolean isOwner() {
        return this.owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    /**
     * Returns the live tracked list itself, not a copy, so later additions and removals are
     * visible through it.
     */
    public List<PetCellView> getPetCellViews() {
        return this.petCellViews;
    }

    /**
     * A pet cell's frame in px as passed to addChildView and copied into layout params; built only
     * by resolvePetCellFrame.
     */
    private static class PetCellFrame {
        private final int height;
        private final int width;
        private final int x;
        private final int y;

        PetCellFrame(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
