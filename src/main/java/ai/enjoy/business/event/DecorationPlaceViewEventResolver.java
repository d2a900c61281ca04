/*
 * Shows, hides or toggles decoration mode on a DecorationPlaceView in response to posted
 * operations. postOperation sends an operation code with a target user-location id and room id.
 * The resolver acts only after setHouseInfoProvider has supplied a provider whose user location
 * matches and whose room id is known, and only when the view's room does not conflict with the
 * event's room. Both accepted events and room mismatches are logged under the DecorationFocus tag.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.decoration.DecorationPlaceView;

import com.elvishew.xlog.XLog;

public class DecorationPlaceViewEventResolver extends EventResolver<DecorationPlaceViewEventResolver.DecorationPlaceViewEvent> {


    private final DecorationPlaceView decorationPlaceView;
    /**
     * Not final and set after construction; until setHouseInfoProvider is called, every event is
     * dropped.
     */
    private HouseInfoProvider houseInfoProvider;

    /**
     * The argument order differs from the event constructor: the operation comes first here and
     * last there.
     */
    public static void postOperation(int operationType, Long userLocationId, Long roomId) {

        post(new DecorationPlaceViewEvent(userLocationId, roomId, operationType));
    }

    public DecorationPlaceViewEventResolver(DecorationPlaceView decorationPlaceView) {
        this.decorationPlaceView = decorationPlaceView;
    }

    public void setHouseInfoProvider(HouseInfoProvider houseInfoProvider) {
        this.houseInfoProvider = houseInfoProvider;
    }

    @Override
    public void handleEvent(DecorationPlaceViewEvent event) {
        if (decorationPlaceView == null || houseInfoProvider == null || event == null){
            return;
        }
        // The provider's room id must be non-null even though only the user-location id is
        // compared next.
        if (houseInfoProvider.getUserLocationId() == null || houseInfoProvider.getRoomId() == null){
            return;
        }
        // A different user location returns silently, without logging.
        if (houseInfoProvider.getUserLocationId().equals(event.getUserLocationId())) {
            Long viewRoomId = decorationPlaceView.getDecorationRoomId();
            // Rejects only when both room ids are known and differ. For example, view room 5 and
            // event room 6 is logged and ignored, while a null on either side lets the event
            // through.
            if (viewRoomId != null && event.getRoomId() != null && !viewRoomId.equals(event.getRoomId())) {
                XLog.tag("DecorationFocus").d(
                        "event ignored room scope mismatch viewRoomId=%s eventRoomId=%s op=%d",
                        viewRoomId,
                        event.getRoomId(),
                        event.getOperationType()
                );
                return;
            }
            XLog.tag("DecorationFocus").d(
                    "event handled roomId=%s op=%d inDecoration=%s",
                    viewRoomId,
                    event.getOperationType(),
                    decorationPlaceView.isInDecoration()
            );
            // An unknown operation code is logged above, but no branch runs.
            if (DecorationPlaceViewEvent.OPERATION_SHOW_DECORATION == event.getOperationType()) {
                decorationPlaceView.showDecoration();
            } else if (DecorationPlaceViewEvent.OPERATION_HIDE_DECORATION == event.getOperationType()) {
                decorationPlaceView.hideDecoration();
            } else if (DecorationPlaceViewEvent.OPERATION_AUTO_SWITCH_DECORATION == event.getOperationType()) {
                // The toggle reads the view's current mode to decide which way to switch.
                if (decorationPlaceView.isInDecoration()){
                    decorationPlaceView.hideDecoration();
                } else {
                    decorationPlaceView.showDecoration();
                }
            }
        }
    }


    public static class DecorationPlaceViewEvent {

        public static final int OPERATION_SHOW_DECORATION = 1;
        public static final int OPERATION_HIDE_DECORATION = 2;

        public static final int OPERATION_AUTO_SWITCH_DECORATION = 3;

        private final Long userLocationId;

        private final Long roomId;

        private final int operationType;

        public DecorationPlaceViewEvent(Long userLocationId, Long roomId, int operationType) {
            this.userLocationId = userLocationId;
            this.roomId = roomId;
            this.operationType = operationType;
        }

        public Long getUserLocationId() {
            return userLocationId;
        }

        public Long getRoomId() {
            return roomId;
        }

        public int getOperationType() {
            return operationType;
        }
    }
}
