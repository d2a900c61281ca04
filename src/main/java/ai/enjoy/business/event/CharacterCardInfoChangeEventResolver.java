/*
 * Updates a chat character card when the mood, intimacy step or team membership of its companion
 * changes. Three static helpers each build an InfoChangeEvent with a fixed type code and post it.
 * handleEvent accepts an event only when a ChatInfoProvider is set and the card shows the same
 * companion user id as the event's target. It then dispatches on the type code to set the mood,
 * set the step with its localized text, or refresh recruit visibility. The provider can be
 * replaced later through its setter, but handleEvent only checks that it is non-null.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.chat.vo.MoodType;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.charactercard.ChatCharacterCardView;

public class CharacterCardInfoChangeEventResolver extends EventResolver<CharacterCardInfoChangeEventResolver.InfoChangeEvent> {
    private final ChatCharacterCardView chatCharacterCardView;
    /**
     * Not final, so it can be replaced; while it is null, every event is ignored.
     */
    private ChatInfoProvider chatInfoProvider;

    public static void postMoodChange(MoodType moodType, Long targetUserId) {
        post(new InfoChangeEvent(moodType, targetUserId));
    }

    public static void postStepChange(IntimacyEnum intimacyEnum, Long targetUserId) {
        post(new InfoChangeEvent(intimacyEnum, targetUserId));
    }

    public static void postTeamMemberChange(Long targetUserId) {
        post(InfoChangeEvent.teamMemberChange(targetUserId));
    }

    public CharacterCardInfoChangeEventResolver(ChatCharacterCardView chatCharacterCardView, ChatInfoProvider chatInfoProvider) {
        this.chatCharacterCardView = chatCharacterCardView;
        this.chatInfoProvider = chatInfoProvider;
    }

    public void setChatInfoProvider(ChatInfoProvider chatInfoProvider) {
        this.chatInfoProvider = chatInfoProvider;
    }

    @Override
    public void handleEvent(InfoChangeEvent infoChangeEvent) {
        // Comparing against the card's own companion id keeps one card from reacting to changes
        // meant for another companion.
        if (chatInfoProvider != null
                && chatCharacterCardView != null
                && chatCharacterCardView.getCompanionUserId() != null
                && chatCharacterCardView.getCompanionUserId().equals(infoChangeEvent.getTargetUserId())){
            if (InfoChangeEvent.TYPE_MOOD_CHANGE == infoChangeEvent.getType()) {
                chatCharacterCardView.setMood(infoChangeEvent.getMoodType());
            }else if (InfoChangeEvent.TYPE_STEP_CHANGE == infoChangeEvent.getType()){
                // A step event with a null step is dropped, because the text lookup needs the enum
                // value.
                if (infoChangeEvent.getStep() != null)
                    chatCharacterCardView.setStep(infoChangeEvent.getStep().getText(chatCharacterCardView.getContext()), infoChangeEvent.getStep());
            }else if (InfoChangeEvent.TYPE_TEAM_MEMBER_CHANGE == infoChangeEvent.getType()){
                // Team member events carry no payload; the card recomputes its recruit visibility
                // itself.
                chatCharacterCardView.refreshRecruitVisibility();
            }
        }
    }

    /**
     * Each constructor fixes the type code together with the one payload field it fills, so the
     * other payload field stays null.
     */
    public static class InfoChangeEvent {
        public static final int TYPE_MOOD_CHANGE = 1;
        public static final int TYPE_STEP_CHANGE = 2;
        public static final int TYPE_TEAM_MEMBER_CHANGE = 3;

        private final Long targetUserId;
        private final int type;
        private MoodType moodType;
        private IntimacyEnum step;

        public InfoChangeEvent(MoodType moodType, Long targetUserId) {
            this.type = TYPE_MOOD_CHANGE;
            this.moodType = moodType;
            this.targetUserId = targetUserId;
        }

        public InfoChangeEvent(IntimacyEnum intimacyEnum, Long targetUserId) {
            this.type = TYPE_STEP_CHANGE;
            this.step = intimacyEnum;
            this.targetUserId = targetUserId;
        }

        /**
         * Private; outside code creates team-member events only through teamMemberChange.
         */
        private InfoChangeEvent(Long targetUserId) {
            this.type = TYPE_TEAM_MEMBER_CHANGE;
            this.targetUserId = targetUserId;
        }

        public static InfoChangeEvent teamMemberChange(Long targetUserId){
            return new InfoChangeEvent(targetUserId);
        }

        public Long getTargetUserId() {
            return targetUserId;
        }

        public int getType() {
            return type;
        }

        public MoodType getMoodType() {
            return moodType;
        }

        /**
         * The setters change only the payload and never the type, so setting a mood on a step
         * event has no effect on how handleEvent dispatches it.
         */
        public void setMoodType(MoodType moodType) {
            this.moodType = moodType;
        }

        public IntimacyEnum getStep() {
            return step;
        }

        public void setStep(IntimacyEnum step) {
            this.step = step;
        }
    }
}
