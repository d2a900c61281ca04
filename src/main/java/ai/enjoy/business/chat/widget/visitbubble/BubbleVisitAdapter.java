/*
 * Shows a flat list of location rows in a RecyclerView, where an expandable parent row inserts its
 * child rows directly below itself in the same list and removes them again on collapse. setData
 * replaces the whole list, and onBindViewHolder styles each row and attaches a throttled click
 * that either toggles expansion or forwards the row to the listener. Expansion builds child models
 * from the parent's rooms, reversed and without the current room, or else from its sub-locations.
 * Collapse removes the run of child rows that follows the parent. currentRoomId is read only when
 * children are built, so it must be set before expanding. getItems returns the internal list
 * itself, so outside changes need a matching notify call.
 */
package ai.enjoy.business.chat.widget.visitbubble;

import ai.enjoy.R;
import ai.enjoy.net.api.location.RoomItemVO;
import ai.enjoy.net.api.location.UserLocationBasicInfoVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.IconFontView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 访问气泡列表适配器，支持子节点展开/折叠。
 * <p>
 * 数据源为 {@code List<BubbleVisitItemModel>} 展平列表，
 * 展开时将子节点 Model 插入列表，折叠时移除。
 */
public class BubbleVisitAdapter extends RecyclerView.Adapter<BubbleVisitAdapter.ViewHolder> {
    /**
     * Children always sit contiguously right after their parent and carry isSub, which is what
     * collapse relies on to find them.
     */
    private final List<BubbleVisitItemModel> items = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Room to leave out when expanding rooms; null leaves none out, and changing it does not touch
     * rows already expanded.
     */
    private Long currentRoomId;

    public interface OnItemClickListener {
        void onItemClick(BubbleVisitItemModel model, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setCurrentRoomId(Long currentRoomId) {
        this.currentRoomId = currentRoomId;
    }

    /**
     * Copies the model references into the internal list, with null giving an empty list, then
     * rebinds everything.
     */
    public void setData(List<BubbleVisitItemModel> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<BubbleVisitItemModel> getItems() {
        return items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bubble_visit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BubbleVisitItemModel item = items.get(position);
        // Only the final row hides its divider.
        boolean isLastItem = position == items.size() - 1;

        holder.titleText.setText(item.getDisplayName());

        // 子节点缩进
        if (item.isSub()) {
            // Child rows indent 30dp against 16dp for top-level rows; the right padding is the
            // same for both.
            holder.titleText.setPadding(dpToPx(30), 0, dpToPx(36), 0);
        } else {
            holder.titleText.setPadding(dpToPx(16), 0, dpToPx(36), 0);
        }

        // Add 类型加粗，其余 Regular
        if (item.isAddItem()) {
            // Both branches set a weight because holders are recycled and would otherwise keep the
            // previous row's weight: 700 for Add rows, 400 otherwise.
            UIUtil.applyRobotoTypefaceWithWeight(holder.titleText.getContext(), holder.titleText, 700);
        } else {
            UIUtil.applyRobotoTypefaceWithWeight(holder.titleText.getContext(), holder.titleText, 400);
        }

        // 展开图标
        if (item.isExpandable()) {
            holder.expandIcon.setVisibility(View.VISIBLE);
            // Expand and collapse call notifyItemChanged on the parent, which rebinds it so this
            // arrow flips.
            holder.expandIcon.setIconCodeFromResource(
                    item.isExpanded() ? R.string.icon_arrow_up : R.string.icon_arrow_down);
        } else {
            // Child rows always land here because isExpandable returns false for them.
            holder.expandIcon.setVisibility(View.GONE);
        }

        // 分隔线
        holder.divider.setVisibility(isLastItem ? View.GONE : View.VISIBLE);

        // 点击
        ThrottleUtils.setThrottleClick(holder.itemView, v2 -> {
            // The position is read at click time instead of using the bound position, because
            // inserts and removals above this row shift it without rebinding. NO_POSITION means
            // the row is being removed or not yet laid out.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            BubbleVisitItemModel clicked = items.get(pos);
            // Expandable rows never reach the listener; only child rows and non-expandable
            // top-level rows do.
            if (clicked.isExpandable()) {
                toggleExpand(pos, clicked);
            } else {
                if (listener != null) {
                    listener.onItemClick(clicked, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 展开/折叠子节点
     */
    private void toggleExpand(int position, BubbleVisitItemModel parent) {
        if (parent.isExpanded()) {
            collapse(position, parent);
        } else {
            expand(position, parent);
        }
    }

    private void expand(int position, BubbleVisitItemModel parent) {
        UserLocationBasicInfoVO parentData = parent.getData();

        // 构造子节点列表：优先用 roomInfo（多个 RoomItemVO 各显示为一个子项）
        List<BubbleVisitItemModel> subItems = new ArrayList<>();
        List<RoomItemVO> rooms = parentData.getRoomInfo();
        List<UserLocationBasicInfoVO> subLocations = parentData.getSubLocation();

        // Rooms win only when there are more than one; a single room falls through to
        // sub-locations. Example: rooms A, B, C with currentRoomId equal to B's id gives the
        // children C then A.
        if (rooms != null && rooms.size() > 1) {
            // 反序
            List<RoomItemVO> reversed = new ArrayList<>(rooms);
            Collections.reverse(reversed);
            for (RoomItemVO room : reversed) {
                if (currentRoomId != null && currentRoomId.equals(room.getRoomId())) {
                    continue;
                }
                // 为每个 room 构造一个"虚拟"子 Model
                UserLocationBasicInfoVO subData = cloneWithSingleRoom(parentData, room);
                BubbleVisitItemModel subModel = new BubbleVisitItemModel(subData);
                subModel.setSub(true);
                subItems.add(subModel);
            }
        } else if (subLocations != null && !subLocations.isEmpty()) {
            for (UserLocationBasicInfoVO sub : subLocations) {
                BubbleVisitItemModel subModel = new BubbleVisitItemModel(sub);
                subModel.setSub(true);
                subItems.add(subModel);
            }
        }

        // This happens when every room matches currentRoomId; the parent then stays collapsed and
        // nothing is inserted.
        if (subItems.isEmpty()) {
            return;
        }

        // Inserting right after the parent keeps children contiguous for collapse. The parent is
        // then marked expanded and rebound for its arrow.
        items.addAll(position + 1, subItems);
        parent.setExpanded(true);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, subItems.size());
    }

    private void collapse(int position, BubbleVisitItemModel parent) {
        // 计算需要移除的子项数量
        int count = 0;
        int start = position + 1;
        // Counts the child rows directly after the parent, stopping at the first non-child row or
        // the list end. Example: parent at 2 with children at 3 to 5 and the next parent at 6
        // gives count 3.
        while (start + count < items.size() && items.get(start + count).isSub()) {
            count++;
        }
        // With no children found, the expanded flag is left unchanged.
        if (count > 0) {
            // Clearing the subList view removes that range from items itself.
            items.subList(start, start + count).clear();
            parent.setExpanded(false);
            notifyItemChanged(position);
            notifyItemRangeRemoved(start, count);
        }
    }

    /**
     * 克隆一个 UserLocationBasicInfoVO，但只含一个 RoomItemVO
     */
    private UserLocationBasicInfoVO cloneWithSingleRoom(UserLocationBasicInfoVO parent, RoomItemVO room) {
        // subLocation is not set on the copy, so the child carries only the fields listed here
        // plus its single room.
        UserLocationBasicInfoVO copy = new UserLocationBasicInfoVO();
        copy.setUserLocationId(parent.getUserLocationId());
        copy.setLocationId(parent.getLocationId());
        copy.setName(parent.getName());
        copy.setLocationType(parent.getLocationType());
        copy.setSelfCreate(parent.getSelfCreate());
        copy.setMoreLocation(parent.getMoreLocation());
        copy.setResources(parent.getResources());
        List<RoomItemVO> singleRoom = new ArrayList<>();
        singleRoom.add(room);
        copy.setRoomInfo(singleRoom);
        return copy;
    }

    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    /**
     * Caches the three views looked up once at creation.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final IconFontView expandIcon;
        final View divider;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.item_title);
            expandIcon = itemView.findViewById(R.id.item_expand_icon);
            divider = itemView.findViewById(R.id.item_divider);
        }
    }
}
