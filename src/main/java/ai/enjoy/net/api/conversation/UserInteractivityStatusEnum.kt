/*
 * Lists the lifecycle states of a user interactivity, each with a stored string value and an
 * ordinal step.
 */
package ai.enjoy.net.api.conversation

enum class UserInteractivityStatusEnum(val value: String, val step: Int) {
    INIT("init", 0),
    IN_PROGRESS("in_progress", 1),
    SUSPEND("suspend", 2),
    FINISHED("finished", 3),
    REJECTED("rejected", 4);

    companion object {
        /**
         * A new list is built on each call.
         */
        fun endList(): List<UserInteractivityStatusEnum> {
            return mutableListOf(SUSPEND, FINISHED, REJECTED)
        }
    }
}
