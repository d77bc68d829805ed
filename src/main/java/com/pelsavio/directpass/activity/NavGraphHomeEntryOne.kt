package com.pelsavio.directpass.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelsavio.directpass.ViewModel.GenerateVPViewModel

internal class NavGraphHomeEntryOne(
    private val activity: GenerateVPActivity,
    private val navController: NavHostController,
    private val uiStateDelegate: State<GenerateVPViewModel.UiState>
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(navBackStack: NavBackStackEntry) {
        // Reading value inside the composable subscribes to the State, so HomeScreen recomposes on
        // every new UiState.
        val uiState = uiStateDelegate.value
        activity.HomeScreen(navController = navController, uiState)
    }
}
