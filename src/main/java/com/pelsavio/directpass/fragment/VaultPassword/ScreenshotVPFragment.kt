/*
 * Shows a generated vault password on a white Compose screen, captures that screen with
 * VPScreenshotHelper and, on a first-time login, passes the password to VaultPasswordHelper. The
 * password and login flag live in the fragment arguments and are read on each access. When the
 * view is built, a delayed capture-and-apply step starts straight away. EventBus events delivered
 * on the main thread can rerun that step, run only the capture, run only the apply, or go back.
 * The progress marker is shown while a delayed step waits and hidden just before the capture runs.
 */
package com.pelsavio.directpass.fragment.VaultPassword

import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import com.pelsavio.directpass.Composables.BaseFragmentWithComposableView
import com.pelsavio.directpass.R
import com.pelsavio.directpass.event.ApplyVpEvent
import com.pelsavio.directpass.event.BackFromVpEvent
import com.pelsavio.directpass.event.TakeScreenshotAndApplyVpEvent
import com.pelsavio.directpass.event.TakeScreenshotVpEvent
import com.pelsavio.directpass.helper.VPScreenshotHelper
import com.pelsavio.directpass.helper.VaultPasswordHelper
import com.pelsavio.directpass.misc.MyLogger
import com.pelsavio.directpass.theme.PwmTheme
import com.pelsavio.directpass.utils.CommonUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.slf4j.LoggerFactory

class ScreenshotVPFragment() : BaseFragmentWithComposableView() {
    // Kept in the arguments, so a fragment the system makes again has them too.
    constructor(vaultPassword: String, firstTimeLogin: Boolean) : this() {
        arguments = bundleOf("vaultPassword" to vaultPassword, "firstTimeLogin" to firstTimeLogin)
    }
    /**
     * requireArguments throws if no arguments were set, and the !! throws if the key is missing,
     * for example when the no-arg constructor is used on its own.
     */
    val vaultPassword: String get() = requireArguments().getString("vaultPassword")!!
    /**
     * getBoolean yields false when the key is absent, so a fragment without arguments for it
     * behaves as a returning login.
     */
    val firstTimeLogin: Boolean get() = requireArguments().getBoolean("firstTimeLogin")
    private val Log = MyLogger(LoggerFactory.getLogger(ScreenshotVPFragment::class.java), "[Screenshot][VP] ")
    /**
     * Assigned only in setUpView, so applyVP and the capture methods must not run before the view
     * exists, or the lateinit access throws.
     */
    private lateinit var progressBar: View

    override fun setUpLayout(): Int {
        return R.layout.fragment_composeview_no_scroll
    }

    override fun setUpEnterAnimation(): Boolean {
        return true
    }

    override fun setUpExitAnimation(): Boolean {
        return true
    }

    override fun init() {
        // The check matters because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun setUpView(v: View) {
        val composeView = v.findViewById<ComposeView>(R.id.compose_view)!!
        progressBar = v.findViewById<View>(R.id.marker_progress)!!
        composeView.setContent {
            PwmTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    MainView()
                }
            }
        }
        // The first capture does not wait for any event; it runs as soon as the content is set.
        takeScreenshotAndApplyVP()
    }

    /**
     * Pops the activity's back stack rather than removing this fragment directly, and returning
     * true marks the back press as handled.
     */
    override fun onBackPressed(): Boolean {
        val fragMgr = requireActivity().supportFragmentManager
        fragMgr.popBackStack()
        return true
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, which lets each handler touch progressBar and
     * call requireActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TakeScreenshotAndApplyVpEvent) {
        takeScreenshotAndApplyVP()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TakeScreenshotVpEvent) {
        takeScreenshot()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ApplyVpEvent) {
        applyVP()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BackFromVpEvent) {
        onBackPressed()
    }

    private fun applyVP() {
        progressBar.visibility = View.VISIBLE
        // No capture happens here, and the marker stays visible after the call; hiding it is left
        // to whatever follows in VaultPasswordHelper or elsewhere.
        VaultPasswordHelper.applyVaultPassword(requireActivity(), vaultPassword)
    }

    private fun takeScreenshot() {
        progressBar.visibility = View.VISIBLE
        CommonUtils.delayedUiAction(
            { ->
                // A fragment the system has replaced (a rotation within the delay) leaves the
                // capture to its new instance.
                if (!isAdded) return@delayedUiAction
                progressBar.visibility = View.GONE
                // If the helper returns false, nothing further happens and the screen stays with
                // the marker hidden. If it returns true on a first-time login, only the marker
                // comes back; the password is applied only when an ApplyVpEvent later reaches
                // applyVP.
                if (VPScreenshotHelper.takeScreenshot(requireActivity())) {
                    if (firstTimeLogin) {
                        progressBar.visibility = View.VISIBLE
                    } else {
                        onBackPressed()
                    }
                }
            },
            1500
        )
    }

    /**
     * Same flow as takeScreenshot, with a delay of 1000 instead of 1500. A successful first-time
     * capture goes straight on to apply the password instead of waiting for a separate event.
     */
    private fun takeScreenshotAndApplyVP() {
        progressBar.visibility = View.VISIBLE
        CommonUtils.delayedUiAction(
            { ->
                if (!isAdded) return@delayedUiAction
                // The marker is hidden before the capture and shown again only on the first-time
                // branch, so for a returning login the screen is left without it just before going
                // back.
                progressBar.visibility = View.GONE
                if (VPScreenshotHelper.takeScreenshot(requireActivity())) {
                    if (firstTimeLogin) {
                        progressBar.visibility = View.VISIBLE
                        VaultPasswordHelper.applyVaultPassword(requireActivity(), vaultPassword)
                    } else {
                        onBackPressed()
                    }
                }
            },
            1000
        )
    }

    /**
     * Wraps a second PwmTheme inside the one given to setContent, and forces a white surface with
     * black content whatever the theme supplies. Strings come from the fragment's resources, so it
     * needs an attached fragment.
     */
    @Composable
    fun MainView() {
        PwmTheme {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = Color.White,
                contentColor = Color.Black
            ) {
                Column(
                    Modifier
                        .padding(horizontal = 34.dp, vertical = 12.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Spacers with only top padding serve as fixed vertical gaps (20, 40, 30 and
                    // 22 dp) between the blocks.
                    Spacer(modifier = Modifier.padding(top = 20.dp))
                    Text(
                        text = resources.getString(R.string.screenshot_content_headline),
                        color = Color.Black,
                        style = MaterialTheme.typography.titleLarge
                    )
                    Spacer(modifier = Modifier.padding(top = 40.dp))
                    // The whole password is shown in plain text, so it ends up in the captured
                    // image.
                    CopyVaultPassword(vaultPassword)
                    Spacer(modifier = Modifier.padding(top = 30.dp))
                    Text(
                        text = resources.getString(R.string.screenshot_content_product_name),
                        color = Color.Black,
                        style = MaterialTheme.typography.displaySmall
                    )
                    Spacer(modifier = Modifier.padding(top = 22.dp))
                    Text(
                        text = resources.getString(R.string.screenshot_content_message),
                        color = Color.Black,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
        }
    }

    @Composable
    fun CopyVaultPassword(generatedVP: String) {
        val context = LocalContext.current
        val copyButtonLabel = context.resources.getString(R.string.save_vp_copy_button)

        // Children are drawn in order, each on top of the last: the safe image, then the key image
        // at the bottom centre, then the password pill. propagateMinConstraints passes the Box's
        // minimum size on to each child.
        Box(contentAlignment = Alignment.Center, propagateMinConstraints = true) {
            // scale changes only drawing, not layout size, so at 1.3 and 2.5 the images can paint
            // beyond the Box bounds without pushing other content.
            Image(
                painter = painterResource(id = R.drawable.img_green_safe_box),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .scale(1.3f)
            )
            Image(
                painter = painterResource(id = R.drawable.img_key_screenshot),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .scale(2.5f)
                    .align(Alignment.BottomCenter)
            )
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // RoundedCornerShape(50) is a percentage, so both ends of the pill are fully
                // round. The pill takes 0.9 of the available width and centres the text.
                Box(
                    modifier = Modifier
                        .background(
                            color = Color(0xFFECFBF6),
                            shape = RoundedCornerShape(50)
                        )
                        .border(1.dp, Color.White, RoundedCornerShape(50))
                        .fillMaxWidth(0.9f),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = generatedVP,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(vertical = 7.dp),
                        color = Color(0xFF00A91D),
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleLarge
                    )
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // Registration is dropped on stop, so events posted while the fragment is stopped are not
        // delivered. Any later delivery depends on init registering it again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
