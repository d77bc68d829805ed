/*
 * Builds the outer frame of the screen: a Material 3 Surface that fills all available space with
 * zero padding, holding a ChangeVPFragmentMainContent for the same fragment. This class runs first
 * and hands its fragment to the inner one. It uses the same skip-or-run and trace pattern as the
 * inner content, so both layers skip independently.
 */
package com.pelsavio.directpass.fragment.settings

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ChangeVPFragmentSurfaceContent(
    private val fragment: ChangeVPFragment
) : (Composer, Int) -> Unit {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(composer: Composer, changed: Int) {
        // Skip recomposition when inputs are unchanged and the composer allows it
        if (changed and 11 != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1427216208, changed, -1, "com.pelsavio.directpass.fragment.settings.ChangeVPFragment.setUpView.<anonymous>.<anonymous> (ChangeVPFragment.kt:109)")
            }
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(0.dp),
                content = composableLambda(composer, 530399467, true, ChangeVPFragmentMainContent(fragment))
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
