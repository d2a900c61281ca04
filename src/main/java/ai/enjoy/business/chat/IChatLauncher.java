/*
 * Implemented by an activity that hosts place chat. PlaceChatHelper.getCurrentPlaceChatHelper
 * casts the current active activity to this interface to reach its helper.
 */
package ai.enjoy.business.chat;

import ai.enjoy.pages.presenters.PlaceUIStatusProvider;

import java.util.List;

public interface IChatLauncher {
    boolean tryTrackingCompanion(Long userId,
                              Long companionId,
                              Long placeId,
                              List<Long> companionUserIdList,
                              Long groupId,
                              boolean isRejoinGroup,
                              FromSourceInfo entryInfo);

    PlaceChatHelper getPlaceChatHelper();

    PlaceUIStatusProvider getPlaceUIStatusProvider();

}
