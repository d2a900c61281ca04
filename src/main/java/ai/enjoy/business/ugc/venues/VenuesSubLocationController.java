/*
 * Connects the switch bar and the place operation view to the venue presenters, reading and
 * updating the current entry through a Host. A pill tap goes through switchToRelatedVenue, which
 * may first fetch a userLocationId, then tells the host the new entry and reloads it. The venue
 * load then refreshes the related locations, caches them in connectedVenuesList and rebinds the
 * bar. That cached list is shared state, read by bindSwitch, openCreateSubVenue and the delete
 * flow. registerRefreshEvents is paired with dispose, and both refresh events lead back to the
 * same refresh path.
 */
package ai.enjoy.business.ugc.venues;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.event.VenuesDataSyncRefreshEventResolver;
import ai.enjoy.business.event.VenuesRelatedLocationsRefreshEventResolver;
import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.ugc.place.PlaceOperationView;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.location.ConnectedVenuesListVO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.api.location.UserLocationBasicInfoVO;
import ai.enjoy.net.api.location.UserLocationInfoVO2;
import ai.enjoy.net.api.location.UserLocationOpeningDTO;
import ai.enjoy.pages.presenters.venues.VenuesPageContract;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.dialog.TextDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VenuesSubLocationController
{
	private static final String TAG = "VenuesSubLocationController";

	public interface Host
	{
		// 切换子地点后由 host 持有最新入口链路 ID，controller 只负责编排刷新动作。
		void updateCurrentEntry(Long locationId, Long userLocationId);

		void showLoading();

		void hideLoading();

		void renderVenueInfo(UserLocationInfoVO2 info);

		void clearSelectedCompanionState();

		void removeCompanionCells();

		void renderCachedCompanionCells();

		Long getCurrentLocationId();

		Long getCurrentUserLocationId();

		VenuesContract.Presenter getVenuesPresenter();

		VenuesPageContract.Presenter getVenuesPagePresenter();

		boolean isVenuesContentVisible();

		boolean isVenuesOverlayActive();
	}

	private final Activity activity;
	private final VenuesSpotSwitchBarView switchBarView;
	private final PlaceOperationView operationView;
	private final Host host;
	private final ActivityResultLauncher<Intent> flutterPageLauncher;
	/**
	 * Last related-locations result from a successful load; it stays null until the first success
	 * and keeps its old value when a later load fails.
	 */
	private ConnectedVenuesListVO connectedVenuesList;
	private VenuesRelatedLocationsRefreshEventResolver relatedLocationsRefreshEventResolver;
	private VenuesDataSyncRefreshEventResolver dataSyncRefreshEventResolver;

	public VenuesSubLocationController(Activity activity, VenuesSpotSwitchBarView switchBarView,
	                                   PlaceOperationView operationView, Host host,
	                                   ActivityResultLauncher<Intent> flutterPageLauncher)
	{
		this.activity = activity;
		this.switchBarView = switchBarView;
		this.operationView = operationView;
		this.host = host;
		this.flutterPageLauncher = flutterPageLauncher;
		// Listeners are attached here, so taps on the bar or delete card work before any data is
		// bound.
		bindActions();
	}

	/**
	 * Safe to call more than once because each resolver is created only while its field is null;
	 * after dispose clears them, calling again registers fresh resolvers.
	 */
	public void registerRefreshEvents()
	{
		if (relatedLocationsRefreshEventResolver == null)
		{
			relatedLocationsRefreshEventResolver = new VenuesRelatedLocationsRefreshEventResolver(new VenuesRelatedLocationsRefreshEventResolver.Listener()
			{
				@Override
				public void onRelatedLocationsRefreshRequested()
				{
					refreshCurrentVenue();
				}
			});
			relatedLocationsRefreshEventResolver.register(NotificationContent.class);
		}

		if (dataSyncRefreshEventResolver == null)
		{
			dataSyncRefreshEventResolver = new VenuesDataSyncRefreshEventResolver(new VenuesDataSyncRefreshEventResolver.Listener()
			{
				@Override
				public void onVenueDataSyncRefreshRequested(VenuesDataSyncRefreshEventResolver.VenuesDataSyncRefreshEvent event)
				{
					refreshCurrentVenue();
				}
			});
			dataSyncRefreshEventResolver.register(VenuesDataSyncRefreshEventResolver.VenuesDataSyncRefreshEvent.class);
		}
	}

	public void dispose()
	{
		if (relatedLocationsRefreshEventResolver != null)
		{
			relatedLocationsRefreshEventResolver.unregister();
			relatedLocationsRefreshEventResolver = null;
		}

		if (dataSyncRefreshEventResolver != null)
		{
			dataSyncRefreshEventResolver.unregister();
			dataSyncRefreshEventResolver = null;
		}
	}

	public void refreshCurrentVenue()
	{
		refreshRelatedLocations(host.getCurrentLocationId());
	}

	public void refreshRelatedLocations(Long currentLocationId)
	{
		// 顶部横幅和管理入口跟随 relatedLocations。
		VenuesPageContract.Presenter venuesPagePresenter = host.getVenuesPagePresenter();
		// Null or non-positive ids and a missing presenter skip the request silently, and the bar
		// keeps its current contents.
		if (currentLocationId != null && currentLocationId > 0 && venuesPagePresenter != null)
		{
			venuesPagePresenter.loadRelatedLocations(currentLocationId, new DataCallback<ConnectedVenuesListVO>()
			{
				@Override
				public void onSuccess(ConnectedVenuesListVO list)
				{
					connectedVenuesList = list;
					bindSwitch();
				}

				@Override
				public void onError(int errcode, String msg)
				{
					XLog.tag(TAG).w("refreshRelatedLocations failed: errCode=%s, msg=%s", errcode, msg);
				}
			});
		}
	}

	/**
	 * Hides the bar and the delete action while content is not visible, while an overlay is
	 * active, or before any list has loaded. The host's current ids are read at call time, so
	 * rebinding after updateCurrentEntry moves the highlight.
	 */
	public void bindSwitch()
	{
		if (!host.isVenuesContentVisible() || host.isVenuesOverlayActive() || connectedVenuesList == null)
		{
			hideSwitch(View.GONE);
			return;
		}

		switchBarView.bind(connectedVenuesList, host.getCurrentUserLocationId(), host.getCurrentLocationId());
		operationView.setVenuesDeleteVisible(VenuesSpotSwitchLogic.canDeleteCurrent(connectedVenuesList, host.getCurrentLocationId()));
	}

	/**
	 * The caller picks the visibility, such as GONE or INVISIBLE, for the bar, but the delete
	 * action is always turned off.
	 */
	public void hideSwitch(int visibility)
	{
		switchBarView.setVisibility(visibility);
		operationView.setVenuesDeleteVisible(false);
	}

	private void bindActions()
	{
		switchBarView.setOnActionListener(new VenuesSpotSwitchBarView.OnActionListener()
		{
			@Override
			public void onVenueSelected(UserLocationBasicInfoVO venue)
			{
				switchToRelatedVenue(venue);
			}

			@Override
			public void onAddSelected()
			{
				openCreateSubVenue();
			}

			@Override
			public void onDeleteSelected()
			{
				confirmDeleteCurrentSubVenue();
			}
		});
		operationView.setVenuesCardActionListener(new PlaceOperationView.VenuesCardActionListener()
		{
			@Override
			public void onVenuesCardDeleteClick()
			{
				confirmDeleteCurrentSubVenue();
			}
		});
	}

	private void switchToRelatedVenue(UserLocationBasicInfoVO venue)
	{
		VenuesContract.Presenter venuesPresenter = host.getVenuesPresenter();
		// Tapping the pill that is already selected does nothing, which avoids reloading the same
		// venue.
		if (venue == null || venuesPresenter == null || VenuesSpotSwitchLogic.isSelected(venue, host.getCurrentUserLocationId(), host.getCurrentLocationId()))
		{
			return;
		}

		Long locationId = venue.getLocationId();
		if (locationId == null || locationId <= 0)
		{
			EToast.show(activity, activity.getString(R.string.connection_issue), 0);
			return;
		}

		// Companion selection is cleared before either path runs, so the previous venue's
		// selection cannot carry into the new one.
		host.clearSelectedCompanionState();

		Long userLocationId = venue.getUserLocationId();
		// A venue that already has a positive userLocationId switches at once; otherwise its entry
		// is first requested from the server.
		if (userLocationId != null && userLocationId > 0)
		{
			host.updateCurrentEntry(locationId, userLocationId);
			reloadSwitchedVenue(locationId, userLocationId);
			return;
		}

		// Requests the entry as a UserCustomize location with an empty companion list; only the
		// returned userLocationId and locationId are used.
		UserEntryLocationReqVO req = new UserEntryLocationReqVO();
		req.setLocationType(LocationTypeEnum.UserCustomize);
		req.setLocationId(locationId);
		req.setCompanionUserIds(new ArrayList<>());

		host.showLoading();
		venuesPresenter.loadBaseInfo(req, new DataCallback<UserEntryLocationRepoVO>()
		{
			@Override
			public void onSuccess(UserEntryLocationRepoVO vo)
			{
				host.hideLoading();
				if (vo == null || vo.getUserLocationId() == null)
				{
					EToast.show(activity, activity.getString(R.string.connection_issue), 0);
					return;
				}

				host.updateCurrentEntry(vo.getLocationId(), vo.getUserLocationId());
				reloadSwitchedVenue(vo.getLocationId(), vo.getUserLocationId());
			}

			@Override
			public void onError(int errcode, String msg)
			{
				host.hideLoading();
				EToast.show(activity, msg, 0);
			}
		});
	}

	private void reloadSwitchedVenue(Long locationId, Long userLocationId)
	{
		VenuesContract.Presenter venuesPresenter = host.getVenuesPresenter();
		// Invalid ids or a missing presenter end the reload before anything is cleared.
		if (locationId == null || locationId <= 0 || userLocationId == null || userLocationId <= 0 || venuesPresenter == null)
		{
			return;
		}

		// Companion cells are removed before the loads start. The three requests below run
		// independently, so their callbacks may arrive in any order.
		host.removeCompanionCells();

		// Opening data is requested, but its success callback does nothing here; only a failure is
		// logged.
		venuesPresenter.loadOpening(locationId, new DataCallback<UserLocationOpeningDTO>()
		{
			@Override
			public void onSuccess(UserLocationOpeningDTO vo)
			{
			}

			@Override
			public void onError(int errcode, String msg)
			{
				XLog.tag(TAG).w("reloadSwitchedVenue loadOpening failed: errCode=%s, msg=%s", errcode, msg);
			}
		});

		venuesPresenter.loadVenues(userLocationId, new DataCallback<UserLocationInfoVO2>()
		{
			@Override
			public void onSuccess(UserLocationInfoVO2 vo)
			{
				host.renderVenueInfo(vo);
				// Uses the locationId from the response, not the argument; a null response passes
				// null, which refreshRelatedLocations skips.
				refreshRelatedLocations(vo == null ? null : vo.getLocationId());
			}

			@Override
			public void onError(int errcode, String msg)
			{
				EToast.show(activity, msg, 0);
			}
		});

		venuesPresenter.loadCompanions(userLocationId, null, null, null, new DataCallback<List<UserCompanionVO>>()
		{
			@Override
			public void onSuccess(List<UserCompanionVO> list)
			{
				// The list argument is ignored; the host redraws from its own companion data.
				host.renderCachedCompanionCells();
			}

			@Override
			public void onError(int errcode, String msg)
			{
				XLog.tag(TAG).w("reloadSwitchedVenue loadCompanions failed: errCode=%s, msg=%s", errcode, msg);
			}
		});
	}

	private void openCreateSubVenue()
	{
		if (connectedVenuesList == null || connectedVenuesList.getLocationList() == null || connectedVenuesList.getLocationList().isEmpty())
		{
			EToast.show(activity, activity.getString(R.string.venues_missing_parent), 0);
			return;
		}

		if (!Boolean.TRUE.equals(connectedVenuesList.getCanCreateSubLocation()))
		{
			EToast.show(activity, activity.getString(R.string.venues_maximum_spots), 0);
			return;
		}

		// The first related location is used as the parent, and both its id and its open flag must
		// be present before the create-venue page is opened.
		UserLocationBasicInfoVO currentSubVenue = connectedVenuesList.getLocationList().get(0);
		Long parentLocationId = currentSubVenue == null ? null : currentSubVenue.getLocationId();
		Boolean parentIsOpen = currentSubVenue == null ? null : currentSubVenue.getIsOpen();
		if (parentLocationId == null || parentIsOpen == null)
		{
			EToast.show(activity, activity.getString(R.string.venues_missing_parent), 0);
			return;
		}

		Map<String, Object> params = new HashMap<>();
		params.put("isSubVenue", true);
		params.put("parentLocationId", parentLocationId);
		params.put("parentIsOpen", parentIsOpen);
		Intent intent = RouterNav.assembleFlutterActivityIntent(activity, "/flutter/create-venue", null, params, false);
		flutterPageLauncher.launch(intent);
	}

	private void confirmDeleteCurrentSubVenue()
	{
		Long currentLocationId = host.getCurrentLocationId();
		// Checks canDeleteCurrent again here because this can be reached from the bar listener or
		// the delete card, independently of what bindSwitch last showed.
		if (currentLocationId == null || !VenuesSpotSwitchLogic.canDeleteCurrent(connectedVenuesList, currentLocationId))
		{
			return;
		}

		TextDialog dialog = new TextDialog();
		dialog.setMainTitle(activity.getString(R.string.venues_remove_spot_title));
		dialog.setSubText(activity.getString(R.string.venues_remove_spot_body));
		dialog.setPositiveButtonText(activity.getString(R.string.venues_remove_from_venue));
		dialog.setNegativeButtonText(activity.getString(R.string.cancel));
		dialog.setButtonClickListener(new OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View view)
			{
				// Deletes the id captured when the dialog opened, even if the host's current entry
				// has changed by the time the user confirms.
				deleteCurrentSubVenue(currentLocationId);
			}

			@Override
			public void onNegativeClick(View view)
			{
			}
		});
		dialog.show(activity, "VenuesDeleteSubVenueDialog");
	}

	private void deleteCurrentSubVenue(Long currentLocationId)
	{
		VenuesPageContract.Presenter venuesPagePresenter = host.getVenuesPagePresenter();
		if (venuesPagePresenter == null)
		{
			return;
		}

		// Computed before the unlink call, from the list that still contains the venue being
		// removed. Example: for [root 1, 2, 3], deleting 3 targets 2 and deleting 2 targets 1.
		UserLocationBasicInfoVO targetAfterDelete = VenuesSpotSwitchLogic.venueAfterDelete(connectedVenuesList, currentLocationId);

		host.showLoading();
		venuesPagePresenter.unlinkSubLocation(currentLocationId, new DataCallback<Boolean>()
		{
			@Override
			public void onSuccess(Boolean success)
			{
				host.hideLoading();
				// If the delete succeeds and a target exists, the controller switches to that
				// target; a FALSE or null result, or no target, refreshes the current venue
				// instead.
				if (Boolean.TRUE.equals(success) && targetAfterDelete != null)
				{
					switchToRelatedVenue(targetAfterDelete);
					return;
				}

				refreshCurrentVenue();
			}

			@Override
			public void onError(int errcode, String msg)
			{
				host.hideLoading();
				EToast.show(activity, msg, 0);
			}
		});
	}
}
