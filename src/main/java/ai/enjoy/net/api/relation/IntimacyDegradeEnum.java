/*
 * Two relation degrade kinds, each with a fixed display label that getShowName returns.
 */
package ai.enjoy.net.api.relation;

public enum IntimacyDegradeEnum {
    BE_FRIEND("Be Friend"),
    BREAK_UP("Break up");

    private final String showName;

    IntimacyDegradeEnum(String showName) {
        this.showName = showName;
    }

    public String getShowName() {
        return showName;
    }

}
