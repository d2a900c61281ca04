/*
 * Puts a bundled drawable and a remote URL behind one composable, aImage, so a caller draws either
 * one with the same modifier and scaling.
 */
package ai.enjoy.widgets.image

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import coil3.compose.AsyncImage

sealed interface ImageType {
    @Composable
    fun aImage(modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Fit)

    data class DrawableImage(
        val id: Int,
    ) : ImageType {
        @Composable
        override fun aImage(modifier: Modifier, contentScale: ContentScale) {
            Image(painter = painterResource(id), contentDescription = "", modifier = modifier, contentScale = contentScale)
        }
    }

    data class WebImage(
        val url: String,
    ) : ImageType {
        @Composable
        override fun aImage(modifier: Modifier, contentScale: ContentScale) {
            // Coil loads the URL asynchronously, so the image appears only once its request
            // completes; the empty description gives the image no spoken label.
            AsyncImage(model = url, contentDescription = "", modifier = modifier, contentScale = contentScale)
        }
    }
}
