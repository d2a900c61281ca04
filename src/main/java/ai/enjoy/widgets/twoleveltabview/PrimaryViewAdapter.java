/*
 * Adapts a list of PrimaryTabData into RecyclerView items, each holding one PrimaryTabView
 * inflated from item_primary_tab_view. The adapter stores the creator, resolver and listeners
 * given to its setters and hands them to every holder in bind(), which passes the data and each
 * non-null value to that holder's PrimaryTabView. Cleanup runs when RecyclerView recycles a
 * holder, and can also be forced for holders still on screen through recycleAllAttachedHolders.
 */
package ai.enjoy.widgets.twoleveltabview;

import ai.enjoy.R;
import ai.enjoy.business.chat.widget.tabgrid.items.ChatOwnedEmptyView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级标签视图适配器
 * 用于RecyclerView显示一级标签视图
 */
public class PrimaryViewAdapter extends RecyclerView.Adapter<PrimaryViewAdapter.PrimaryViewHolder> {
    
    /**
     * The caller's list reference is kept, not copied, so later changes to that list reach the
     * adapter only after the matching notify call.
     */
    private List<PrimaryTabData> primaryTabs;
    /**
     * These values are read only when a holder is bound, so a setter called after binding affects
     * only holders bound or rebound afterwards.
     */
    private PrimaryTabView.OnSecondaryTabChangeListener onSecondaryTabChangeListener;
    private OnGridItemClickListener onGridItemClickListener;
    private ChatOwnedEmptyView.OnBuyClickListener emptyActionListener;
    private AdapterCreator adapterCreator;
    private AdapterListenerResolver adapterListenerResolver;
    
    public PrimaryViewAdapter(List<PrimaryTabData> primaryTabs) {
        // A null list becomes an empty one, so getItemCount() and the bounds check in
        // onBindViewHolder never need a null check.
        this.primaryTabs = primaryTabs != null ? primaryTabs : new ArrayList<>();
    }
    
    public void setOnSecondaryTabChangeListener(PrimaryTabView.OnSecondaryTabChangeListener listener) {
        this.onSecondaryTabChangeListener = listener;
    }
    
    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        this.onGridItemClickListener = listener;
    }
    
    public void setEmptyActionListener(ChatOwnedEmptyView.OnBuyClickListener listener) {
        this.emptyActionListener = listener;
    }
    
    public void setAdapterCreator(AdapterCreator adapterCreator) {
        this.adapterCreator = adapterCreator;
    }
    
    public void setAdapterListenerResolver(AdapterListenerResolver resolver) {
        this.adapterListenerResolver = resolver;
    }
    
    @NonNull
    @Override
    public PrimaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_primary_tab_view, parent, false);
        return new PrimaryViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull PrimaryViewHolder holder, int position) {
        // Positions outside the list are skipped, and the holder then keeps whatever its view
        // showed before.
        if (position >= 0 && position < primaryTabs.size()) {
            holder.bind(primaryTabs.get(position), position, 
                    onSecondaryTabChangeListener, onGridItemClickListener, adapterCreator, adapterListenerResolver, emptyActionListener);
        }
    }
    
    @Override
    public int getItemCount() {
        return primaryTabs.size();
    }
    
    @Override
    public void onViewRecycled(@NonNull PrimaryViewHolder holder) {
        // Every recycled holder is cleaned up here before RecyclerView reuses it for another
        // position.
        super.onViewRecycled(holder);
        // ViewHolder被回收时清理资源
        holder.cleanupResources();
    }
    
    /**
     * 强制回收所有可回收的ViewHolder资源
     */
    public void recycleAllAttachedHolders(RecyclerView recyclerView) {
        // Two passes are made: first over the child views currently laid out, then over every
        // adapter position that still resolves to a holder.
        if (recyclerView == null) return;
        
        // 遍历当前可见的所有ViewHolder
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof PrimaryViewHolder) {
                ((PrimaryViewHolder) holder).cleanupResources();
            }
        }
        
        // 按适配器位置查找ViewHolder
        for (int i = 0; i < getItemCount(); i++) {
            // A holder already reached in the first loop is usually found again here, so cleanup()
            // can run twice on the same view and must tolerate repeated calls.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof PrimaryViewHolder) {
                ((PrimaryViewHolder) holder).cleanupResources();
            }
        }
    }
    
    /**
     * 一级标签ViewHolder
     */
    static class PrimaryViewHolder extends RecyclerView.ViewHolder {
        
        private PrimaryTabView primaryTabView;
        
        public PrimaryViewHolder(@NonNull View itemView) {
            super(itemView);
            // This can be null if the layout lacks primary_tab_view, and both bind() and
            // cleanupResources() then do nothing.
            primaryTabView = itemView.findViewById(R.id.primary_tab_view);
        }
        
        /**
         * 清理ViewHolder资源，安全回收View
         */
        void cleanupResources() {
            if (primaryTabView != null) {
                primaryTabView.cleanup();
            }
        }
        
        public void bind(PrimaryTabData data, int position, 
                PrimaryTabView.OnSecondaryTabChangeListener secondaryTabChangeListener,
                OnGridItemClickListener gridItemClickListener,
                AdapterCreator adapterCreator,
                AdapterListenerResolver adapterListenerResolver,
                ChatOwnedEmptyView.OnBuyClickListener emptyActionListener) {
            // The data is set first, and the creator and listeners after it. A null argument is
            // skipped rather than passed on, so the view is never handed null through these
            // setters.
            if (primaryTabView == null) {
                return;
            }
            
            // 设置primaryTabView的数据
            primaryTabView.setData(data,position);
            
            // 设置适配器创建器
            if (adapterCreator != null) {
                primaryTabView.setAdapterCreator(adapterCreator);
            }
            
            // 设置回调监听器
            if (secondaryTabChangeListener != null) {
                primaryTabView.setOnSecondaryTabChangeListener(secondaryTabChangeListener);
            }
            if (gridItemClickListener != null) {
                primaryTabView.setOnGridItemClickListener(gridItemClickListener);
            }
            if (emptyActionListener != null) {
                primaryTabView.setOwnedEmptyViewActionListener(emptyActionListener);
            }
            if (adapterListenerResolver != null) {
                primaryTabView.setBusinessListener(adapterListenerResolver);
            }
        }
        
        /**
         * 获取PrimaryTabView实例
         */
        public PrimaryTabView getPrimaryTabView() {
            return primaryTabView;
        }
    }
}
