/*
 * Process-wide cache of CompanionExtraInfoVO records keyed by companion user id, reached through
 * getInstance; update merges responses into the map, and get and hasBaby only see what earlier
 * update calls stored.
 */
package ai.enjoy.business.ugc.place;

import ai.enjoy.net.api.companion.CompanionExtraInfoVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanionExtraInfoManager {

    private final Map<Long, CompanionExtraInfoVO> extraInfoByCompanionId = new HashMap<>();

    public static CompanionExtraInfoManager getInstance() {
        return Holder.INSTANCE;
    }

    private CompanionExtraInfoManager() {}

    /**
     * A null or empty list leaves the map untouched; null items or items with a null companion id
     * are skipped, and a later item with the same id replaces an earlier one, so two items for id
     * 7 leave the second.
     */
    public void update(List<CompanionExtraInfoVO> response) {
        if (response == null || response.isEmpty()) {
            return;
        }
        for (CompanionExtraInfoVO item : response) {
            if (item == null || item.getCompanionUserId() == null) {
                continue;
            }
            extraInfoByCompanionId.put(item.getCompanionUserId(), item);
        }
    }

    public CompanionExtraInfoVO get(long companionUserId) {
        return extraInfoByCompanionId.get(companionUserId);
    }

    public boolean hasBaby(long companionUserId) {
        CompanionExtraInfoVO item = extraInfoByCompanionId.get(companionUserId);
        // False when no record exists or getHasBaby is null or false; Boolean.TRUE.equals avoids
        // unboxing a null.
        return item != null && Boolean.TRUE.equals(item.getHasBaby());
    }

    private static final class Holder {
        private static final CompanionExtraInfoManager INSTANCE = new CompanionExtraInfoManager();
    }
}
