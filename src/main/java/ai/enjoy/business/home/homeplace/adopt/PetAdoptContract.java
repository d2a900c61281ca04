/*
 * Pairs the pet adoption screen with its presenter: the view hides itself and reports errors, and
 * the presenter, once given a view and a house source, buys or renames pets.
 */
package ai.enjoy.business.home.homeplace.adopt;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.net.api.cultivation.PetVO;

public interface PetAdoptContract {

    interface View {
        Presenter getPresenter();
        void hideWithAnimation();
        void showToast(String msg);
        void showDialogByErrorCode(int errorCode, String errorMsg);
    }

    interface Presenter {
        void attachView(View view);
        void detachView();
        void setHouseInfoProvider(HouseInfoProvider houseInfoProvider);
        void buyPet(Long itemId);
        void updatePet(Long petId, String name, DataCallback<PetVO> dataCallback);
    }
}
