/*
 * Defines the grid tabs as constants, each pairing a numeric id with a string resource for its
 * title, and maps each tab to the query values a tab grid needs. Callers restore a tab with
 * fromTypeId, render its label with getTabTitle, and ask getItemsScene and getFilter for the scene
 * and filter strings, which are null for tabs that have none.
 */
package ai.enjoy.business.chat.widget.tabgrid;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatInteractiveType;

import android.content.Context;

import androidx.core.content.ContextCompat;

public enum GridTabType {
    /**
     * UNKNOWN is the fallback for unmatched ids; its title resource 0 is never looked up, because
     * getTabTitle stops at ids of zero or less and returns an empty string.
     */
    UNKNOWN(-1, 0),
    /**
     * Ids are unique, but title resources repeat: tab_buy serves ids 1, 14 and 20, so a tab is
     * identified by its id, not by its title.
     */
    PRIMARY_BUY(1, R.string.tab_buy),
    PRIMARY_OWNED(2, R.string.tab_owned),
    PRIMARY_UGC(3, R.string.tab_ugc),
    SECONDARY_CREATED_BY_ME(4, R.string.tab_created_by_me),
    SECONDARY_CREATED_BY_OTHERS(5, R.string.tab_created_by_others),
    SECONDARY_LIKED_BY_ME(6, R.string.tab_liked_by_me),
    SECONDARY_ALL_LATEST(7, R.string.tab_all_latest),
    PRIMARY_OUTFIT(8, R.string.tab_outfit),
    SECONDARY_DESIGNED_BY_ME(9, R.string.tab_designed_by_me),
    SECONDARY_DESIGNED_BY_OTHERS(10, R.string.tab_designed_by_others),
    SECONDARY_OUTFIT_LIKED_BY_ME(11, R.string.tab_liked_by_me),
    SECONDARY_OUTFIT_LATEST(12, R.string.tab_all_latest),
    PRIMARY_PET_OUTFIT(13, R.string.pet_outfit),
    PRIMARY_PET_ADOPT_BUY(14, R.string.tab_buy),
    PRIMARY_PET_ADOPT_UGC(15, R.string.tab_ugc),
    SECONDARY_PET_ADOPT_ALL_LATEST(16, R.string.tab_all_latest),
    SECONDARY_PET_ADOPT_CREATED_BY_ME(17, R.string.tab_created_by_me),
    SECONDARY_PET_ADOPT_CREATED_BY_OTHERS(18, R.string.tab_created_by_others),
    SECONDARY_PET_ADOPT_LIKED_BY_ME(19, R.string.tab_liked_by_me),
    PRIMARY_DECORATE_BUY(20, R.string.tab_buy),
    PRIMARY_DECORATE_OWNED(21, R.string.tab_owned),
    PRIMARY_DECORATE_UGC(22, R.string.tab_ugc),
    SECONDARY_DECORATE_ALL_LATEST(23, R.string.tab_all_latest),
    SECONDARY_DECORATE_CREATED_BY_ME(24, R.string.tab_created_by_me),
    SECONDARY_DECORATE_CREATED_BY_OTHERS(25, R.string.tab_created_by_others),
    SECONDARY_DECORATE_LIKED_BY_ME(26, R.string.tab_liked_by_me);

    private final int typeId;
    private final int tabTitleResId;

    GridTabType(int typeId, int tabTitleResId) {
        this.typeId = typeId;
        this.tabTitleResId = tabTitleResId;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTabTitle(Context context) {
        if (typeId <= 0) return "";
        return ContextCompat.getString(context, tabTitleResId);
    }

    /**
     * Only PRIMARY_BUY and PRIMARY_UGC yield a scene. The check is written as GIFT.equals, so a
     * null interactiveType falls through to "CONSUMPTION". Every other constant, including
     * PRIMARY_DECORATE_BUY, returns null.
     */
    public String getItemsScene(ChatInteractiveType interactiveType) {
        switch (this) {
            case PRIMARY_BUY:
                if (ChatInteractiveType.GIFT.equals(interactiveType)) {
                    return "GIFT";
                }
                return "CONSUMPTION";
            case PRIMARY_UGC:
                if (ChatInteractiveType.GIFT.equals(interactiveType)) {
                    return "GIFT,DECORATION";
                }
                return "CONSUMPTION";
            default:
                return null;
        }
    }

    /**
     * Only SECONDARY_CREATED_BY_ME and SECONDARY_LIKED_BY_ME map to a filter; the pet, outfit and
     * decorate variants return null.
     */
    public String getFilter() {
        switch (this) {
            case SECONDARY_CREATED_BY_ME:
                return "CREATED";
            case SECONDARY_LIKED_BY_ME:
                return "FAVORED";
            default:
                return null;
        }
    }

    /**
     * Scans values() in order. For example, 9 gives SECONDARY_DESIGNED_BY_ME, while 0 or 99 give
     * UNKNOWN rather than null, so callers need no null check.
     */
    public static GridTabType fromTypeId(int typeId) {
        for (GridTabType value : values()) {
            if (value.typeId == typeId) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
