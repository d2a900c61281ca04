/*
 * Response that holds two lists of connection rows, ugcInfo and topScore, with a total count.
 */
package ai.enjoy.net.api.relation;

import java.util.List;

public class UserConnectionsUgcRespVO {

    private List<UserConnectionInfoVO> ugcInfo;
    private List<UserConnectionInfoVO> topScore;
    /**
     * Stored independently of the list sizes. Nothing here checks that it matches them.
     */
    private Long totalNum;

    public List<UserConnectionInfoVO> getUgcInfo() {
        return ugcInfo;
    }

    public void setUgcInfo(List<UserConnectionInfoVO> ugcInfo) {
        this.ugcInfo = ugcInfo;
    }

    public List<UserConnectionInfoVO> getTopScore() {
        return topScore;
    }

    public void setTopScore(List<UserConnectionInfoVO> topScore) {
        this.topScore = topScore;
    }

    public Long getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(Long totalNum) {
        this.totalNum = totalNum;
    }
}
