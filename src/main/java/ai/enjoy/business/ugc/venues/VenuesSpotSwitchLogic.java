/*
 * Provides pure static rules for the venue switcher: whether a venue matches the current entry,
 * whether the current venue may be deleted, and which venue to show after a delete. Each rule
 * tolerates null lists and null ids by returning false or null instead of throwing.
 */
package ai.enjoy.business.ugc.venues;

import ai.enjoy.net.api.location.ConnectedVenuesListVO;
import ai.enjoy.net.api.location.UserLocationBasicInfoVO;

import java.util.List;

public final class VenuesSpotSwitchLogic
{
	private VenuesSpotSwitchLogic()
	{
	}

	/**
	 * Matches on either id. Example: venue userLocationId 5 and locationId 3, with current ids 7
	 * and 3, gives true through locationId. Null current ids never match because equals(null) is
	 * false.
	 */
	public static boolean isSelected(UserLocationBasicInfoVO venue, Long currentUserLocationId, Long currentLocationId)
	{
		if (venue == null)
		{
			return false;
		}

		Long itemUserLocationId = venue.getUserLocationId();
		Long itemLocationId = venue.getLocationId();
		return (itemUserLocationId != null && itemUserLocationId.equals(currentUserLocationId))
				|| (itemLocationId != null && itemLocationId.equals(currentLocationId));
	}

	/**
	 * Requires the manager flag to be exactly TRUE. The first list entry acts as the root, and it
	 * cannot be deleted. Example: with root locationId 10, current 12 gives true and current 10
	 * gives false.
	 */
	public static boolean canDeleteCurrent(ConnectedVenuesListVO venuesList, Long currentLocationId)
	{
		if (venuesList == null || !Boolean.TRUE.equals(venuesList.getCanManager()))
		{
			return false;
		}

		List<UserLocationBasicInfoVO> locations = venuesList.getLocationList();
		if (locations == null || locations.isEmpty() || currentLocationId == null)
		{
			return false;
		}

		UserLocationBasicInfoVO rootVenue = locations.get(0);
		return rootVenue != null
				&& rootVenue.getLocationId() != null
				&& !rootVenue.getLocationId().equals(currentLocationId);
	}

	/**
	 * Finds the current venue by locationId. If it is found past index 0, the entry before it is
	 * returned; otherwise the first entry is returned. Example: for [A, B, C], deleting C gives B,
	 * and an id not in the list gives A. The result is null when that chosen entry is null.
	 */
	public static UserLocationBasicInfoVO venueAfterDelete(ConnectedVenuesListVO venuesList, Long currentLocationId)
	{
		if (venuesList == null || venuesList.getLocationList() == null || venuesList.getLocationList().isEmpty())
		{
			return null;
		}

		List<UserLocationBasicInfoVO> locations = venuesList.getLocationList();
		int currentIndex = -1;
		for (int index = 0; index < locations.size(); index++)
		{
			UserLocationBasicInfoVO item = locations.get(index);
			if (item != null && item.getLocationId() != null && item.getLocationId().equals(currentLocationId))
			{
				currentIndex = index;
				break;
			}
		}

		if (currentIndex > 0)
		{
			return locations.get(currentIndex - 1);
		}
		return locations.get(0);
	}
}
