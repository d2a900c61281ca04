/*
 * Progress snapshot for one generator plan: the queue position counters, a server-supplied ratio,
 * and a derived percentage.
 */
package ai.enjoy.net.api.common;

public class AiGeneratorProgressVO {

    private String generatorPlanId;
    private Boolean finish;
    private Integer totalCount;
    private Integer queueCount;
    private Integer ratio;
    private Long progressTime;

    public Integer getRatio() {
        return ratio;
    }

    public void setRatio(Integer ratio) {
        this.ratio = ratio;
    }

    public Integer getQueueCount() {
        return queueCount;
    }

    public void setQueueCount(Integer queueCount) {
        this.queueCount = queueCount;
    }

    public Long getProgressTime() {
        return progressTime;
    }

    public void setProgressTime(Long progressTime) {
        this.progressTime = progressTime;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Boolean getFinish() {
        return finish;
    }

    public void setFinish(Boolean finish) {
        this.finish = finish;
    }

    public String getGeneratorPlanId() {
        return generatorPlanId;
    }

    public void setGeneratorPlanId(String generatorPlanId) {
        this.generatorPlanId = generatorPlanId;
    }

    /**
     * Returns ratio when nothing is queued. Otherwise it returns the share already out of the
     * queue, floored at 1. Example: total 10 and queue 3 gives (7/10)*100 = 70. Total 200 and
     * queue 199 gives 0.5, which truncates to 0 and is lifted to 1. The fields are unboxed, so
     * each counter consulted must be non-null or the method throws NullPointerException.
     */
    public int getTotalProgress(){
        if(queueCount==0){
            return ratio;
        }
        // A total of zero with a non-empty queue reports 100; this check also keeps the division
        // below from dividing by zero.
        if(totalCount==0){
            return 100;
        }

        return Math.max(1,(int)(((totalCount-queueCount)*1.0/totalCount)*100));
    }
}
