package ai.enjoy.net.api.conversation;

import java.io.Serializable;

/**
 * Base of the requests that ask the backend to generate text.
 */
public class TextGenerateBasicVO implements Serializable {
    private static final long serialVersionUID = 1L;
}
