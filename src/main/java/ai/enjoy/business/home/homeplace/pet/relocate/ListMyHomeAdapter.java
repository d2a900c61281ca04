/*
 * Shows houses as selectable cards in a RecyclerView and records the chosen house in the select
 * flag of each HouseDetailVO2 item. A tap on a card whose pet capacity is flagged full is ignored.
 * Any other tap clears the flag on every item, sets it on the tapped one, redraws the whole list
 * and then reports the item and position to the listener. Callers read the choice back with
 * getSelectedData, which scans the same list, so the selection lives in the data objects rather
 * than in the adapter.
 */
package ai.enjoy.business.home.homeplace.pet.relocate;

import ai.enjoy.R;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.location.HouseDetailVO2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * @Description Home Adapter / Home列表适配器
 */
public class ListMyHomeAdapter extends RecyclerView.Adapter<ListMyHomeAdapter.ViewHolder> {
    
    /**
     * The caller's list is held by reference, so select flags written here are visible to whoever
     * passed it in. It may be null, in which case getItemCount reports zero rows.
     */
    private List<HouseDetailVO2> dataList;
    private OnItemClickListener onItemClickListener;
    
    /**
     * Called only after the selection flags have been updated and the list redrawn, so the
     * listener already sees the tapped house marked as selected.
     */
    public interface OnItemClickListener {
        void onItemClick(HouseDetailVO2 data, int position);
    }
    
    public ListMyHomeAdapter(List<HouseDetailVO2> data, OnItemClickListener listener) {
        this.dataList = data;
        this.onItemClickListener = listener;
    }
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_list_my_home_item, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A position outside the current list is skipped, and the recycled holder keeps whatever
        // it showed before.
        if (position >= 0 && position < dataList.size()) {
        HouseDetailVO2 data = dataList.get(position);
        holder.bind(data);
        }
    }
    
    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }
    
    /**
     * Replaces the list reference and redraws every row. Select flags already set on the new items
     * are kept, so a house that arrives flagged shows as selected.
     */
    public void setData(List<HouseDetailVO2> data) {
        this.dataList = data;
        notifyDataSetChanged();
    }
    
    /**
     * Returns the first item whose select flag is set, or null for a null or empty list or when
     * nothing is flagged. If the supplied data already has several flags set, the earliest one
     * wins.
     */
    public HouseDetailVO2 getSelectedData() {
        if (dataList != null && !dataList.isEmpty()) {
        for (HouseDetailVO2 data : dataList) {
            if (data.isSelect()) {
                return data;
                }
            }
        }
        return null;
    }
    
    /**
     * This is an inner, non-static class so that its click handler can read the adapter's dataList
     * and listener and call notifyDataSetChanged.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View bgView;
        private ImageView bgImageView;
        private ImageView selectImageView;
        private TextView fullLabel;
        private TextView titleLabel;
        private TextView contentLabel;
        private TextView humanNumLabel;
        private TextView petNumLabel;
        private View humanAndPetNumView;
        
        /**
         * bind null-checks each view it touches, so the layout may leave out any of these ids.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            bgView = itemView.findViewById(R.id.bg_view);
            bgImageView = itemView.findViewById(R.id.bg_image_view);
            selectImageView = itemView.findViewById(R.id.select_image_view);
            fullLabel = itemView.findViewById(R.id.full_label);
            titleLabel = itemView.findViewById(R.id.title_label);
            contentLabel = itemView.findViewById(R.id.content_label);
            humanNumLabel = itemView.findViewById(R.id.human_num_label);
            petNumLabel = itemView.findViewById(R.id.pet_num_label);
            humanAndPetNumView = itemView.findViewById(R.id.human_and_pet_num_view);
            
            // The position is read at click time because the holder is reused for different rows.
            // NO_POSITION means the row is being removed or laid out again, and the tap is
            // dropped.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    // 检查宠物容量是否已满
                    HouseDetailVO2 clickedData = dataList.get(position);
                    // Only an explicit TRUE blocks the tap. A null capacity flag counts as not
                    // full.
                    if (clickedData != null && Boolean.TRUE.equals(clickedData.getPetCapacityIsFull())) {
                        // 容量已满，不允许选中
                        return;
                    }
                    
                    // 更新选中状态
                    setSelectedItem(position);
                    // 通知监听器
                    onItemClickListener.onItemClick(dataList.get(position), position);
                }
            });
        }
        
        /**
         * Every flag is cleared before the chosen one is set, so only one row ends up selected.
         * notifyDataSetChanged then redraws the previously selected row as well, so it loses its
         * check mark and highlighted background.
         */
        public void setSelectedItem(int position) {
            if (position >= 0 && position < dataList.size()) {
                // 取消其他项的选中状态
                for (HouseDetailVO2 data : dataList) {
                    data.setSelect(false);
                }
                // 设置当前项为选中状态
                dataList.get(position).setSelect(true);
                // 通知数据变化
                notifyDataSetChanged();
            }
        }
        
        public void bind(HouseDetailVO2 data) {
            // isFull drives both the Full label and the faded alpha. As in the click handler, a
            // null flag counts as not full.
            boolean isFull = data != null && Boolean.TRUE.equals(data.getPetCapacityIsFull());
            
            if (titleLabel != null) {
                titleLabel.setText(data.getName() != null ? data.getName() : "");
            }
            
            if (contentLabel != null) {
                String roomInfo = formatRoomInfo(data.getBedRoomQuantity(), data.getLivingRoomQuantity());
                contentLabel.setText(roomInfo);
            }
            
            if (humanNumLabel != null) {
                // A missing capacity is shown as 0 rather than as the text null.
                humanNumLabel.setText(String.valueOf(data.getCompanionCapacity() != null ? data.getCompanionCapacity() : 0));
            }
            
            if (petNumLabel != null) {
                petNumLabel.setText(String.valueOf(data.getPetCapacity() != null ? data.getPetCapacity() : 0));
            }
            
            // 处理选中状态
            boolean isSelected = data.isSelect();
            if (selectImageView != null) {
                selectImageView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }
            
            // Full标签显示
            if (fullLabel != null) {
                fullLabel.setVisibility(isFull ? View.VISIBLE : View.GONE);
            }
            
            // 背景样式
            if (bgView != null) {
                if (isSelected) {
                    bgView.setBackgroundResource(R.drawable.bg_home_item_selected);
                } else {
                    bgView.setBackgroundResource(R.drawable.bg_home_item_normal);
                }
            }
            
            // 如果已满，设置为不可选择状态（降低透明度）
            float alpha = isFull ? 0.45f : 1.0f;
            // Alpha is set on every bind, not only for full houses, because a recycled view would
            // otherwise keep the 0.45 from a full house it showed earlier.
            itemView.setAlpha(alpha);
            
            // 加载真实背景图片
            if (bgImageView != null) {
                // The image path is expanded through ResourceConfig before loading. The same
                // default drawable serves as the placeholder, the error image and the image for a
                // missing or empty path, so a recycled card does not keep the previous house's
                // picture while the new one loads.
                if (data.getImageUrl() != null && !data.getImageUrl().isEmpty()) {
                    Glide.with(itemView.getContext())
                            .load(ResourceConfig.getInstance().getFullResourceUrl(data.getImageUrl()))
                            .placeholder(R.drawable.town_map_cell_bg) // 使用默认背景作为占位图
                            .error(R.drawable.town_map_cell_bg) // 加载失败时使用默认背景
                            .into(bgImageView);
                } else {
                    // 如果没有图片URL，使用默认背景
                    bgImageView.setImageResource(R.drawable.town_map_cell_bg);
                }
            }
        }
        
        private String formatRoomInfo(Integer bedRoomCount, Integer livingRoomCount) {
            int bedRooms = bedRoomCount != null ? bedRoomCount : 0;
            int livingRooms = livingRoomCount != null ? livingRoomCount : 0;
            // Example: 2 bedrooms and a null living-room count give "Contains 2 Bedroom + 0 Living
            // Room". The words are not pluralised.
            return "Contains " + bedRooms + " Bedroom + " + livingRooms + " Living Room";
        }
    }
}
