/*
 * Draws the home screen from a fixed UiState snapshot plus composables and the view model held by
 * the hosting activity. A white, padded surface holds an optional progress bar and a centered,
 * scrollable column with the title, explanation, open-vault button and signed-in toast. The
 * button's click either starts biometric setup in the activity or navigates to the save route.
 */
package com.pelsavio.directpass.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.pelsavio.directpass.Composables.CircularProgressBar
import com.pelsavio.directpass.ViewModel.GenerateVPViewModel
import com.pelsavio.directpass.helper.BiometricsHelper

internal class HomeScreenContent(
    private val uiState: GenerateVPViewModel.UiState,
    private val activity: GenerateVPActivity,
    private val navController: NavHostController
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp),
            color = Color.White,
            contentColor = Color.Black
        ) {
            // The bar appears only while inProgress is true; uiState is fixed when the object is
            // built, so a changed state needs a new instance.
            if (uiState.inProgress) {
                CircularProgressBar()
            }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 0.dp)
                    .verticalScroll(
                        rememberScrollState()
                    ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The title and toast read the activity's view model directly rather than uiState.
                activity.HomeViewTitle(activity.viewModel.generatedVaultPassword)
                activity.Explanation()
                Spacer(modifier = Modifier.padding(top = 20.dp))
                activity.OpenMyVault {
                    // A new BiometricsHelper is built on each click; if it reports that
                    // authentication is possible, setup runs first, otherwise the user goes
                    // straight to the save screen.
                    if (BiometricsHelper(activity.activity).canAuthenticate()) {
                        activity.bioHelperFirstTimeSetup()
                    } else {
                        navController.navigate(GenerateVPViewModel.NavRoute.saveScreen)
                    }
                }
                activity.SignedInAsToast(activity.viewModel.accountName)
            }
        }
    }

}
