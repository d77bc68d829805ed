/*
 * Builds the screen that presents a generated vault password and enrolls biometric unlock for it,
 * with two home routes and a save route under Compose navigation. onCreate must run first: it sets
 * the activity field and then registers both the activity and its view model on the default
 * EventBus, and onDestroy unregisters both. The view model's uiState LiveData drives two paths:
 * observe() raises error dialogs and toasts, and observeAsState() feeds the composable tree.
 * EventBus events link the parts: RestartFirstTimeBioAuthEvent re-runs biometric setup, and the
 * storage-permission result posts either a screenshot-and-apply event or a plain apply event.
 */
package com.pelsavio.directpass.activity

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.pelsavio.directpass.Composables.BlueButton
import com.pelsavio.directpass.R
import com.pelsavio.directpass.ViewModel.GenerateVPViewModel
import com.pelsavio.directpass.event.ApplyVpEvent
import com.pelsavio.directpass.event.RestartFirstTimeBioAuthEvent
import com.pelsavio.directpass.event.TakeScreenshotAndApplyVpEvent
import com.pelsavio.directpass.helper.AccountStatusHelper
import com.pelsavio.directpass.helper.BiometricsHelper
import com.pelsavio.directpass.helper.HTMLHelper
import com.pelsavio.directpass.helper.VPScreenshotHelper
import com.pelsavio.directpass.misc.MyLogger
import com.pelsavio.directpass.theme.PwmTheme
import com.pelsavio.directpass.views.CommonViews
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.slf4j.LoggerFactory

class GenerateVPActivity : BaseActivity() {
    internal val viewModel: GenerateVPViewModel by viewModels()
    private val outsideHorizentalMargin = 10.dp
    /**
     * Cached once in onCreate from BiometricsHelper.canAuthenticate().
     */
    private var supportBiometrics = false

    /**
     * Assigned to this in onCreate. The biometric callbacks and the error dialog read it, so any
     * use before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var activity: FragmentActivity

    /**
     * Assigned only inside the setContent composition. The biometric callbacks navigate through
     * it, so they depend on the first composition having already run.
     */
    private lateinit var navController: NavHostController


    /**
     * Returns silently when the device cannot authenticate, and shows a toast instead of
     * encrypting when the generated password is blank. Otherwise it encrypts the password under
     * the consumer account ID. Success turns fingerprint mode on and applies the password. Cancel
     * and both lockout kinds fall back to the save route, and a failure is only logged, which
     * leaves the user on the current route.
     */
    internal fun bioHelperFirstTimeSetup() {
        val bioHelper = BiometricsHelper(this)
        if (!bioHelper.canAuthenticate()) {
            return
        }

        val vault = viewModel.generatedVaultPassword
        if (vault.isBlank()) {
            CommonViews.normalToast(
                this@GenerateVPActivity,
                resources.getString(R.string.toast_error_pin_validate_failed)
            )
            return
        }

        bioHelper.encrypt(
            AccountStatusHelper.getConsumerAccountID(
                activity
            ), vault,
            object : BiometricsHelper.OnAuthResult {
                override fun onCancel() {
                    navController.navigate(GenerateVPViewModel.NavRoute.saveScreen)
                }

                override fun onSuccess(vault: String?) {
                    AccountStatusHelper.setFingerprintMode(activity, true)
                    viewModel.applyGeneratedPassword()
                }

                override fun onFailure(e: Exception?) {
                    Log.error("setupBiometricAuth: " + e!!.localizedMessage)
                }

                override fun onLockout() {
                    navController.navigate(GenerateVPViewModel.NavRoute.saveScreen)
                }

                override fun onLockoutPermanent() {
                    navController.navigate(GenerateVPViewModel.NavRoute.saveScreen)
                }
            })
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        // Hands the activity to the view model before anything else here touches it.
        viewModel.assignActivity(activity)
        setDefaultOrientation(this)
        supportBiometrics =
            BiometricsHelper(activity).canAuthenticate()

        // The isRegistered guards avoid EventBus's exception for registering a subscriber twice.
        // This matters for the view model, which viewModels() keeps alive across activity
        // recreation.
        if (!EventBus.getDefault().isRegistered(viewModel)) {
            EventBus.getDefault().register(viewModel)
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Both checks run on every emission, so one state with a non-blank errorCode and a
        // non-zero toastMessageId shows both the dialog and the toast.
        viewModel.uiState.observe(this) { uiState ->
            val toastMessageId = uiState.toastMessageId
            val errorCode = uiState.errorCode
            if (!errorCode.isBlank()) {
                showErrorDialogAndGoBack(errorCode)
            }
            if (toastMessageId != 0) {
                CommonViews.normalToast(this, resources.getString(toastMessageId))
            }
        }

        setContent {
            // rememberNavController returns the same controller across recompositions, so the
            // field keeps pointing at the graph's controller.
            navController = rememberNavController()
            val stateNavController = remember { mutableStateOf(navController) }
            NavGraph(navController = stateNavController.value, viewModel = viewModel)
        }
    }

    /**
     * Unregisters before super.onDestroy() so that no event reaches a destroyed activity or its
     * view model through this instance.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(viewModel)) {
            EventBus.getDefault().unregister(viewModel)
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes are ignored. An empty grantResults array, as from a cancelled
        // request, counts as a denial and posts ApplyVpEvent.
        if (requestCode == VPScreenshotHelper.REQUEST_CODE_EXTERNAL_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EventBus.getDefault().post(TakeScreenshotAndApplyVpEvent())
            } else {
                EventBus.getDefault().post(ApplyVpEvent())
            }
        }
    }

    /**
     * MAIN delivery starts the biometric flow on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RestartFirstTimeBioAuthEvent) {
        bioHelperFirstTimeSetup()
    }

    /**
     * The dialog's button triggers a back press, so confirming the error leaves this screen.
     */
    private fun showErrorDialogAndGoBack(errorMsg: String) {
        CommonViews.createGeneralErrorDialog(
            activity,
            errorMsg
        ) { _: DialogInterface?, _: Int -> activity.onBackPressed() }.show()
    }

    /**
     * Each tip string resource is passed through HTMLHelper.processHtmlHeadingBoldString before it
     * is shown. The icon has a null contentDescription, so accessibility services skip it and only
     * the text is read.
     */
    @Composable
    private fun TipLine(drawableResId: Int, text: Int) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(id = drawableResId),
                contentDescription = null,
                modifier = Modifier
                    .clip(CircleShape)
                    .padding(vertical = 10.dp),
            )

            Text(
                text = HTMLHelper.processHtmlHeadingBoldString(resources.getString(text)),
                modifier = Modifier
                    .padding(horizontal = 5.dp),
                color = Color.Black,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }

    /**
     * Shows a centred heading followed by four icon-and-text tips, in the order of the calls
     * below.
     */
    @Composable
    fun Explanation() {
        Column(
            modifier = Modifier.padding(horizontal = outsideHorizentalMargin),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.generate_vp_tips_heading),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(vertical = 24.dp),
                color = Color.Black,
                style = MaterialTheme.typography.headlineMedium,
            )

            TipLine(R.drawable.icon_key, R.string.generate_vp_tip1)
            TipLine(R.drawable.icon_face, R.string.generate_vp_tip2)
            TipLine(R.drawable.icon_access, R.string.generate_vp_tip3)
            TipLine(R.drawable.icon_like, R.string.generate_vp_tip4)

        }

    }

    @Composable
    fun OpenMyVault(onClick: () -> Unit) {
        val text = stringResource(R.string.generate_vp_open_your_vault_button)
        // The first argument is the modifier and the third is the label. The click action goes
        // straight to the caller's lambda.
        BlueButton(Modifier.fillMaxWidth().fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp), null, text, onClick)
    }

    @Composable
    fun HomeViewTitle(vp: String) {
        // Keying remember on vp recreates the state whenever the argument changes, so the
        // displayed password always follows the newest value.
        val vpString = remember(vp) { mutableStateOf(vp) }

        Column(
            modifier = Modifier.padding(horizontal = outsideHorizentalMargin),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.generate_vp_title),
                color = Color.Black,
                style = MaterialTheme.typography.titleLarge,
            )

            Spacer(
                modifier = Modifier.padding(vertical = 12.dp),
            )

            Text(
                text = vpString.value,
                modifier = Modifier
                    .padding(top = 1.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color(0xFF00A91D),
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.Black,
            )
        }
    }

    @Composable
    fun HomeScreen(navController: NavHostController, uiState: GenerateVPViewModel.UiState) {
        // Logs on every composition of this screen, not just on navigation to it.
        Log.info("HomeScreen = ")

        PwmTheme {
            // The home and bio-login routes show the complete home screen: title, tips, the open
            // button and the signed-in bubble.
            HomeScreenContent(uiState, this, navController)()
        }
    }

    @Composable
    fun NavGraph(navController: NavHostController, viewModel: GenerateVPViewModel) {
        // The default UiState() gives the graph a value on the first frame, before the LiveData
        // has emitted.
        val uiState = viewModel.uiState.observeAsState(GenerateVPViewModel.UiState())

        // Both home routes render HomeScreen from the same state; the save route renders the save
        // screen.
        NavHost(navController = navController, startDestination = GenerateVPViewModel.NavRoute.homeScreen) {
            composable(GenerateVPViewModel.NavRoute.homeScreen) {
                // The first home route builds its content from the shared uiState and invokes the
                // result with this route's back-stack entry.
                NavGraphHomeEntryOne(this@GenerateVPActivity, navController, uiState)(it)
            }

            composable(GenerateVPViewModel.NavRoute.homeScreenWithBioLogin) {
                // Same call pattern as the first home route, using the second entry builder for
                // the bio-login route.
                NavGraphHomeEntryTwo(this@GenerateVPActivity, navController, uiState)(it)
            }
            composable(GenerateVPViewModel.NavRoute.saveScreen) {
                // The save route receives the view model itself rather than the observed state.
                NavGraphSaveEntry(navController, viewModel)(it)
            }
        }
    }

    /**
     * The green background image is always drawn. The account-name bubble shows only when
     * accountName is non-empty and only during the first 2000 ms after this composable enters
     * composition.
     */
    @Composable
    fun SignedInAsToast(accountName: String = "")
    {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(id = R.drawable.img_green_bg),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter),
                contentScale = ContentScale.FillWidth
            )


            var shouldShow by remember { mutableStateOf(true) }

            // Hide the bubble again after a short while
            LaunchedEffect(Unit) {
                delay(timeMillis = 2000)
                shouldShow = false
            }

            if (shouldShow && accountName.isNotEmpty()) {
                Surface(
                    modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(horizontal = 20.dp, vertical = 20.dp),
                    shape = RoundedCornerShape(20)
                ) {
                    Text(
                        text = accountName
                    )
                }
            }
        }

    }

    companion object {
        /**
         * Every log line from this activity carries the "[VP] " prefix.
         */
        private val Log = MyLogger(LoggerFactory.getLogger(GenerateVPActivity::class.java), "[VP] ")
    }
}
