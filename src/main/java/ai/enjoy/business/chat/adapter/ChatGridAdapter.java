/*
 * Drives a chat grid inside a two-level tab view, turning each chat item into one of four row
 * kinds: prop, photo, add button and outfit. Anything else goes to the base adapter's default
 * handling. One shared selectedPosition marks the highlighted row; a click moves it, and the two
 * neighbouring rows are refreshed so only one row shows as selected. Clicks on a row go first to
 * the prop or outfit listener, then to the base item listener. An optional predicate decides which
 * prop items can be selected or previewed.
 */
package ai.enjoy.business.chat.adapter;

import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatOutfitItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData;
import ai.enjoy.business.chat.widget.tabgrid.items.ChatOwnPhotoItemView;
import ai.enjoy.business.chat.widget.tabgrid.items.ChatPropItemView;
import ai.enjoy.business.chat.widget.tabgrid.items.GridAddItemView;
import ai.enjoy.business.chat.widget.tabgrid.items.OutfitItemView;
import ai.enjoy.widgets.twoleveltabview.GridAdapter;
import ai.enjoy.widgets.twoleveltabview.GridItemData;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 聊天网格适配器
 * 继承自GridAdapter，为聊天场景提供专用的网格适配器，支持道具、照片、服装等不同类型的ItemView
 */
public class ChatGridAdapter extends GridAdapter<ChatGridItemData> {
    
    // 支持的ViewType
    private static final int VIEW_TYPE_PROP = GridItemData.ItemType.PROP_TREAT.getAdapterViewType();
    /**
     * Each view type comes from its item type's adapter view type; every prop kind shares the
     * PROP_TREAT value.
     */
    private static final int VIEW_TYPE_PHOTO = GridItemData.ItemType.PHOTO.getAdapterViewType();
    private static final int VIEW_TYPE_ADD = GridItemData.ItemType.ADD_BUTTON.getAdapterViewType();
    private static final int VIEW_TYPE_OUTFIT = GridItemData.ItemType.OUTFIT.getAdapterViewType();
    
    /**
     * Photo rows also report their clicks through this prop listener. A null listener means the
     * prop-side callbacks are skipped.
     */
    private OnChatPropItemClickListener chatPropItemClickListener;
    private OnChatOutfitItemClickListener chatOutfitItemClickListener;

    /** 道具选中谓词
     * canSelect(data), 是否允许选中道具
     */
    @FunctionalInterface
    public interface ItemSelectionPredicate {
        boolean canSelect(ChatPropItemData data);
    }

    /**
     * When this is null, every prop can be selected and previewed.
     */
    private ItemSelectionPredicate itemSelectionPredicate;
    
    public interface OnChatPropItemClickListener {
        void onItemClick(ChatGridItemData data, int position, boolean clickSuccess);
        void onGiveClick(ChatGridItemData data, int position, int primaryPosition, int secondaryPosition);
        void onTipsClick(ChatGridItemData data, int position);
        void onFavorClick(ChatGridItemData data, boolean isFavorite, int primaryPosition, int secondaryPosition);
        void onAddClick(ChatGridItemData data, int position);
    }
    
    // 服装ItemView点击事件回调接口
    public interface OnChatOutfitItemClickListener {
        void onItemClick(ChatOutfitItemData data, boolean isSelected);
        void onFavorClick(ChatOutfitItemData data, boolean isFavorite, int primaryPosition, int secondaryPosition);
        void onChangeClick(ChatOutfitItemData data, int primaryPosition, int secondaryPosition);
        void onAddClick(ChatGridItemData data, int position);
    }

    /**
     * -1 is the same value as RecyclerView.NO_POSITION, so the grid starts with no row selected.
     */
    private int selectedPosition = -1;
    /**
     * 构造函数
     * @param primaryPosition 一级标签位置
     * @param secondaryPosition 二级标签位置
     */
    public ChatGridAdapter(int primaryPosition, int secondaryPosition) {
        super(primaryPosition, secondaryPosition);
    }

    // 获取选中位置
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns null for any index outside 0..size-1. With 5 items, both -1 and 5 give null instead
     * of throwing.
     */
    public GridItemData getGridItemAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Returns null for anything that is not a chat item, and for skeleton and add-button
     * placeholders. Any other chat item comes back as it is.
     */
    public static ChatGridItemData asPreviewableChatItem(GridItemData data) {
        if (!(data instanceof ChatGridItemData)) {
            return null;
        }
        ChatGridItemData item = (ChatGridItemData) data;
        GridItemData.ItemType type = item.getItemType();
        // 骨架和添加按钮不参与 preview
        if (type == GridItemData.ItemType.SKELETON || type == GridItemData.ItemType.ADD_BUTTON) {
            return null;
        }
        return item;
    }

    /**
     * Adds the predicate check on top of asPreviewableChatItem, so a prop the predicate refuses
     * counts as not previewable. Items that are not props skip the predicate.
     */
    public ChatGridItemData getPreviewableChatItemAt(int position) {
        ChatGridItemData item = asPreviewableChatItem(getGridItemAt(position));
        if (item instanceof ChatPropItemData && itemSelectionPredicate != null
                && !itemSelectionPredicate.canSelect((ChatPropItemData) item)) {
            return null;
        }
        return item;
    }

    /**
     * Returns the first index that getPreviewableChatItemAt accepts. For items [ADD_BUTTON,
     * SKELETON, PROP], it returns 2 if the predicate allows that prop, otherwise NO_POSITION.
     */
    public int findFirstPreviewablePosition() {
        for (int i = 0, size = items.size(); i < size; i++) {
            if (getPreviewableChatItemAt(i) != null) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * A row must both carry the id and be previewable. If two rows share an id, the lower index
     * wins. An add button with a matching id is passed over.
     */
    public int findPositionByItemId(long itemId) {
        for (int i = 0, size = items.size(); i < size; i++) {
            GridItemData item = items.get(i);
            if (item != null && item.getId() == itemId && getPreviewableChatItemAt(i) != null) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Counts every row, placeholders included, because it is simply the size of the backing list.
     */
    public int getBusinessItemCount() {
        return items.size();
    }

    @Override
    public boolean setSelectedPosition(int position) {
        // The old row is refreshed so its highlight clears, and the new row so it gains one. The
        // position is not range-checked here.
        int oldSelectedPosition = selectedPosition;
        selectedPosition = position;
        if (oldSelectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(oldSelectedPosition);
        }
        if (selectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedPosition);
        }
        // Going from 2 to 5 refreshes rows 2 and 5 and returns true. Going from 3 to 3 refreshes
        // row 3 twice and returns false, which click callbacks receive as their changed flag.
        return oldSelectedPosition != selectedPosition;
    }

    public void setOnChatPropItemClickListener(OnChatPropItemClickListener listener) {
        this.chatPropItemClickListener = listener;
    }
    
    public void setOnChatOutfitItemClickListener(OnChatOutfitItemClickListener listener) {
        this.chatOutfitItemClickListener = listener;
    }

    public void setItemSelectionPredicate(ItemSelectionPredicate predicate) {
        this.itemSelectionPredicate = predicate;
    }

    @Override
    protected int getBusinessViewType(ChatGridItemData item) {
        // OUTFIT_PET shares the outfit view type, so pet outfits and normal outfits swap holders
        // freely in the recycle pool.
        GridItemData.ItemType itemType = item.getItemType();
        switch (itemType) {
            case PROP_TREAT:
            case PROP_GIFT:
            case PROP_PET:
            case PROP_DECORATE:
                return VIEW_TYPE_PROP;
            case PHOTO:
                return VIEW_TYPE_PHOTO;
            case ADD_BUTTON:
                return VIEW_TYPE_ADD;
            case OUTFIT:
            case OUTFIT_PET: // 宠物服饰复用 OUTFIT item view
                return VIEW_TYPE_OUTFIT;
            default:
                return super.getDefaultViewType(item);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateBusinessViewHolder(ViewGroup parent, int viewType) {
        // Each view type builds its own item view around the parent's context. View types this
        // adapter does not know fall back to the base adapter's default holders.
        if (VIEW_TYPE_PROP == viewType) {
            ChatPropItemView view = new ChatPropItemView(parent.getContext());
            return new PropViewHolder(view);
        } else if (VIEW_TYPE_PHOTO == viewType) {
            ChatOwnPhotoItemView view = new ChatOwnPhotoItemView(parent.getContext());
            return new PhotoViewHolder(view);
        } else if (VIEW_TYPE_ADD == viewType) {
            GridAddItemView view = new GridAddItemView(parent.getContext());
            return new AddViewHolder(view);
        } else if (VIEW_TYPE_OUTFIT == viewType) {
            OutfitItemView view = new OutfitItemView(parent.getContext());
            return new OutfitViewHolder(view);
        }
        return super.onCreateDefaultViewHolder(parent, viewType);
    }

    @Override
    protected void onBindBusinessViewHolder(RecyclerView.ViewHolder holder, ChatGridItemData item, int position) {
        if (holder instanceof PropViewHolder) {
            // If a prop or outfit holder gets data of the wrong class, bind is skipped and the
            // view keeps its previous content.
            if (item instanceof ChatPropItemData) {
                ((PropViewHolder) holder).bind((ChatPropItemData) item, position == selectedPosition);
            }
        } else if (holder instanceof PhotoViewHolder) {
            ((PhotoViewHolder) holder).bind(item, position == selectedPosition);
        } else if (holder instanceof AddViewHolder) {
            ((AddViewHolder) holder).bind(item);
        } else if (holder instanceof OutfitViewHolder) {
            if (item instanceof ChatOutfitItemData) {
                ((OutfitViewHolder) holder).bind((ChatOutfitItemData) item, position == selectedPosition);
            }
        } else {
            // Only holders not created by this adapter reach the default binding.
            super.onBindDefaultViewHolder(holder, item, position);
        }
    }

    @Override
    protected void onBusinessViewRecycled(RecyclerView.ViewHolder holder) {
        // Only outfit and prop views get cleanup; photo and add views need none here.
        if (holder instanceof OutfitViewHolder) {
            ((OutfitViewHolder)holder).recycleView(holder);
        } else if (holder instanceof PropViewHolder) {
            ((PropViewHolder)holder).recycleView(holder);
        }
    }

    private class PropViewHolder extends RecyclerView.ViewHolder {
        private ChatPropItemView propItemView;

        public PropViewHolder(ChatPropItemView itemView) {
            super(itemView);
            this.propItemView = itemView;
            
            // The listener is set once per holder. Because holders are reused, the row's position
            // is read at click time with getAdapterPosition rather than captured here.
            propItemView.setOnPropActionListener(new ChatPropItemView.OnPropActionListener() {
                @Override
                public void onItemClick(ChatGridItemData data) {
                    // A prop the predicate refuses ignores the tap entirely: the selection does
                    // not change and no callback fires.
                    if (data instanceof ChatPropItemData && itemSelectionPredicate != null
                            && !itemSelectionPredicate.canSelect((ChatPropItemData) data)) {
                        return;
                    }
                    int position = getAdapterPosition();
                    // Rejects positions that are stale or past the end, for example while the list
                    // is being replaced.
                    if (position != RecyclerView.NO_POSITION && position < items.size()) {
                        // Selection is updated before the callbacks run, so listeners that call
                        // getSelectedPosition already see the new row.
                        boolean changed = setSelectedPosition(position);
                        if (chatPropItemClickListener != null) {
                            chatPropItemClickListener.onItemClick(data, position, changed);
                        }
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(data, position);
                        }
                    }
                }
                
                @Override
                public void onGiveClick(ChatGridItemData data) {
                    // Give, tips and favor actions report the row and tab indexes but never change
                    // the selection.
                    int position = getAdapterPosition();
                    if (chatPropItemClickListener != null && position != RecyclerView.NO_POSITION && position < items.size()) {
                        chatPropItemClickListener.onGiveClick(data, position, primaryIndex, secondaryIndex);
                    }
                }
                
                @Override
                public void onTipsClick(ChatGridItemData data) {
                    int position = getAdapterPosition();
                    if (chatPropItemClickListener != null && position != RecyclerView.NO_POSITION && position < items.size()) {
                        chatPropItemClickListener.onTipsClick(data, position);
                    }
                }
                
                @Override
                public void onFavorClick(ChatGridItemData data, boolean isFavorite) {
                    int position = getAdapterPosition();
                    if (chatPropItemClickListener != null && position != RecyclerView.NO_POSITION && position < items.size()) {
                        chatPropItemClickListener.onFavorClick(data, isFavorite, primaryIndex, secondaryIndex);
                    }
                }
            });
        }

        public void bind(ChatPropItemData data, boolean isSelected) {
            propItemView.bindData(data);
            propItemView.setSelected(isSelected);
        }
        
        public void recycleView(RecyclerView.ViewHolder holder) {
            propItemView.cleanup();
        }

    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ChatOwnPhotoItemView photoItemView;

        public PhotoViewHolder(ChatOwnPhotoItemView itemView) {
            super(itemView);
            this.photoItemView = itemView;
            
            photoItemView.setOnPhotoActionListener(new ChatOwnPhotoItemView.OnPhotoActionListener() {
                @Override
                public void onItemClick(ChatGridItemData data) {
                    // Photo taps skip the predicate and otherwise follow the prop click sequence.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && position < items.size()) {
                        boolean changed = setSelectedPosition(position);
                        if (chatPropItemClickListener != null) {
                            chatPropItemClickListener.onItemClick(data, position, changed);
                        }
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(data, position);
                        }
                    }
                }
                
                @Override
                public void onGiveClick(ChatGridItemData data) {
                    int position = getAdapterPosition();
                    // Photo rows raise only item and give actions; tips and favor never fire for
                    // them.
                    if (chatPropItemClickListener != null && position != RecyclerView.NO_POSITION && position < items.size()) {
                        chatPropItemClickListener.onGiveClick(data, position, primaryIndex, secondaryIndex);
                    }
                }
            });
        }

        public void bind(ChatGridItemData data, boolean isSelected) {
            photoItemView.bindData(data);
            photoItemView.setSelected(isSelected);
        }
    }

    private class OutfitViewHolder extends RecyclerView.ViewHolder {
        private OutfitItemView outfitItemView;

        public OutfitViewHolder(OutfitItemView itemView) {
            super(itemView);
            this.outfitItemView = itemView;
            
            outfitItemView.setListener(new OutfitItemView.OnOutfitItemListener() {
                @Override
                public void onChangeClick(ChatOutfitItemData data) {
                    // Change and favor do not read the adapter position, so they fire even when
                    // the holder is detached. The listener gets the tab indexes instead of the row
                    // position.
                    if (chatOutfitItemClickListener != null) {
                        chatOutfitItemClickListener.onChangeClick(data, primaryIndex, secondaryIndex);
                    }
                }
                
                @Override
                public void onItemClick(ChatOutfitItemData data) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && position < items.size()) {
                        // Unlike prop taps, outfit taps are not filtered by the predicate. The
                        // outfit listener gets only the item and the changed flag, not the row
                        // position.
                        boolean changed = setSelectedPosition(position);
                        if (chatOutfitItemClickListener != null) {
                            chatOutfitItemClickListener.onItemClick(data, changed);
                        }
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(data, position);
                        }
                    }
                }
                
                @Override
                public void onFavorClick(ChatOutfitItemData data, boolean isFavorite) {
                    if (chatOutfitItemClickListener != null) {
                        chatOutfitItemClickListener.onFavorClick(data, isFavorite, primaryIndex, secondaryIndex);
                    }
                }
            });
        }

        public void bind(ChatOutfitItemData data, boolean isSelected) {
            // Outfit views take their data through setData, while prop and photo views use
            // bindData.
            outfitItemView.setData(data);
            outfitItemView.setSelected(isSelected);
        }

        public void recycleView(RecyclerView.ViewHolder holder) {
            // Called from onBusinessViewRecycled so the view can release what it holds before it
            // is reused.
            outfitItemView.cleanup();
        }
    }

    private class AddViewHolder extends RecyclerView.ViewHolder {
        private GridAddItemView addItemView;

        public AddViewHolder(GridAddItemView itemView) {
            super(itemView);
            this.addItemView = itemView;
        }

        public void bind(ChatGridItemData data) {
            // The listener is set again on every bind because the lambda captures this row's data;
            // leaving an older one in place would report the wrong item.
            addItemView.setOnAddActionListener(() -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < items.size()) {
                    // The item's subType decides the route. OUTFIT or OUTFIT_PET go to the outfit
                    // listener, and any other subType, including null, goes to the prop listener.
                    if (GridItemData.ItemType.OUTFIT.equals(data.getSubType()) || GridItemData.ItemType.OUTFIT_PET.equals(data.getSubType())) {
                        // 处理服装添加点击
                        if (chatOutfitItemClickListener != null) {
                            chatOutfitItemClickListener.onAddClick(data, position);
                        }
                    } else {
                        // 处理道具添加点击
                        if (chatPropItemClickListener != null) {
                            // The prop path reads the row from the list at the current position,
                            // while the outfit path passes the data captured at bind time.
                            chatPropItemClickListener.onAddClick(items.get(position), position);
                        }
                    }
                }
            });
        }
    }
}
