/*
 * Assembles the request for sending one message in an AI conversation. It can be built directly
 * through the long constructor or through the nested Builder, whose build() passes every collected
 * value into that constructor. The constructor replaces a null type, useSuggestOption, scene or
 * modelUseSeed with text_message, false, normal and false, so those four are never null after
 * construction. Most fields are final and fixed once built. Only the companion id, session id,
 * content, file path, file duration and trial-voice flag have setters, so those parts can change
 * after building while the rest cannot.
 */
package ai.enjoy.net.api.conversation;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;

/*
    创建 AI 会话请求
 */
public class ConversationReqVO {
    /**
     * 用户语言
     */
    private final String language;
    /**
     * 伴侣用户 ID
     */
    private Long companionUserId;
    /**
     * 群组 Id
     */
    private final Long groupId;
    /**
     * 会话 ID
     */
    private String conversationSessionId;
    /**
     * 会话内容
     */
    private String content;
    /**
     * 文件路径
     */
    private String filePath;
    /**
     * 语音时长
     */
    private Integer fileDuration;
    /**
     * 用户所在城市
     */
    private final Long userLocationId;
    /**
     * 房间ID
     */
    private final Long roomId;
    /**
     * 聊天场景
     */
    private final LocationTypeEnum location;
    /**
     * 是否在引导新用户过程中
     */
    private final Boolean inTutorial;
    /**
     * 模型参数
     */
    private final TextGenerationModelConfig modelConfig;
    /**
     * 时区
     */
    private final String timeZone;

    /**
     * 其他参数
     */
    private final Boolean aiVoicePlay;
    /**
     * Not final, unlike its neighbours, because setTrialVoiceLimitExceeded can change it after
     * construction.
     */
    private  Boolean trialVoiceLimitExceeded;

    /**
     * isSelf and isPaid are read back through getSelf and getPaid, so accessor-based property
     * naming sees self and paid.
     */
    private final Boolean isSelf;

    private final Boolean isPaid;

    private final ConversationTypeEnum type;
    /**
     * 是否使用预生成的选项
     */
    private final Boolean useSuggestOption;
    /**
     * 提问场景/选项生成模式/剧情
     */
    private final InteractivitySceneEnum scene;

    /**
     * 模型使用seed参数，默认为false
     */
    private final Boolean modelUseSeed;


    /**
     * Parameters are positional, and several share a type, such as the run of Long ids and the
     * many Booleans. Swapping two of the same type still compiles but silently mixes their values,
     * so build() must pass them in exactly this order.
     */
    public ConversationReqVO(String language, Long companionUserId, Long groupId,
                              String conversationSessionId, String content, String filePath, Integer fileDuration,
                              Long userLocationId, Long roomId, LocationTypeEnum location, Boolean inTutorial,
                              TextGenerationModelConfig modelConfig, String timeZone, Boolean aiVoicePlay,
                              Boolean trialVoiceLimitExceeded, Boolean isSelf, Boolean isPaid,
                              ConversationTypeEnum type, Boolean useSuggestOption, InteractivitySceneEnum scene,
                              Boolean modelUseSeed) {
        // language is assigned only here and the class exposes no getter for it, so it cannot be
        // read back through the public methods.
        this.language = language;
        this.companionUserId = companionUserId;
        this.groupId = groupId;
        this.conversationSessionId = conversationSessionId;
        this.content = content;
        this.filePath = filePath;
        this.fileDuration = fileDuration;
        this.userLocationId = userLocationId;
        this.roomId = roomId;
        this.location = location;
        this.inTutorial = inTutorial;
        this.modelConfig = modelConfig;
        this.timeZone = timeZone;
        this.aiVoicePlay = aiVoicePlay;
        this.trialVoiceLimitExceeded = trialVoiceLimitExceeded;
        this.isSelf = isSelf;
        this.isPaid = isPaid;
        // For example, new Builder("en").type(null).build() yields text_message: the builder
        // passes the null through and this line restores the default.
        this.type = type != null ? type : ConversationTypeEnum.text_message;
        // The same fallback applies to two of the Boolean flags: a null useSuggestOption or
        // modelUseSeed becomes false. A null aiVoicePlay, isSelf, isPaid or inTutorial is kept as
        // null, because those get no fallback.
        this.useSuggestOption = useSuggestOption != null ? useSuggestOption : false;
        this.scene = scene != null ? scene : InteractivitySceneEnum.normal;
        this.modelUseSeed = modelUseSeed != null ? modelUseSeed : false;
        validate();
    }

    // Getter 方法
    public Long getCompanionUserId() {
        return companionUserId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getConversationSessionId() {
        return conversationSessionId;
    }

    public String getContent() {
        return content;
    }

    public String getFilePath() {
        return filePath;
    }

    public Integer getFileDuration() {
        return fileDuration;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public LocationTypeEnum getLocation() {
        return location;
    }

    public Boolean getInTutorial() {
        return inTutorial;
    }

    public TextGenerationModelConfig getModelConfig() {
        return modelConfig;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public Boolean getAiVoicePlay() {
        return aiVoicePlay;
    }

    public Boolean getTrialVoiceLimitExceeded() {
        return trialVoiceLimitExceeded;
    }

    public Boolean getSelf() {
        return isSelf;
    }

    public Boolean getPaid() {
        return isPaid;
    }

    public ConversationTypeEnum getType() {
        return type;
    }

    public Boolean getUseSuggestOption() {
        return useSuggestOption;
    }

    public InteractivitySceneEnum getScene() {
        return scene;
    }

    public Boolean getModelUseSeed() {
        return modelUseSeed;
    }

    /**
     * Changing the companion after building leaves groupId as it was built, because groupId is
     * final.
     */
    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public void setConversationSessionId(String conversationSessionId) {
        this.conversationSessionId = conversationSessionId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Takes a primitive int, so this setter cannot clear the duration. Passing a null Integer
     * throws NullPointerException while unboxing, and only the constructor can leave the field
     * null.
     */
    public void setFileDuration(int fileDuration) {
        this.fileDuration = fileDuration;
    }

    /**
     * Also primitive, so this setter can make the flag true or false. Only the constructor can
     * leave it null.
     */
    public void setTrialVoiceLimitExceeded(boolean trialVoiceLimitExceeded) {
        this.trialVoiceLimitExceeded = trialVoiceLimitExceeded;
    }

    public void setContent(String content) {
        this.content = content;
    }

    // 静态内部类 Builder
    public static class Builder {

        /**
         * The builder fields mirror the constructor parameters. All start null except the four
         * below, which carry the same defaults the constructor would apply.
         */
        private Long companionUserId;
        private Long groupId;
        private String conversationSessionId;
        private String content;
        private String filePath;
        private String language;
        private Integer fileDuration;
        private Long userLocationId;
        private Long roomId;
        private LocationTypeEnum location;
        private Boolean inTutorial;
        private TextGenerationModelConfig modelConfig;
        private String timeZone;
        private Boolean aiVoicePlay;
        private Boolean trialVoiceLimitExceeded;
        private Boolean isSelf;
        private Boolean isPaid;
        /**
         * These defaults match the constructor's fallbacks, so leaving a setter uncalled and
         * passing null to it end in the same built value.
         */
        private ConversationTypeEnum type = ConversationTypeEnum.text_message;
        private Boolean useSuggestOption = false;
        private InteractivitySceneEnum scene = InteractivitySceneEnum.normal;
        private Boolean modelUseSeed = false;

        /**
         * language is the only value the builder takes up front. Every other setter is optional
         * and may be called in any order, and for repeated calls the last one wins.
         */
        public Builder(String language) {
            this.language = language;
        }
        public Builder companionUserId(Long companionUserId) {
            this.companionUserId = companionUserId;
            return this;
        }

        public Builder groupId(Long groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder conversationSessionId(String conversationSessionId) {
            this.conversationSessionId = conversationSessionId;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder fileDuration(Integer fileDuration) {
            this.fileDuration = fileDuration;
            return this;
        }

        public Builder userLocationId(Long userLocationId) {
            this.userLocationId = userLocationId;
            return this;
        }

        public Builder roomId(Long roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder location(LocationTypeEnum location) {
            this.location = location;
            return this;
        }

        public Builder inTutorial(Boolean inTutorial) {
            this.inTutorial = inTutorial;
            return this;
        }

        public Builder modelConfig(TextGenerationModelConfig modelConfig) {
            this.modelConfig = modelConfig;
            return this;
        }

        public Builder timeZone(String timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public Builder aiVoicePlay(Boolean aiVoicePlay) {
            this.aiVoicePlay = aiVoicePlay;
            return this;
        }

        public Builder trialVoiceLimitExceeded(Boolean trialVoiceLimitExceeded) {
            this.trialVoiceLimitExceeded = trialVoiceLimitExceeded;
            return this;
        }

        public Builder self(Boolean isSelf) {
            this.isSelf = isSelf;
            return this;
        }

        public Builder paid(Boolean isPaid) {
            this.isPaid = isPaid;
            return this;
        }

        public Builder type(ConversationTypeEnum type) {
            this.type = type;
            return this;
        }

        public Builder useSuggestOption(Boolean useSuggestOption) {
            this.useSuggestOption = useSuggestOption;
            return this;
        }

        public Builder scene(InteractivitySceneEnum scene) {
            this.scene = scene;
            return this;
        }

        public Builder modelUseSeed(Boolean modelUseSeed) {
            this.modelUseSeed = modelUseSeed;
            return this;
        }

        /**
         * Each call creates a new request from the builder's current values. One builder can
         * therefore produce several requests, and later setter calls do not change requests
         * already built.
         */
        public ConversationReqVO build() {
            return new ConversationReqVO(language, companionUserId, groupId, conversationSessionId, content,
                    filePath, fileDuration, userLocationId, roomId, location, inTutorial, modelConfig, timeZone,
                    aiVoicePlay, trialVoiceLimitExceeded, isSelf, isPaid, type, useSuggestOption, scene, modelUseSeed);
        }
    }

    // 验证方法，这里仅为示例
    private void validate() {

    }

}
