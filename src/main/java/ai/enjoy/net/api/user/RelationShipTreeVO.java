/*
 * Holds a list of relationship-tree user entries, stored and returned as the same list without
 * copying.
 */
package ai.enjoy.net.api.user;

import java.util.List;

public class RelationShipTreeVO {
    private List<UserRelationShipTreeVO> userInfoVOList;

    public List<UserRelationShipTreeVO> getUserInfoVOList() {
        return userInfoVOList;
    }

    public void setUserInfoVOList(List<UserRelationShipTreeVO> userInfoVOList) {
        this.userInfoVOList = userInfoVOList;
    }
}
