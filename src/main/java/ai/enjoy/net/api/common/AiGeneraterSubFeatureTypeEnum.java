/*
 * Enumerates sub-feature identifiers for AI generation, each with a wire code and a Chinese
 * description, and looks a constant up by its code. The code often differs from the constant name:
 * NONBINARY uses "non-binary" and STORY_OUTLINE_ADVANCED_1 uses "outline_advanced_1". getByCode is
 * therefore the way to map incoming strings, not valueOf. Descriptions repeat across constants, so
 * only the code identifies a constant.
 */
package ai.enjoy.net.api.common;

public enum AiGeneraterSubFeatureTypeEnum {
    INVITE_NPC("invite_npc", "智能体邀请回复"),
    SYSTEM_ACTION("system_action", "系统判定的动作"),
    /**
     * MAIN has an empty description, so getDesc returns "" for it.
     */
    MAIN("main",""),
    MALE("male", "男性"),
    FEMALE("female", "女性"),
    NONBINARY("non-binary", "非男非女"),
    OUTFIT("outfit", "outfit 场景"),
    DEMAND("demand", "相册图片用户自定义生产"),
    PUBLIC("public", "公开相册图片生产"),
    DEMAND_VIDEO("demand_video", "相册视频用户自定义生产"),
    ADVANCED_IMAGE("advanced_image", "高级定制图，通过调取AI接口生成"),
    INTERACTION_VIDEO("interaction_video", "kiss/hug 视频"),
    HOME_GROUP_PHOTO("home_group_photo", "房间合照，通过调取AI接口生成"),
    CLOTHING_OUTFIT("clothing_outfit", "使用clothing生成outfit"),
    ACCESSORY_OUTFIT("accessory_outfit", "使用Accessory生成outfit"),
    LIVE_PHOTO("live_photo", "静态图转视频"),
    CAPTURE_MOMENT("capture_moment", "记录瞬间"),
    STORY_CAPTURE_MOMENT("story_capture_moment", "story中记录瞬间"),
    /**
     * Same description as STORY_CAPTURE_MOMENT but a different code, so the two are told apart
     * only by the code.
     */
    MAKEOUT_CAPTURE_MOMENT("makeout_capture_moment", "story中记录瞬间"),
    STORY_OUTLINE_ADVANCED_1("outline_advanced_1", "story 内容概梗"),
    STORY_OUTLINE_ADVANCED_2("outline_advanced_2", "story 内容概梗"),
    STORY_OUTLINE_SYSTEM_1("outline_system_1", "高级story 内容概梗"),
    STORY_OUTLINE_SYSTEM_2("outline_system_2", "高级story 内容概梗"),
    STORY_CHAPTER_11("chapter_11", "story 内容概梗"),
    STORY_CHAPTER_12("chapter_12", "story 内容概梗"),
    STORY_CHAPTER_21("chapter_21", "story 内容概梗"),
    STORY_EPISODE_COVER("episode_cover", "story ep 封面"),
    STORY_CLIPS("clips", "story 视频"),
    /**
     * Deprecated, but getByCode still resolves "clips_refer_image" to this constant.
     */
    @Deprecated
    STORY_CLIPS_REFER_IMAGE("clips_refer_image", "story 视频的参考图"),
    STORY_CLIPS_REFER_IMAGE_2("clips_refer_image_2", "story 视频的参考图"),
    STORY_SENSE_IMAGE("sense_image", "story 场景图视频"),
    BABY("baby", "创建baby"),
    INTERACTION_VIDEO_REFER_IMAGE("interaction_video_refer_image", "interaction_video的参考图"),
    INTERACTION_VIDEO_KISS("interaction_video_kiss", "根据生成的参考图生成kiss的interaction_video"),
    INTERACTION_VIDEO_HUG("interaction_video_hug", "根据生成的参考图生成hug的interaction_video"),
    DATE_AND_MAKEOUT("date_and_makeout", "dating图和makeout图");


    /**
     * Neither field is final and there are no setters, so the values are fixed by the constructor.
     */
    private String code;
    private String desc;

    AiGeneraterSubFeatureTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return this.code;
    }

    public String getDesc() {
        return this.desc;
    }

    /**
     * Scans values() in declaration order with a case-sensitive equals on the code:
     * "outline_system_1" returns STORY_OUTLINE_SYSTEM_1, while an unknown code or null returns
     * null.
     */
    public static AiGeneraterSubFeatureTypeEnum getByCode(String code) {
        for (AiGeneraterSubFeatureTypeEnum target : AiGeneraterSubFeatureTypeEnum.values()) {
            if (target.getCode().equals(code)) {
                return target;
            }
        }

        return null;
    }
}
