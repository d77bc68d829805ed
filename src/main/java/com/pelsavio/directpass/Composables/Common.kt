package com.pelsavio.directpass.Composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.UiComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Loading content: a black rounded box with a light gray circular progress indicator in its center.
 */
public val loadingContent : @Composable @UiComposable () -> Unit = {
    Box(
        modifier = Modifier
            .size(150.dp)
            .background(color = Color.Black, shape = RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // The 80dp indicator leaves 35dp of black margin on each side of the 150dp box, and light
        // gray keeps it visible against the black background.
        CircularProgressIndicator(
            modifier = Modifier.size(80.dp),
            color = Color.LightGray,
            strokeWidth = 8.dp,
        )
    }
}
