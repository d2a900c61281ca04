/*
 * Lists the tutorial guide steps and maps a forced map target to the step that starts it.
 */
package ai.enjoy.business.guide.vo;

/**
 * 引导页步骤
 */
public enum GuideStepEnum {
    BEGINNING,      //默认从头开始
    SHEET_LONGFORM_3,
    SHEET_LONGFORM_4,
    TUTORIAL_HOMEPAGE,
    TUTORIAL_UGC_VENUE,
    TUTORIAL_DEFAULT,   // 教程咖啡馆
    TUTORIAL_HOME_PLACE,
    TUTORIAL_TRIPLE_CHOICE, // 教程，三选一逻辑
    BAZAAR_FIRST,   // 教程，集市
    ENDING,
    ;
    
    /**
     * CAFE_TALK, UNKNOWN and null give null; DASHBOARD maps to TUTORIAL_HOME_PLACE, not
     * TUTORIAL_HOMEPAGE.
     */
    public static GuideStepEnum fromTutorialType(GuideConstants.TutorialForceCafeMapEnum type) {
        if (type == null) {
            return null;
        }
        switch (type){
            case CAFE:
                return TUTORIAL_DEFAULT;
            case UGC_VENUE:
                return TUTORIAL_UGC_VENUE;
            
            case DASHBOARD:
                return TUTORIAL_HOME_PLACE;
            case TRIPLE_CHOICE:
                return TUTORIAL_TRIPLE_CHOICE;
    
            case BAZAAR_FIRST:
                return BAZAAR_FIRST;
            default:
                break;
        }
        
        return null;
    }
    
}
