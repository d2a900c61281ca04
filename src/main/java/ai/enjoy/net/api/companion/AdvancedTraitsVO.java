/*
 * Holds a trait rule as a condition and a result.
 */
package ai.enjoy.net.api.companion;

public class AdvancedTraitsVO {
    private String ifCondition;
    private String thenResult;

    public String getIfCondition() {
        return ifCondition;
    }

    public void setIfCondition(String ifCondition) {
        this.ifCondition = ifCondition;
    }

    public String getThenResult() {
        return thenResult;
    }

    public void setThenResult(String thenResult) {
        this.thenResult = thenResult;
    }

    /**
     * Joins both parts as "if X then Y"; a null part shows up as the text null.
     */
    public String getContent() {
        return "if " + ifCondition + " then " + thenResult;
    }
}
