/*
 * Builds a screen for sharing one passcard: it shows the passcard summary and lets the user set a
 * title, note, expiry and maximum access count. When the share button is pressed, it uploads an
 * encrypted copy and opens the system share sheet with a link for the receiver. init hands the
 * passcard to SharePasswordViewModel and generates the access code before MainView reads either.
 * Form values live in fragment fields that MainView callbacks write and uploadEncData reads. The
 * fragment is registered on the EventBus from init until onDestroy, so RetrofitHttpEvent messages
 * can raise an error dialog.
 */
package com.pelsavio.directpass.fragment.SharePassword

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.pelsavio.directpass.Composables.BaseFragmentWithComposableView
import com.pelsavio.directpass.Composables.DropdownMenuReadonly
import com.pelsavio.directpass.Composables.RedButton
import com.pelsavio.directpass.Composables.TextFieldNormal
import com.pelsavio.directpass.R
import com.pelsavio.directpass.RetrofitTask.ShareTask
import com.pelsavio.directpass.client.BaseClient
import com.pelsavio.directpass.event.RetrofitHttpEvent
import com.pelsavio.directpass.fragment.passcard.PassCardUtils
import com.pelsavio.directpass.fragment.passcard.PasswordItem
import com.pelsavio.directpass.misc.MyLogger
import com.pelsavio.directpass.model.SharePayload
import com.pelsavio.directpass.theme.PwmTheme
import com.pelsavio.directpass.utils.CommonUtils
import com.pelsavio.directpass.utils.DeviceUtils
import com.pelsavio.directpass.utils.UrlUtils
import com.pelsavio.directpass.views.CommonViews
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.slf4j.LoggerFactory
import java.util.ArrayList

/**
 * Holds the share form state and the passcard being shared. Title, note, expiry and access count
 * live in plain fields rather than Compose state, so editing them never recomposes the screen;
 * they are only read when the share button is pressed. The passcard is kept in the arguments, so a
 * fragment the system makes again has it too.
 */
class SharePasswordFragment () : BaseFragmentWithComposableView() {
    /**
     * Stores the passcard in the arguments bundle under "targetPasscard", which is the only key
     * the getter below reads.
     */
    constructor(targetPasscard: PasswordItem) : this() { arguments = bundleOf("targetPasscard" to targetPasscard) }
    /**
     * Reads the passcard again from the arguments on every access. A fragment built with the
     * no-argument constructor and never given this bundle throws here, because requireArguments
     * fails on null arguments.
     */
    val targetPasscard: PasswordItem get() = requireArguments().getSerializable("targetPasscard") as PasswordItem
    private val Log = MyLogger(LoggerFactory.getLogger(SharePasswordFragment::class.java), "[SharePassword] ")
    internal val viewModel: SharePasswordViewModel by viewModels()

    /**
     * Generated once in init and reused unchanged as the value shown on screen, copied to the
     * clipboard and sent in the upload, so all three always agree.
     */
    private var strAccessCode = ""
    private var strTitle = ""
    private var strNote = ""
    private var strExpireHour = "12 hours"
    /**
     * Hours from now until the share expires. The default of 12 matches index 2 of the expiry
     * dropdown, so the value sent agrees with what is shown before the user touches the menu.
     */
    var expireHours = 12
    /**
     * Starts at 3 to match the access-count dropdown's initial index 2. The dropdown callback sets
     * it as index + 1, giving a range of 1 to 5.
     */
    var maxAccessCount = 3

    /**
     * Passed to the text fields as their limit and checked again in their callbacks before
     * strTitle or strNote is updated.
     */
    private val TITLE_LEN_MAX = 32
    private val NOTE_LEN_MAX  = 64

    /**
     * Collects the form fields and the view model's encrypted password into a SharePayload and
     * starts the upload. The password is encrypted and base64-encoded by the view model, and the
     * payload's shareId is the data UUID from the view model.
     */
    private fun uploadEncData(model:SharePasswordViewModel, accessCode:String) {
        Log.debug("Uploading enc-data")
        val strAesEncryptedBase64Password = model.genAesEncryptedPasswordBase64()
        val strPwmUuidBase64 = model.getDataUuidBase64()
        // Seconds since epoch
        val timeNowSecondsSinceEpoch = System.currentTimeMillis() / 1000
        // expireHours * 3600 is at most 24 * 3600 = 86400, well inside Int range, before it is
        // added to the Long. For example, a now of 1000 with 12 hours gives 1000 + 43200 = 44200.
        val timeEndSecondsSinceEpoch = timeNowSecondsSinceEpoch + expireHours * 3600
        Log.debug("Current time (sec): $timeNowSecondsSinceEpoch, Target time (sec): $timeEndSecondsSinceEpoch")

        // The payload carries encData and the access code but not the secret key from
        // getSecretKeyBase64. That key travels only in the link built by showShareSheet.
        val model2share = SharePayload().apply {
            this.shareId = strPwmUuidBase64
            this.title = strTitle
            this.note = strNote
            this.expiredAt = timeEndSecondsSinceEpoch
            this.maxAccessCount = this@SharePasswordFragment.maxAccessCount
            this.accessCode = accessCode
            this.encData = strAesEncryptedBase64Password
        }

        val task = ShareTask(mActivity, model2share)
        // executeAsync returns without waiting for the upload, so the caller goes straight on to
        // the share sheet before the upload's outcome is known.
        task.executeAsync()
        Log.debug("Shared data sent")
    }

    private fun showShareSheet() {
        // The key is appended directly after the base returned by BaseClient.url, so the
        // receiver's link is base + key with no separator added here.
        val tokenValueForReceiver = viewModel.getSecretKeyBase64()
        val domain = BaseClient.url("https://vault-share.example/share#")
        val linkToReceiver = domain + tokenValueForReceiver

        val msg1 = resources.getString(R.string.share_password_message1_to_receiver)
        val msg2 = resources.getString(R.string.share_password_message2_to_receiver)
        // Fills the second message's format placeholder with the currently selected expiry hours,
        // for example 18 when the user picked the fourth option.
        val msg2Formatted = String.format(msg2, expireHours)

        // The text sent is the first message, the link and a blank line, followed by the formatted
        // expiry message.
        val strPwdLink = msg1 + linkToReceiver + "\n\n" + msg2Formatted
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, strPwdLink)
        intent.type = "text/plain"
        // A null chooser title lets the system use its default heading for the app picker.
        startActivity(Intent.createChooser(intent,null))
        Log.debug("Password Link shared")
    }

    /**
     * Selects the passcard in the view model before the access code is generated and before
     * MainView reads the getters, since those read the selected passcard's data.
     */
    override fun init() {
        tc("share_password", "PageView")
        viewModel.selectPasscard(targetPasscard)
        strAccessCode = viewModel.genAccessCode()
        Log.debug("Access code generated")
        // Replaces the field's literal default with the localized 12-hour label, which is the same
        // default option as the dropdown.
        strExpireHour = resources.getString(R.string.share_password_page_expiration_12hr)

        // The isRegistered check matters because EventBus throws when one subscriber registers
        // twice, which can happen if init runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onBackPressed(): Boolean {
        requireActivity().supportFragmentManager.popBackStack()
        return true
    }

    /**
     * Unregistering here pairs with the registration in init, so the bus no longer holds this
     * fragment once it is destroyed.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Delivered on the main thread because the handler builds and shows a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RetrofitHttpEvent) {
        when(event.what) {
            // Only events whose what equals 1681 are acted on; any other value is ignored. The
            // dialog shows the event's errorCode as text.
            1681 -> {
                CommonViews.createGeneralErrorDialog(mActivity, event.errorCode.toString(), null).show()
            }
        }
    }

    override fun setUpLayout(): Int {
        return R.layout.fragment_composeview_and_actionbar
    }

    /**
     * The layout from setUpLayout must contain action_bar_title, btn_back and compose_view; each
     * lookup uses !! and throws if an id is missing.
     */
    override fun setUpView(view: View) {
        val textViewTitle = view.findViewById<TextView>(R.id.action_bar_title)!!
        val btnBack = view.findViewById<ImageButton>(R.id.btn_back)!!
        val composeView = view.findViewById<ComposeView>(R.id.compose_view)!!
        textViewTitle.text = resources.getString(R.string.share_password_name)

        // The back button pops the fragment back stack, the same action onBackPressed performs.
        btnBack.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }
        // All form content is drawn by MainView inside the app theme on a gray full-screen
        // surface.
        composeView.setContent {
            PwmTheme {
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Gray),
                ) {
                    MainView(viewModel)
                }
            }
        }
        
    }

    override fun onResume() {
        super.onResume()
    }

    override fun setUpEnterAnimation(): Boolean {
        return true
    }

    override fun setUpExitAnimation(): Boolean {
        return true
    }

    /**
     * Draws the passcard card and the form sections. Selections are written straight into the
     * fragment fields, and only the dropdown labels are held in Compose state, so typing into the
     * text fields does not recompose this function.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Composable
    fun MainView(viewModel: SharePasswordViewModel) {
        Log.debug("View Share Password = ")
        val sharedPassword = viewModel.getSharedPassword()
        val sharedPasswordAccount = viewModel.getSharedPasswordAccount()
        val sharedPasswordPasswords = viewModel.getSharedPasswordPasswords()
        val sharedPasswordSiteUrl = viewModel.getSharedPasswordSiteUrl()
        val favIconPainter = painterResource(PassCardUtils.getIconStyleResource(viewModel.getFavIconStyle()))
        val topPrivateDomain = UrlUtils.getTopPrivateDomain(sharedPasswordSiteUrl)
        // The letter drawn over the icon is the first uppercase character of the top private
        // domain. It is only shown when the domain passes checkDomainFormat; otherwise it is empty
        // and only the icon image appears.
        val favIconChar  = if (PassCardUtils.checkDomainFormat(topPrivateDomain)) {
            PassCardUtils.get1stUpperCaseString(topPrivateDomain)
        } else {
            ""
        }

        val largeTitleStyle = MaterialTheme.typography.titleSmall
        val smallTextStyle = MaterialTheme.typography.bodySmall
        // Captured once per composition so the displayed text, the copy button and the share
        // button all use the same code.
        val shareAccessCode = strAccessCode

        val modifierUpperSection  = Modifier
            .fillMaxSize()
            .padding(horizontal = 10.dp)
        val modifierDivider       = Modifier.padding(horizontal = 10.dp, vertical = 15.dp)
        val modifierForText       = Modifier.padding(vertical = 1.dp)
        val modifierForDropmenu   = Modifier.padding(vertical = 6.dp)
        val modifierSection       = Modifier.padding(horizontal = 20.dp)

        Column(
            modifier = modifierUpperSection,
            horizontalAlignment = Alignment.CenterHorizontally) {

            Spacer(modifier = Modifier.height(20.dp))

            Card(modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.White,
                ),
                elevation = CardDefaults.elevatedCardElevation(
                    defaultElevation = 10.dp
                ),
            )
            {
                Row(modifier = Modifier.padding(12.dp),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The Box stacks the letter on top of the icon image and centres it over the
                    // icon.
                    Box(contentAlignment = Alignment.TopStart) {
                        Image(
                            painter = favIconPainter,
                            contentDescription = "favicon_char",
                            modifier = Modifier.scale(1.5f).padding(horizontal = 10.dp),
                            contentScale = ContentScale.Inside
                        )
                        Text(text = favIconChar,
                            modifier = Modifier.align(Alignment.Center),
                            style = MaterialTheme.typography.bodyLarge.copy(Color.White, fontWeight = FontWeight.Bold))
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    Column(modifier = Modifier.fillMaxSize()) {
                        Text(
                            text = sharedPasswordAccount,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = largeTitleStyle
                        )
                        Spacer(modifier = Modifier.padding(vertical = 1.dp))
                        Text(
                            text = sharedPasswordPasswords,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Text(
                            text = sharedPasswordSiteUrl,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(25.dp))

            // First Line
            Column(modifier = modifierSection) {
                Text(text = resources.getString(R.string.share_password_page_title_name), style = largeTitleStyle)
                Spacer(modifier = modifierForText)
                Text(text = resources.getString(R.string.share_password_page_title_desc), style = smallTextStyle)
                Spacer(modifier = modifierForDropmenu)
                TextFieldNormal(maxLength = TITLE_LEN_MAX) {
                    // Input longer than TITLE_LEN_MAX is ignored, so strTitle keeps the last value
                    // that fit within 32 characters.
                    if (it.text.length <= TITLE_LEN_MAX) {
                        strTitle = it.text
                    }
                }
            }
            Divider(modifier = modifierDivider)

            // Expiration
            Column(modifier = modifierSection) {
                Text(text = resources.getString(R.string.share_password_page_expiration_name)
                    , style = largeTitleStyle)
                Spacer(modifier = modifierForText)
                Text(text = resources.getString(R.string.share_password_page_expiration_desc)
                    , style = smallTextStyle)
                Spacer(modifier = modifierForDropmenu)

                // Expiration menu
                val expirationHourOptions = ArrayList<String>()
                expirationHourOptions.add(resources.getString(R.string.share_password_page_expiration_3hr))
                expirationHourOptions.add(resources.getString(R.string.share_password_page_expiration_6hr))
                expirationHourOptions.add(resources.getString(R.string.share_password_page_expiration_12hr))
                expirationHourOptions.add(resources.getString(R.string.share_password_page_expiration_18hr))
                expirationHourOptions.add(resources.getString(R.string.share_password_page_expiration_24hr))
                // Create a string value to store the selected option
                // state is a mutable that should be remembered across compositions
                val selectedOption = remember { mutableStateOf(expirationHourOptions[2]) }
                // Kept parallel to expirationHourOptions: the same index gives both the label and
                // the hours, so index 3 selects the 18-hour label and sets expireHours to 18.
                val hourValueOptions = ArrayList<Int>()
                hourValueOptions.add(3)
                hourValueOptions.add(6)
                hourValueOptions.add(12)
                hourValueOptions.add(18)
                hourValueOptions.add(24)

                // The callback receives the chosen index and updates both the remembered label and
                // the expireHours field that uploadEncData and showShareSheet read.
                DropdownMenuReadonly(selectedOption.value, expirationHourOptions) {
                    selectedOption.value = expirationHourOptions[it]
                    expireHours = hourValueOptions[it]
                }

            }
            Divider(modifier = modifierDivider)

            // Max Access Count
            Column(modifier = modifierSection) {
                Text(text = resources.getString(R.string.share_password_page_access_count_name)
                    , style = largeTitleStyle)
                Spacer(modifier = modifierForText)
                Text(text = resources.getString(R.string.share_password_page_access_count_desc)
                    , style = smallTextStyle)
                Spacer(modifier = modifierForDropmenu)

                // Menu list
                val maxCountMenu = ArrayList<String>()
                maxCountMenu.add(resources.getString(R.string.share_password_page_access_count_1))
                maxCountMenu.add(resources.getString(R.string.share_password_page_access_count_2))
                maxCountMenu.add(resources.getString(R.string.share_password_page_access_count_3))
                maxCountMenu.add(resources.getString(R.string.share_password_page_access_count_4))
                maxCountMenu.add(resources.getString(R.string.share_password_page_access_count_5))

                // Create a string value to store the selected option
                // state is a mutable that should be remembered across compositions
                val selectedCount = remember { mutableStateOf(maxCountMenu[2]) }
                DropdownMenuReadonly(selectedCount.value, maxCountMenu) {
                    selectedCount.value = maxCountMenu[it]
                    // Index 0 maps to a count of 1, and index 4 maps to 5.
                    maxAccessCount = it+1
                }
            }
            Divider(modifier = modifierDivider)

            // Passcode
            Column(modifier = modifierSection.fillMaxWidth()) {
                Text(resources.getString(R.string.share_password_page_passcode_name), style = largeTitleStyle)
                Spacer(modifier = modifierForText)
                Text(resources.getString(R.string.share_password_page_passcode_desc), style = smallTextStyle)
                Spacer(modifier = modifierForDropmenu)
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // Shows the access code generated in init; it is not regenerated when the
                    // screen recomposes.
                    Text(shareAccessCode, style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.padding(horizontal = 10.dp))

                    // Copy button
                    IconButton(onClick = {
                        CommonUtils.copyTextToClipboard(context, shareAccessCode)
                        val drawable = resources.getDrawable(R.drawable.ic_copy)
                        context?.let {
                            // The toast is shown only when the fragment still has a context, while
                            // the clipboard copy above runs regardless.
                            val displayMsg = resources.getString(R.string.share_password_toast_passcode_copied)
                            CommonViews.normalToast(it, displayMsg, drawable)
                        }

                    }, modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.CenterVertically)
                        ) {
                        Icon(
                            painterResource(id = R.drawable.ic_copy),
                            null,
                        )
                    }
                }
            }
            Divider(modifier = modifierDivider)

            Column(modifier = modifierSection) {
                Text(resources.getString(R.string.share_password_page_note_name), style = largeTitleStyle)
                Spacer(modifier = modifierForText)
                Text(resources.getString(R.string.share_password_page_note_desc), style = smallTextStyle)
                Spacer(modifier = modifierForDropmenu)
                TextFieldNormal(maxLength = NOTE_LEN_MAX)
                {
                    // Same guard as the title: strNote only takes text of at most NOTE_LEN_MAX,
                    // which is 64 characters.
                    if (it.text.length <= NOTE_LEN_MAX) {
                        strNote = it.text
                    }
                }
            }
            Divider(modifier = modifierDivider)

            Column(modifier = modifierSection) {
                val shareButtonText = stringResource(R.string.share_password_page_share_button_text)
                val shareButtonModifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 12.dp)
                // Pressing the button reads whatever the fields hold at that moment, so the last
                // accepted title, note, expiry and count are what get sent.
                RedButton(modifier = shareButtonModifier, leadingIconVec = Icons.Outlined.Share,
                    text = shareButtonText, enabled = true) {
                    tc("share_password", "click_share_password_link")

                    // When the network check fails, nothing is uploaded and no share sheet opens;
                    // only the no-connectivity dialog is shown.
                    if (DeviceUtils.isNetworkConnected(mActivity)) {
                        // The upload is started before the share sheet opens. Both use the same
                        // view model, so the link's key and the uploaded data come from the same
                        // selected passcard.
                        uploadEncData(viewModel, shareAccessCode)
                        showShareSheet()
                    } else {
                        val dialog = CommonViews.createNoConnectivityDialog(mActivity, null)
                        dialog.show()
                    }
                }
            }
        }
    }
}
