/*
 * Serializable holder of a private success flag and an integer code.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;

public class UpdateGroupAutopilotVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Boolean isSuccess;

    private Integer code;

}
