/*
 * Wraps the activity's HomeScreen as a navigation destination that receives a back-stack entry.
 */
package com.pelsavio.directpass.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelsavio.directpass.ViewModel.GenerateVPViewModel

internal class NavGraphHomeEntryOne(
    private val activity: GenerateVPActivity,
    private val navController: NavHostController,
    private val uiState: State<GenerateVPViewModel.UiState>
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(backStackEntry: NavBackStackEntry) {
        // Reading uiState.value here ties recomposition to the state, so each change redraws the
        // home screen; the entry is unused.
        activity.HomeScreen(navController = navController, uiState.value)
    }
}
