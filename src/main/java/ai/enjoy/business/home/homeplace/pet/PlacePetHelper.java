package ai.enjoy.business.home.homeplace.pet;

import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.PlaceChatBaseController;
import ai.enjoy.business.chat.babychat.PlaceBabyChatController;
import ai.enjoy.business.chat.tempexit.TempExitManager;
import ai.enjoy.business.event.PlaceHandleTaskQueueEventResolver;
import ai.enjoy.business.home.carrypet.CarryPetFeature;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.pet.widgets.PetInteractView;
import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetBabyUiHelper;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetCellView;
import ai.enjoy.business.ugc.place.PlaceViewProvider;
import ai.enjoy.net.api.cultivation.PetVO;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Helper for pet interaction management in Place scenario.
 * Responsible for:
 * - Pet interaction area show/hide
 * - Pet details display
 * - Chat area management for baby pets
 */
public class PlacePetHelper {

  private static final String TAG = "PlacePetHelper";

  /**
   * Callback interface for pet interaction actions.
   */
  public interface PetInteractAreaActionListener {
    void onBack();
  }

  /** House data provider */
  private HouseInfoProvider houseInfoProvider;

  /** Pet interaction view */
  private PetInteractView petInteractView;

  /** Baby chat controller */
  private PlaceBabyChatController placeBabyChatController = new PlaceBabyChatController();

  /** Action listener */
  private PetInteractAreaActionListener actionListener;

  /** Carry pet feature */
  private CarryPetFeature carryPetFeature;

  /** Entry source info passed to the chat area */
  private FromSourceInfo entryInfo;

  /**
   * Initialize pet interaction area.
   *
   * @param activity The host activity
   * @param view The PetInteractView from layout
   * @param babyChatLayout Container for chat area
   * @param houseInfoProvider House data provider
   */
  public void init(Activity activity, PetInteractView view,
                   RelativeLayout babyChatLayout, HouseInfoProvider houseInfoProvider) {
    this.houseInfoProvider = houseInfoProvider;

    this.petInteractView = view;
    petInteractView.setHouseInfoProvider(houseInfoProvider);
    // carryPetFeature is null here unless setCarryPetFeature ran first. A later call pushes the
    // feature to the view.
    petInteractView.setCarryPetFeature(carryPetFeature);
    // A clickable view consumes touches, so taps on the interaction area do not reach views behind
    // it.
    petInteractView.setClickable(true);
    petInteractView.setFocusable(true);
    petInteractView.setUserType(false);
    // In Place only onClose acts. All other actions are intentionally no-ops.
    petInteractView.setOnPetInteractListener(new PetInteractView.OnPetInteractListener() {
      @Override
      public void onSendBack() {
        // Send Back not used in Place scenario
      }

      @Override
      public void onRename() {
        // Rename not used in Place scenario
      }

      @Override
      public void onFeed() {
        // Feed not used in Place scenario
      }

      @Override
      public void onPhoto() {
        // Photo not used in Place scenario
      }

      @Override
      public void onRelocate() {
        // Relocate not used in Place scenario
      }

      @Override
      public void onOutfit() {
        // Outfit not used in Place scenario
      }

      @Override
      public void onClose() {
        // The view is hidden before the pop window check and the onBack callback run.
        view.setVisibility(View.GONE);

        // In place, always show pop window
        TempExitManager.getInstance().showPopViewIfNeeded();

        if (null != actionListener) {
          actionListener.onBack();
        }
      }

      @Override
      public void onPatting() {
        // Patting not used in Place scenario
      }

      @Override
      public void onGoOut() {
        // GoOut not used in Place scenario
      }

      @Override
      public void onBubbleClick() {
        // Place ignores bubble click
      }
    });

    // Initialize chat controller
    placeBabyChatController.setPlaceInfoProvider(houseInfoProvider);
    // The house provider and underlying view are set before init, which receives the activity and
    // chat container.
    placeBabyChatController.setMessageListUnderlyingView(petInteractView);
    placeBabyChatController.init(activity, babyChatLayout);
  }

  /**
   * Set place view provider for the chat controller.
   *
   * @param placeViewProvider The place view provider
   */
  public void setPlaceViewProvider(PlaceViewProvider placeViewProvider) {
    placeBabyChatController.setPlaceViewProvider(placeViewProvider);
  }

  /**
   * Set action listener for chat area.
   *
   * @param actionListener The action listener
   */
  public void setPetInteractAreaActionListener(PetInteractAreaActionListener actionListener) {
    this.actionListener = actionListener;
    // Chat back does not call actionListener directly. It closes the interaction view with
    // animation instead.
    placeBabyChatController.setChatAreaActionListener(new PlaceChatBaseController.ChatAreaActionListener() {
      @Override
      public void onBack(Long houseId, Long roomId) {
        if (null != petInteractView) {
          // Trigger close with animation
          petInteractView.closeWithAnimation();
        }
      }
    });
  }

  /**
   * Set carry pet feature.
   *
   * @param feature The carry pet feature
   */
  public void setCarryPetFeature(CarryPetFeature feature) {
    this.carryPetFeature = feature;
    // Update feature for petInteractView if already initialized
    if (null != petInteractView) {
      petInteractView.setCarryPetFeature(feature);
    }
  }

  /**
   * Set entry info from external invocation.
   * Should be called before showPetInteractView.
   *
   * @param entryInfo The entry info passed to the chat area
   */
  public void setEntryInfo(FromSourceInfo entryInfo) {
    this.entryInfo = entryInfo;
  }

  /**
   * Check if currently in chat.
   *
   * @return true if in chat area
   */
  public boolean isInChat() {
    return null != placeBabyChatController && placeBabyChatController.isChatActivated();
  }

  /**
   * Try to launch baby chat (called on pet click in Place).
   * Just triggers the focus animation.
   *
   * @param activity Host activity
   * @param petCellView The pet cell view
   * @param petVO The pet VO data
   * @param roomView The room view containing the pet
   */
  public void tryLaunchBabyChat(Activity activity, PetCellView petCellView,
                                PetVO petVO, RoomView roomView) {
    // Trigger focus animation
    roomView.doPetFocusAnim(petCellView);
  }

  /**
   * Show pet interaction area with pet data.
   *
   * @param activity Host activity
   * @param petVO Pet data
   * @param petView Pet view for animation
   * @param bubblePetTransfer Flag passed to setPetData
   */
  public void showPetInteractView(Activity activity, PetVO petVO, View petView, boolean bubblePetTransfer) {
    // Check activity alive
    if (activity.isDestroyed()) {
      return;
    }

    // This requires init to have run, because petInteractView is only assigned there.
    petInteractView.setVisibility(View.VISIBLE);

    PlaceHandleTaskQueueEventResolver.post(true);

    if (null != petView) {
      petInteractView.setPetView(petView);
    }

    if (null != petVO) {
      petInteractView.setPetData(petVO, bubblePetTransfer);
      petInteractView.setPetName(petVO.getGivenName());
      // A null days value is shown as 0.
      petInteractView.setDaysOfBliss(null != petVO.getDaysOfBliss() ? petVO.getDaysOfBliss() : 0);
      petInteractView.setPetImageUrl(petVO.getBody());
      petInteractView.adjustSpecialUI(petVO);

      // Baby info is set only when the controller has a chat info provider.
      if (null != placeBabyChatController.getChatInfoProvider()) {
        placeBabyChatController.getChatInfoProvider().setBabyInfo(petVO);
      }
    }

    // Posting defers the show animation until after the visibility change is processed.
    petInteractView.post(() -> petInteractView.showWithAnimation());

    // Show chat area for baby pets
    if (PetBabyUiHelper.isBabyPet(petVO)) {
      // entryInfo is used only by the first baby pet shown after setEntryInfo. Later shows pass
      // null unless it is set again.
      placeBabyChatController.showChatArea(activity,
          placeBabyChatController.getChatInfoProvider().getCompanionVO(), null, entryInfo);
      // Clear entryInfo after use to avoid re-use
      entryInfo = null;
    }

    // The bubble button is updated for every pet, not only baby pets, and petVO may be null here.
    petInteractView.showBubbleButton(petVO);
  }

  /**
   * Exit chat.
   */
  public void exitChat() {
    if (null != placeBabyChatController) {
      placeBabyChatController.exitChat();
    }
  }

  /**
   * Clean up resources.
   */
  public void dispose() {
    // Only entryInfo is cleared. The view and chat controller keep their references.
    entryInfo = null;
  }

}
