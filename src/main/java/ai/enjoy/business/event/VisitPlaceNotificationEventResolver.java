/*
 * Shows a visitor-at-the-door prompt when a visit notification arrives for the user location now
 * shown. handleEvent compares the notification's user location id with the PlaceInfoProvider's and
 * needs both the view and its UI status provider. If the place is busy with an interaction, a
 * toast comes first and the visit dialog task is added from its hide listener. Otherwise the task
 * is added at once, with the same sender and notification fields.
 */
package ai.enjoy.business.event;

import ai.enjoy.R;
import ai.enjoy.business.chat.widget.rightstoast.RightsToast;
import ai.enjoy.business.notification.NotificationVisitHome;
import ai.enjoy.business.ugc.place.PlaceOperationContract;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.utils.UIUtil;

public class VisitPlaceNotificationEventResolver extends EventResolver<NotificationVisitHome> {
    /**
     * Not final: setPlaceInfoProvider can replace it after construction, and it is held strongly.
     */
    private PlaceInfoProvider placeInfoProvider;
    private PlaceOperationContract.View placeOptView;

    public VisitPlaceNotificationEventResolver(PlaceInfoProvider placeInfoProvider, PlaceOperationContract.View view) {
        this.placeInfoProvider = placeInfoProvider;
        this.placeOptView = view;
    }

    public void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider) {
        this.placeInfoProvider = placeInfoProvider;
    }

    @Override
    public void handleEvent(NotificationVisitHome message) {
        // A missing provider, a missing user location id, a different location, a missing view or
        // a missing status provider all drop the notification with nothing shown.
        if (placeInfoProvider != null
                && placeInfoProvider.getUserLocationId() != null
                && placeInfoProvider.getUserLocationId().equals(message.getUserLocationId())
                && placeOptView != null
                && placeOptView.getPlaceUIStatusProvider() != null) {
            if (placeOptView.getPlaceUIStatusProvider().isInteractionBusy()) {
                // Busy: show a toast first and queue the visit dialog once it hides
                RightsToast.show(
                        UIUtil.getActivity(placeOptView.getContext()),
                        placeOptView.getContext().getString(R.string.somebody_at_door),
                        RightsToast.DisplayMode.IN_ACTIVITY,
                        true, new RightsToast.OnHideListener() {
                            @Override
                            public void onHide() {
                                if (placeOptView != null) {
                                    placeOptView.addVisitMeetDialogTask(
                                            message.getSender().getUserId(),
                                            message.getSender().getAvatar(),
                                            message.getSender().getGivenName(),
                                            message.getBaseNotificationId(),
                                            message.isDialogMsg(),
                                            message.getUserInteractionId());
                                }
                            }
                        });
            } else {
                // Not busy: the dialog task is added immediately with the same arguments as the
                // deferred path in onHide.
                placeOptView.addVisitMeetDialogTask(
                        message.getSender().getUserId(),
                        message.getSender().getAvatar(),
                        message.getSender().getGivenName(),
                        message.getBaseNotificationId(),
                        message.isDialogMsg(),
                        message.getUserInteractionId());
            }
        }
    }
}
