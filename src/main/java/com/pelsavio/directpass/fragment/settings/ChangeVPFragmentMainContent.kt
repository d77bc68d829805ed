/*
 * Renders the fragment's main view when Compose cannot skip this group: it calls the owning
 * ChangeVPFragment's MainView with that fragment's own viewModel. Trace start and end events wrap
 * the call only while tracing is active. When the group can be skipped, MainView is not called at
 * all.
 */
package com.pelsavio.directpass.fragment.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ChangeVPFragmentMainContent(
    private val owner: ChangeVPFragment
) : (Composer, Int) -> Unit {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(composer: Composer, changed: Int) {
        // Skip recomposition when inputs are unchanged and the composer allows it
        if (changed and 11 != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(530399467, changed, -1, "com.pelsavio.directpass.fragment.settings.ChangeVPFragment.setUpView.<anonymous>.<anonymous>.<anonymous> (ChangeVPFragment.kt:114)")
            }
            owner.MainView(viewModel = owner.viewModel, composer, 72)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Moves past the group's stored content so the composer stays aligned without running
            // MainView.
            composer.skipToGroupEnd()
        }
    }
}
