/*
 * Wraps SaveVPScreen's main view as a navigation destination, passing along the controller and
 * view model.
 */
package com.pelsavio.directpass.activity

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelsavio.directpass.Composables.SaveVPScreen
import com.pelsavio.directpass.ViewModel.GenerateVPViewModel

internal class NavGraphSaveEntry(
    private val navController: NavHostController,
    private val viewModel: GenerateVPViewModel
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(backStackEntry: NavBackStackEntry) {
        // The back-stack entry is ignored, so no route arguments are read; the screen relies only
        // on the constructor's view model.
        SaveVPScreen.MainView(navController = navController, viewModel = viewModel)
    }
}
