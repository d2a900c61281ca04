/*
 * Presenter that connects a pet-interaction view to PetInteractModel. The view is attached and
 * detached, the pet and house context are injected, and each user action builds a request, sends
 * it through the model and applies the callback result to both the shared petData and the view.
 * Actions are petting, claiming a head message, feeding, sheltering, relocating and renaming. The
 * pet's messageList works as a queue whose first element is the visible head message: petting and
 * processing remove index 0 and append server results. Actions that need petData or
 * houseInfoProvider return silently until setPetData and setHouseInfoProvider have supplied them.
 */
package ai.enjoy.business.home.homeplace.pet.widgets;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.event.BabyCardInfoChangeEventResolver;
import ai.enjoy.business.event.ChatDoInteractiveEventResolver;
import ai.enjoy.business.event.ChatPlaceOperateEventResolver;
import ai.enjoy.business.event.HomepageRefreshEventResolver;
import ai.enjoy.business.event.PetRoomAddInOrUpdateEventResolver;
import ai.enjoy.business.event.PetRoomRemoveEventResolver;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetBabyUiHelper;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.mgr.sound.SoundEffect;
import ai.enjoy.mgr.sound.SoundEffectManager;
import ai.enjoy.net.api.cultivation.PetChangeHouseResultVO;
import ai.enjoy.net.api.cultivation.PetChangeHouseVO;
import ai.enjoy.net.api.cultivation.PetFeedMessageVO2;
import ai.enjoy.net.api.cultivation.PetFeedReq2VO;
import ai.enjoy.net.api.cultivation.PetHeadMessageTypeEnum;
import ai.enjoy.net.api.cultivation.PetHeadMessageVO;
import ai.enjoy.net.api.cultivation.PetHeedMessageProcessReqVO;
import ai.enjoy.net.api.cultivation.PetInteractivityEnum;
import ai.enjoy.net.api.cultivation.PetMessageVO;
import ai.enjoy.net.api.cultivation.PetPettingReqVO;
import ai.enjoy.net.api.cultivation.PetPettingResultVO;
import ai.enjoy.net.api.cultivation.PetShelterReqVO;
import ai.enjoy.net.api.cultivation.PetUpdateReqVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.net.api.user.CompanionTypeEnum;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.UIUtil;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import java.util.List;

/**
 * PetInteractContract Present
 */
public class PetInteractPresenter implements PetInteractContract.Presenter {

    private static final String TAG = "PetInteractPresenter";

    /**
     * Created with the presenter; every network request in this class goes through it.
     */
    private PetInteractModel model = new PetInteractModel();
    /**
     * Null while detached, so each UI update, including those inside asynchronous callbacks,
     * checks it first.
     */
    private PetInteractContract.View view;
    /**
     * Mutable cached pet shared with callbacks, which write daysOfBliss, messageList, roomId and
     * givenName into it so getPetData reflects server results.
     */
    private PetVO petData;
    private boolean canPetRelocate;
    /**
     * Supplies the house, room and user location ids; feedPet, shelterPet and changePetHouse do
     * nothing while it is null.
     */
    private HouseInfoProvider houseInfoProvider;


    @Override
    public void attachView(PetInteractContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // Once cleared, pending callbacks skip their view work instead of updating a view that is
        // gone.
        this.view = null;
    }

    @Override
    public void setPetData(PetVO petData, boolean canPetRelocate) {
        // Does not notify the view; updateCanPetRelocate is the path that also triggers
        // applyFeatureGateRefresh.
        this.petData = petData;
        this.canPetRelocate = canPetRelocate;
    }

    @Override
    public PetVO getPetData() {
        return petData;
    }

    @Override
    public void updateCanPetRelocate(boolean canPetRelocate) {
        this.canPetRelocate = canPetRelocate;
        if (view != null) {
            // Lets the view re-evaluate relocation-gated features right after the flag changes.
            view.applyFeatureGateRefresh();
        }
    }

    @Override
    public boolean isCanPetRelocate() {
        return true;
    }

    @Override
    public void setHouseInfoProvider(HouseInfoProvider houseInfoProvider) {
        this.houseInfoProvider = houseInfoProvider;
    }

    @Override
    public HouseInfoProvider getHouseInfoProvider() {
        return houseInfoProvider;
    }

    @Override
    public void pettingPet() {
        // Without a pet there is no id to send, so the call is logged and dropped.
        if (this.petData == null) {
            XLog.tag(TAG).e("PettingPet: petData is null now!");
            return;
        }

        // 宝宝摸摸
        if (PetBabyUiHelper.isBabyPet(this.petData)) {
            // Baby pets skip the petting request here; their result is applied later through
            // onPattingPetSuccess.
            startBabyPatting(this.petData);
            return;
        }

        // 普通宠物摸摸
        if (this.view != null){
            // Runs before the request so the tap gets immediate feedback; the patting animation
            // only plays on success.
            this.view.playLottieAnimation();
        }
        PetPettingReqVO petPettingReqVO = new PetPettingReqVO();
        petPettingReqVO.setPetId(this.petData.getPetId());
        this.model.PetPetting(petPettingReqVO, new DataCallback<PetPettingResultVO>() {
            @Override
            public void onSuccess(PetPettingResultVO data) {
                if (view != null) {
                    // 设置状态 更新信息
                    if (data.getPetMessage() != null && data.getPetMessage().getDaysOfBliss() != null) {
                        view.setDaysOfBliss(data.getPetMessage().getDaysOfBliss());
                        petData.setDaysOfBliss(data.getPetMessage().getDaysOfBliss());
                    }
                    if (petData != null && petData.getMessageList() != null) {
                        // Petting consumes only an EXCLAMATION_MARK front message; GOLD_COIN or
                        // LOVE stay for processPetHeadMessage. Example: [EXCLAMATION_MARK, LOVE]
                        // becomes [LOVE] followed by any server messages.
                        if (!petData.getMessageList().isEmpty() && isNormalHeadMessage(petData.getMessageList().get(0))) {
                            petData.getMessageList().remove(0);
                            view.hideBubbleButton();
                        }
                        if (data.getMessageVOList() != null && !data.getMessageVOList().isEmpty()) {
                            // Appended at the tail so the existing queue order, and therefore the
                            // next head message shown, is kept.
                            petData.getMessageList().addAll(data.getMessageVOList());
                        }

                    }
                    
                    // 调用播放宠物动画
                    view.playPattingAnimation();
                    // 弹出聊天气泡
                    view.showBubbleButton(petData.getMessageList());
                    if (data.getPetMessage() != null && !TextUtils.isEmpty(data.getPetMessage().getMessage())) {
                        view.showChatBubble(data.getPetMessage().getMessage());
                    }

                    SoundEffectManager.getInstance().play(SoundEffect.TAP_DOG);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (view != null) {
                    // On failure the server message is shown and no cached state has changed.
                    view.showToast(msg);
                }
            }
        });
    }

    /**
     * Does not call the model; it vibrates the device and posts events so the chat place shows its
     * long-press bubble and runs the LONG_PRESS_HEAD interaction, using a conversation id
     * assembled from the pet id.
     */
    private void startBabyPatting(PetVO petData) {
        if (view != null) {
            UIUtil.vibrateLongPress(view.getContext());
        }
        ChatPlaceOperateEventResolver.post("show_long_press_bubble", null);
        ChatDoInteractiveEventResolver.post(ChatInteractiveType.LONG_PRESS_HEAD,
                petData.getPetId(),
                MessageConverter.assembleConversationId(String.valueOf(petData.getPetId())),
                false,
                0);
    }

    /**
     * Applies a petting result obtained outside pettingPet, such as the baby long-press flow. It
     * repeats pettingPet's success handling, but also broadcasts the new days of bliss for baby
     * pets and shows no chat bubble when isBaby is true.
     */
    @Override
    public void onPattingPetSuccess(Integer daysOfBliss, List<PetHeadMessageVO> messages, PetMessageVO petMessage, boolean isBaby) {
        if (view != null) {
            if (daysOfBliss != null) {
                view.setDaysOfBliss(daysOfBliss);
                petData.setDaysOfBliss(daysOfBliss);
                if (PetBabyUiHelper.isBabyPet(petData)) {
                    // Keeps the baby card in step with the new count.
                    BabyCardInfoChangeEventResolver.postDayOfBliss(daysOfBliss, petData.getPetId());
                }
            }
            if (petData != null && petData.getMessageList() != null) {
                if (!petData.getMessageList().isEmpty() && isNormalHeadMessage(petData.getMessageList().get(0))) {
                    petData.getMessageList().remove(0);
                    view.hideBubbleButton();
                }
                if (messages != null && !messages.isEmpty()) {
                    petData.getMessageList().addAll(messages);
                }
            }
            view.playPattingAnimation();
            view.showBubbleButton(petData.getMessageList());
            if (!isBaby && petMessage != null && !TextUtils.isEmpty(petMessage.getMessage())) {
                view.showChatBubble(petMessage.getMessage());
            }
            SoundEffectManager.getInstance().play(SoundEffect.TAP_DOG);
        }
    }

    private boolean isNormalHeadMessage(PetHeadMessageVO petHeadMessageVO) {
        // Constant-first equals makes a message with a null type return false instead of throwing.
        return petHeadMessageVO != null && PetHeadMessageTypeEnum.EXCLAMATION_MARK.equals(petHeadMessageVO.getType());
    }

    @Override
    public void processPetHeadMessage() {
        // Only the front message is ever processed, so an empty or missing list means nothing to
        // claim.
        if (this.petData == null || this.petData.getMessageList() == null || this.petData.getMessageList().isEmpty()) {
            return;
        }

        PetHeadMessageVO petHeadMessageVO = this.petData.getMessageList().get(0);
        // Only coin and love messages can be claimed; any other type is logged and left in place.
        if (!PetHeadMessageTypeEnum.GOLD_COIN.equals(petHeadMessageVO.getType())
                && !PetHeadMessageTypeEnum.LOVE.equals(petHeadMessageVO.getType())) {
            XLog.tag(TAG).d("processPetHeadMessage: current type< %s > is not acceptable",  petHeadMessageVO.getType().toString());
            return;
        }

        PetHeedMessageProcessReqVO reqVO = new PetHeedMessageProcessReqVO();
        reqVO.setPetId(this.petData.getPetId());
        // GOLD_COIN maps to coin; the only other type that reaches this line is LOVE, which maps
        // to love.
        reqVO.setInteractivity(PetHeadMessageTypeEnum.GOLD_COIN.equals(petHeadMessageVO.getType()) ? PetInteractivityEnum.coin : PetInteractivityEnum.love);
        reqVO.setNotificationId(petHeadMessageVO.getNotificationId());
        reqVO.setUserActivityTaskRecordId(petHeadMessageVO.getUserActivityTaskRecordId());
        this.model.processPetHeadMessage(reqVO, new DataCallback<PetMessageVO>() {
            @Override
            public void onSuccess(PetMessageVO data) {
                // The list may have been emptied while the request was in flight, so the removal
                // below is guarded.
                if (petData.getMessageList() == null || petData.getMessageList().isEmpty()) {
                    return;
                }

                // Removes the front entry, the one the request was built from at index 0.
                final PetHeadMessageVO processedPetHeadMessageVO = petData.getMessageList().remove(0);
                if (view != null) {
                    // Coin wins when both amounts are positive: goldCoin 5 and gainLove 3 shows a
                    // coin reward of 5 only.
                    if (processedPetHeadMessageVO.getGoldCoin() != null && processedPetHeadMessageVO.getGoldCoin() > 0) {
                        // The bubble refresh waits for the reward's Runnable so the next message
                        // appears after the reward display; view is checked again because it may
                        // have been detached by then.
                        view.showReward(true, processedPetHeadMessageVO.getGoldCoin(), new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    if (petData.getMessageList().isEmpty()) {
                                        view.hideBubbleButton();
                                    }
                                    view.showBubbleButton(petData.getMessageList());
                                }
                            }
                        });
                        SoundEffectManager.getInstance().play(SoundEffect.PAT_DOG_POP_COIN);
                    } else if (processedPetHeadMessageVO.getGainLove() != null && processedPetHeadMessageVO.getGainLove() > 0) {
                        view.showReward(false, processedPetHeadMessageVO.getGainLove(), new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    if (petData.getMessageList().isEmpty()) {
                                        view.hideBubbleButton();
                                    }
                                    view.showBubbleButton(petData.getMessageList());
                                }
                            }
                        });
                        SoundEffectManager.getInstance().play(SoundEffect.PAT_DOG_POP_COIN);
                    } else {
                        // With no positive reward, the remaining queue is shown straight away.
                        view.showBubbleButton(petData.getMessageList());
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (view != null) {
                    view.showToast(msg);
                }
            }
        });
    }

    @Override
    public void feedPet() {
        if (this.petData == null) {
            return;
        }

        if (this.houseInfoProvider == null) {
            return;
        }

        // 检查金币是否充足
        final int requiredCoin = PetBabyUiHelper.isBabyPet(this.petData) ? 14 : 4;
        if (RightsManager.getInstance().getCoinNum() < requiredCoin) {
            if (view != null) {
                // Opens the Flutter insufficient-gold route and sends no feed request.
                RouterNav.launchFlutterActivity(UIUtil.getActivity(view.getContext()), "/flutter/iap/gold/insufficient", null);
            }
            return;
        }

        // 喂养宠物
        PetFeedReq2VO reqVO = new PetFeedReq2VO();
        reqVO.setPetId(this.petData.getPetId());
        // The house id sent here comes from getUserLocationId, while changePetHouse uses
        // getHouseId for the old house.
        reqVO.setHouseId(this.houseInfoProvider.getUserLocationId());
        reqVO.setRoomId(this.houseInfoProvider.getRoomId());
        this.model.feedPet(reqVO, new DataCallback<PetFeedMessageVO2>() {
            @Override
            public void onSuccess(PetFeedMessageVO2 data) {
                if (view != null) {
                    if (data.getDaysOfBliss() != null) {
                        view.setDaysOfBliss(data.getDaysOfBliss());
                        petData.setDaysOfBliss(data.getDaysOfBliss());
                    }
                    view.playPattingAnimation();
                    if (!TextUtils.isEmpty(data.getMessage())) {
                        view.showChatBubble(data.getMessage());
                    }

                    // Re-reads the coin balance after the server has charged for feeding; no
                    // completion callback is needed.
                    RightsManager.getInstance().refreshCoin(null);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (view != null) {
                    view.showToast(msg);
                }
            }
        });
    }

    /**
     * Applies a feeding result obtained outside feedPet, mirroring its success path. It also
     * broadcasts days of bliss to the baby card for baby pets and shows no chat bubble when isBaby
     * is true.
     */
    @Override
    public void onFeedPetSuccess(Integer daysOfBliss, String message, boolean isBaby) {
        if (view != null) {
            if (daysOfBliss != null) {
                view.setDaysOfBliss(daysOfBliss);
                petData.setDaysOfBliss(daysOfBliss);
                if (PetBabyUiHelper.isBabyPet(petData)) {
                    BabyCardInfoChangeEventResolver.postDayOfBliss(daysOfBliss, petData.getPetId());
                }
            }
            view.playPattingAnimation();
            if (!isBaby && !TextUtils.isEmpty(message)) {
                view.showChatBubble(message);
            }

            RightsManager.getInstance().refreshCoin(null);
        }

    }

    @Override
    public void shelterPet() {
        // A room id is required as well, because the shelter request and the removal event both
        // use it.
        if (this.petData != null &&
                this.houseInfoProvider != null &&
                this.houseInfoProvider.getRoomId() != null) {
            PetShelterReqVO reqVO = new PetShelterReqVO();
            reqVO.setPetId(this.petData.getPetId());
            reqVO.setRoomId(this.houseInfoProvider.getRoomId());
            this.model.shelterPet(reqVO, new DataCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    if (view != null) {
                        view.closeWithAnimation();
                        // The removal event for the old room is posted with a 1000 ms delay, and
                        // the "my_place" homepage section is then refreshed.
                        PetRoomRemoveEventResolver.postDelay(houseInfoProvider.getHouseId(), houseInfoProvider.getRoomId(), petData.getPetId(), 1000L);
                        HomepageRefreshEventResolver.postRefresh("my_place");
                    }
                }

                @Override
                public void onError(int code, String msg) {

                }
            });
        }
    }

    @Override
    public void listMyHome() {
        if (view != null) {
            view.showLoading();
        }
        // Loading is shown before the request and hidden on both success and error whenever a view
        // is attached.
        this.model.listMyHome(new DataCallback<List<HouseDetailVO2>>() {
            @Override
            public void onSuccess(List<HouseDetailVO2> data) {
                if (view != null) {
                    view.hideLoading();
                    // Runs before the list reaches the view, so the selection sheet opens with a
                    // default house already marked.
                    applyDefaultHouseSelection(data);
                    view.setHouseChooseListData(data);
                    view.showHouseSelectSheet();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (view != null) {
                    view.hideLoading();
                }
            }
        });
    }

    /**
     * Clears every select flag, then marks the first non-null house whose petCapacityIsFull is not
     * TRUE, with null counting as not full. For [full, null, not full] the second house is
     * selected; if every house is full, none is.
     */
    private void applyDefaultHouseSelection(List<HouseDetailVO2> houses) {
        if (houses == null || houses.isEmpty()) {
            return;
        }

        HouseDetailVO2 defaultHouse = null;
        for (HouseDetailVO2 house : houses) {
            if (house == null) {
                continue;
            }
            house.setSelect(false);
            if (defaultHouse == null && !Boolean.TRUE.equals(house.getPetCapacityIsFull())) {
                defaultHouse = house;
            }
        }

        if (defaultHouse != null) {
            defaultHouse.setSelect(true);
        }
    }

    @Override
    public void changePetHouse(Long newHouseId, Long newRoomId) {
        if (this.petData == null ||
                this.houseInfoProvider == null ||
                newHouseId == null ||
                newRoomId == null) {
            return;
        }

        if (view != null) {
            view.showLoading();
        }

        final PetChangeHouseVO petChangeHouseVO = new PetChangeHouseVO();
        petChangeHouseVO.setPetId(this.petData.getPetId());
        // The old house comes from the provider, which still points at the pet's current location
        // when the request is built.
        petChangeHouseVO.setOldHouseId(this.houseInfoProvider.getHouseId());
        petChangeHouseVO.setNewHouseId(newHouseId);
        petChangeHouseVO.setRoomId(newRoomId);

        this.model.changePetHouse(petChangeHouseVO, new DataCallback<PetChangeHouseResultVO>() {
            @Override
            public void onSuccess(PetChangeHouseResultVO data) {
                if (view != null && houseInfoProvider != null) {
                    view.hideLoading();
                    view.hideRelocateRoomDialog();
                    view.hideHouseSelectSheet();

                    if (PetBabyUiHelper.isBabyPet(petData)) {
                        // A baby pet stays inside the chat place, so a chat_hide event is posted
                        // with the user location id instead of closing this view.
                        ChatPlaceOperateEventResolver.post("chat_hide", houseInfoProvider.getUserLocationId());
                    } else {
                        view.closeWithAnimation();
                    }
                    view.showToast(view.getContext().getString(PetBabyUiHelper.isBabyPet(petData) ? R.string.baby_relocated_to_new_place : R.string.pet_relocated_to_new_place));
                }

                // Posted outside the view check so other screens update even after detach; the ids
                // come from the provider, which still holds the old house and room.
                PetRoomRemoveEventResolver.postDelay(houseInfoProvider.getHouseId(), houseInfoProvider.getRoomId(), petData.getPetId(), 1000L);
                HomepageRefreshEventResolver.postRefresh("my_place");

                if (data != null && view != null && petData != null) {
                    // 刷新 petData
                    petData.setRoomId(data.getRoomId());
                    PetRoomAddInOrUpdateEventResolver.postDelay(petData, data.getHouseId(), 1000L);

                    // The NORMAL source marks this navigation; baby pets are also tagged with the
                    // BABY companion type before the place screen opens.
                    final FromSourceInfo fromSourceInfo = new FromSourceInfo(petData.getPetId(), FromSourceInfo.SourceType.NORMAL, true);
                    if (PetBabyUiHelper.isBabyPet(petData)) {
                        fromSourceInfo.setCompanionTypeEnum(CompanionTypeEnum.BABY);
                    }
                    // Opens the HOME place of the house returned by the server, using the room id
                    // passed in by the caller rather than the one in the response.
                    RouterNav.launchPlaceActivity(
                            UIUtil.getActivity(view.getContext()),
                            PlaceTypeEnum.HOME,
                            null,
                            data.getHouseId(),
                            newRoomId,
                            null,
                            null,
                            fromSourceInfo,
                            null
                    );
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (view != null) {
                    view.hideLoading();
                }

                if (view != null) {
                    view.showToast(msg);
                }
            }
        });
    }

    @Override
    public void updatePet(String name) {
        if (this.petData == null) {
            return;
        }

        // Null is treated as empty and the name is trimmed, so a whitespace-only name is rejected
        // with a toast before any request.
        final String normalizedName = name == null ? "" : name.trim();
        if (normalizedName.isEmpty()) {
            if (view != null) {
                view.showToast(view.getContext().getString(R.string.alert_fill_out_all));
            }
            return;
        }

        if (view != null) {
            view.showLoading();
        }

        PetUpdateReqVO petUpdateReqVO = new PetUpdateReqVO();
        petUpdateReqVO.setPetId(this.petData.getPetId());
        petUpdateReqVO.setGivenName(normalizedName);
        this.model.updatePet(petUpdateReqVO, new DataCallback<PetVO>() {
            @Override
            public void onSuccess(PetVO data) {
                if (view != null) {
                    view.hideLoading();
                }

                if (petData != null) {
                    // Caches the trimmed name that was sent, not a value from the returned PetVO.
                    petData.setGivenName(normalizedName);
                }

                if (view != null) {
                    view.setPetName(normalizedName);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (view != null) {
                    view.hideLoading();
                }

                if (view != null) {
                    view.showToast(msg);
                }
            }
        });
    }

}
