package ai.enjoy.net.api.conversation;

import java.util.List;

/**
 * Reply options suggested for the user.
 */
public class ConversationOptionsRespVO {
    private List<String> options;

    public List<String> getOptions() {
        return options;
    }
}
