/*
 * Holds one first-level tab: its id, title and list of second-level tabs, plus optional extras
 * that include a custom type id, business id, data identifier, top tip text resource and whether
 * the secondary tab bar shows. It is a plain mutable holder, and getters return the stored
 * references directly.
 */
package ai.enjoy.widgets.twoleveltabview;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * 一级标签数据
 */
public class PrimaryTabData {
    private String id;
    private String title;
    private List<SecondaryTabData> secondaryTabs;
    /**
     * Stays 0 unless the four-argument constructor or the setter assigns it.
     */
    private int customTypeId;
    /**
     * Null until setBusinessId is called, since no constructor takes it.
     */
    private Long businessId;
    /** 当前二级数据标识 */
    private String dataIdentifier;
    /** 顶部提示文案资源 id */
    private Integer topTipTextResId;
    /** 副标签横向滑条是否显示，默认 true */
    private boolean secondaryTabBarVisible = true;

    public PrimaryTabData(String id, String title, List<SecondaryTabData> secondaryTabs) {
        this.id = id;
        this.title = title;
        this.secondaryTabs = secondaryTabs;
    }

    public PrimaryTabData(String id, String title, List<SecondaryTabData> secondaryTabs, int customTypeId) {
        this.id = id;
        this.title = title;
        this.secondaryTabs = secondaryTabs;
        this.customTypeId = customTypeId;
    }

    @Deprecated
    public PrimaryTabData(String title, List<SecondaryTabData> secondaryTabs) {
        // The id comes from the current time in milliseconds, so two tabs built in the same
        // millisecond get equal ids.
        this(String.valueOf(System.currentTimeMillis()), title, secondaryTabs);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<SecondaryTabData> getSecondaryTabs() {
        // Returns the list that was passed in, so changes made to it by the caller or the receiver
        // show through here.
        return secondaryTabs;
    }

    public void setSecondaryTabs(List<SecondaryTabData> secondaryTabs) {
        this.secondaryTabs = secondaryTabs;
    }
    
    public int getCustomTypeId() {
        return customTypeId;
    }
    
    public void setCustomTypeId(int customTypeId) {
        this.customTypeId = customTypeId;
    }

    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public String getDataIdentifier() {
        return dataIdentifier;
    }

    public void setDataIdentifier(String dataIdentifier) {
        this.dataIdentifier = dataIdentifier;
    }

    @Nullable
    public Integer getTopTipTextResId() {
        return topTipTextResId;
    }

    public void setTopTipTextResId(@Nullable Integer topTipTextResId) {
        this.topTipTextResId = topTipTextResId;
    }

    public boolean hasTopTip() {
        // Both null and a zero resource id mean no tip. The null check runs before unboxing, so a
        // null value can't throw.
        return topTipTextResId != null && topTipTextResId != 0;
    }

    public boolean isSecondaryTabBarVisible() {
        return secondaryTabBarVisible;
    }

    public void setSecondaryTabBarVisible(boolean secondaryTabBarVisible) {
        this.secondaryTabBarVisible = secondaryTabBarVisible;
    }
}
