package ai.enjoy.widgets.twoleveltabview;

import android.content.Context;

/**
 * 适配器创建接口
 * 用于将适配器创建逻辑从组件内部解耦到外部
 */
public interface AdapterCreator {
    /**
     * 创建GridAdapter
     * @param context 上下文
     * @param primaryIndex 一级标签索引
     * @param secondaryIndex 二级标签索引
     * @return GridAdapter实例
     */
    GridAdapter<?> createAdapter(Context context, int primaryIndex, int secondaryIndex);
}
