/*
 * Shows a baby pet's character card in chat, adding a growth stage in the profession slot, a Day
 * of Bliss step and a score line to the generic card. Data arrives first through
 * fromUserCompanionVO and later through handleNotificationContent for experience and growth-stage
 * notifications, and both route scores into setProgressWithScore. The isOwner flag decides whether
 * a progress bar and a percentage appear or the bar is hidden and raw XP is shown, so it must be
 * set before scores are applied. initMessageReceiver registers an extra resolver for baby card
 * changes, which dispose unregisters.
 */
package ai.enjoy.business.chat.babychat;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.chat.vo.MessageRelationSentiType;
import ai.enjoy.business.chat.vo.MoodType;
import ai.enjoy.business.chat.widget.charactercard.ChatCharacterCardView;
import ai.enjoy.business.event.BabyCardInfoChangeEventResolver;
import ai.enjoy.business.event.ChatMessageUpdateEventResolver;
import ai.enjoy.business.home.homeplace.baby.GrowthStageEnum;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetBabyUiHelper;
import ai.enjoy.business.notification.NotificationExpChange;
import ai.enjoy.business.notification.NotificationGrowthStageUp;
import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.notification.handler.InAppNotificationManager;
import ai.enjoy.net.api.companion.UserCompanionVO;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ChatBabyCardView extends ChatCharacterCardView {

    private BabyCardInfoChangeEventResolver babyCardInfoChangeEventResolver;
    /**
     * The last text built by assemblePercentageText; assembleStepLevelText appends it after the
     * step.
     */
    private String percentageText;

    /**
     * True only when the card shows the viewer's own baby. It is false after clear, which hides
     * progress.
     */
    private boolean isOwner;

    public ChatBabyCardView(Context context) {
        super(context);
    }

    public ChatBabyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatBabyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initMessageReceiver() {
        super.initMessageReceiver();
        babyCardInfoChangeEventResolver = new BabyCardInfoChangeEventResolver(this);
        babyCardInfoChangeEventResolver.register(BabyCardInfoChangeEventResolver.BabyCardInfoChangeEvent.class);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (babyCardInfoChangeEventResolver != null) {
            babyCardInfoChangeEventResolver.unregister();
        }
    }

    @Override
    public void clear() {
        super.clear();
        percentageText = null;
        isOwner = false;
    }

    @Override
    public void fromUserCompanionVO(UserCompanionVO vo, MoodType moodType) {
        // Mood is passed to the parent as null, so the moodType argument has no effect on baby
        // cards.
        super.fromUserCompanionVO(vo, null);
        if (vo != null && vo.getLocalBabyVO() != null) {
            // The owner flag is set first because setProgressWithScore and setProgress read it.
            isOwner = PetBabyUiHelper.isOwnBaby(vo.getLocalBabyVO());
            setGrowthStage(vo.getBabyGrowthStage());
            setDayOfBliss(vo.getLocalBabyVO().getDaysOfBliss());
            // Scores are made relative to the level minimum. For example, score 130 with min 100
            // and max 200 gives 30 of 100. A missing score or bound makes that part 0.
            setProgressWithScore(
                    vo.getCurrentLevelScore() != null && vo.getCurrentLevelMinScore() != null ? vo.getCurrentLevelScore() - vo.getCurrentLevelMinScore() : 0,
                    vo.getCurrentLevelMaxScore() != null && vo.getCurrentLevelMinScore() != null ? vo.getCurrentLevelMaxScore() - vo.getCurrentLevelMinScore() : 0,
                    vo.getCurrentLevelScore());
        }
    }

    public void setGrowthStage(GrowthStageEnum growthStageEnum) {
        super.setProfession(growthStageEnum == null ? null : growthStageEnum.getText(getContext()));
    }

    public void setDayOfBliss(Integer dayOfBliss) {
        // A null day count shows as "Day of Bliss 0", and the intimacy level is always
        // acquaintance.
        super.setStep("Day of Bliss " + (dayOfBliss == null ? "0" : String.valueOf(dayOfBliss)), IntimacyEnum.ACQUAINTANCE);
    }

    /**
     * When the score passes the level span, the span is raised to match so the bar is full. For
     * example, 120 of 100 becomes 120 of 120 and shows 100%. The level is always set to 1.
     */
    private void setProgressWithScore(int current, int max, Integer currentScore) {
        if (current > max) {
            max = current;
        }
        setProgress(current, max);
        percentageText = assemblePercentageText(current, max, currentScore==null?0:currentScore, isOwner);
        setLevel(1);
    }

    @Override
    public void setProgress(int current, int max) {
        // Only owners see the progress bar; for anyone else it is hidden.
        if (isOwner) {
            super.setProgress(current, max);
        } else {
            hideProgress();
        }
    }

    @Override
    protected String assembleStepLevelText() {
        // Adds only a separator for the profession, not the profession text itself, then the step
        // with a separator, then the percentage or XP text. For example, a profession, step "Day
        // of Bliss 3" and "45%" give " | Day of Bliss 3 | 45%".
        StringBuilder builder = new StringBuilder();
        if (profession != null && !profession.isEmpty()) {
            builder.append(" | ");
        }
        if (step != null && !step.isEmpty()) {
            builder.append(step).append(" | ");
        }
        if (!TextUtils.isEmpty(percentageText)) {
            builder.append(percentageText);
        }
        return builder.toString();
    }

    /**
     * For owners, a negative span gives 0% and a zero span gives 100%. Otherwise progress over
     * span is rounded and clamped to 0..100: 30 of 100 gives 30%, and 2 of 3 gives 66.67, rounded
     * to 67%. Non-owners get the absolute score instead, such as "XP 130".
     */
    private String assemblePercentageText(int progress, int max, int currentScore, boolean isOwnBaby) {
        if (isOwnBaby) {
            if (max < 0) {
                return "0%";
            } else if (max == 0) {
                return "100%";
            } else {
                float aFloat = progress * 100.0f / max;
                int round = Math.round(aFloat);
                if (round < 0) {
                    round = 0;
                } else if (round > 100) {
                    round = 100;
                }
                return round + "%";
            }
        } else {
            return "XP " + currentScore;
        }
    }

    @Override
    public void handleNotificationContent(NotificationContent content) {
        // Both notification kinds are acted on only when they name this card's companion user id;
        // any other notification is ignored.
        if (content instanceof NotificationExpChange) {
            NotificationExpChange expChange = (NotificationExpChange) content;
            if (companionUserId != null && companionUserId.equals(expChange.getCompanionUserId())) {
                if (!TextUtils.isEmpty(expChange.getCompanionMood()))
                    setMood(MoodType.fromString(expChange.getCompanionMood()));
                // Progress changes only when all three scores are present, using the same
                // minimum-relative span as fromUserCompanionVO.
                if (expChange.getCurrentLevelMaxScore() != null && expChange.getCurrentLevelMinScore() != null && expChange.getNewScore() != null) {
                    setProgressWithScore(expChange.getNewScore() - expChange.getCurrentLevelMinScore(), expChange.getCurrentLevelMaxScore() - expChange.getCurrentLevelMinScore(), expChange.getNewScore());
                }
                if (expChange.getSentiment() != null) {
                    playAnimation(MessageRelationSentiType.fromString(expChange.getSentiment().toString()));
                }
                // Reaching the daily score limit shows a normal in-app notice for 4000 ms.
                if (expChange.isDailyScoreLimitReached()) {
                    InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload(getContext().getString(R.string.daily_score_limit_reach_tip));
                    payload.style = InAppNotificationManager.Style.NORMAL;
                    payload.durationMs = 4000;
                    InAppNotificationManager.show(payload);
                }
            }
        } else if (content instanceof NotificationGrowthStageUp) {
            NotificationGrowthStageUp growthStageUp = (NotificationGrowthStageUp) content;
            if (companionUserId != null && companionUserId.equals(growthStageUp.getCompanionUserId())) {
                GrowthStageEnum growthStageEnum = GrowthStageEnum.from(growthStageUp.getNewGrowthStage());
                // When the new stage does not map to a GrowthStageEnum, the stage shown now is
                // kept.
                if (growthStageEnum != null) {
                    setGrowthStage(growthStageEnum);
                }
                if (growthStageUp.getCurrentLevelMaxScore() != null && growthStageUp.getCurrentLevelMinScore() != null && growthStageUp.getCurrentLevelScore() != null) {
                    setProgressWithScore(growthStageUp.getCurrentLevelScore() - growthStageUp.getCurrentLevelMinScore(), growthStageUp.getCurrentLevelMaxScore() - growthStageUp.getCurrentLevelMinScore(), growthStageUp.getCurrentLevelScore());
                }
                // New traits are posted as a system message in the current conversation, naming
                // the baby through the chat info provider; nothing is posted without a provider.
                if (!TextUtils.isEmpty(growthStageUp.getTraits())) {
                    if (chatInfoProvider != null) {
                        ChatMessageUpdateEventResolver.postAddSystemMessage(chatInfoProvider.getConversationId(),
                                getContext().getString(R.string.gain_new_traits, chatInfoProvider.targetUserName(), growthStageUp.getTraits()));
                    }
                }
            }
        }
    }
}
