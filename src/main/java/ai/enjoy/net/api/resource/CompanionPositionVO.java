/*
 * Serializable position config for a companion, adding only a serialVersionUID to
 * PositionConfigVO.
 */
package ai.enjoy.net.api.resource;

import java.io.Serializable;

public class CompanionPositionVO extends PositionConfigVO implements Serializable {

    private static final long serialVersionUID = 1L;

}
