/*
 * Provides two settings-list rows, each a full-width clickable Row with 20 dp padding followed by
 * a 1 dp light gray Divider. One shows headline-size text and has a no-op default click. The other
 * shows body text with an arrow image at the far end.
 */
package com.pelsavio.directpass.Composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.pelsavio.directpass.R

@Composable
fun PreferenceLargeText(
    text: String,
    onClick: () -> Unit = {}
) {
    // Because clickable comes before padding, the whole padded area takes taps, not just the text.
    // The Divider sits outside the Row and is not clickable.
    Row(
        Modifier
            .clickable { onClick() }
            .fillMaxWidth()
            .padding(20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.headlineLarge,
        )
    }
    Divider(
        thickness = 1.dp, color = Color.LightGray
    )
}

@Composable
fun PreferenceWithArrowForward(
    text: String,
    onClick: () -> Unit
) {
    val painter = painterResource(id = R.drawable.btn_browser_tool_next_normal)
    Row(
        Modifier
            .clickable { onClick() }
            .fillMaxWidth()
            .padding(20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge,
        )
        // SpaceBetween pushes this image to the right edge. The 1.5f scale enlarges it only when
        // drawn and does not change the space the layout gives it.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .scale(1.5f)
        )
    }
    Divider(
        thickness = 1.dp,
        color = Color.LightGray
    )
}
