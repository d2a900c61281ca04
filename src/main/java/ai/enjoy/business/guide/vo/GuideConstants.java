/*
 * Holds the experiment keys for the guide and tutorial, and joins them into the comma-separated
 * feature-id strings. It also holds enums that turn experiment or profile strings into typed
 * values. Each enum pairs a constant with a string and has a fromName lookup that ignores case.
 * Most lookups fall back to a default constant when nothing matches, but AgeGroup returns null
 * instead. TutorialForceCafeMapEnum also sets which map targets count as supported.
 */
package ai.enjoy.business.guide.vo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 引导相关常量
 */
public class GuideConstants {
    
    // 实验参数key
    public static final String EXPERIMENT_MAP_KEY_CHAT_KEYBOARD_MODE = "chat_keyboard_mode";
    public static final String EXPERIMENT_MAP_KEY_CHAT_TEXT_DISPLAY_MODE = "chat_text_display_mode";
    public static final String EXPERIMENT_MAP_KEY_TUTORIAL_FORCE_CAFE_MAP = "tutorial_force_cafe_map";
    public static final String EXPERIMENT_MAP_KEY_CHAT_AUTO_REPLAY = "chat_auto_reply";
    public static final String EXPERIMENT_MAP_KEY_TUTORIAL_FREE_TRIAL = "tutorial_free_trial";
    public static final String EXPERIMENT_MAP_KEY_TUTORIAL_FLOW = "tutorial_flow";
    public static final String EXPERIMENT_MAP_KEY_COLD_START_ENTRY_CHAT = "cold_start_entry_chat";
    
    /**
     * String value that marks a boolean experiment as switched on.
     */
    public static final String EXPERIMENT_VALUE_TRUE = "true";
    
    // 所有实验功能ID列表
    private static final String[] ALL_EXPERIMENT_FEATURE_IDS = {
            EXPERIMENT_MAP_KEY_CHAT_KEYBOARD_MODE,
            EXPERIMENT_MAP_KEY_CHAT_TEXT_DISPLAY_MODE,
            EXPERIMENT_MAP_KEY_TUTORIAL_FORCE_CAFE_MAP,
            EXPERIMENT_MAP_KEY_CHAT_AUTO_REPLAY,
            EXPERIMENT_MAP_KEY_TUTORIAL_FREE_TRIAL,
            EXPERIMENT_MAP_KEY_TUTORIAL_FLOW,
            EXPERIMENT_MAP_KEY_COLD_START_ENTRY_CHAT
    };
    
    /**
     * 获取 featureIds
     * 默认获取所有实验功能ID
     */
    @NonNull
    public static String getFeatureIds() {
        // Always the full key list; changing the array below changes what this returns.
        return getAllExperimentFeatureIds();
    }
    
    /**
     * 获取所有实验功能ID
     */
    @NonNull
    public static String getAllExperimentFeatureIds() {
        // Joins in array order, so the result begins
        // "chat_keyboard_mode,chat_text_display_mode,tutorial_force_cafe_map" and has seven ids in
        // all.
        return TextUtils.join(",", ALL_EXPERIMENT_FEATURE_IDS);
    }
    
    /**
     * 获取指定的实验功能ID列表
     * @param featureIds 要获取的功能ID列表
     * @return 逗号分隔的功能ID字符串
     */
    @NonNull
    public static String getExperimentFeatureIds(String... featureIds) {
        // A null array or no arguments gives an empty string; ("a", "b") gives "a,b".
        if (featureIds == null || featureIds.length == 0) {
            return "";
        }
        return TextUtils.join(",", featureIds);
    }
    
    // 兴趣
    public enum InterestType {
        /**
         * Each interest has a display label and a description; getName returns the label, e.g.
         * "Meet Other Players", not the constant's name().
         */
        ADVENTURES("Adventures", "Choose an adventure created by others or create your own storyline! Enjoy is your RP theme park."),
        HOME_DECORATIONS("Home Decorations", "Decorate your home with your personal design and show off your taste and creativity!"), 
        FASHION("Fashion", "Design the next era-defining fashion and dress up your friends."), 
        ROMANCE("Romance", "Have a hot fling or meet your soulmate, the world is your oyster."),
        FRIENDSHIP("Friendship", "The ultimate friend, designed by you, is here for you 24/7."),
        MEET_OTHER_PLAYERS("Meet Other Players", "Build community and explore the world together. Enjoy!");
        
        private final String name;
        private final String description;
        
        InterestType(String name, String description) {
            this.name = name;
            this.description = description;
        }
        
        public String getName() {
            return name;
        }
        
        public String getDescription() {
            return description;
        }
    }
    
    // 年龄段
    public enum AgeGroup {
        
        /**
         * The stored strings are what fromName matches against, not the constant names.
         */
        TEENAGER("Adolescents"), 
        YONG_ADULT("YongAdults"), 
        MIDDLE_AGED("MiddleAged");
        private String name;
    
        AgeGroup(String name) {
            this.name = name;
        }
    
        public String getName() {
            return name;
        }
        
        /**
         * Unlike the other lookups, this returns null for empty or unknown input, so callers must
         * handle null; "middleaged" gives MIDDLE_AGED.
         */
        public static AgeGroup fromName(String name) {
            if (name == null || name.isEmpty()) {
                return null;
            }
            // Matching uses equalsIgnoreCase, so input in any case, e.g. "ADOLESCENTS", finds
            // TEENAGER.
            name = name.toLowerCase();
            for (AgeGroup value : AgeGroup.values()) {
                if (value.name.equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return null;
        }
    }
    
    // 聊天键盘模式
    public enum ChatKeyboardEnum {
        CHAT_TEXT("chat_text"),
        CHAT_VOICE("chat_voice"),
        UNKNOWN("");
    
        private String name;
    
        ChatKeyboardEnum(String name) {
            this.name = name;
        }
    
        public String getName() {
            return name;
        }
        
        /**
         * Empty, null or unmatched input gives UNKNOWN; "CHAT_VOICE" gives CHAT_VOICE because case
         * is ignored.
         */
        public static ChatKeyboardEnum fromName(String name) {
            if (name == null || name.isEmpty()) {
                return UNKNOWN;
            }
            name = name.toLowerCase();
            for (ChatKeyboardEnum value : ChatKeyboardEnum.values()) {
                if (value.name.equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
    
    
    public enum ChatAutoReplyEnum {
        /**
         * Matching uses the stored string, so only "defult" in any case maps to DEFAULT; "default"
         * gives UNKNOWN.
         */
        DEFAULT("defult"),
        AUTO_SHOW("auto_show"),
        
        UNKNOWN("");
    
        private String name;
    
        ChatAutoReplyEnum(String name) {
            this.name = name;
        }
    
        public String getName() {
            return name;
        }
    
    
        /**
         * Null, empty or unmatched input falls back to UNKNOWN, never null.
         */
        public static ChatAutoReplyEnum fromName(String name) {
            if (name == null || name.isEmpty()) {
                return UNKNOWN;
            }
            name = name.toLowerCase();
            for (ChatAutoReplyEnum value : ChatAutoReplyEnum.values()) {
                if (value.name.equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
    
    // 聊天页面，输入框文本展示类型
    public enum ChatTextDisplayMode {
        NORMAL("normal"), // 文本以普通模式展示
        TYPE("type"),     // 文本以逐字动画展示
        UNKNOWN("");
    
        private String name;
    
        ChatTextDisplayMode(String name) {
            this.name = name;
        }
    
        public String getName() {
            return name;
        }
    
        /**
         * Null, empty or unmatched input gives UNKNOWN; "TYPE" gives TYPE.
         */
        public static ChatTextDisplayMode fromName(String name) {
            if (name == null || name.isEmpty()) {
                return UNKNOWN;
            }
            name = name.toLowerCase();
            for (ChatTextDisplayMode value : ChatTextDisplayMode.values()) {
                if (value.name.equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return UNKNOWN;
    
        }
    }
    
    public enum TutorialFreeTrialType {
        ENJOY("enjoy"),
        HELIUM("helium"),
        ENJOY2_1("enjoy2_1"),
        ENJOY2_2("enjoy2_2"),
        ENJOY2_3("enjoy2_3"),
        /**
         * UNKNOWN has its own string, so "default" maps to UNKNOWN by an explicit match, and so
         * does any other unmatched input.
         */
        UNKNOWN("default");
    
        private String name;
    
        TutorialFreeTrialType(String name) {
            this.name = name;
        }
    
        public String getName() {
            return name;
        }
    
        /**
         * 是否是 enjoy2 系列
         */
        public boolean isEnjoy2Series() {
            // True only for the three ENJOY2_ constants; ENJOY, HELIUM and UNKNOWN give false.
            return this.equals(ENJOY2_1) || this.equals(ENJOY2_2) || this.equals(ENJOY2_3);
        }
    
        /**
         * Null, empty or unmatched input gives UNKNOWN; "Enjoy2_2" gives ENJOY2_2.
         */
        public static TutorialFreeTrialType fromName(String name) {
            if (name == null || name.isEmpty()) {
                return UNKNOWN;
            }
            name = name.toLowerCase();
            for (TutorialFreeTrialType value : TutorialFreeTrialType.values()) {
                if (value.name.equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
    
    /**
     * 引导页强制跳转的地图
     */
    public enum TutorialForceCafeMapEnum {
        /**
         * The map string "default" selects CAFE, not UNKNOWN.
         */
        CAFE("default"),
        DASHBOARD("dashboard"),
        /**
         * fromName("chat") still returns this constant, but neither isSupported method accepts it.
         */
        @Deprecated
        CAFE_TALK("chat"),
        TRIPLE_CHOICE("triple_choice"),
        UGC_VENUE("ugc_venue"),
        BAZAAR_FIRST("bazaar"),
        UNKNOWN("unknown"),
        
        ;
        private String name;
        
        TutorialForceCafeMapEnum(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
        
        /**
         * Null, empty or unmatched input gives UNKNOWN; "Bazaar" gives BAZAAR_FIRST.
         */
        public static TutorialForceCafeMapEnum fromName(String name) {
            if (name == null || name.isEmpty()) {
                return UNKNOWN;
            }
            name = name.toLowerCase();
            for (TutorialForceCafeMapEnum value : TutorialForceCafeMapEnum.values()) {
                if (value.name.equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
        
        /**
         * 是否支持对应的跳转
         */
        public static boolean isSupported(String name) {
            // This string check is case-sensitive, unlike fromName: "Dashboard" gives false here,
            // but fromName("Dashboard").isSupported() gives true.
            if (TextUtils.isEmpty(name)) {
                return false;
            }
            // Accepts only the strings of CAFE, DASHBOARD, UGC_VENUE, TRIPLE_CHOICE and
            // BAZAAR_FIRST; "chat" and "unknown" are rejected.
            return name.equals(CAFE.getName())
                    || name.equals(DASHBOARD.getName())
                    || name.equals(UGC_VENUE.getName())
                    || name.equals(TRIPLE_CHOICE.getName())
                    || name.equals(BAZAAR_FIRST.getName())
                    ;
        }
    
        /**
         * 是否支持跳转
         */
        public boolean isSupported() {
            // The same five constants as the string check; CAFE_TALK and UNKNOWN are not
            // supported.
            return this.equals(CAFE)
                    || this.equals(DASHBOARD)
                    || this.equals(UGC_VENUE)
                    || this.equals(TRIPLE_CHOICE)
                    || this.equals(BAZAAR_FIRST)
                    ;
        }
    }
    
    
    /**
     *  引导页流程变体
     */
    public enum TutorialFlowType {
        
        /**
         * The strings differ from the constant names, e.g. LONG_FORM_2 matches "long_form2".
         */
        LONG_FORM("long_form"),// 长表单
        LONG_FORM_2("long_form2"),// 长表单2
        LONG_FROM_3("long_form3"),
        LONG_FROM_4("long_form4"),
        NO_FORM("no_form"),// 没有表单
        ;
        private String name;
        
        TutorialFlowType(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
        
        /**
         * Null, empty or unmatched input falls back to NO_FORM; "LONG_FORM3" gives LONG_FROM_3.
         */
        public static TutorialFlowType fromName(String name) {
            if (name == null || name.isEmpty()) {
                return NO_FORM;
            }
            name = name.toLowerCase();
            for (TutorialFlowType value : TutorialFlowType.values()) {
                if (value.name.equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return NO_FORM;
    
        }
    
    }

}
