/*
 * Supplies one page per SecondaryTabData, each page being a SecondaryTabView under a single
 * primaryIndex. Listeners, the adapter creator and the listener resolver are stored once on this
 * adapter and passed into every holder at bind, and each page's position serves as its
 * secondaryIndex. When a holder is recycled its tab view is cleaned up, and the next bind sets up
 * refresh again.
 */
package ai.enjoy.widgets.twoleveltabview;

import ai.enjoy.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SecondaryViewAdapter extends RecyclerView.Adapter<SecondaryViewAdapter.SecondaryViewHolder> {

    private List<SecondaryTabData> secondaryTabs;
    private int primaryIndex;
    private SecondaryTabView.OnRefreshLoadMoreListener onRefreshLoadMoreListener;
    private GridAdapter.OnItemClickListener onGridItemClickListener;
    private AdapterCreator adapterCreator;
    private AdapterListenerResolver adapterListenerResolver;

    public SecondaryViewAdapter(List<SecondaryTabData> secondaryTabs, int primaryIndex) {
        // A null list becomes empty, so getItemCount returns 0; a non-null list is kept as given,
        // not copied.
        this.secondaryTabs = secondaryTabs == null ? new ArrayList<>() : secondaryTabs;
        this.primaryIndex = primaryIndex;
    }

    public void setOnRefreshLoadMoreListener(SecondaryTabView.OnRefreshLoadMoreListener listener) {
        this.onRefreshLoadMoreListener = listener;
    }

    public void setOnGridItemClickListener(GridAdapter.OnItemClickListener listener) {
        this.onGridItemClickListener = listener;
    }

    /** 设置适配器创建器,用于业务层扩展自定义 Adapter */
    public void setAdapterCreator(AdapterCreator adapterCreator) {
        this.adapterCreator = adapterCreator;
    }

    /** 设置适配器监听器解析器,用于业务层为 adapter 设置监听器 */
    public void setAdapterListenerResolver(AdapterListenerResolver resolver) {
        this.adapterListenerResolver = resolver;
    }

    @NonNull
    @Override
    public SecondaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_secondary_tab_view, parent, false);
        return new SecondaryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SecondaryViewHolder holder, int position) {
        // An out-of-range position leaves the holder showing what it had.
        if (position >= 0 && position < secondaryTabs.size()) {
            // The position is passed as the secondaryIndex, so refresh callbacks report the page's
            // position.
            holder.bind(secondaryTabs.get(position), primaryIndex, position, onRefreshLoadMoreListener, onGridItemClickListener, adapterCreator, adapterListenerResolver);
        }
    }

    @Override
    public int getItemCount() {
        return secondaryTabs.size();
    }

    @Override
    public void onViewRecycled(@NonNull SecondaryViewHolder holder) {
        super.onViewRecycled(holder);
        // 当 SecondaryViewHolder 被回收时，清理其中的 SecondaryTabView
        if (holder.secondaryTabView != null) {
            holder.secondaryTabView.cleanup();
        }
    }

    static class SecondaryViewHolder extends RecyclerView.ViewHolder {

        private SecondaryTabView secondaryTabView;

        public SecondaryViewHolder(@NonNull View itemView) {
            super(itemView);
            // Null if the item layout lacks this id, in which case bind does nothing.
            secondaryTabView = itemView.findViewById(R.id.secondary_tab_view);
        }

        public void bind(SecondaryTabData secondaryTabData,
                         int primaryIndex,
                         int secondaryIndex,
                         SecondaryTabView.OnRefreshLoadMoreListener listener,
                         GridAdapter.OnItemClickListener onGridItemClickListener,
                         AdapterCreator adapterCreator,
                         AdapterListenerResolver adapterListenerResolver) {
            // setData runs first so the stored indices reach the adapter that setAdapterCreator
            // recreates. The creator comes before the listeners so click and business listeners
            // land on the final adapter. setupRefreshLoadMore runs last and builds a fresh helper
            // on every bind.
            if (secondaryTabView != null) {
                secondaryTabView.setData(secondaryTabData, primaryIndex, secondaryIndex);
                if (adapterCreator != null) {
                    secondaryTabView.setAdapterCreator(adapterCreator);
                }
                if (listener != null) {
                    secondaryTabView.setOnRefreshLoadMoreListener(listener);
                }
                if (onGridItemClickListener != null) {
                    secondaryTabView.setOnGridItemClickListener(onGridItemClickListener);
                }
                if (adapterListenerResolver != null) {
                    secondaryTabView.setBusinessListener(adapterListenerResolver);
                }
                secondaryTabView.setupRefreshLoadMore();
            }
        }

        public SecondaryTabView getSecondaryTabView() {
            return secondaryTabView;
        }
    }
}
