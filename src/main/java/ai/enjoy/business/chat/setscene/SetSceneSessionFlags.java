/*
 * Two session triggers: shouldAppendEntry appends the entry card if either is set, and none()
 * returns a value with both cleared.
 */
package ai.enjoy.business.chat.setscene;

public class SetSceneSessionFlags {

    public final boolean inviteToNewPlace;
    public final boolean visitIntoPlace;

    public SetSceneSessionFlags(boolean inviteToNewPlace, boolean visitIntoPlace) {
        this.inviteToNewPlace = inviteToNewPlace;
        this.visitIntoPlace = visitIntoPlace;
    }

    public static SetSceneSessionFlags none() {
        return new SetSceneSessionFlags(false, false);
    }
}
