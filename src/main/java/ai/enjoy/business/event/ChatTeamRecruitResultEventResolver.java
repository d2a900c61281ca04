/*
 * Turns a posted team-recruit result into a team-type interactivity message in the open chat. The
 * static post method wraps the companion id, success flag and team name into an event and hands it
 * to the shared dispatcher. handleEvent runs on a resolver bound to a chat model and drops events
 * that are incomplete or about a different target user. It then fills the message with a localized
 * success or failure text and reposts it through ChatMessageArrivedEventResolver.
 */
package ai.enjoy.business.event;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.InteractivityMessage;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesContract;

public class ChatTeamRecruitResultEventResolver extends EventResolver<ChatTeamRecruitResultEventResolver.TeamRecruitResultEvent> {


    /**
     * Supplies the ChatInfoProvider that is read when each event is handled, so a resolver built
     * with a null model ignores every event.
     */
    private final ChatMessagesContract.Model model;


    public static void post(Long companionId, Boolean success, String teamName) {
        EventResolver.post(new TeamRecruitResultEvent(companionId, success, teamName));
    }

    public ChatTeamRecruitResultEventResolver(ChatMessagesContract.Model model) {
        this.model = model;
    }

    @Override
    public void handleEvent(TeamRecruitResultEvent event) {

        // success is a boxed Boolean, so a null flag means no outcome is known and the event is
        // dropped.
        if (event == null || event.companionId == null || event.success == null) {
            return;
        }
        ChatInfoProvider chatInfoProvider = model == null ? null : model.getChatInfoProvider();
        // equals compares the Long values, so an event for companion 42 while the chat's target is
        // user 7 returns without posting anything.
        if (chatInfoProvider == null || chatInfoProvider.targetUserId() == null
                || !event.companionId.equals(chatInfoProvider.targetUserId())) {
            return;
        }
        // The success text needs the team name as a format argument, so a success without a name
        // produces no message; a failure needs no name.
        if (Boolean.TRUE.equals(event.success) && event.teamName == null) {
            return;
        }
        // Built from the chat's session and conversation ids plus the companion id as a string;
        // the content is set afterwards because it depends on the outcome.
        InteractivityMessage message = MessageConverter.assembleInteractivityMessage(
                chatInfoProvider.getSessionId(),
                chatInfoProvider.getConversationId(),
                String.valueOf(event.companionId),
                chatInfoProvider.targetUserName(),
                ChatInteractiveType.TEAMS,
                null,
                null,
                null
        );
        message.setContent(buildResultMessage(chatInfoProvider, event));
        // The message is handed on as a new event, so whatever handles
        // ChatMessageArrivedEventResolver events is what displays it.
        ChatMessageArrivedEventResolver.post(message);
    }

    /**
     * The success string is formatted with the target name first and the team name second; the
     * failure string takes no arguments.
     */
    private String buildResultMessage(ChatInfoProvider chatInfoProvider, TeamRecruitResultEvent event) {
        if (Boolean.TRUE.equals(event.success)) {
            return EnjoyApplication.getAppInstance().getString(
                    R.string.chat_recruit_result_success_message,
                    chatInfoProvider.targetUserName(),
                    event.teamName
            );
        }
        return EnjoyApplication.getAppInstance().getString(R.string.chat_recruit_result_failed_message);
    }

    /**
     * Immutable payload whose constructor is private, so code outside this resolver creates it
     * through post.
     */
    public final static class TeamRecruitResultEvent {

        private final Long companionId;
        private final Boolean success;
        private final String teamName;

        private TeamRecruitResultEvent(Long companionId, Boolean success, String teamName) {
            this.companionId = companionId;
            this.success = success;
            this.teamName = teamName;
        }
    }
}
