/*
 * Maps backend relationship step strings to enum values with display text, rejecting unknown
 * strings and every toString call.
 */
package ai.enjoy.widgets.common

enum class Step(private val backendStep: String, val displayText: String) {
    Stranger("unknown", "Stranger"),
    Acquaintance("acquaintance", "Acquaintance"),
    Friend("friend", "Friend"),
    Flirtationship("flirtationship", "Flirtationship"),
    Situationship("cituationship", "Situationship"),
    Cohabitation("cohabitation", "Cohabitation"),
    Coparenting("coparenting", "Coparenting"),
    Breakup("breakup", "Breakup");

    companion object {
        private val backendMappings = entries.associateBy { it.backendStep }

        /**
         * Exact, case-sensitive lookup; an unknown string throws BackendValidationError listing
         * every accepted backend string.
         */
        fun fromBackend(step: String): Step {
            return backendMappings[step] ?: throw BackendValidationError("unrecognized step: $step from backend....", step, entries.map { it.backendStep })
        }
    }

    /**
     * String templates and concatenation call this too, so they throw as well.
     */
    override fun toString(): String {
        // we use displayText instead
        throw ForbiddenToStringUsageError(this::class)
    }
}
