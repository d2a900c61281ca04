/*
 * Holds one room's display data for a two-level tab view: type, wallpaper URL, area items,
 * day-time and owner flags, plus the pets, pet excreta and deprecated companions placed in it.
 * RoomDataConverter fills it through the setters and the add methods; the lists start out null and
 * are created on the first add, so readers must handle null.
 */
package ai.enjoy.business.home.homeplace.room;

import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.LocationAreaItems2VO;
import ai.enjoy.net.api.cultivation.PetExcretaVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.widgets.twoleveltabview.SecondaryTabData;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 房间信息数据类
 */
public class RoomTabData extends SecondaryTabData {
    // 房间类型
    private RoomType type;
    /**
     * Null when the converter found no suitable wallpaper resource.
     */
    private String wallpaperUrl;

    private List<LocationAreaItems2VO> areaItemsInfo;

    public RoomType getType() {
        return type;
    }

    public void setType(RoomType type) {
        this.type = type;
    }

    public String getWallpaperUrl() {
        return wallpaperUrl;
    }

    public void setWallpaperUrl(String wallpaperUrl) {
        this.wallpaperUrl = wallpaperUrl;
    }

    public List<LocationAreaItems2VO> getAreaItemsInfo() {
        return areaItemsInfo;
    }

    public void setAreaItemsInfo(List<LocationAreaItems2VO> areaItemsInfo) {
        this.areaItemsInfo = areaItemsInfo;
    }

    // 是否白天
    private boolean isDayTime;

    public boolean isDayTime() {
        return isDayTime;
    }

    public void setDayTime(boolean isDayTime) {
        this.isDayTime = isDayTime;
    }

    @Deprecated
    private List<UserCompanionVO> userCompanionVOList;
    /**
     * Both stay null until a setter or the first matching add call, so a room with no pets returns
     * null, not an empty list.
     */
    private List<PetVO> petVOList;
    private List<PetExcretaVO> petExcretaVOList;

    @Deprecated
    public List<UserCompanionVO> getUserCompanionVOList() {
        return userCompanionVOList;
    }

    @Deprecated
    public void setUserCompanionVOList(List<UserCompanionVO> userCompanionVOList) {
        this.userCompanionVOList = userCompanionVOList;
    }

    public List<PetVO> getPetVOList() {
        return petVOList;
    }

    /**
     * Stores the caller's list itself, so later addPetVO calls append to that same list.
     */
    public void setPetVOList(List<PetVO> petVOList) {
        this.petVOList = petVOList;
    }

    public List<PetExcretaVO> getPetExcretaVOList() {
        return petExcretaVOList;
    }

    public void setPetExcretaVOList(List<PetExcretaVO> petExcretaVOList) {
        this.petExcretaVOList = petExcretaVOList;
    }

    // 是否主人
    private boolean owner;

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    /**
     * Both constructors pass null for the third superclass argument; this one also forwards an
     * icon.
     */
    public RoomTabData(String id, String name, int icon) {
        super(id, name, null, icon);
    }

    public RoomTabData(String id, String name) {
        super(id, name, null);
    }

    @Deprecated
    public int addUserCompanionVO(UserCompanionVO userCompanionVO) {
        if (null == userCompanionVOList) {
            userCompanionVOList = new ArrayList<>();
        }
        if(userCompanionVOList.add(userCompanionVO)){
            return userCompanionVOList.size() - 1;
        }
        return -1;
    }

    /**
     * Creates the list on first use; duplicates are kept.
     */
    public void addPetVO(PetVO petVO) {
        if (null == petVOList) {
            petVOList = new ArrayList<>();
        }
        petVOList.add(petVO);
    }

    public void addPetExcretaVO(PetExcretaVO petExcretaVO) {
        if (null == petExcretaVOList) {
            petExcretaVOList = new ArrayList<>();
        }
        petExcretaVOList.add(petExcretaVO);
    }
}
