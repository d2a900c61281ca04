/*
 * Names the channels that reward content types are grouped into; each
 * ActivityTaskRewardContentTypeEnum constant points at one of them.
 */
package ai.enjoy.net.api.activity;

public enum ActivityTaskRewardContentChannelEnum {

    RIGHTS,
    INTERACTIVITY,
    ITEMS_GOODS
}
