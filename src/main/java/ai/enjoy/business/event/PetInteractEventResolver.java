/*
 * Carries pet interaction updates to a PetInteractView. Static post helpers build a
 * PetInteractEvent with an operation type and only the fields that type uses, then pass it to
 * EventResolver.post. An instance built with the view receives events in handleEvent and drops
 * them in two cases: the view is missing or not VISIBLE, or the event names a different pet than
 * the presenter's current pet data. It then dispatches on the operation type string. Most branches
 * call the view directly, while the feed, patting and relocate-flag branches go through the view's
 * presenter and are skipped when it is null.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.widget.tabgrid.GridTabType;
import ai.enjoy.business.home.homeplace.pet.widgets.PetInteractView;
import ai.enjoy.net.api.cultivation.PetHeadMessageVO;
import ai.enjoy.net.api.cultivation.PetMessageVO;

import android.text.TextUtils;
import android.view.View;

import java.util.List;

public class PetInteractEventResolver extends EventResolver<PetInteractEventResolver.PetInteractEvent> {
    /**
     * Final and set once in the constructor; when it is null, handleEvent ignores every event.
     */
    private final PetInteractView petInteractView;

    /**
     * Either the chat message or the image URL may be empty, since handleEvent applies each one
     * only when it is non-empty.
     */
    public static void postUpdate(String chatMessage, String petImageUrl, Long petId) {
        PetInteractEvent event = new PetInteractEvent(PetInteractEvent.OPERATION_TYPE_PET_VIEW_UPDATE, chatMessage, petImageUrl);
        event.setPetId(petId);
        EventResolver.post(event);
    }

    /**
     * Used for types that need no payload, such as relocate, go-out, outfit tab refresh or the
     * happy animation; a type string that handleEvent does not recognise is ignored there.
     */
    public static void postOperation(String operationType, Long petId) {
        PetInteractEvent event = new PetInteractEvent(operationType);
        event.setPetId(petId);
        EventResolver.post(event);
    }

    /**
     * dayOfBliss and chatMsg are handed unchanged to the presenter's onFeedPetSuccess.
     */
    public static void postFeedSuccess(Long petId, Integer dayOfBliss, String chatMsg) {
        PetInteractEvent event = new PetInteractEvent(PetInteractEvent.OPERATION_TYPE_PET_FEED_SUCCESS);
        event.setPetId(petId);
        event.setDayOfBliss(dayOfBliss);
        event.setChatMessage(chatMsg);
        EventResolver.post(event);
    }

    /**
     * The head message list and pet message are stored as given and handed to onPattingPetSuccess
     * by handleEvent.
     */
    public static void postPattingSuccess(Long petId, Integer dayOfBliss, List<PetHeadMessageVO> headMsgList, PetMessageVO petMsg) {
        PetInteractEvent event = new PetInteractEvent(PetInteractEvent.OPERATION_TYPE_PET_PATTING_SUCCESS);
        event.setPetId(petId);
        event.setDayOfBliss(dayOfBliss);
        event.setHeadMsgList(headMsgList);
        event.setPetMessage(petMsg);
        EventResolver.post(event);
    }

    /**
     * Sets no pet id, so the pet filter in handleEvent never drops this event; only the view's
     * visibility and its presenter decide whether it is applied.
     */
    public static void postUpdateCanPetRelocate(boolean can) {
        PetInteractEvent event = new PetInteractEvent(PetInteractEvent.OPERATION_TYPE_UPDATE_CAN_PET_RELOCATE);
        event.setCanPetRelocate(can);
        EventResolver.post(event);
    }

    /**
     * Mutable payload whose meaningful fields depend on operationType; fields a type does not use
     * stay null, or false for canPetRelocate.
     */
    public static class PetInteractEvent {
        public static final String OPERATION_TYPE_PET_VIEW_UPDATE = "pet_view_update";

        public static final String OPERATION_TYPE_PET_OUTFIT_PRIMARY_TABS_REFRESH = "pet_outfit_primary_tabs_refresh";

        public static final String OPERATION_TYPE_PET_RELOCATE = "pet_relocate";

        public static final String OPERATION_TYPE_PET_GO_OUT = "pet_go_out";

        public static final String OPERATION_TYPE_PET_FEED_SUCCESS = "pet_feed_success";

        public static final String OPERATION_TYPE_PET_PATTING_SUCCESS = "pet_patting_success";

        public static final String OPERATION_TYPE_PET_HAPPY_ANIM_PLAY = "pet_happy_anim_play";

        public static final String OPERATION_TYPE_UPDATE_CAN_PET_RELOCATE = "update_can_pet_relocate";

        /**
         * Compared with equals against the OPERATION_TYPE_ constants, so it must match one of
         * those strings exactly.
         */
        private String operationType;

        private String chatMessage;

        private String petImageUrl;

        /**
         * A null pet id means the event applies to whatever pet the view currently shows.
         */
        private Long petId;
        private Integer dayOfBliss;

        private PetMessageVO petMessage;
        private List<PetHeadMessageVO> headMsgList;

        private boolean canPetRelocate;

        public PetInteractEvent(String operationType, String chatMessage, String petImageUrl) {
            this.operationType = operationType;
            this.chatMessage = chatMessage;
            this.petImageUrl = petImageUrl;
        }

        public PetInteractEvent(String operationType) {
            this.operationType = operationType;
        }

        public String getOperationType() {
            return operationType;
        }

        public String getChatMessage() {
            return chatMessage;
        }

        public void setChatMessage(String chatMessage) {
            this.chatMessage = chatMessage;
        }

        public String getPetImageUrl() {
            return petImageUrl;
        }

        public Long getPetId() {
            return petId;
        }

        public void setPetId(Long petId) {
            this.petId = petId;
        }

        public Integer getDayOfBliss() {
            return dayOfBliss;
        }

        public void setDayOfBliss(Integer dayOfBliss) {
            this.dayOfBliss = dayOfBliss;
        }

        public PetMessageVO getPetMessage() {
            return petMessage;
        }

        public void setPetMessage(PetMessageVO petMessage) {
            this.petMessage = petMessage;
        }

        public List<PetHeadMessageVO> getHeadMsgList() {
            return headMsgList;
        }

        public void setHeadMsgList(List<PetHeadMessageVO> headMsgList) {
            this.headMsgList = headMsgList;
        }

        public boolean isCanPetRelocate() {
            return canPetRelocate;
        }

        public void setCanPetRelocate(boolean canPetRelocate) {
            this.canPetRelocate = canPetRelocate;
        }
    }

    public PetInteractEventResolver(PetInteractView petInteractView) {
        this.petInteractView = petInteractView;
    }

    @Override
    public void handleEvent(PetInteractEvent event) {
        // Events that arrive while the view is null or not VISIBLE are dropped here and not kept
        // for later.
        if (petInteractView == null || petInteractView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Example: an event for pet 5 while the presenter holds pet 7 returns here. When
        // getCurrentPetId gives null because no pet data is loaded, any event that carries a pet
        // id is dropped too, while events without a pet id go on.
        if (event.getPetId() != null && !event.getPetId().equals(getCurrentPetId())) {
            return;
        }
        // Only the first matching branch runs; an operation type that matches none of them leaves
        // the view untouched.
        if (PetInteractEvent.OPERATION_TYPE_PET_VIEW_UPDATE.equals(event.getOperationType())) {
            // Each field is applied on its own, so an update with only an image URL changes the
            // image without showing an empty chat bubble.
            if (!TextUtils.isEmpty(event.getChatMessage())) {
                petInteractView.showChatBubble(event.getChatMessage());
            }
            if (!TextUtils.isEmpty(event.getPetImageUrl())) {
                petInteractView.setPetImageUrl(event.getPetImageUrl());
            }
        } else if (PetInteractEvent.OPERATION_TYPE_PET_OUTFIT_PRIMARY_TABS_REFRESH.equals(event.getOperationType())) {
            petInteractView.refreshPrimaryLatestAndDesignedByMeTabGrids(GridTabType.PRIMARY_PET_OUTFIT);
        } else if (PetInteractEvent.OPERATION_TYPE_PET_RELOCATE.equals(event.getOperationType())) {
            petInteractView.doRelocate();
        } else if (PetInteractEvent.OPERATION_TYPE_PET_GO_OUT.equals(event.getOperationType())) {
            petInteractView.doGoOut();
        } else if (PetInteractEvent.OPERATION_TYPE_PET_FEED_SUCCESS.equals(event.getOperationType())) {
            // When the presenter is null the feed result is not applied and is not retried.
            if (petInteractView.getPresenter() != null) {
                petInteractView.getPresenter().onFeedPetSuccess(event.getDayOfBliss(), event.getChatMessage(), true);
            }
        } else if (PetInteractEvent.OPERATION_TYPE_PET_PATTING_SUCCESS.equals(event.getOperationType())) {
            if (petInteractView.getPresenter() != null) {
                petInteractView.getPresenter().onPattingPetSuccess(event.getDayOfBliss(), event.getHeadMsgList(), event.getPetMessage(), true);
            }
        } else if (PetInteractEvent.OPERATION_TYPE_PET_HAPPY_ANIM_PLAY.equals(event.getOperationType())) {
            petInteractView.playLottieAnimation();
        } else if (PetInteractEvent.OPERATION_TYPE_UPDATE_CAN_PET_RELOCATE.equals(event.getOperationType())) {
            if (petInteractView.getPresenter() != null) {
                petInteractView.getPresenter().updateCanPetRelocate(event.isCanPetRelocate());
            }
        }
    }

    /**
     * Reads the pet id through the presenter and its pet data, returning null when any link in
     * that chain is missing.
     */
    private Long getCurrentPetId() {
        if (petInteractView != null && petInteractView.getPresenter() != null && petInteractView.getPresenter().getPetData() != null) {
            return petInteractView.getPresenter().getPetData().getPetId();
        } else {
            return null;
        }
    }
}
