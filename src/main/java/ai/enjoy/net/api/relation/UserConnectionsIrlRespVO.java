/*
 * Response that holds two lists of connection rows, irlInfo and likedIrlInfo, with a total count.
 */
package ai.enjoy.net.api.relation;

import java.util.List;

public class UserConnectionsIrlRespVO {

    private List<UserConnectionInfoVO> irlInfo;

    private List<UserConnectionInfoVO> likedIrlInfo;

    /**
     * Stored as sent. The class never computes it from the sizes of the two lists, so it can
     * differ from them.
     */
    private Long totalNum;

    public List<UserConnectionInfoVO> getIrlInfo() {
        return irlInfo;
    }

    public void setIrlInfo(List<UserConnectionInfoVO> irlInfo) {
        this.irlInfo = irlInfo;
    }

    public List<UserConnectionInfoVO> getLikedIrlInfo() {
        return likedIrlInfo;
    }

    public void setLikedIrlInfo(List<UserConnectionInfoVO> likedIrlInfo) {
        this.likedIrlInfo = likedIrlInfo;
    }

    public Long getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(Long totalNum) {
        this.totalNum = totalNum;
    }
}
