/*
 * Connects CarryPetFeature's go-out flow to a PetInteractView. Pet, house and room data are read
 * through the view's presenter on each call. Loading and error display are passed to the view.
 * Closing the panel and removing a pet become an animation or posted events.
 */
package ai.enjoy.business.home.homeplace.pet.widgets;

import ai.enjoy.business.event.ChatPlaceOperateEventResolver;
import ai.enjoy.business.event.PetRoomRemoveEventResolver;
import ai.enjoy.business.home.carrypet.CarryPetFeature;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetBabyUiHelper;
import ai.enjoy.net.api.cultivation.PetVO;

class PetInteractCarryPetAdapter implements CarryPetFeature.GoOutSurface {
    private final PetInteractView view;

    PetInteractCarryPetAdapter(PetInteractView view) {
        this.view = view;
    }

    @Override
    public PetVO getPet() {
        // Returns null when the view has no presenter. The value is read fresh on each call, so it
        // follows whatever pet the presenter holds.
        return view.getPresenter() == null ? null : view.getPresenter().getPetData();
    }

    @Override
    public Long getHouseId() {
        HouseInfoProvider houseInfoProvider = getHouseInfoProvider();
        return houseInfoProvider == null ? null : houseInfoProvider.getHouseId();
    }

    @Override
    public Long getRoomId() {
        HouseInfoProvider houseInfoProvider = getHouseInfoProvider();
        return houseInfoProvider == null ? null : houseInfoProvider.getRoomId();
    }

    @Override
    public void showLoading() {
        view.showLoading();
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }

    @Override
    public void showError(String message) {
        view.showToast(message);
    }

    @Override
    public void closePetPanel() {
        // Baby pets post a "chat_hide" event for the current house instead of playing the view's
        // close animation.
        if (PetBabyUiHelper.isBabyPet(getPet())) {
            ChatPlaceOperateEventResolver.post("chat_hide", getHouseId());
        } else {
            view.closeWithAnimation();
        }
    }

    @Override
    public void onPetRemoved(Long petId, Long houseId, Long roomId) {
        // The removal is posted as a room-remove event after a 1000 ms delay.
        PetRoomRemoveEventResolver.postDelay(petId, houseId, roomId, 1000L);
    }

    /**
     * Shared null check for getHouseId and getRoomId; both return null when either the presenter
     * or its provider is missing.
     */
    private HouseInfoProvider getHouseInfoProvider() {
        return view.getPresenter() == null ? null : view.getPresenter().getHouseInfoProvider();
    }
}
