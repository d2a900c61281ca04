/*
 * Pushes a changed day-of-bliss value to one baby chat card view. postDayOfBliss builds a typed
 * event aimed at a target user id and posts it. Each resolver instance holds one card view and
 * applies the value only when the event's target matches the companion shown on that card.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.babychat.ChatBabyCardView;

public class BabyCardInfoChangeEventResolver extends EventResolver<BabyCardInfoChangeEventResolver.BabyCardInfoChangeEvent> {
    private final ChatBabyCardView babyCardView;

    /**
     * The value is set after construction because the event constructor takes only the target and
     * the type.
     */
    public static void postDayOfBliss(int dayOfBliss, Long targetUserId) {
        BabyCardInfoChangeEvent infoChangeEvent = new BabyCardInfoChangeEvent(targetUserId, BabyCardInfoChangeEvent.TYPE_DAY_OF_BLISS_CHANGE);
        infoChangeEvent.setDayOfBliss(dayOfBliss);
        post(infoChangeEvent);
    }

    public BabyCardInfoChangeEventResolver(ChatBabyCardView babyCardView) {
        this.babyCardView = babyCardView;
    }

    @Override
    public void handleEvent(BabyCardInfoChangeEvent infoChangeEvent) {
        // Events for other companions are ignored, so several cards can listen without touching
        // one another; a card with no companion id accepts no events.
        if (babyCardView != null
                && babyCardView.getCompanionUserId() != null
                && babyCardView.getCompanionUserId().equals(infoChangeEvent.getTargetUserId())){
            // Only the day-of-bliss type is handled; an event with any other type passes the id
            // check and then does nothing.
            if (BabyCardInfoChangeEvent.TYPE_DAY_OF_BLISS_CHANGE == infoChangeEvent.getType()) {
                babyCardView.setDayOfBliss(infoChangeEvent.getDayOfBliss());
            }
        }
    }

    public static class BabyCardInfoChangeEvent {
        public static final int TYPE_DAY_OF_BLISS_CHANGE = 1;

        private final Long targetUserId;
        private final int type;
        /**
         * Stays 0 until setDayOfBliss is called.
         */
        private int dayOfBliss;

        public BabyCardInfoChangeEvent(Long targetUserId, int type) {
            this.targetUserId = targetUserId;
            this.type = type;
        }

        public Long getTargetUserId() {
            return targetUserId;
        }

        public int getType() {
            return type;
        }

        public int getDayOfBliss() {
            return dayOfBliss;
        }

        public void setDayOfBliss(int dayOfBliss) {
            this.dayOfBliss = dayOfBliss;
        }
    }
}
