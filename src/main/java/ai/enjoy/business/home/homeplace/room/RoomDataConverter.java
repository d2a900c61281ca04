/*
 * Turns a house detail response into one RoomTabData per room, in area-list order, copying the
 * house-wide day-time and owner flags into each, looking up the room wallpaper through
 * ResourceConfig and attaching the pets and excreta whose room id matches.
 */
package ai.enjoy.business.home.homeplace.room;

import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.cultivation.PetExcretaVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.location.HouseDetailVO;
import ai.enjoy.net.api.location.HouseRoomVO;

import java.util.ArrayList;
import java.util.List;

public class RoomDataConverter {

    public static List<RoomTabData> convert(HouseDetailVO houseDetailVO) {
        List<RoomTabData> records = new ArrayList<>();
        // Null input or a null area list gives an empty list, never null.
        if (null == houseDetailVO || null == houseDetailVO.getAreaList()) {
            return records;
        }
        for (HouseRoomVO roomVO : houseDetailVO.getAreaList()) {
            // The tab id is the room id as text, e.g. 7 becomes "7"; pets and excreta are matched
            // against this string.
            RoomTabData roomTabData = new RoomTabData(String.valueOf(roomVO.getRoomId()), roomVO.getName());
            roomTabData.setType(RoomType.fromServerKey(roomVO.getAreaType().getType()));
            roomTabData.setDayTime(houseDetailVO.getDayTime());
            // A null owner flag counts as false.
            roomTabData.setOwner(Boolean.TRUE.equals(houseDetailVO.getOwner()));
            // No suitable resource leaves the wallpaper URL null.
            ResourceContentOptimizeDTO wallpaperConfig = ResourceConfig.getInstance().getSuitableResource(roomVO.getWallpaper());
            if (null != wallpaperConfig) {
                roomTabData.setWallpaperUrl(wallpaperConfig.getFilePath());
            }
            roomTabData.setAreaItemsInfo(roomVO.getAreaItemsInfo());
            List<PetVO> pets = houseDetailVO.getPets();
            if (null != pets) {
                // Each room scans the full pet list, so pets whose room id matches no room are
                // dropped, and one room may collect several.
                for (PetVO petVO : pets) {
                    if (roomTabData.getId().equals(String.valueOf(petVO.getRoomId()))) {
                        roomTabData.addPetVO(petVO);
                    }
                }
            }
            List<PetExcretaVO> petExcreta = houseDetailVO.getPetExcreta();
            if (null != petExcreta) {
                for (PetExcretaVO petExcretaVO : petExcreta) {
                    if (roomTabData.getId().equals(String.valueOf(petExcretaVO.getRoomId()))) {
                        roomTabData.addPetExcretaVO(petExcretaVO);
                    }
                }
            }
            records.add(roomTabData);
        }
        return records;
    }

}
