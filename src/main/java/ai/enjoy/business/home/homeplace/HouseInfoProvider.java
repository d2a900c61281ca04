/*
 * Extends PlaceInfoProvider with house and room ids and with adding and removing pet data.
 */
package ai.enjoy.business.home.homeplace;

import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.user.UserBasicInfoVO;

public interface HouseInfoProvider extends PlaceInfoProvider {

    boolean addPetData(PetVO petVO);

    PetVO removePetData(Long turnUserId);

    Long getRoomId();

    Long getHouseId();

    default UserBasicInfoVO getOwnerUserInfo(){
        return null;
    }

    /**
     * Returns null for any provider that is not a HouseInfoProvider.
     */
    static Long getRoomId(PlaceInfoProvider placeInfoProvider) {
        if (placeInfoProvider instanceof HouseInfoProvider) {
            return (((HouseInfoProvider) placeInfoProvider).getRoomId());
        } else {
            return null;
        }
    }

}
