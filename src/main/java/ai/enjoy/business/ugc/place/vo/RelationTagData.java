/*
 * Pairs an intimacy step with a relation line for the center relation badge. Both are nullable,
 * and the two predicates derive display conditions from the step alone.
 */
package ai.enjoy.business.ugc.place.vo;

import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.net.api.common.RelationLineEnum;

/**
 * 关系标签数据模型
 */
public class RelationTagData {

    private IntimacyEnum step;
    private RelationLineEnum relationLine;

    public IntimacyEnum getStep() {
        return step;
    }

    public void setStep(IntimacyEnum step) {
        this.step = step;
    }

    public RelationLineEnum getRelationLine() {
        return relationLine;
    }

    public void setRelationLine(RelationLineEnum relationLine) {
        this.relationLine = relationLine;
    }

    public boolean isBreakUp() {
        // Returns false for a null step, because equals is called on the constant.
        return IntimacyEnum.BREAKUP.equals(step);
    }

    public boolean isFlirtationshipOrAbove() {
        // BREAKUP is excluded before the rank comparison, so it never counts whatever its rank. A
        // null step returns false without calling isGreaterThan.
        return step != null && !IntimacyEnum.BREAKUP.equals(step) && step.isGreaterThan(IntimacyEnum.FRIEND);
    }
}
