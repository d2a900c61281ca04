/*
 * Holds a paged group conversation query and flattens it into a parameter map.
 */
package ai.enjoy.net.api.conversation;

import java.util.HashMap;
import java.util.Map;

public class GroupConversationQueryReqVO {

    private Long groupId;
    private Long maxConversationId;
    private Integer pageSize = 10;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getMaxConversationId() {
        return maxConversationId;
    }

    public void setMaxConversationId(Long maxConversationId) {
        this.maxConversationId = maxConversationId;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * groupId is always put, even when null, while maxConversationId and pageSize are added only
     * when non-null. For groupId 5 with no max id and the default page size, the map is
     * {groupId=5, pageSize=10}. A fresh HashMap is built on each call.
     */
    public Map<String,Object> toQueryMap(){
        Map<String,Object> map = new HashMap<>();
        map.put("groupId",groupId);
        if (maxConversationId != null){
            map.put("maxConversationId",maxConversationId);
        }
        if (pageSize != null){
            map.put("pageSize",pageSize);
        }
        return map;
    }
}
