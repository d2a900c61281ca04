/*
 * Keeps a single-choice group of GenderOptionView items, each paired with a string tag, in
 * insertion order. addOption wires each view's click to selectOption. selectOption deselects the
 * previous view, selects the new one, records the view and its tag, then notifies the single
 * listener. Selection can also be driven by tag or by index, and indexes follow the list order.
 * All group state lives in this object, and the views hold only their own selected flag.
 */
package ai.enjoy.business.guide.sheet.widgets;

import java.util.ArrayList;
import java.util.List;

/**
 * 性别选项组管理器，用于管理互斥的选项组
 */
public class GenderOptionGroup {
    
    /**
     * List order defines the indexes used by the index methods. Adding the same view twice creates
     * two entries.
     */
    private List<OptionItem> options = new ArrayList<>();
    private GenderOptionView selectedOption;
    private String selectedTag;
    /**
     * Only one listener is held; setting a new one replaces the old.
     */
    private OnOptionSelectedListener listener;
    
    /**
     * 内部类，存储选项信息
     */
    private static class OptionItem {
        GenderOptionView view;
        String tag;
        
        OptionItem(GenderOptionView view, String tag) {
            this.view = view;
            this.tag = tag;
        }
    }
    
    /**
     * 选项选中监听器
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(GenderOptionView option, String tag);
    }
    
    /**
     * 添加选项
     */
    public void addOption(GenderOptionView option, String tag) {
        // A null view is ignored without error. The tag may be null, but a null-tagged entry can
        // never be matched by the tag lookups.
        if (option == null) return;
        
        OptionItem item = new OptionItem(option, tag);
        options.add(item);
        
        // 设置点击监听器
        option.setOnClickListener(v -> selectOption(option, tag));
    }
    
    /**
     * 移除选项
     */
    public void removeOption(GenderOptionView option) {
        // The search runs from the end and removes only the last matching entry. The selection
        // fields and the view's click listener are left as they are, so a removed view can still
        // be selected by clicking it.
        for (int i = options.size() - 1; i >= 0; i--) {
            if (options.get(i).view == option) {
                options.remove(i);
                break;
            }
        }
    }
    
    /**
     * 清空所有选项
     */
    public void clearOptions() {
        options.clear();
        // The views are dropped without setSelected(false) being called, so a previously selected
        // view keeps its selected look.
        selectedOption = null;
        selectedTag = null;
    }
    
    /**
     * 选择指定的选项
     */
    public void selectOption(GenderOptionView option, String tag) {
        // Reselecting the current option skips the deselect step. setSelected(true) on an already
        // selected GenderOptionView changes nothing, but the listener still fires again.
        if (selectedOption != null && selectedOption != option) {
            selectedOption.setSelected(false);
        }
        
        // The option must be non-null. It does not have to be in the list; if it is not,
        // getSelectedIndex later returns -1.
        option.setSelected(true);
        selectedOption = option;
        selectedTag = tag;
        
        if (listener != null) {
            listener.onOptionSelected(option, tag);
        }
    }
    
    /**
     * 通过标签选择选项
     */
    public void selectOptionByTag(String tag) {
        for (OptionItem item : options) {
            // The tag must be non-null because equals is called on it. The first entry with that
            // tag wins.
            if (tag.equals(item.tag)) {
                selectOption(item.view, tag);
                break;
            }
        }
    }
    
    /**
     * 通过索引选择选项
     */
    public void selectOptionByIndex(int index) {
        // An out-of-range index is ignored and the current selection is kept.
        if (index >= 0 && index < options.size()) {
            OptionItem item = options.get(index);
            selectOption(item.view, item.tag);
        }
    }
    
    /**
     * 获取当前选中的选项
     */
    public GenderOptionView getSelectedOption() {
        return selectedOption;
    }
    
    /**
     * 获取当前选中的标签
     */
    public String getSelectedTag() {
        return selectedTag;
    }
    
    /**
     * 获取当前选中的索引
     */
    public int getSelectedIndex() {
        if (selectedOption == null) return -1;
        
        for (int i = 0; i < options.size(); i++) {
            // Views are matched by identity. The result is -1 when the selected view is no longer
            // in the list.
            if (options.get(i).view == selectedOption) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * 清除所有选中状态
     */
    public void clearSelection() {
        // Clearing does not notify the listener.
        if (selectedOption != null) {
            selectedOption.setSelected(false);
            selectedOption = null;
            selectedTag = null;
        }
    }
    
    /**
     * 是否有选中项
     */
    public boolean hasSelection() {
        return selectedOption != null;
    }
    
    /**
     * 获取选项总数
     */
    public int getOptionCount() {
        return options.size();
    }
    
    /**
     * 获取指定索引的选项
     */
    public GenderOptionView getOption(int index) {
        if (index >= 0 && index < options.size()) {
            return options.get(index).view;
        }
        return null;
    }
    
    /**
     * 通过标签获取选项
     */
    public GenderOptionView getOptionByTag(String tag) {
        for (OptionItem item : options) {
            // Returns the first entry with an equal tag. The tag argument must be non-null.
            if (tag.equals(item.tag)) {
                return item.view;
            }
        }
        return null;
    }
    
    /**
     * 设置选项选中监听器
     */
    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }
}
