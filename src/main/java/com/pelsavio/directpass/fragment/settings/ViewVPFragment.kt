/*
 * Shows the current vault password in large text inside a Compose view, hosted by an XML layout
 * with an action bar, and offers buttons to copy it or open a screenshot screen. The screenshot
 * button checks storage permission: without it, it sets ShowPrompt in the view model's UI state so
 * MainView shows a confirmation dialog. Confirming that dialog, or already having permission,
 * posts LaunchScreenshotUiEvent on EventBus, and onEvent then adds ScreenshotVPFragment on top.
 * Events only arrive after init registers the fragment, and onDestroy unregisters it. The same UI
 * state carries an error code and a toast message id, which the observer in init turns into an
 * error dialog or a toast.
 */
package com.pelsavio.directpass.fragment.settings

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CenterFocusWeak
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.pelsavio.directpass.Composables.BaseFragmentWithComposableView
import com.pelsavio.directpass.Composables.GrayButton
import com.pelsavio.directpass.Composables.RedButton
import com.pelsavio.directpass.Composables.YesNoCustomDialog
import com.pelsavio.directpass.R
import com.pelsavio.directpass.ViewModel.SaveVaultPasswordViewModel
import com.pelsavio.directpass.event.LaunchScreenshotUiEvent
import com.pelsavio.directpass.fragment.VaultPassword.ScreenshotVPFragment
import com.pelsavio.directpass.helper.BiometricsHelper
import com.pelsavio.directpass.helper.VPScreenshotHelper
import com.pelsavio.directpass.misc.MyLogger
import com.pelsavio.directpass.theme.PwmTheme
import com.pelsavio.directpass.utils.CommonUtils
import com.pelsavio.directpass.views.CommonViews
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.slf4j.LoggerFactory

/**
 * Show vault password
 */
class ViewVPFragment: BaseFragmentWithComposableView() {

    private val Log = MyLogger(
        LoggerFactory.getLogger(ChangeVPFragment::class.java),
        "[View][VP] "
    )

    /**
     * Scoped to this fragment and built through its Factory, so MainView, the observer in init and
     * navigateScreenshotFragment all read the same state and password.
     */
    private val viewModel: SaveVaultPasswordViewModel by viewModels {
        SaveVaultPasswordViewModel.Factory
    }

    // ------------------------
    // Compose
    // ------------------------
    @Composable
    private fun RequestScreenshotPermission(onOK: () -> Unit, onCancel: () -> Unit) {
        // The empty onDismissRequest means a back press or outside tap does not close the dialog;
        // only the OK or cancel buttons do, and both clear showPrompt.
        Dialog(
            onDismissRequest = {},
        ) {
            var title = resources.getString(R.string.save_vp_screenshot_popup_title)
            var message = resources.getString(R.string.save_vp_screenshot_popup_desc)
            var okText = resources.getString(R.string.common_ok)
            var cancelText = resources.getString(R.string.save_vp_screenshot_popup_cancel_button)
            YesNoCustomDialog(
                modifier = Modifier,
                title = title,
                description = message,
                okButtonText = okText,
                cancelButtonText = cancelText,
                onOK = onOK,
                onCancel = onCancel,
            )
        }

    }

    @Composable
    fun MainView() {
        Log.debug("View VP = ")

        val configuration = LocalConfiguration.current
        val screenHeight = configuration.screenHeightDp.dp
        val screenWidth = configuration.screenWidthDp.dp

        // The default UiState() gives the first composition a value before the LiveData emits, and
        // every later emission recomposes this view.
        val state by viewModel.uiState.observeAsState(SaveVaultPasswordViewModel.UiState())
        // Read directly from the view model rather than observed, so the text and the copied value
        // reflect it as of the latest recomposition.
        val currentVaultPassword = viewModel.currentVaultPassword
        Column(
            modifier = Modifier
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Comparing with true means a null ShowPrompt counts as not showing the prompt.
            if (state.ShowPrompt == true) {
                RequestScreenshotPermission(
                    onOK = {
                        viewModel.changeUiState(showPrompt = false)
                        EventBus.getDefault().post(LaunchScreenshotUiEvent())
                    },
                    onCancel = {
                        viewModel.changeUiState(showPrompt = false)
                    })
            }
            // Places the password near the upper middle of the screen; for example, an 800dp-tall
            // screen gives (800 / 2) - 200 = 200dp of space above it.
            Spacer(
                modifier = Modifier
                    .size(width = screenWidth, (screenHeight / 2) - 200.dp))
            Text(text = currentVaultPassword,
                style = MaterialTheme.typography.displaySmall,
                color = Color(0xFF00A91D))

            // Buttons
            Spacer(modifier = Modifier.padding(top = screenHeight / 4 ))
            // Copies the password, then shows a toast with a copy icon only while the fragment is
            // still attached to a context.
            RedButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 20.dp, top = 12.dp, bottom = 12.dp),
                leadingIconVec = Icons.Outlined.ContentCopy,
                text = resources.getString(R.string.save_vp_copy_button),
                enabled = true,
                onClick = {
                    CommonUtils.copyTextToClipboard(context, currentVaultPassword)
                    val copiedIcon = resources.getDrawable(R.drawable.ic_copy)
                    context?.let {
                        CommonViews.normalToast(it,
                            resources.getString(R.string.save_vp_copied_toast),
                            copiedIcon)
                    }
                })
            Spacer(modifier = Modifier.padding(top = 6.dp))
            // Storage permission decides whether the user is asked first; with permission the
            // prompt is cleared and the screenshot event is posted at once.
            GrayButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 20.dp, top = 12.dp, bottom = 12.dp),
                leadingIconVec = Icons.Outlined.CenterFocusWeak,
                text = resources.getString(R.string.save_vp_screenshot_button),
                onClick = {
                    val activity = requireActivity()
                    if (!VPScreenshotHelper.hasStoragePermissions(activity)) {
                        viewModel.changeUiState(showPrompt = true)
                    } else {
                        viewModel.changeUiState(showPrompt = false)
                        EventBus.getDefault().post(LaunchScreenshotUiEvent())
                    }
                })

        }
    }

    override fun setUpLayout(): Int {
        return R.layout.fragment_composeview_and_actionbar
    }

    /**
     * Registration is guarded by isRegistered so that calling init more than once does not
     * register the fragment twice on EventBus.
     */
    override fun init() {
        // observer
        val uiStateObserver = Observer<SaveVaultPasswordViewModel.UiState> { uiState ->
            val toastMessageResourceId = uiState.ToastMessageId
            // A non-blank error code opens an error dialog, and a toast id of 0 means there is no
            // toast to show; both checks run on every emission.
            val errorCode = uiState.ErrorCode
            if(!errorCode.isBlank()) openErrorDialog(errorCode)
            if (toastMessageResourceId != 0) {
                val toastMessage = resources.getString(toastMessageResourceId)
                context?.let { CommonViews.normalToast(it, toastMessage) }
            }
        }

        // Observes with the fragment itself as lifecycle owner, so delivery stops once the
        // fragment is destroyed.
        viewModel.uiState.observe(this, uiStateObserver)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Launch screenshot
     */
    fun navigateScreenshotFragment() {
        val currentVaultPassword = viewModel.currentVaultPassword
        // The screenshot screen receives the password captured at the moment of navigation,
        // together with a false flag.
        val fragment = ScreenshotVPFragment(currentVaultPassword, false)
        val activity = requireActivity()
        val fragmentManager = activity.supportFragmentManager
        // The screen is added over the activity's content view rather than replacing it, so this
        // fragment stays underneath and is shown again when the entry is popped.
        // commitAllowingStateLoss lets the commit go through even after state is saved, at the
        // cost of possibly losing it on restore.
        fragmentManager.beginTransaction().add(android.R.id.content, fragment)
            .addToBackStack(BiometricsHelper::class.java.simpleName)
            .commitAllowingStateLoss()
    }

    /**
     * Observer @start
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LaunchScreenshotUiEvent) {
        // ThreadMode.MAIN delivers the event on the main thread, where the fragment transaction
        // must run, whatever thread posted it.
        navigateScreenshotFragment()
    }
    /**
     * Observer @end
     */

    protected override fun onBackPressed(): Boolean {
        // Pops the top entry of the activity's back stack and returns true so the press counts as
        // handled.
        val activity = requireActivity()
        val fragmentManager = activity.supportFragmentManager
        fragmentManager.popBackStack()
        return true
    }

    override fun onDestroy() {
        // Pairs with the registration in init so that EventBus stops delivering events to a
        // destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The non-null assertions throw if the layout from setUpLayout lacks any of these ids.
     */
    override fun setUpView(view: View) {
        // Change title
        view.findViewById<TextView>(R.id.action_bar_title)!!.text = resources.getString(R.string.view_vp_page_title)

        // The action bar back button pops the back stack the same way onBackPressed does.
        view.findViewById<ImageButton>(R.id.btn_back)!!.setOnClickListener{
            val fragmentManager = requireActivity().supportFragmentManager
            fragmentManager.popBackStack()
        }

        val composeView = view.findViewById<ComposeView>(R.id.compose_view)!!
        // MainView runs inside the app theme on a full-size surface, so its text and buttons take
        // the theme's colours and typography.
        composeView.setContent {
            PwmTheme {
                // A surface container using the 'background' color from the theme
                Surface(modifier = Modifier.fillMaxSize()) {
                    MainView()
                }
            }
        }
    }

    override fun setUpEnterAnimation(): Boolean {
        return true
    }

    override fun setUpExitAnimation(): Boolean {
        return true
    }
}
