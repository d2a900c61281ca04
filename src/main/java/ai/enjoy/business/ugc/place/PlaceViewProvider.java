/*
 * Gives callers the place view that is currently active. A fixed provider always returns the same
 * view, while the home provider asks the house view for its selected room on each call and so
 * follows room changes; only the home provider exposes a house view.
 */
package ai.enjoy.business.ugc.place;

import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.business.ugc.place.base.PlaceView;

public interface PlaceViewProvider {
    PlaceView getActivePlaceView();

    default HouseView getHouseView() {
        return null;
    }

    static PlaceViewProvider fixed(PlaceView placeView) {
        return () -> placeView;
    }

    static PlaceViewProvider forHome(HouseView houseView) {
        return new PlaceViewProvider() {
            @Override
            public PlaceView getActivePlaceView() {
                return houseView.getSelectedRoomView();
            }

            @Override
            public HouseView getHouseView() {
                return houseView;
            }
        };
    }
}
