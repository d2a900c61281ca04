/*
 * Adds a pet to a room view or refreshes the cell it already has. handleEvent accepts an event
 * only when its house id matches the room view's house and the pet's own room id matches the
 * view's room. It then finds the pet's cell by id or fills a vacancy, and records the pet in the
 * HouseInfoProvider if the view has one. Next it posts a delayed house-to-room positioning event
 * and, while the pet guide flag is set, focuses the pet cell once and clears the flag.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetCellView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImmersiveUtil;

public class PetRoomAddInOrUpdateEventResolver extends EventResolver<PetRoomAddInOrUpdateEventResolver.PetRoomAddInEvent> {
    public static class PetRoomAddInEvent {
        private PetVO petVO;

        private Long houseId;

        public PetRoomAddInEvent(PetVO petVO, Long houseId) {
            this.petVO = petVO;
            this.houseId = houseId;
        }

        public PetVO getPetVO() {
            return petVO;
        }

        public Long getHouseId() {
            return houseId;
        }
    }

    public static void post(PetVO petVO, Long houseId) {
        EventResolver.post(new PetRoomAddInEvent(petVO, houseId));
    }

    /**
     * Same event as post, with the delay passed through to EventResolver.post.
     */
    public static void postDelay(PetVO petVO, Long houseId, long delay) {
        EventResolver.post(new PetRoomAddInEvent(petVO, houseId), 0, delay);
    }

    private RoomView roomView;

    public PetRoomAddInOrUpdateEventResolver(RoomView roomView) {
        this.roomView = roomView;
    }

    @Override
    public void handleEvent(PetRoomAddInEvent event) {
        if (roomView == null || roomView.getHouseId() == null || !roomView.getHouseId().equals(event.getHouseId())) {
            return;
        }
        if (roomView.getRoomId() == null || event.getPetVO() == null || !roomView.getRoomId().equals(event.getPetVO().getRoomId())) {
            return;
        }
        PetVO petVO = event.getPetVO();
        PetCellView petViewF = null;
        // A pet with no id cannot be matched to an existing cell, so it always takes the vacancy
        // path.
        if (petVO.getPetId() != null) {
            petViewF = roomView.findPetCellViewById(petVO.getPetId());
        }
        if (petViewF == null) {
            petViewF = roomView.addPetToVacancy(petVO, null, null);
        } else {
            // Keeps the cell's current position and only replaces the pet data shown in it.
            petViewF.setPetInfo(petViewF.getPetPosition(), petVO);
        }
        PlaceInfoProvider pip = this.roomView.getPlaceInfoProvider();
        if (pip instanceof HouseInfoProvider) {
            ((HouseInfoProvider) pip).addPetData(petVO);
        }

        // Posted one second later for the same house and room.
        HousePositionToRoomEventResolver.postDelay(event.getHouseId(), roomView.getRoomId(), 1000L);

        // If no cell was found or added, the guide flag stays set and no focus happens.
        if (petViewF != null && GuideManager.getInstance().isGuideShowPet()) {
            final PetCellView focusView = petViewF;
            focusView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The bottom offset is the cached navigation bar height converted from px to
                    // dp, plus 270; for example, a 48 dp bar gives 318.
                    roomView.focusBottomAndLock(focusView,
                            DensityUtil.pxToDp(roomView.getContext(), ImmersiveUtil.cachedNavigationBarHeight) + 270);
                }
            }, 500);
            // Cleared at once, before the delayed focus runs, so a second add event does not
            // schedule another focus.
            GuideManager.getInstance().setGuideShowPet(false);
        }
    }
}
