/*
 * Describes one room of a house: its id, name and area type, whether companions can be invited,
 * the items placed in it in two list forms, position lists for companions, pets, pet droppings and
 * paw prints, its window displays and its wallpaper resources. It holds data only; each accessor
 * reads or writes a single field.
 */
package ai.enjoy.net.api.location;

import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.cultivation.LocationAreaItems2VO;
import ai.enjoy.net.api.cultivation.LocationAreaItemsVO;
import ai.enjoy.net.api.cultivation.LocationAreaTypeEnum;
import ai.enjoy.net.api.resource.CompanionPositionVO;
import ai.enjoy.net.api.resource.PositionConfigVO;

import java.util.List;

public class HouseRoomVO {
    /**
     * roomId is a nullable Long; compare ids with equals and not ==, since boxed Longs outside the
     * small cached range of -128 to 127 are distinct objects.
     */
    private Long roomId;
    private String name;
    private LocationAreaTypeEnum areaType;
    /**
     * canInviteCompanion is a Boolean, so null must be handled before unboxing.
     */
    private Boolean canInviteCompanion;

    /**
     * areaItems and areaItemsInfo hold different element types and are set independently, so one
     * may be filled while the other is null.
     */
    private List<LocationAreaItemsVO> areaItems;
    private List<LocationAreaItems2VO> areaItemsInfo;
    private List<CompanionPositionVO> companionsPositionsV2;
    /**
     * petsPositions, petsPoopedPositions and petsPawPrintsPositions share the PositionConfigVO
     * element type, so only the field chosen tells them apart, and passing the wrong list still
     * compiles.
     */
    private List<PositionConfigVO> petsPositions;
    private List<WindowsDisplayVO> windows;
    private List<PositionConfigVO> petsPoopedPositions;
    private List<PositionConfigVO> petsPawPrintsPositions;

    /**
     * wallpaper is a list of resources rather than a single one, and it may be null or empty.
     */
    private List<ResourceContentOptimizeDTO> wallpaper;

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocationAreaTypeEnum getAreaType() {
        return areaType;
    }

    public void setAreaType(LocationAreaTypeEnum areaType) {
        this.areaType = areaType;
    }

    public Boolean getCanInviteCompanion() {
        return canInviteCompanion;
    }

    public void setCanInviteCompanion(Boolean canInviteCompanion) {
        this.canInviteCompanion = canInviteCompanion;
    }


    public List<LocationAreaItemsVO> getAreaItems() {
        return areaItems;
    }

    public void setAreaItems(List<LocationAreaItemsVO> areaItems) {
        this.areaItems = areaItems;
    }

    public List<LocationAreaItems2VO> getAreaItemsInfo() {
        return areaItemsInfo;
    }

    public void setAreaItemsInfo(List<LocationAreaItems2VO> areaItemsInfo) {
        this.areaItemsInfo = areaItemsInfo;
    }

    public List<CompanionPositionVO> getCompanionsPositionsV2() {
        return companionsPositionsV2;
    }

    public void setCompanionsPositionsV2(List<CompanionPositionVO> companionsPositionsV2) {
        this.companionsPositionsV2 = companionsPositionsV2;
    }

    public List<PositionConfigVO> getPetsPositions() {
        return petsPositions;
    }

    public void setPetsPositions(List<PositionConfigVO> petsPositions) {
        this.petsPositions = petsPositions;
    }

    public List<WindowsDisplayVO> getWindows() {
        return windows;
    }

    public void setWindows(List<WindowsDisplayVO> windows) {
        this.windows = windows;
    }

    public List<PositionConfigVO> getPetsPoopedPositions() {
        return petsPoopedPositions;
    }

    public void setPetsPoopedPositions(List<PositionConfigVO> petsPoopedPositions) {
        this.petsPoopedPositions = petsPoopedPositions;
    }

    public List<PositionConfigVO> getPetsPawPrintsPositions() {
        return petsPawPrintsPositions;
    }

    public void setPetsPawPrintsPositions(List<PositionConfigVO> petsPawPrintsPositions) {
        this.petsPawPrintsPositions = petsPawPrintsPositions;
    }

    public List<ResourceContentOptimizeDTO> getWallpaper() {
        return wallpaper;
    }

    public void setWallpaper(List<ResourceContentOptimizeDTO> wallpaper) {
        this.wallpaper = wallpaper;
    }
}
