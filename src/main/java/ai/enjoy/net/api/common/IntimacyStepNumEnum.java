package ai.enjoy.net.api.common;

/**
 * The relationship step a magic card takes a companion to (IntimacyStepEnum.getStep()).
 */
public enum IntimacyStepNumEnum {
    STEP_3, STEP_4, STEP_5, STEP_6, STEP_7
}
