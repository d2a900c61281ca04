/*
 * Describes the data a chat info widget shows for a chat partner. One implementation covers
 * companions and one covers real users, and each fixes isRealUser and supplies its own Header
 * composable. RealUserState is declared inside CompanionState, so callers refer to it as
 * CompanionState.RealUserState.
 */
package ai.enjoy.widgets.chat

import ai.enjoy.widgets.common.Step
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

sealed interface ChatInfoWidgetState {
    val isRealUser: Boolean
    val companionName: String
    val profession: String
    val step: Step
    val level: Long
    val levelProgressBarState: LevelProgressBarState
    val onClick: () -> Unit

    /**
     * Emits its content directly into the caller's layout with no wrapping container, so the
     * caller's Row or Column decides how the tags are arranged.
     */
    @Composable
    fun Header()

    data class CompanionState(
        override val companionName: String,
        val companionMood: String,
        override val profession: String,
        override val step: Step,
        override val level: Long,
        override val levelProgressBarState: LevelProgressBarState,
        override val onClick: () -> Unit,
    ) : ChatInfoWidgetState {
        // Declared in the class body rather than the constructor, so it is left out of equals,
        // hashCode, toString and copy.
        override val isRealUser: Boolean = false

        @Composable
        override fun Header() {
            ChatTag(
                text = "UGC",
                textColor = Color.White,
                backgroundColor = Color.Transparent,
                borderColor = Color.White,
            )
            // The mood tag follows the outlined UGC tag, showing red text on a pale fill and
            // passing no border colour.
            ChatTag(
                text = companionMood,
                textColor = Color(0xffea1d4d),
                backgroundColor = Color(0xffffeeea),
            )
        }

        data class RealUserState(
            override val companionName: String,
            override val profession: String,
            override val step: Step,
            override val level: Long,
            override val levelProgressBarState: LevelProgressBarState,
            override val onClick: () -> Unit,
        ) : ChatInfoWidgetState {
            override val isRealUser: Boolean = true

            @Composable
            override fun Header() {
                Text(text = "unimplement for real user.")
            }
        }
    }
}
