/*
 * Request body for decoding shared content; its single field is sent as set and is null until
 * then.
 */
package ai.enjoy.net.api.cultivation;

public class ShareDecodeReqVO {

    private String shareContent;

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }
}
