/*
 * Enumerates the feature identifiers used to label AI generation requests, and offers a lookup
 * that turns a feature string into its constant. The constants carry no fields; the constant name
 * itself is the identifier, so renaming a constant changes the string it matches. getEnum walks
 * values() in declaration order and compares names exactly. Unlike Enum.valueOf, an unknown or
 * null string yields null instead of an exception, so callers must check for null.
 */
package ai.enjoy.net.api.common;

public enum AiGeneraterFeatureTypeEnum {
    userbackStory,
    @Deprecated
    capChatUserBackStory,
    companionUserExchange,
    companionUserExchange2,
    companionUserExchange3,
    companionUserExchange4,
    @Deprecated
    conversation,
    conversationAnswer,
    conversationGroupAnswer,
    conversationAddMoreLine,
    interactivityFeedback,
    conversationOptions,
    conversationFirstAnswerToAction,
    conversationGroupOptions,
    conversationNoResponse,

    conversationRecentTopicExtract,
    /**
     * Numbered variants are separate constants with separate names;
     * "conversationRelationIntentExtract3" never matches conversationRelationIntentExtract4.
     */
    conversationRelationIntentExtract3,
    conversationRelationIntentExtract4,
    conversationRelationIntentExtractFix4,
    conversationRecentTopic,
    conversationExpandTopic,
    conversationGroupExpandTopic,
    conversationChangeTopic,

    conversationAddMoreLineAction,

    conversationRollsEye,
    conversationAction,
    conversationSetScene,
    conversationRandomAction,
    conversationKeywordAction,
    conversationLongPressHead,
    conversationSearch,
    conversationGroupSearch,
    locationSearch,
    interactivityNlu,
    sentiment,
    companion,
    companionPose,
    conversationSummary,
    memorySummary,
    tts,
    nls,
    petInteractive,
    pool,
    companionVoiceStep1,
    companionVoiceStep2,
    companionVoice,
    companionPush,
    companionExpressionAnalysis,
    conversationSessionIntentExtract,
    conversationSessionIntentExtract2,
    companionGameHint,
    petGameHint,
    homeAgent,
    userAvatar,
    companionAvatar,
    companionEmotion,
    companionEmotion_removeBg,
    companionOutfitEmotion,
    companionAnimatedEmotion,
    companionAnimatedOutfitEmotion,
    babyAnimatedEmotion,
    petAnimatedEmotion,
    companionPhotos,
    @Deprecated
    captureCompanionAvatar,
    companionHeadshot,
    companionRecommend,
    companionRecommendGroups,
    companionRecommendGroupCompanions,
    locationDecorate,
    @Deprecated
    conversationRelationIntentExtract,
    @Deprecated
    conversationRelationIntentExtract2,
    conversationReachOut,
    multipleTranslate,
    beSeen,
    shareImage,
    sdPromptTranslate,
    memorySnippetTranslate,
    ugcNewLocation,
    selectMysteryBoxImage,
    teamMemberInfo,
    startOfVision,
    startOfVision2,
    currentVisionState,
    currentVisionState2,
    locationOpening,
    companionDecision,
    companionRefreshDecision,
    conversationMatchCompanion,
    relationWhiteListDetect,
    advancedScenario,
    userAutoTag,
    locationAutoTag,
    teamTask,
    teamMission,
    itemsUgc,
    sabotage,
    offerToHelp,
    visionGuidance,
    nameGuidance,
    conversationStyleGuidance,
    friendRelationTag,
    traitsCondition,
    petOutfit,
    babyOutfit,
    userClothing,
    clothingSummary,
    clothingExpand,
    ugcMusic,
    storyMedia,
    storyPage,
    companionAspiration,
    storySummary,
    betterAnswerPicker,
    pickBestGift,
    refreshConversation,
    feed,
    fusion,
    factStore,
    companionModify,
    /**
     * The semicolon on its own line ends the constant list, so a new constant goes before it with
     * a trailing comma on the previous entry.
     */
    companionGreet
    ;

    /**
     * Linear scan with a case-sensitive equals on name(): "tts" returns tts, "TTS" returns null,
     * and null returns null because equals(null) is false for every constant.
     */
    public static AiGeneraterFeatureTypeEnum getEnum(String featureType) {
        for (AiGeneraterFeatureTypeEnum aiGeneraterFeatureType : AiGeneraterFeatureTypeEnum.values()) {
            if (aiGeneraterFeatureType.name().equals(featureType)) {
                return aiGeneraterFeatureType;
            }
        }

        return null;
    }
}
