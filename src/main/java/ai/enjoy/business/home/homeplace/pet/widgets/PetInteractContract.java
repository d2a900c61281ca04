/*
 * Defines the two sides of the pet interaction screen. View covers what the screen can show:
 * loading, toasts, rewards, name and days, chat and head bubbles, animations, and the house and
 * room pickers. Presenter holds the pet data, the house provider and the relocation flag, and runs
 * the petting, feeding, sheltering and moving actions. attachView and detachView mark when a
 * presenter has a view.
 */
package ai.enjoy.business.home.homeplace.pet.widgets;

import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.net.api.cultivation.PetHeadMessageVO;
import ai.enjoy.net.api.cultivation.PetMessageVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.net.api.location.RoomItemVO;

import android.content.Context;

import java.util.List;

public interface PetInteractContract {
    interface View {
        /**
         * PetInteractCarryPetAdapter reaches pet and house data through this and treats a null
         * result as missing data.
         */
        Presenter getPresenter();

        Context getContext();

        void showLoading();
        void hideLoading();

        void showToast(String message);
        void closeWithAnimation();

        void showReward(boolean isSuccess, int amount,Runnable callback);

        void applyFeatureGateRefresh();

        void setPetName(String name);
        void setDaysOfBliss(int days);

        void showChatBubble(String msg);

        void playPattingAnimation();
        void playLottieAnimation();

        // petHead 相关
        void showBubbleButton(List<PetHeadMessageVO> petMessageVOList);
        void hideBubbleButton();

        // 房屋选择
        void showHouseSelectSheet();
        void hideHouseSelectSheet();
        void setHouseChooseListData(List<HouseDetailVO2> houseDetailVO2List);

        // 迁移房间
        void showRelocateRoomDialog(List<RoomItemVO> unselected, Long userId, HouseDetailVO2 currentHouse);
        void hideRelocateRoomDialog();
    }

    interface Presenter {
        /**
         * Connects the presenter to the screen it drives; detachView below ends that connection.
         */
        void attachView(View view);
        void detachView();

        void setPetData(PetVO petData,boolean isShowViewImmediate);
        PetVO getPetData();

        void pettingPet();
        void feedPet();
        void shelterPet();

        /**
         * Paired with getHouseInfoProvider, which the carry-pet adapter reads for house and room
         * ids.
         */
        void setHouseInfoProvider(HouseInfoProvider houseInfoProvider);
        HouseInfoProvider getHouseInfoProvider();

        void updatePet(String roomId);
        void listMyHome();
        void processPetHeadMessage();
        void onPattingPetSuccess(Integer coins, List<PetHeadMessageVO> petMessageVOList, PetMessageVO resp,boolean isBabyRelated);
        void onFeedPetSuccess(Integer coins, String content, boolean isBabyRelated);

        void changePetHouse(Long houseId, Long roomId);

        /**
         * Stores the flag that isCanPetRelocate returns.
         */
        void updateCanPetRelocate(boolean canPetRelocate);
        boolean isCanPetRelocate();
    }
}
