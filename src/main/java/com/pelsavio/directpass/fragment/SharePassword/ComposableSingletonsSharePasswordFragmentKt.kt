/*
 * Holds one shared composable lambda, created with the object, that draws the rounded ContentCopy
 * icon.
 */
package com.pelsavio.directpass.fragment.SharePassword

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSharePasswordFragmentKt {
    /**
     * contentDescription is null, so accessibility services treat the icon as decorative.
     */
    internal val copyIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ContentCopy,
            contentDescription = null
        )
    }
}
