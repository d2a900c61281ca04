/*
 * Drives a guided adoption flow through three calls made in order. startGuideAdopt loads the
 * starter pets and caches them, selectPet adopts the pet at an index of that cache into the
 * current house and room, and confirmPetName renames the adopted pet and completes the flow. Each
 * request shows loading first; its callback returns early if the view has been detached, and
 * otherwise hides loading. The cached list and adoptedPet carry state from one step to the next.
 */
package ai.enjoy.business.home.homeplace.guideadopt;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.net.api.cultivation.PetItemsGoodsVO;
import ai.enjoy.net.api.cultivation.PetVO;

import java.util.List;

public class GuideAdoptPresenter implements GuideAdoptContract.Presenter {
  private GuideAdoptContract.Model model;
  private GuideAdoptContract.View view;

  /** List of pets obtained from listBeginGuidePets */
  private List<PetItemsGoodsVO> cachedPetList;

  /** Reference of the pet obtained after successful adoption */
  private PetVO adoptedPet;
  /** House data provider */
  private HouseInfoProvider houseInfoProvider;

  public GuideAdoptPresenter() {
    model = new GuideAdoptModel();
  }

  @Override
  public void attachView(GuideAdoptContract.View view) {
    this.view = view;
  }

  @Override
  public void detachView() {
    this.view = null;
  }

  @Override
  public void setHouseInfoProvider(HouseInfoProvider provider) {
    this.houseInfoProvider = provider;
  }

  @Override
  public void startGuideAdopt() {
    if (view == null)
      return;
    view.showLoading();
    model.listBeginGuidePets(new DataCallback<List<PetItemsGoodsVO>>() {
      @Override
      public void onSuccess(List<PetItemsGoodsVO> data) {
        if (view == null)
          return;
        view.hideLoading();
        // A null or empty result hides loading but opens no selection view and leaves the cache as
        // it was, so selectPet keeps returning early if nothing was ever cached.
        if (data != null && !data.isEmpty()) {
          cachedPetList = data;
          view.showPetSelectView(data);
        }
      }

      @Override
      public void onError(int code, String msg) {
        if (view == null)
          return;
        view.hideLoading();
        view.showToast(msg);
      }
    });
  }

  @Override
  public void selectPet(int index) {
    // Nothing happens before attachView, a successful startGuideAdopt, or setHouseInfoProvider,
    // nor for an index outside the cache; for example, index 2 with two cached pets is ignored.
    if (view == null || cachedPetList == null || houseInfoProvider == null)
      return;
    if (index < 0 || index >= cachedPetList.size())
      return;

    PetItemsGoodsVO selected = cachedPetList.get(index);
    Long houseId = houseInfoProvider.getHouseId();
    Long roomId = houseInfoProvider.getRoomId();
    // If any of the three ids is null, a toast is shown and no request is sent.
    if (houseId != null && roomId != null && selected.getItemsGoodsId() != null) {
      view.showLoading();
      model.selectBeginGuidePet(houseId, roomId, selected.getItemsGoodsId(),
          new DataCallback<PetVO>() {
            @Override
            public void onSuccess(PetVO petVO) {
              if (view == null)
                return;
              view.hideLoading();
              adoptedPet = petVO;
              view.dismissPetSelectView();
              view.showPetNamingView(adoptedPet);
            }

            @Override
            public void onError(int code, String msg) {
              if (view == null)
                return;
              view.hideLoading();
              view.showToast(msg);
              // For these two codes the selection view is closed after the toast; for any other
              // code it stays open so another pet can be picked.
              if (400024 == code || 400008 == code) {
                view.dismissPetSelectView();
              }
            }
          });
    } else {
      view.showToast("Missing house or room info");
    }
  }

  @Override
  public void confirmPetName(Long showId, String name) {
    if (view == null)
      return;
    // A null name is sent as an empty string and surrounding spaces are dropped, so "  Mochi "
    // becomes "Mochi".
    String newName = name == null ? "" : name.trim();

    view.showLoading();
    model.updatePetName(showId, newName, new DataCallback<PetVO>() {
      @Override
      public void onSuccess(PetVO data) {
        if (view == null)
          return;
        view.hideLoading();
        // Update name
        if (adoptedPet != null) {
          adoptedPet.setGivenName(newName);
        }
        view.dismissPetNamingView();
        view.onGuideAdoptComplete(adoptedPet);
      }

      @Override
      public void onError(int code, String msg) {
        if (view == null)
          return;
        view.hideLoading();
        view.showToast(msg);
      }
    });
  }
}
