package ai.enjoy.pages;

import ai.enjoy.business.event.PetRoomAddInOrUpdateEventResolver;
import ai.enjoy.business.home.carrypet.CarryPetFeature;
import ai.enjoy.net.api.cultivation.PetVO;

/**
 * 家（HomePlace）走 carry-pet 归还 feature 时的 surface adapter：
 * 通过 {@link PetRoomAddInOrUpdateEventResolver} 发布宠物回家事件。
 */
class HomePlaceCarryPetAdapter implements CarryPetFeature.BackHomeSurface {

    @Override
    public void onPetBackHome(PetVO pet, Long companionUserId) {
        // Forwards both arguments unchanged; companionUserId is a boxed Long and is passed through
        // even when null.
        PetRoomAddInOrUpdateEventResolver.post(pet, companionUserId);
    }
}
