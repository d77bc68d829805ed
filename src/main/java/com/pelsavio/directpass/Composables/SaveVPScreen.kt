/*
 * Shows a freshly generated vault password and gives the user ways to keep it before leaving the
 * screen. MainView lays out a title, a password card with a copy button, a screenshot button, an
 * OK button and, only when the view model allows biometric login, a link back to it. The
 * screenshot path goes through a confirmation dialog driven by a local showPrompt flag; confirming
 * pushes ScreenshotVPFragment on top of the activity's content view. The OK path navigates home,
 * turns fingerprint mode off and then applies the generated password, in that order.
 */
package com.pelsavio.directpass.Composables

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CenterFocusStrong
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.draw.scale
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController
import com.pelsavio.directpass.R
import com.pelsavio.directpass.ViewModel.GenerateVPViewModel
import com.pelsavio.directpass.fragment.VaultPassword.ScreenshotVPFragment
import com.pelsavio.directpass.helper.AccountStatusHelper
import com.pelsavio.directpass.helper.BiometricsHelper
import com.pelsavio.directpass.event.RestartFirstTimeBioAuthEvent
import com.pelsavio.directpass.misc.MyLogger
import com.pelsavio.directpass.theme.PwmTheme
import com.pelsavio.directpass.utils.CommonUtils
import com.pelsavio.directpass.views.CommonViews
import org.slf4j.LoggerFactory
import org.greenrobot.eventbus.EventBus

/**
 * Holds no instance state; every composable and helper lives in the companion object, so callers
 * use them as SaveVPScreen.MainView and so on.
 */
class SaveVPScreen {
    companion object {
        /**
         * Shared logger whose messages carry the "[Save][VP] " prefix, exposed to other classes
         * through getLog.
         */
        private val Log = MyLogger(LoggerFactory.getLogger(SaveVPScreen::class.java), "[Save][VP] ")
        fun getLog(): MyLogger {
            return Log
        }

        @Composable
        fun MainView(navController: NavHostController, viewModel: GenerateVPViewModel) {
            // The same activity is used for the dialog strings, the fingerprint setting and the
            // fragment transaction further down.
            val activity: FragmentActivity = viewModel.activity
            PwmTheme() {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Color.White,
                    contentColor = Color.Black,
                ) {
                    ////////////////////////////////////////////////////////////
                    var showPrompt by remember { mutableStateOf(false) }
                    // showPrompt survives recomposition through remember but is not saved across
                    // activity recreation. Both callbacks set it back to false so the dialog
                    // leaves on the next recomposition; onOK clears it before pushing the
                    // screenshot fragment.
                    if (showPrompt) {
                        RequestScreenshotPermission(activity,
                            onOK = {
                                showPrompt = false
                                navigateScreenshotFragment(activity, viewModel.generatedVaultPassword)
                            },
                            onCancel = {
                                showPrompt = false
                            }
                        )
                    }

                    ////////////////////////////////////////////////////////////
                    Column(
                        modifier = Modifier
                            .padding(34.dp, 12.dp)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // A Spacer with only top padding acts as a fixed vertical gap, here 20 dp.
                        Spacer(modifier = Modifier.padding(top = 20.dp))
                        PageTitle(viewModel.titleSaveVaultPassword)

                        Spacer(modifier = Modifier.padding(top = 60.dp))
                        // The password is passed as a plain String taken from the view model at
                        // composition time.
                        CopyVaultPassword(viewModel.generatedVaultPassword)

                        Spacer(modifier = Modifier.padding(top = 22.dp))
                        // The click only raises the flag; the dialog itself is composed at the top
                        // of this Surface on the next recomposition.
                        TakeScreenshot(onClick = {
                            showPrompt = true
                        })

                        // The three steps run synchronously inside the click handler: navigate to
                        // the home route, store fingerprint mode as false through
                        // AccountStatusHelper, then call applyGeneratedPassword on the view model.
                        JustUnlockPasswordManager {
                            // Save Vault Password
                            navController.navigate(GenerateVPViewModel.NavRoute.homeScreen)

                            // Disable fingerprint
                            AccountStatusHelper.setFingerprintMode(activity, false)
                            viewModel.applyGeneratedPassword()
                        }

                        Spacer(Modifier.padding(vertical = 20.dp))
                        // canBioLogin is read during composition, so the link and its trailing 30
                        // dp gap appear only while it is true.
                        if (viewModel.canBioLogin) {
                            // After navigating to the biometric home route, a
                            // RestartFirstTimeBioAuthEvent is posted on the default EventBus for
                            // whatever subscribers are registered at that moment.
                            BackToBioLogin(viewModel, onClick = {
                                navController.navigate(GenerateVPViewModel.NavRoute.homeScreenWithBioLogin)
                                EventBus.getDefault().post(RestartFirstTimeBioAuthEvent())
                            })
                            Spacer(Modifier.padding(vertical = 30.dp))
                        }
                    }
                }
            }
        }

        @Composable
        private fun PageTitle(title: String) {
            Text(
                title,
                color = Color.Black,
                style = MaterialTheme.typography.titleLarge,
            )
        }

        /**
         * Stacks three layers in one Box: the safe-box image, a centred pill holding the password,
         * and a copy button pinned to the bottom centre.
         */
        @Composable
        fun CopyVaultPassword(generatedVP: String) {
            val context =  LocalContext.current
            val res = context.resources
            // propagateMinConstraints passes the Box's minimum size down to every child, so each
            // layer is at least as large as the Box's incoming minimum.
            Box(contentAlignment = Alignment.Center, propagateMinConstraints = true) {
                // scale(1.4f) enlarges only the drawing by 40 percent; the measured size stays at
                // full width, so the image can spill past the Box edges.
                Image(
                    painterResource(R.drawable.img_green_safe_box),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .scale(1.4f)
                )
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // RoundedCornerShape(50) means 50 percent corners, which gives pill-shaped
                    // ends; the pill takes 90 percent of the available width.
                    Box(
                        modifier = Modifier
                            .background(Color(0xFFECFBF6), shape = RoundedCornerShape(50))
                            .border(1.dp, Color.White, RoundedCornerShape(50))
                            .fillMaxWidth(0.9f),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = generatedVP,
                            color = Color(0xFF00A91D),
                            fontWeight = FontWeight.Black,
                            textAlign = TextAlign.Center ,
                            style = MaterialTheme.typography.titleLarge,
                            modifier = Modifier
                                .align(Alignment.Center)
                                .padding(vertical = 7.dp),
                        )
                    }
                }

                // The 60 dp bottom padding raises the button off the Box's bottom edge. A click
                // copies the password to the clipboard and then shows a toast with the copy icon,
                // both read from the context's resources.
                CopyButtonOnSaveScreen(modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 60.dp), Icons.Outlined.ContentCopy, res.getString(R.string.save_vp_copy_button), Color.White, Color.Transparent, onClick = {
                    CommonUtils.copyTextToClipboard(context, generatedVP)
                    val copiedIcon: Drawable =  res.getDrawable(R.drawable.ic_copy)
                    CommonViews.normalToast(context, res.getString(R.string.save_vp_copied_toast), copiedIcon)
                })
            }
        }

        /**
         * textColor affects only the label, since the icon tint is always white; backgroundColor
         * becomes the button's container colour, which callers here pass as transparent.
         */
        @Composable
        private fun CopyButtonOnSaveScreen(modifier: Modifier, buttonIcon: ImageVector, buttonText: String, textColor: Color , backgroundColor : Color , onClick: () -> Unit) {
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // RoundedCornerShape(10) is a percentage, so corners are rounded by 10 percent of
                // the button's size.
                Button(
                    onClick = onClick,
                    shape = RoundedCornerShape(10),
                    colors = ButtonDefaults.buttonColors(containerColor = backgroundColor)
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = buttonIcon,
                            tint = Color.White,
                            contentDescription = null
                        )
                        Text(
                            text = buttonText,
                            color = textColor ,
                            style = MaterialTheme.typography.titleLarge,
                            modifier = Modifier.padding(horizontal = 5.dp , vertical = 5.dp)
                        )
                    }
                }
            }
        }

        @Composable
        private fun TakeScreenshot(onClick: () -> Unit) {
            // Full-width button with a leading focus icon and 12 dp of vertical padding; the click
            // is passed straight through to the caller.
            BlueButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                leadingIconVec = Icons.Outlined.CenterFocusStrong,
                text = stringResource(R.string.save_vp_screenshot_button),
                onClick = onClick
            )
        }

        @Composable
        private fun JustUnlockPasswordManager(onClick: () -> Unit) {
            // Full-width gray button with 10 dp of vertical padding; its click runs the
            // save-and-go-home handler from MainView.
            GrayButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 10.dp),
                text = stringResource(R.string.save_vp_ok_button),
                onClick = onClick
            )
        }

        @Composable
        fun BackToBioLogin(model: GenerateVPViewModel , onClick: () -> Unit = {}) {
            val line  = model.acquireActivity().resources.getString(R.string.save_vp_unlock_with_bio_link)
            Text(
                line,
                modifier = Modifier
                    .clickable { onClick() }
                    .fillMaxWidth(),
                color = Color(0xFF0074E8),
                textAlign = TextAlign.Center ,
                style = MaterialTheme.typography.labelLarge,
            )
        }

        @Composable
        private fun RequestScreenshotPermission(activity: FragmentActivity, onOK: () -> Unit, onCancel: () -> Unit) {
            // onDismissRequest does nothing, so tapping outside or pressing back leaves the dialog
            // open. Only the OK or cancel callbacks close it, by clearing showPrompt in MainView.
            Dialog(
                onDismissRequest = {},
            ) {
                // Title, description and both button labels come from string resources; the OK and
                // cancel buttons map to onOK and onCancel respectively.
                YesNoCustomDialog(
                    Modifier, null,
                    activity.resources.getString(R.string.save_vp_screenshot_popup_title),
                    activity.resources.getString(R.string.save_vp_screenshot_popup_desc),
                    activity.resources.getString(R.string.common_ok),
                    activity.resources.getString(R.string.save_vp_screenshot_popup_cancel_button),
                    onOK, onCancel)
            }
        }

        /**
         * The fragment is added over android.R.id.content, so it covers the Compose UI instead of
         * replacing it. The back-stack entry is named after BiometricsHelper's simple class name,
         * so pressing back pops the fragment. commitAllowingStateLoss commits even after the
         * activity has saved its state, and in that case the transaction can be lost if the
         * activity is recreated.
         */
        private fun navigateScreenshotFragment(activity: FragmentActivity, generatedVP: String) {
            // The fragment receives the password string directly along with the flag true.
            val fragment = ScreenshotVPFragment(generatedVP, true)
            activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(BiometricsHelper::class.java.simpleName)
                .commitAllowingStateLoss()
        }
    }
}
