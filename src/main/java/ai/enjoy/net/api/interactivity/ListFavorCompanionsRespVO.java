/*
 * Wraps a list of CompanionRespVO as a response body; the setter and getter share the same list
 * reference without copying.
 */
package ai.enjoy.net.api.interactivity;

import ai.enjoy.net.api.relation.CompanionRespVO;

import java.util.List;

public class ListFavorCompanionsRespVO {
    private List<CompanionRespVO> list;

    public List<CompanionRespVO> getList() {
        return list;
    }

    public void setList(List<CompanionRespVO> list) {
        this.list = list;
    }
}
