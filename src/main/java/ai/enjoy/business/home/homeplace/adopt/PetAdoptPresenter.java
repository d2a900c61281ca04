/*
 * Turns adoption actions from the view into requests for PetAdoptModel and routes the replies. A
 * purchase needs the house source set first and builds its request from the item id plus that
 * source's house and room ids. On success it closes the view, posts a naming or room-update event
 * and refreshes coins; failures go to the view's error dialogs. Renaming bypasses the view and
 * relays the model's result straight to the caller's callback.
 */
package ai.enjoy.business.home.homeplace.adopt;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.event.PetNewNamingShowEventResolver;
import ai.enjoy.business.event.PetRoomAddInOrUpdateEventResolver;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.net.api.cultivation.PetBuyReqVO;
import ai.enjoy.net.api.cultivation.PetUpdateReqVO;
import ai.enjoy.net.api.cultivation.PetVO;

import android.text.TextUtils;

public class PetAdoptPresenter implements PetAdoptContract.Presenter{

    /**
     * Null until attachView and again after detachView, so every use below checks it first.
     */
    private PetAdoptContract.View view;
    private PetAdoptModel model;
    private HouseInfoProvider houseInfoProvider;

    public PetAdoptPresenter() {
        this.model = new PetAdoptModel();
    }

    @Override
    public void attachView(PetAdoptContract.View v) {
        this.view = v;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void setHouseInfoProvider(HouseInfoProvider houseInfoProvider) {
        this.houseInfoProvider = houseInfoProvider;
    }

    @Override
    public void buyPet(Long itemId) {
        // Without a house source there is no house or room id for the request, so the purchase is
        // skipped silently and no error is shown.
        if (houseInfoProvider == null) {
            return;
        }
        PetBuyReqVO reqVO = new PetBuyReqVO();
        reqVO.setItemsGoodsId(itemId);
        reqVO.setHouseId(houseInfoProvider.getHouseId());
        reqVO.setRoomId(houseInfoProvider.getRoomId());
        model.buyPet(reqVO, new DataCallback<PetVO>() {
            @Override
            public void onSuccess(PetVO data) {
                if (view != null) {
                    view.hideWithAnimation();
                }
                // A pet that comes back with no given name goes to the naming flow; one already
                // named is added to or updated in the room. The house id is read again from the
                // provider when the reply arrives.
                if (TextUtils.isEmpty(data.getGivenName())) {
                    PetNewNamingShowEventResolver.post(data, houseInfoProvider.getHouseId());
                } else {
                    PetRoomAddInOrUpdateEventResolver.post(data, houseInfoProvider.getHouseId());
                }

                // 刷新金币数量
                RightsManager.getInstance().refreshCoin(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.showDialogByErrorCode(errorCode, message);
                }
            }
        });
    }

    @Override
    public void updatePet(Long petId, String name, DataCallback<PetVO> dataCallback) {
        PetUpdateReqVO reqVO = new PetUpdateReqVO();
        reqVO.setPetId(petId);
        reqVO.setGivenName(name);
        model.updatePet(reqVO, new DataCallback<PetVO>() {
            @Override
            public void onSuccess(PetVO data) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(data);
                }
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (dataCallback != null) {
                    dataCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }
}
