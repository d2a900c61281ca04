package ai.enjoy.widgets.common

/**
 * This is a backend error means: an unrecognized option received from backend API.
 */
class BackendValidationError(val reason: String, val which: Any? = null, val expect: List<Any>? = null) : Exception(buildMessage(reason, which, expect)) {
    companion object {
        private fun buildMessage(reason: String, which: Any?, expect: List<Any>?) = buildString {

            append("$reason")

            // The Received and Expected lines are added only when given, so a bare reason stays
            // one line.
            which?.let {
                append("\nReceived: $it")
            }
            expect?.let {
                append("\nExpected one of: ${it.joinToString()}")
            }


        }
    }
}
