/*
 * Describes a level progress bar's score and bounds, with a factory that builds it from a
 * percentage.
 */
package ai.enjoy.widgets.chat

data class LevelProgressBarState(
    val currentLevelScore: Int,
    val currentLevelMaxScore: Int,
    val currentLevelMinScore: Int = 0,
    val currentStepMinLevel: Int = 0,
    val currentStepMaxLevel: Int = 0,
) {

    companion object {
        fun percent(rate: Double): LevelProgressBarState {
            val actualRate = rate.coerceIn(0.0, 100.0)

            // The rate is clamped first and then truncated toward zero, so 150.0 becomes 100 and
            // 42.9 becomes 42, out of a maximum of 100.
            val percent = actualRate.toInt()

            return LevelProgressBarState(
                currentLevelScore = percent,
                currentLevelMaxScore = 100,
                currentStepMaxLevel = 100,
            )
        }
    }
}
