/*
 * RecyclerView adapter that shows a list of houses as cards with a name, a background image, a
 * main-home tag, a category corner icon and a stack of avatars, and forwards card and edit-area
 * taps to a listener. The house list is held by reference; setData swaps it and redraws every row.
 * updateAvatars copies avatar data into each matching house's local item, then rebinds all rows
 * with a payload so only the avatar stack is redrawn instead of the whole card.
 */
package ai.enjoy.business.home.homepage.adapter;

import ai.enjoy.R;
import ai.enjoy.business.home.homepage.vo.HomeCardItemData;
import ai.enjoy.business.home.homepage.vo.PlaceAvatarsAndUserIds;
import ai.enjoy.business.home.homepage.widgets.AvatarStackView;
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
 * 房屋列表适配器
 */
public class HouseListAdapter extends RecyclerView.Adapter<HouseListAdapter.ViewHolder> {

    /**
     * May be null: getItemCount then reports 0 rows.
     */
    private List<HouseDetailVO2> dataList;
    private OnItemClickListener onItemClickListener;

    /**
     * Marker sent with notifyItemRangeChanged so the payload bind path refreshes avatars only.
     */
    private static final String PAYLOAD_UPDATE_AVATARS = "payload_update_avatars";

    public HouseListAdapter(List<HouseDetailVO2> dataList, OnItemClickListener onItemClickListener) {
        this.dataList = dataList;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public HouseListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_house_list, parent, false);
        return new HouseListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HouseListAdapter.ViewHolder holder, int position) {
        // Positions outside the current list are ignored and leave the holder showing its previous
        // content.
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        HouseDetailVO2 model = dataList.get(position);
        holder.bind(model, position);
    }


    @Override
    public void onBindViewHolder(@NonNull HouseListAdapter.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload this falls back to a full bind; otherwise only the first payload is
        // read, and any value other than the avatar marker leaves the row unchanged.
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        HouseDetailVO2 model = dataList.get(position);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String payload = payloads.get(0).toString();
            if (PAYLOAD_UPDATE_AVATARS.equals(payload)) {
                holder.updateAvatars(model);
            }
        }
    }


    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public void setData(List<HouseDetailVO2> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();

    }

    public void updateAvatars(List<PlaceAvatarsAndUserIds> uiList) {
        // Nothing to merge, so no refresh is sent either.
        if (dataList == null || dataList.isEmpty() || uiList == null || uiList.isEmpty()) {
            return;
        }
        // 更新位置信息里的头像
        for (HouseDetailVO2 hm : dataList) {
            for (PlaceAvatarsAndUserIds uo : uiList) {
                // Matches a house id against the avatar entry's location id; break keeps the first
                // match when ids repeat. Each matched house gets a new HomeCardItemData replacing
                // any earlier one, while houses without a match keep theirs.
                if (hm.getHouseId() != null && uo != null && hm.getHouseId().equals(uo.getUserLocationId())) {
                    HomeCardItemData lItem = new HomeCardItemData();
                    lItem.setUserLocationId(hm.getHouseId());
                    lItem.setAvatarUrls(uo.getAvatarUrls());
                    lItem.setUserIds(uo.getUserIds());
                    lItem.setPetIds(uo.getPetIds());
                    hm.setLocalItem(lItem);
                    break;
                }
            }
        }
        // Refreshes every row, matched or not; unmatched rows with no local item keep their
        // current avatars because the holder's updateAvatars skips them.
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_UPDATE_AVATARS);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView bgImageView;
        private ImageView cornerImageView;
        private TextView titleLabel;
        private TextView mainHomeTag;
        private AvatarStackView avatarStackView;
        private View editArea;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            bgImageView = itemView.findViewById(R.id.house_bg_image);
            cornerImageView = itemView.findViewById(R.id.corner_image);
            titleLabel = itemView.findViewById(R.id.house_name);
            mainHomeTag = itemView.findViewById(R.id.main_home_tag);
            avatarStackView = itemView.findViewById(R.id.avatar_stack);
            editArea = itemView.findViewById(R.id.edit_area);
        }

        /**
         * position is captured by the click listeners as it was at bind time, so callbacks report
         * that value even if rows shift later without a rebind.
         */
        public void bind(final HouseDetailVO2 model, final int position) {
            // 名称
            if (null != titleLabel) {
                titleLabel.setText(model.getName() != null ? model.getName() : "");
            }
            // 背景图
            if (null != bgImageView) {
                // A null or empty image URL uses the default cell background directly, skipping
                // Glide. The URL is expanded through ResourceConfig before loading.
                if (model.getImageUrl() != null && !model.getImageUrl().isEmpty()) {
                    Glide.with(itemView.getContext())
                            .load(ResourceConfig.getInstance().getFullResourceUrl(model.getImageUrl()))
                            .placeholder(R.drawable.town_map_cell_bg)  // 加载时显示的图片
                            .error(R.drawable.town_map_cell_bg)       // 加载失败时显示的图片
                            .into(bgImageView);
                } else {
                    bgImageView.setImageResource(R.drawable.town_map_cell_bg);
                }

           }
            // 主场标签
            mainHomeTag.setVisibility(model.getMajorHome() ? View.VISIBLE : View.GONE);
            // 头像
            avatarStackView.setAvatarUrls(model.getAvatarResources());
            // Avatars from a local item, set by updateAvatars, override the model's own avatar
            // resources. For example, a house whose id matched an entry shows that entry's URLs
            // even after a full rebind.
            if (model.getLocalItem() != null) {
                avatarStackView.setAvatarUrls(model.getLocalItem().getAvatarUrls());
            }
            // 角标
            if (!HouseDetailVO2.HouseCategory.UNKNOWN.equals(model.getHouseCategoryEnum())) {
                cornerImageView.setVisibility(View.VISIBLE);
                cornerImageView.setImageResource(model.getHouseCategoryEnum().getIconResId());
            } else {
                cornerImageView.setVisibility(View.GONE);
            }

            // 事件设置
            // 编辑
            editArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemEditClick(model, position);
                    }
                }
            });
            // item点击
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(model, position);
                    }
                }
            });
        }

        /**
         * Payload-path update: touches only the avatar stack and does nothing when the model has
         * no local item.
         */
        public void updateAvatars(HouseDetailVO2 model) {
            if (null != model && model.getLocalItem() != null) {
                avatarStackView.setAvatarUrls(model.getLocalItem().getAvatarUrls());
            }
        }
    }

    /**
     * Both callbacks receive the bound model and its bind-time position; the edit area and the
     * rest of the card trigger them separately.
     */
    public interface OnItemClickListener {
        // item点击
        void onItemClick(HouseDetailVO2 model, int position);

        // item编辑
        void onItemEditClick(HouseDetailVO2 model, int position);

    }
}
