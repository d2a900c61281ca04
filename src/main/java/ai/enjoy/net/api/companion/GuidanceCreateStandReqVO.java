package ai.enjoy.net.api.companion;

import ai.enjoy.net.api.common.FileInfoVO;
import java.util.List;

/**
 * Tutorial request to create the user's stand-in from reference photos.
 */
public class GuidanceCreateStandReqVO {
    private String race;
    private List<FileInfoVO> referenceImages;

    public void setRace(String race) {
        this.race = race;
    }

    public void setReferenceImages(List<FileInfoVO> referenceImages) {
        this.referenceImages = referenceImages;
    }
}
