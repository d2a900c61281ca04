/*
 * Lists rooms as radio-style rows for choosing where to move a pet, and keeps the choice in each
 * RoomItemVO's select flag. A room is enabled when it has a room id and either is the current room
 * or is not flagged pet-full. setData copies the incoming rooms into the adapter's own list.
 * setDefaultSelection then preselects the current room, or else the first enabled one. A tap on an
 * enabled row moves the selection and reports the room; a tap on a disabled row reports a null
 * room and leaves the selection as it was.
 */
package ai.enjoy.business.home.homeplace.pet.relocate;

import ai.enjoy.R;
import ai.enjoy.net.api.location.RoomItemVO;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RelocateRoomAdapter extends RecyclerView.Adapter<RelocateRoomAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(RoomItemVO room, int position);
    }

    /**
     * The adapter owns this list: setData clears and refills it, so the caller's list object is
     * not changed. The items themselves are shared, and their select flags are written here.
     */
    private final List<RoomItemVO> dataList = new ArrayList<>();
    /**
     * The room the pet is in now. It always counts as enabled and is the first choice for the
     * default selection. It may be null.
     */
    private final Long currentRoomId;
    private final OnItemClickListener onItemClickListener;

    public RelocateRoomAdapter(Long currentRoomId, OnItemClickListener listener) {
        this.currentRoomId = currentRoomId;
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_relocate_room_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (position >= 0 && position < dataList.size()) {
            holder.bind(dataList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * A null argument leaves the list empty.
     */
    public void setData(List<RoomItemVO> newData) {
        dataList.clear();
        if (newData != null) {
            dataList.addAll(newData);
        }
        notifyDataSetChanged();
    }

    /**
     * Skips null entries and returns the first flagged room, or null when none is flagged.
     */
    @Nullable
    public RoomItemVO getSelectedData() {
        for (RoomItemVO item : dataList) {
            if (item != null && item.isSelect()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Example: with currentRoomId 3 and rooms [5 full, 8, 9], no id matches, so the fallback picks
     * index 1 (room 8). If nothing matches and no room is enabled, no flag is set, any existing
     * flags stay as they are, and the list is only redrawn.
     */
    public void setDefaultSelection() {
        int selectedIndex = -1;
        if (currentRoomId != null) {
            for (int i = 0; i < dataList.size(); i++) {
                RoomItemVO item = dataList.get(i);
                if (item != null && currentRoomId.equals(item.getRoomId())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        if (selectedIndex < 0) {
            Integer firstEnabled = firstEnabledIndex();
            selectedIndex = firstEnabled == null ? -1 : firstEnabled;
        }
        if (selectedIndex >= 0) {
            setSelectedItem(selectedIndex);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a boxed index so that null can mean no enabled room.
     */
    @Nullable
    public Integer firstEnabledIndex() {
        for (int i = 0; i < dataList.size(); i++) {
            if (isRoomEnabled(dataList.get(i))) {
                return i;
            }
        }
        return null;
    }

    /**
     * The checks run in order. A room without an id is disabled even if it would be the current
     * room. The current room is enabled even when flagged full, so the user can keep the pet where
     * it is.
     */
    public boolean isRoomEnabled(@Nullable RoomItemVO room) {
        if (room == null || room.getRoomId() == null) {
            return false;
        }
        if (currentRoomId != null && currentRoomId.equals(room.getRoomId())) {
            return true;
        }
        return !Boolean.TRUE.equals(room.getRoomPetCapacityIsFull());
    }

    /**
     * Returns false when nothing is selected.
     */
    public boolean isSelectedRoomEnabled() {
        RoomItemVO selected = getSelectedData();
        return selected != null && isRoomEnabled(selected);
    }

    private void setSelectedItem(int position) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        for (RoomItemVO item : dataList) {
            if (item != null) {
                item.setSelect(false);
            }
        }
        RoomItemVO selected = dataList.get(position);
        if (selected != null) {
            selected.setSelect(true);
        }
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final View itemRoot;
        private final TextView titleLabel;
        private final ImageView radioView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemRoot = itemView;
            titleLabel = itemView.findViewById(R.id.room_name_label);
            radioView = itemView.findViewById(R.id.room_radio_view);

            itemView.setOnClickListener(v -> {
                int adapterPosition = getAdapterPosition();
                // Taps are ignored when no listener is set, so without a listener the selection
                // cannot be changed by touch.
                if (adapterPosition == RecyclerView.NO_POSITION || onItemClickListener == null) {
                    return;
                }
                RoomItemVO room = dataList.get(adapterPosition);
                // A disabled row leaves the selection untouched and reports null, so the host can
                // tell the user why nothing happened.
                if (!isRoomEnabled(room)) {
                    onItemClickListener.onItemClick(null, adapterPosition);
                    return;
                }
                setSelectedItem(adapterPosition);
                onItemClickListener.onItemClick(room, adapterPosition);
            });
        }

        void bind(@Nullable RoomItemVO room) {
            boolean enabled = isRoomEnabled(room);
            boolean selected = room != null && room.isSelect();
            // Falls back to the literal "Room" when the room or its name is missing.
            String roomName = room == null || room.getRoomName() == null ? "Room" : room.getRoomName();
            titleLabel.setText(roomName);

            // Child alpha multiplies with the row's alpha. On a disabled row the title therefore
            // ends near 0.35 × 0.35 ≈ 0.12 opacity, and the radio near 0.35 × 0.75 ≈ 0.26.
            float alpha = enabled ? 1.0f : 0.35f;
            itemRoot.setAlpha(alpha);
            titleLabel.setAlpha(enabled ? 1.0f : 0.35f);
            radioView.setAlpha(enabled ? 1.0f : 0.75f);

            // A selected row always uses the selected radio image. Only unselected rows switch
            // between the normal and disabled images.
            if (selected) {
                itemRoot.setBackgroundResource(R.drawable.bg_relocate_room_item_selected);
                radioView.setImageResource(R.drawable.bg_relocate_room_radio_selected);
            } else {
                itemRoot.setBackgroundResource(R.drawable.bg_relocate_room_item_normal);
                radioView.setImageResource(enabled
                        ? R.drawable.bg_relocate_room_radio_normal
                        : R.drawable.bg_relocate_room_radio_disabled);
            }
        }
    }
}
