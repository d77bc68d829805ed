/*
 * Shows one of three help pages in a Compose view, picked by a page id string read from the
 * fragment arguments. setUpView fills the layout's compose_view with MainView inside PwmTheme and
 * a Surface. MainView maps the id to a string resource and converts it to spanned text with
 * HTMLHelper. It shows that text in a hosted TextView, adds a security-settings button on the
 * unlock page, and adds a reset-password link on the unlock and find-password pages. The close
 * icon, back key, settings button and non-local reset path all pop the activity's fragment back
 * stack.
 */
package com.pelsavio.directpass.fragment.VaultPassword

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.os.bundleOf
import com.pelsavio.directpass.Composables.BaseFragmentWithComposableView
import com.pelsavio.directpass.Composables.GrayButton
import com.pelsavio.directpass.R
import com.pelsavio.directpass.activity.ResetMasterPasswordOidc
import com.pelsavio.directpass.helper.AccountStatusHelper
import com.pelsavio.directpass.helper.HTMLHelper
import com.pelsavio.directpass.misc.MyLogger
import com.pelsavio.directpass.theme.PwmTheme
import com.pelsavio.directpass.utils.CommonUtils
import org.slf4j.LoggerFactory

/**
 * pageId should be one of the companion constants, which are compared by string equality. It is
 * kept in the arguments, so a fragment the system makes again shows the same page.
 */
class VPTipsFragment() : BaseFragmentWithComposableView()
{
    /**
     * Only this constructor fills the arguments; a fragment built with the no-arg constructor and
     * never given a "pageId" argument fails when pageId is first read.
     */
    constructor(pageId: String) : this() { arguments = bundleOf("pageId" to pageId) }
    /**
     * Read from the bundle on every access; requireArguments throws when there are no arguments,
     * and the !! throws when the key is absent.
     */
    val pageId: String get() = requireArguments().getString("pageId")!!
    /**
     * Lazy is needed because property initializers run before the secondary constructor body sets
     * the arguments, so reading pageId eagerly would fail during construction.
     */
    private val Log by lazy { MyLogger(LoggerFactory.getLogger(VPTipsFragment::class.java), "[VPTips][${pageId}] ") }

    /**
     * Pops this fragment and returns true to report the back press as handled.
     */
    override fun onBackPressed(): Boolean
    {
        requireActivity().supportFragmentManager.popBackStack()
        return true
    }

    /**
     * The caller's modifier is applied before clickable, so any padding it adds becomes part of
     * the tap area.
     */
    @Composable
    private fun ResetMyPasswordLink(
        modifier: Modifier = Modifier,
        onClick: () -> Unit = {},
    )
    {
        val text = resources.getString(R.string.without_bio_validate_vp_reset_link)
        Text(
            text = text,
            modifier = Modifier.then(modifier).clickable { onClick() },
            color = Color(0xff0074e8),
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    @Composable
    fun MainView()
    {
        // Stays as this literal when pageId matches no constant; the match is exact string
        // equality, so a differently cased id also lands here.
        var tipContent = "Invalid page id"
        Log.debug("How to unlock = ")
        if (pageId == HOW_TO_UNLOCK_APP)
            tipContent = resources.getString(R.string.tip_page_how_to_unlock_pwm)
        else if (pageId == WHERE_CAN_FIND_VP)
            tipContent = resources.getString(R.string.tip_page_where_to_find_my_password)
        else if (pageId == HOW_TO_CREATE_STRONG_VP)
            tipContent = resources.getString(R.string.tip_page_how_to_create_strong_password)

        // SpaceBetween on a full-height column keeps the close icon and tip at the top and pushes
        // the reset link row to the bottom.
        Column(
            modifier =
                Modifier
                    .fillMaxHeight()
                    .padding(horizontal = 20.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        )
        {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            )
            {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                )
                {
                    Image(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier
                            .scale(1.5f)
                            .clickable()
                            {
                                // Closes the page the same way as onBackPressed.
                                requireActivity().supportFragmentManager.popBackStack()
                            },
                    )
                }
                // When HTMLHelper returns null the raw resource string is shown unchanged.
                val tipPageContent = HTMLHelper.getSpannedString(requireContext(), tipContent) ?: tipContent
                // A classic TextView is hosted because it takes the CharSequence from HTMLHelper
                // directly; update sets it again whenever tipPageContent changes.
                AndroidView(
                    factory =
                        { context ->
                            TextView(context)
                        },
                    update =
                        { textView ->
                            textView.text = tipPageContent
                        }
                )
                if (pageId == HOW_TO_UNLOCK_APP)
                {
                    val settingsButtonText = stringResource(R.string.without_bio_validate_vp_go_to_settings)
                    // The click pops this fragment first and then opens the system security
                    // settings; request code 0 is not handled anywhere in this class.
                    GrayButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 10.dp),
                        text = settingsButtonText,
                        onClick =
                            {
                                onBackPressed()
                                startActivityForResult(Intent(Settings.ACTION_SECURITY_SETTINGS), 0)
                            },
                    )
                }
            }
            if (pageId == WHERE_CAN_FIND_VP || pageId == HOW_TO_UNLOCK_APP)
            {
                // weight with fill set to false lets the link row take at most the leftover height
                // without being stretched to fill it.
                Row(
                    modifier = Modifier.weight(1f, fill = false),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                )
                {
                    //
                    // reset my master password link
                    //
                    val context = LocalContext.current
                    // In local mode CommonUtils handles the forgotten password and this fragment
                    // is not popped here; otherwise the OIDC reset activity starts from the
                    // composition's context and the fragment is popped.
                    ResetMyPasswordLink(onClick = {
                        if (AccountStatusHelper.isLocalMode(requireActivity()))
                        {
                            CommonUtils.actionForForgetMasterPassword(requireActivity(), false)
                        }
                        else
                        {
                            context.startActivity(Intent(context, ResetMasterPasswordOidc::class.java))
                            requireActivity().supportFragmentManager.popBackStack()
                        }
                    })

                }
            }
        }
    }

    override fun setUpView(view: View)
    {
        // The !! fails at once if the layout from setUpLayout has no compose_view.
        val composeView = view.findViewById<ComposeView>(R.id.compose_view)!!
        composeView.setContent {
            PwmTheme {
                Surface {
                    MainView()
                }
            }
        }
    }

    override fun init()
    {
    }

    /**
     * Returning true for both enter and exit turns on the base class's animations for this page.
     */
    override fun setUpEnterAnimation(): Boolean
    {
        return true
    }

    override fun setUpExitAnimation(): Boolean
    {
        return true
    }

    override fun setUpLayout(): Int
    {
        return R.layout.fragment_composeview_no_scroll
    }

    /**
     * Each page id passed to the constructor must equal one of these strings exactly for its tip
     * and extra controls to appear.
     */
    companion object
    {
        const val HOW_TO_UNLOCK_APP = "how to unlock app"
        const val WHERE_CAN_FIND_VP = "where to find my password"
        const val HOW_TO_CREATE_STRONG_VP = "how to create strong password"
    }
}
