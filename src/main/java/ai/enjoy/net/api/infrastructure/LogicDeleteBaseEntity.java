package ai.enjoy.net.api.infrastructure;

import java.io.Serializable;

/**
 * Base of the records the backend deletes by flag.
 */
public class LogicDeleteBaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
