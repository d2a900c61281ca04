/*
 * Lists every kind of pet excreta with its broad type, a chance value, the message shown when it
 * appears, and the interaction that cleans it. It is referenced by name from PetExcretaVO,
 * PetFeedMessageVO2 and PetExcretaCleanReq2VO, so renaming a constant changes what those fields
 * carry.
 */
package ai.enjoy.net.api.cultivation;

public enum PetExcretaEnum {

    /**
     * Each paw print maps to clean_paw_print and each poop maps to clean_poop, so getInteractivity
     * gives the action to send when cleaning.
     */
    PAW_PRINT_1(PetExcretaTypeEnum.PAW_PRINT, 0.2, "Someone just left a paw print on your wall.", PetInteractivityEnum.clean_paw_print),
    PAW_PRINT_2(PetExcretaTypeEnum.PAW_PRINT, 0.55, "Someone just left a paw print on your wall.", PetInteractivityEnum.clean_paw_print),
    POOP_1(PetExcretaTypeEnum.POOP, 0.2, "Your pet just pooped.", PetInteractivityEnum.clean_poop),
    POOP_2(PetExcretaTypeEnum.POOP, 0.05, "Your pet just pooped.", PetInteractivityEnum.clean_poop),
    /**
     * The baby messages end with a trailing space, so exact string comparisons must keep it.
     */
    BABY_POOP_1(PetExcretaTypeEnum.POOP, 0.5, "Your baby just pooped. ", PetInteractivityEnum.clean_poop),
    BABY_POOP_2(PetExcretaTypeEnum.POOP, 0.5, "Your baby just pooped. ", PetInteractivityEnum.clean_poop),

    ;
    private final PetExcretaTypeEnum type;
    /**
     * Plain per-constant values that need not add up to 1: the four POOP entries add up to
     * 0.2+0.05+0.5+0.5 = 1.25.
     */
    private final double probability;

    private final String gainMessage;

    private final PetInteractivityEnum interactivity;

    public PetExcretaTypeEnum getType() {
        return type;
    }

    public double getProbability() {
        return probability;
    }

    public String getGainMessage() {
        return gainMessage;
    }

    public PetInteractivityEnum getInteractivity() {
        return interactivity;
    }

    PetExcretaEnum(PetExcretaTypeEnum type, double probability, String gainMessage, PetInteractivityEnum interactivity) {
        this.type = type;
        this.probability = probability;
        this.gainMessage = gainMessage;
        this.interactivity = interactivity;
    }
}
