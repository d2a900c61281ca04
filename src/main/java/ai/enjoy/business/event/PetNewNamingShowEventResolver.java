/*
 * Opens the new-pet naming view for a pet: post wraps a PetVO with the house id it belongs to and
 * passes it to EventResolver.post. handleEvent applies the event only when both the view and a
 * HouseInfoProvider are present and the provider's current house id equals the event's. It then
 * sets the pet on the view before showing it.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.petnewnaming.PetNewAndNameView;
import ai.enjoy.net.api.cultivation.PetVO;

public class PetNewNamingShowEventResolver extends EventResolver<PetNewNamingShowEventResolver.PetNewNamingShowEvent> {
    private PetNewAndNameView petNewAndNameView;

    private HouseInfoProvider houseInfoProvider;

    public static class PetNewNamingShowEvent {
        private PetVO petVO;

        private Long houseId;

        public PetNewNamingShowEvent(PetVO petVO, Long houseId) {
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
        EventResolver.post(new PetNewNamingShowEvent(petVO, houseId));
    }

    public PetNewNamingShowEventResolver(PetNewAndNameView petNewAndNameView, HouseInfoProvider houseInfoProvider) {
        this.petNewAndNameView = petNewAndNameView;
        this.houseInfoProvider = houseInfoProvider;
    }

    /**
     * Lets the provider be swapped after construction; while it is null every event is ignored.
     */
    public void setHouseInfoProvider(HouseInfoProvider houseInfoProvider) {
        this.houseInfoProvider = houseInfoProvider;
    }

    @Override
    public void handleEvent(PetNewNamingShowEvent event) {
        if (this.houseInfoProvider == null || petNewAndNameView == null) {
            return;
        }
        // A null current house id rejects every event, even one posted with a null house id.
        if (this.houseInfoProvider.getHouseId() == null || !this.houseInfoProvider.getHouseId().equals(event.getHouseId())) {
            return;
        }
        petNewAndNameView.setPet(event.getPetVO());
        petNewAndNameView.show();
    }
}
