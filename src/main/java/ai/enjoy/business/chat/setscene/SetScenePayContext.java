/*
 * Holds the outcome of starting a Set Scene interactivity, as built by
 * SetSceneHelper.parsePayContext. A null removed-ids list is stored as an empty list, so readers
 * need not check it, while locationOpening may stay null.
 */
package ai.enjoy.business.chat.setscene;

import java.util.Collections;
import java.util.List;

public class SetScenePayContext {

    public final List<Long> removedConversationIds;
    public final String locationOpening;
    public final long interactivityId;
    public final long userInteractivityId;

    public SetScenePayContext(List<Long> removedConversationIds, String locationOpening,
                              long interactivityId, long userInteractivityId) {
        this.removedConversationIds = removedConversationIds != null
                ? removedConversationIds : Collections.emptyList();
        this.locationOpening = locationOpening;
        this.interactivityId = interactivityId;
        this.userInteractivityId = userInteractivityId;
    }
}
