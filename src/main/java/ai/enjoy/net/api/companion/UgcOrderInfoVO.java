/*
 * Read-only view of an order, made of a Long bizId, a free-form taskType string and an enum
 * status. With no setters, each field is null unless the response fills it.
 */
package ai.enjoy.net.api.companion;

import ai.enjoy.net.api.common.AiGeneratorOrderStatusEnum;
import java.io.Serializable;

/**
 * The user's latest AI generation order.
 */
public class UgcOrderInfoVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long bizId;
    private String taskType;
    private AiGeneratorOrderStatusEnum status;

    public Long getBizId() {
        return bizId;
    }

    public String getTaskType() {
        return taskType;
    }

    public AiGeneratorOrderStatusEnum getStatus() {
        return status;
    }
}
