/*
 * Converts two server response shapes into one mutable holder of avatar URLs, user IDs and pet IDs
 * for a place. Each overload copies one ID: userLocationId from MapPlaceAvatarVO, or locationId
 * from MapAdventureAvatarVO. It then walks the companions list, skipping null entries and null
 * fields. Only the place overload also reads pets.
 */
package ai.enjoy.business.home.homepage.vo;

import ai.enjoy.net.api.location.MapAdventureAvatarVO;
import ai.enjoy.net.api.location.MapPlaceAvatarVO;
import ai.enjoy.net.api.user.UserBasicInfo2VO;

import java.util.ArrayList;
import java.util.List;

public class PlaceAvatarsAndUserIds {
    /**
     * Set only by the MapPlaceAvatarVO overload; the MapAdventureAvatarVO overload leaves it null
     * and fills locationId instead.
     */
    private Long userLocationId;
    private Long locationId;
    /**
     * Companion avatars come first, then pet avatars. This list is not index-aligned with userIds
     * or petIds, because an entry with a path but no ID (or the reverse) adds to only one list.
     */
    private List<String> avatarUrls;
    private List<Long> userIds;
    private List<Long> petIds;

    /**
     * 将来自服务器的数据转换为 PlaceAvatarsAndUserIds 对象
     *
     * @param serverData MapPlaceAvatarVO
     * @return PlaceAvatarsAndUserIds
     */
    public static PlaceAvatarsAndUserIds fromServerData(MapPlaceAvatarVO serverData) {
        // A null input gives a null result rather than an empty holder, so callers must check
        // before reading the lists.
        if (serverData == null) {
            return null;
        }

        PlaceAvatarsAndUserIds result = new PlaceAvatarsAndUserIds();

        // 设置 userLocationId
        result.setUserLocationId(serverData.getUserLocationId());

        // 从 companions 中提取 avatarUrls 和 userIds
        List<UserBasicInfo2VO> companions = serverData.getCompanions();
        // With no companions list, all three lists stay null, and pets are then not read even if
        // the server sent them.
        if (companions != null) {
            List<String> avatarUrls = new ArrayList<>();
            List<Long> userIds = new ArrayList<>();
            // 遍历 companions，提取 avatarUrl 和 userId
            for (UserBasicInfo2VO companion : companions) {
                if (companion != null) {
                    // 提取 userId
                    if (companion.getUserId() != null) {
                        userIds.add(companion.getUserId());
                    }

                    // 提取 avatarUrl
                    if (companion.getAvatarResource() != null && companion.getAvatarResource().getFilePath() != null) {
                        avatarUrls.add(companion.getAvatarResource().getFilePath());
                    }
                }
            }

            result.setUserIds(userIds);
            // 如果有 pets，也添加到 pets。
            if (serverData.getPets() != null) {
                List<Long> petIds = new ArrayList<>();
                // Pet IDs go to petIds, but pet avatar paths join the same avatarUrls list after
                // the companions; two companions and one pet, all with paths, give three URLs with
                // the pet's last.
                for (UserBasicInfo2VO pet : serverData.getPets()) {
                    if (pet != null) {
                        if (pet.getUserId() != null) {
                            petIds.add(pet.getUserId());
                        }

                        if (pet.getAvatarResource() != null && pet.getAvatarResource().getFilePath() != null) {
                            avatarUrls.add(pet.getAvatarResource().getFilePath());
                        }
                    }
                }
                // petIds stays null when pets is null, and becomes an empty list when pets is an
                // empty list.
                result.setPetIds(petIds);
            }

            result.setAvatarUrls(avatarUrls);
        }

        return result;
    }
    //from MapAdventureAvatarVO
    public static PlaceAvatarsAndUserIds fromServerData(MapAdventureAvatarVO serverData) {
        if (serverData == null) {
            return null;
        }

        PlaceAvatarsAndUserIds result = new PlaceAvatarsAndUserIds();

        // 设置 locationId
        result.setLocationId(serverData.getLocationId());

        // 从 companions 中提取 avatarUrls 和 userIds
        List<UserBasicInfo2VO> companions = serverData.getCompanions();
        // Same companion walk as the place overload, but pets are never read here, so petIds
        // always stays null.
        if (companions != null) {
            List<String> avatarUrls = new ArrayList<>();
            List<Long> userIds = new ArrayList<>();
            // 遍历 companions，提取 avatarUrl 和 userId
            for (UserBasicInfo2VO companion : companions) {
                if (companion != null) {
                    // 提取 userId
                    if (companion.getUserId() != null) {
                        userIds.add(companion.getUserId());
                    }

                    // 提取 avatarUrl
                    if (companion.getAvatarResource() != null && companion.getAvatarResource().getFilePath() != null) {
                        avatarUrls.add(companion.getAvatarResource().getFilePath());
                    }
                }
            }

            result.setUserIds(userIds);
            result.setAvatarUrls(avatarUrls);
        }

        return result;
    }

    // Getters and Setters
    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public List<String> getAvatarUrls() {
        return avatarUrls;
    }

    public void setAvatarUrls(List<String> avatarUrls) {
        this.avatarUrls = avatarUrls;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public List<Long> getPetIds() {
        return petIds;
    }

    public void setPetIds(List<Long> petIds) {
        this.petIds = petIds;
    }

}
