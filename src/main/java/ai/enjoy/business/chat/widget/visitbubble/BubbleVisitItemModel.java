/*
 * Wraps one location object with the row state the adapter needs: whether it is a child row,
 * whether it is expanded, and optional overrides for name and type. The display name and the Add
 * styling take the overrides first and fall back to the wrapped data. isExpandable uses the same
 * rule as the adapter's expand: more than one room or a non-empty sub-location list, and a child
 * row never expands.
 */
package ai.enjoy.business.chat.widget.visitbubble;

import ai.enjoy.net.api.location.RoomItemVO;
import ai.enjoy.net.api.location.UserLocationBasicInfoVO;

import java.util.List;

/**
 * 访问气泡列表项数据模型。
 * <p>
 * 封装一个 {@link UserLocationBasicInfoVO}，并追踪展开状态与是否为子节点。
 */
public class BubbleVisitItemModel {
    public static final String TYPE_SUGGESTED = "Suggested";
    /**
     * isAddItem compares the effective location type against this value.
     */
    public static final String TYPE_ADD = "Add";

    /**
     * The methods below dereference data without a null check, so a model built with null data
     * fails when displayed.
     */
    private final UserLocationBasicInfoVO data;
    private boolean isSub;
    private boolean isExpanded;
    /**
     * Both overrides stay null unless set, and null means fall back to data.
     */
    private String overrideName;
    private String overrideLocationType;

    public BubbleVisitItemModel(UserLocationBasicInfoVO data) {
        this.data = data;
    }

    public UserLocationBasicInfoVO getData() {
        return data;
    }

    public boolean isSub() {
        return isSub;
    }

    public void setSub(boolean sub) {
        isSub = sub;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public String getOverrideName() {
        return overrideName;
    }

    public void setOverrideName(String overrideName) {
        this.overrideName = overrideName;
    }

    public String getOverrideLocationType() {
        return overrideLocationType;
    }

    public void setOverrideLocationType(String overrideLocationType) {
        this.overrideLocationType = overrideLocationType;
    }

    /**
     * 获取最终显示名称。
     * <ul>
     *   <li>有 overrideName 用 overrideName</li>
     *   <li>子节点且含 roomInfo 取第一个 roomName</li>
     *   <li>否则用 data 本身的 name</li>
     * </ul>
     */
    public String getDisplayName() {
        if (overrideName != null) {
            return overrideName;
        }
        // Children built from rooms hold exactly one room, so its name is used; a top-level row
        // with rooms still shows data's own name.
        if (isSub && data.getRoomInfo() != null && !data.getRoomInfo().isEmpty()) {
            return data.getRoomInfo().get(0).getRoomName();
        }
        return data.getName();
    }

    /**
     * 获取最终显示的 locationType（用于判断 Add 类型样式）。
     */
    public String getEffectiveLocationType() {
        if (overrideLocationType != null) {
            return overrideLocationType;
        }
        // The enum constant's name is returned as text, or null when both the override and the
        // data type are absent.
        return data.getLocationType() != null ? data.getLocationType().name() : null;
    }

    /**
     * 是否有子节点可展开。
     * <ul>
     *   <li>roomInfo 元素数量 > 1 时可展开（多个房间）</li>
     *   <li>有 subLocation 时可展开</li>
     *   <li>子节点本身不可展开（已经是末端）</li>
     * </ul>
     */
    public boolean isExpandable() {
        // A child row is never expandable even if its data has sub-locations, so nesting stops at
        // one level.
        if (isSub) {
            return false;
        }
        List<RoomItemVO> rooms = data.getRoomInfo();
        // Exactly one room does not count; the adapter's expand uses the same threshold.
        if (rooms != null && rooms.size() > 1) {
            return true;
        }
        List<UserLocationBasicInfoVO> subs = data.getSubLocation();
        if (subs != null && !subs.isEmpty()) {
            return true;
        }
        return false;
    }

    public boolean isAddItem() {
        // A null effective type simply compares unequal, giving false.
        return TYPE_ADD.equals(getEffectiveLocationType());
    }
}
