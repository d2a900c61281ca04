/*
 * Serializable wrapper around a list of companion entries; the list is stored as given and may be
 * null.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;
import java.util.List;

public class PickOneOutOfThreeResDTO implements Serializable {
    private List<PickOneOutOfThreeCompanionResDTO> companions;
    public List<PickOneOutOfThreeCompanionResDTO> getCompanions() {
        return companions;
    }

    public void setCompanions(List<PickOneOutOfThreeCompanionResDTO> companions) {
        this.companions = companions;
    }
}
