package ai.enjoy.net.api.common;

/**
 * Relationship steps by the backend's names (Gson and valueOf match them as written). step orders
 * them as business/chat/vo/IntimacyEnum ranks them, which shows the same steps with their texts;
 * level is the companion level a step starts at.
 */
public enum IntimacyStepEnum {
    unknown(0, 0),
    acquaintance(1, 1),
    friend(2, 11),
    rival(2, 11),
    flirtationship(3, 46),
    toxic_romance(3, 46),
    confidant(3, 46),
    archrival(3, 46),
    situationship(4, 86),
    bestie(4, 86),
    cohabitation(5, 161),
    roomie(5, 161),
    coparenting(6, 261),
    marriage(6, 261),
    chosen_family(6, 261),
    forevership(7, 386),
    breakup(0, 0);

    private final Integer step;
    private final Integer level;

    IntimacyStepEnum(Integer step, Integer level) {
        this.step = step;
        this.level = level;
    }

    public Integer getStep() {
        return step;
    }

    public Integer getLevel() {
        return level;
    }
}
