/*
 * Renders a one-row toast body that shows a sign-in icon beside a localized "signed in as" message
 * for the given account name.
 */
package com.pelsavio.directpass.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelsavio.directpass.R

class GenerateVPActivitySignedInAsToastLambda(private val accountName: String) {

    @Composable
    operator fun invoke() {
        // Modifier order matters here: the black background is drawn outside the padding and alpha
        // layers, so it stays opaque while only the icon and text are drawn at 0.8 alpha.
        Row(
            modifier = Modifier
                .background(Color.Black)
                .padding(10.dp)
                .alpha(alpha = 0.8f),
            horizontalArrangement = Arrangement.Center,  // Centers the content horizontally
            verticalAlignment = Alignment.CenterVertically  // Centers content vertically
        ) {
            Image(
                painterResource(id = R.drawable.ic_signed_in), "signin_as",
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 0.dp)
            )
            // accountName is substituted into the signed_in_as resource string by format
            // substitution. Long names wrap to at most two lines and are then ellipsized.
            Text(
                String.format(stringResource(id = R.string.signed_in_as), accountName),
                color = Color.White,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
