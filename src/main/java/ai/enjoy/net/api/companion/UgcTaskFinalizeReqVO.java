/*
 * Mutable holder for two nullable values, a Long aiLogId and an AiGeneraterFeatureTypeEnum task
 * type, exposed through plain getters and setters with no validation or defaults.
 */
package ai.enjoy.net.api.companion;

import ai.enjoy.net.api.common.AiGeneraterFeatureTypeEnum;

public class UgcTaskFinalizeReqVO {

    private Long aiLogId;


	private AiGeneraterFeatureTypeEnum taskType;


    public Long getAiLogId() {
        return aiLogId;
    }

    public void setAiLogId(Long aiLogId) {
        this.aiLogId = aiLogId;
    }

    public AiGeneraterFeatureTypeEnum getTaskType() {
        return taskType;
    }

    public void setTaskType(AiGeneraterFeatureTypeEnum taskType) {
        this.taskType = taskType;
    }
    
}
