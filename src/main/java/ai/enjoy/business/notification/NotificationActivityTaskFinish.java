/*
 * Content of a push announcing a finished activity task. It carries the record id, rewards in love
 * and gold coin, titles and descriptions for the finished task and the next one, and the user id.
 * Gson fills the fields. Only getters exist, so the object is read-only after parsing.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

public class NotificationActivityTaskFinish extends NotificationContent {

    @SerializedName("userActivityTaskRecordId")
    private Long userActivityTaskRecordId;
    
    /**
     * 本次任务提供的亲密度数值
     */
    @SerializedName("gainLove")
    private Integer gainLove;
    
    /**
     * An Integer that is null when absent, so unboxing it for display needs a default.
     */
    @SerializedName("goldCoin")
    private Integer goldCoin;
    
    @SerializedName("finishTaskTitle")
    private String finishTaskTitle;
    
    @SerializedName("finishTaskDescription")
    private String finishTaskDescription;
    
    /**
     * The next-task title and description arrive as their own keys, separate from the
     * finished-task pair; any of them may be null.
     */
    @SerializedName("nextTaskTitle")
    private String nextTaskTitle;
    
    @SerializedName("nextTaskDescription")
    private String nextTaskDescription;
    
    @SerializedName("userId")
    private Long userId;

    public Long getUserActivityTaskRecordId() {
        return userActivityTaskRecordId;
    }

    public Integer getGainLove() {
        return gainLove;
    }

    public Integer getGoldCoin() {
        return goldCoin;
    }

    public String getFinishTaskTitle() {
        return finishTaskTitle;
    }

    public String getFinishTaskDescription() {
        return finishTaskDescription;
    }

    public String getNextTaskTitle() {
        return nextTaskTitle;
    }

    public String getNextTaskDescription() {
        return nextTaskDescription;
    }

    public Long getUserId() {
        return userId;
    }
}
