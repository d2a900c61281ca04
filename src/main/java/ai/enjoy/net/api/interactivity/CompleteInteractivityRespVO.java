package ai.enjoy.net.api.interactivity;

import ai.enjoy.net.api.common.RelationLineEnum;

/**
 * Result of finishing an interactivity: the relation line it leaves.
 */
public class CompleteInteractivityRespVO {
    private RelationLineEnum relationLine;

    public RelationLineEnum getRelationLine() {
        return relationLine;
    }
}
