/*
 * Runs a step-by-step screen for changing the vault password, where a Compose form reveals one
 * field at a time as flags in the shared ChangeVPViewModel state change. The path runs from
 * checking the current password (skipped when biometrics are already verified), through a strength
 * check on the new password and its confirmation, to a hint and a Done button that calls
 * changePassword. Each field's callback builds a StrengthTextType message and pushes flags through
 * changeUiState. MainView observes uiState and recomposes on each change, and init observes the
 * same LiveData to show error dialogs and toasts.
 */
package com.pelsavio.directpass.fragment.settings

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AssignmentTurnedIn
import androidx.compose.material.icons.outlined.TipsAndUpdates
import androidx.compose.material.icons.outlined.VpnKey
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.pelsavio.directpass.Composables.BaseFragmentWithComposableView
import com.pelsavio.directpass.Composables.PasswordFieldWithLeadingIcon
import com.pelsavio.directpass.Composables.RedButton
import com.pelsavio.directpass.Composables.CircularProgressBar
import com.pelsavio.directpass.Composables.TextFieldWithLeadingIcon
import com.pelsavio.directpass.ViewModel.ChangeVPViewModel
import com.pelsavio.directpass.ViewModel.ChangeVPViewModel.StrengthTextType
import com.pelsavio.directpass.fragment.VaultPassword.VPTipsFragment
import com.pelsavio.directpass.helper.HTMLHelper
import com.pelsavio.directpass.helper.PasswordStrengthMeasure
import com.pelsavio.directpass.misc.MyLogger
import com.pelsavio.directpass.theme.PwmTheme
import com.pelsavio.directpass.theme.COLOR_GREEN
import com.pelsavio.directpass.theme.COLOR_ORANGE
import com.pelsavio.directpass.theme.COLOR_RED
import com.pelsavio.directpass.views.CommonViews
import com.pelsavio.directpass.R
import org.slf4j.LoggerFactory

/**
 * withBioVerified decides whether the current password field is shown at all. It is kept in the
 * arguments, so a fragment the system makes again has it too.
 */
class ChangeVPFragment() : BaseFragmentWithComposableView() {
    /**
     * The system rebuilds the fragment with the no-argument constructor; requireArguments() in
     * withBioVerified would throw if that constructor were used directly and no arguments were
     * ever set.
     */
    constructor(withBioVerified: Boolean) : this() { arguments = bundleOf("withBioVerified" to withBioVerified) }
    /**
     * This is read from the bundle on every access and is not cached; getBoolean gives false when
     * the key is absent.
     */
    val withBioVerified: Boolean get() = requireArguments().getBoolean("withBioVerified")

    private val Log = MyLogger(LoggerFactory.getLogger(ChangeVPFragment::class.java), "[Change][VP] ")

    /**
     * When biometrics are verified, this seeds the state before any observer runs:
     * BiometricsVerified true hides the current-password field, and CurrentPasswordReady true
     * shows the new-password field at once with the neutral empty-strength prompt.
     */
    override fun init() {
        if (withBioVerified) {
            // assume that biometic has been verified, then update UI
            val uiMessage = resources.getString(R.string.change_vp_strength_empty)
            val strengthAnnotation = HTMLHelper.processHtmlHeadingBoldString(uiMessage)
            val typeData = StrengthTextType(
                annotatedString = strengthAnnotation,
                canGoNext = true
            )
            viewModel.changeUiState(
                biometricsVerified = true,
                currentPasswordReady = true,
                strengthText = typeData,
            )
        }
        // Made again (turned) during a change, the view model closes this activity, not the old one.
        if (viewModel.curActivity != null) viewModel.curActivity = requireActivity()
        // The observer is tied to the fragment's own lifecycle rather than the view's. On each
        // emission it opens a dialog for a non-blank ErrorCode and shows a toast for a non-zero
        // ToastMessageId, independently of each other.
        viewModel.uiState.observe(this) { uiState ->

            val toast_msg_id = uiState.ToastMessageId
            val errorCode = uiState.ErrorCode; if (errorCode.isNotBlank()) { openErrorDialog(errorCode) }

            // Zero means no toast; getString(0) would throw Resources.NotFoundException, so the
            // check must come before the lookup.
            if (toast_msg_id != 0) {
                val toast = resources.getString(toast_msg_id)
                context?.let { CommonViews.normalToast(it, toast) } // Use the null-safe approach
            }
        }
    }

    /**
     * The non-null assertions make setUpView throw a NullPointerException if the layout from
     * setUpLayout lacks any of these three ids.
     */
    override fun setUpView(view: View) {
        //set action bar
        val actionbarText = view.findViewById<TextView>(R.id.action_bar_title)!!
        actionbarText.text = resources.getString(R.string.change_vp_title)

        val btn_back = view.findViewById<ImageButton>(R.id.btn_back)!!
        btn_back.setOnClickListener {
            // This pops the newest entry of the activity's fragment manager, not of a child
            // manager.
            requireActivity().supportFragmentManager.popBackStack()
        }

        val composeView = view.findViewById<ComposeView>(R.id.compose_view)!!
        // PwmTheme wraps MainView so that the MaterialTheme typography read by every composable
        // below comes from it.
        composeView.setContent { PwmTheme { MainView(viewModel) } }
    }

    /**
     * The tips page is added over main_view instead of replacing it, so this fragment and its
     * typed state stay underneath. The back stack entry lets Back return here, and
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state.
     */
    fun showTipPage(pageId: String) {
        // Handle link click
        val targetFragment = VPTipsFragment(pageId)
        requireActivity().supportFragmentManager.beginTransaction()
            .add(R.id.main_view, targetFragment)
            .addToBackStack("tab_settings")// for navigation to the old fragment back
            .commitAllowingStateLoss()

        hideKeyboard()
    }

    override fun setUpLayout(): Int {
        // This layout must provide action_bar_title, btn_back and compose_view for setUpView.
        return R.layout.fragment_composeview_and_actionbar
    }

    /**
     * ChangeVPViewModel.Factory builds the view model with the application; it is scoped to this
     * fragment and survives configuration changes.
     */
    private val viewModel by viewModels<ChangeVPViewModel> { ChangeVPViewModel.Factory }

    /**
     * observeAsState turns the LiveData into Compose state, so every new UiState redraws this
     * column. Until the LiveData holds a value, a default UiState() is used. Which fields appear
     * depends only on the flag combination, and each field's callback writes flags back, which
     * drives the next step.
     */
    @Composable
    fun MainView(viewModel: ChangeVPViewModel) {
        Log.debug("MainView =")

        val uiState by viewModel.uiState.observeAsState(initial = ChangeVPViewModel.UiState())

        // The spinner is emitted in addition to the form below, not in place of it.
        if (uiState.Loading == true) {
            Log.debug("Loading")
            CircularProgressBar()
        }

        //Main View
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.padding(vertical = 10.dp))
            // The test is for exactly false with an else branch, so any other value of
            // CurrentPasswordReady shows the strong-password tip.
            if (uiState.CurrentPasswordReady == false)
            {
                TipLinkToFindMyPassword(onClick = { showTipPage(VPTipsFragment.WHERE_CAN_FIND_VP) })
            }
            else
            {
                // tip link : how to create a strong vp
                TipLinkForStrongPassword(onClick = { showTipPage(VPTipsFragment.HOW_TO_CREATE_STRONG_VP) })
            }
            Log.debug("==> ${uiState.print_string()}");
            // old password
            if (uiState.BiometricsVerified == false) {
                // This field exists only while biometrics are not verified; every keystroke is
                // checked against viewModel.currentVaultPassword.
                CurrentPasswordField(onValueChanged = { value ->
                    // compare with current password
                    val currentPassword = viewModel.currentVaultPassword
                    compareAgainstCurrentPassword(value, currentPassword)
                })
            }
            //new password
            if (uiState.CurrentPasswordReady == true) {
                // The new text is measured and stored first. If a confirmation was already typed,
                // it is checked again, so editing the new password after a match flips the state
                // back. Example: the new "Tr0ub4dor&3" matches its confirmation, then the user
                // deletes the "3"; the confirmation now mismatches, newPasswordConfirmed and
                // everythingDone become false and the hint field disappears. The confirm result's
                // message replaces the strength message pushed just before it.
                NewPasswordField(onValueChanged = { value ->
                    val strengthData = measureNewPassword(viewModel, value)
                    viewModel.changeUiState(
                        strengthText = strengthData,
                        newPasswordReady = strengthData.canGoNext
                    )

                    // should check the ui state
                    val confirmNewPassword = viewModel.confirmVaultPassword
                    if (confirmNewPassword.isNotEmpty()) {
                        confirmNewPassword(viewModel, confirmNewPassword)
                    }
                })
            }
            //confirm new password
            if (uiState.NewPasswordReady == true && uiState.CurrentPasswordReady == true) {
                // NewPasswordReady comes from canGoNext, and only the strongest branch of
                // measureNewPassword sets that, so this field appears only for a password rated
                // strong.
                ConfirmNewPasswordField(onValueChanged = { value ->
                    confirmNewPassword(viewModel, value)
                })
            }
            // password hint
            if (uiState.NewPasswordConfirmed == true && uiState.CurrentPasswordReady == true) {
                // acceptUserHint decides whether the hint is valid; both outcomes still set
                // newPasswordConfirmed, so the hint field stays on screen while the user edits it.
                InputPasswordHintField(onValueChanged = { value ->
                    val hintOK = viewModel.acceptUserHint(value)
                    if (hintOK) {
                        // On an accepted hint the green match message is shown again, and
                        // everythingDone becomes true, which enables the button.
                        val uiMessage = resources.getString(R.string.change_vp_strength_match)
                        val annotatedString = AnnotatedString(
                            text = uiMessage,
                            spanStyle = SpanStyle(color = COLOR_GREEN)
                        )
                        val typeData = StrengthTextType(
                            annotatedString = annotatedString,
                            canGoNext = true
                        )
                        // Both hint branches keep newPasswordReady true so the fields stay
                        // visible; only the message and everythingDone differ.
                        viewModel.changeUiState(
                            newPasswordReady = true,
                            strengthText = typeData,
                            newPasswordConfirmed = true,
                            everythingDone = hintOK
                        )
                    } else {
                        // On a rejected hint a red error replaces the message, and everythingDone
                        // false disables the button while leaving it visible.
                        val uiMessage = resources.getString(R.string.hint_error)
                        val annotatedString = AnnotatedString(
                            text = uiMessage,
                            spanStyle = SpanStyle(color = COLOR_RED)
                        )
                        val typeData = StrengthTextType(
                            annotatedString = annotatedString,
                            canGoNext = false
                        )
                        viewModel.changeUiState(
                            newPasswordReady = true,
                            strengthText = typeData,
                            newPasswordConfirmed = true,
                            everythingDone = hintOK
                        )
                    }
                })
            }
            Log.debug("strengthTextData = ${uiState}.StrengthText");
            // A null StrengthText draws nothing, not even the spacer.
            uiState.StrengthText?.let { StrengthMeterText(it) }
            //done button
            uiState.EverythingDone?.let {
                DoneButton(
                    enableButton = it,
                    onClick = {
                        viewModel.changePassword(requireActivity())
                    }
                )
            }

            Spacer(modifier = Modifier.padding(vertical = 10.dp))
        }
    }

    /**
     * The remember keys rebuild the change handler whenever a different onValueChanged is passed
     * in, so the handler always forwards to the newest callback.
     */
    @Composable
    private fun CurrentPasswordField(onValueChanged: (String) -> Unit) {
        val currentPassword = remember { mutableStateOf(TextFieldValue("")) }
        val placeholder = requireActivity().resources.getString(R.string.change_vp_placeholder_current)
        val leadingIcon = Icons.Outlined.AssignmentTurnedIn

        Spacer(modifier = Modifier.padding(vertical = 10.dp))
        val passwordValueChange = remember(currentPassword, onValueChanged) {
            { newValue: TextFieldValue ->
                currentPassword.value = newValue
                onValueChanged(newValue.text)
            }
        }

        // The same 48-character limit is passed to all three password fields; the hint field gets
        // 20.
        PasswordFieldWithLeadingIcon(
            leadingIconVec = leadingIcon,
            leadingIconDesc = "Current vault key",
            placeholderText = placeholder,
            maxLength = 48,
            onTextChanged = passwordValueChange
        )
    }
    /**
     * clickable is applied before padding, so the padded area around the text also responds to
     * taps.
     */
    @Composable
    private fun TipLinkToFindMyPassword(onClick: () -> Unit = { }) { //display "tip link : where can i find my password"
        val baseString = resources.getString(R.string.change_vp_tip_label_cannot_auth)
        val textWithIcon = "$baseString 💡"
        Text(
            text = textWithIcon,
            modifier = Modifier
                .clickable(onClick = onClick)
                .padding(horizontal = 20.dp, vertical = 10.dp),
            color = Color(0xFF0074E8), // Set desired text color here
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * This matches TipLinkToFindMyPassword except for the label resource; the caller chooses the
     * page through onClick.
     */
    @Composable
    private fun TipLinkForStrongPassword(onClick: () -> Unit = {}) { //display link "how to create a stong password
        val baseString = resources.getString(R.string.change_vp_tip_label)
        val textWithIcon = "$baseString 💡"
        Text(
            text = textWithIcon,
            modifier = Modifier
                .clickable(onClick = onClick)
                .padding(horizontal = 20.dp, vertical = 10.dp),
            color = Color(0xFF0074E8), // Set desired text color here
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * The red failure message and the neutral prompt are both built before the comparison, and
     * whichever branch runs uses one of them. Example: with the stored password "Secret1", typing
     * "Secret" fails, typing "Secret1" passes and reveals the new-password field, and typing
     * "Secret12" fails again and hides it.
     */
    private fun compareAgainstCurrentPassword(passwordFieldInText: String, oldPass: String) {
        val failedString = resources.getString(R.string.change_vp_strength_current_incorrect)
        // The span covers index 0 to the full length, so the whole message is red.
        val annotatedString = AnnotatedString.Builder(failedString).apply {
            addStyle(
                style = SpanStyle(color = Color(0xFFD71920)),
                start = 0,
                end = failedString.length
            )
        }.toAnnotatedString()

        // This is the same neutral prompt that init seeds when biometrics are verified.
        val descMessage = resources.getString(R.string.change_vp_strength_empty)
        val strengthAnnotation = HTMLHelper.processHtmlHeadingBoldString(descMessage)

        // Exact, case-sensitive comparison on every keystroke; a mismatch also clears
        // newPasswordReady and newPasswordConfirmed, which hides the new and confirm fields again.
        if (oldPass == passwordFieldInText) {
            val typeData = StrengthTextType(
                annotatedString = strengthAnnotation,
                canGoNext = true
            )
            // On a match only currentPasswordReady and the message are named; the new and confirm
            // flags are not passed here.
            viewModel.changeUiState(
                currentPasswordReady = true,
                strengthText = typeData,
            )
        } else {
            val typeData = StrengthTextType(
                annotatedString = annotatedString,
                canGoNext = false
            )
            viewModel.changeUiState(
                currentPasswordReady = false,
                newPasswordReady = false,
                newPasswordConfirmed = false,
                strengthText = typeData
            )
        }
    }

    /**
     * This mirrors CurrentPasswordField, with its own icon, placeholder and description.
     */
    @Composable
    private fun NewPasswordField(onValueChanged: (String) -> Unit) {
        val newPassword = remember { mutableStateOf(TextFieldValue("")) }
        val placeholder = requireActivity().resources.getString(R.string.change_vp_placeholder_new)
        val leadingIcon = Icons.Outlined.VpnKey

        Spacer(modifier = Modifier.padding(vertical = 10.dp))
        val passwordValueChange = remember(newPassword, onValueChanged) {
            { newValue: TextFieldValue ->
                newPassword.value = newValue
                onValueChanged(newValue.text)
            }
        }

        PasswordFieldWithLeadingIcon(
            leadingIconVec = leadingIcon,
            leadingIconDesc = "New vault key",
            placeholderText = placeholder,
            maxLength = 48,
            onTextChanged = passwordValueChange
        )
    }

    /**
     * The raw text goes into viewModel.newVaultPassword before any check, even when it is
     * rejected, because confirmNewPassword compares against that stored value. Lengths are tested
     * first and the score only after that. Examples: "" or "ab" gives the neutral prompt, "abc"
     * gives the red start message, and four or more characters give weak for a score of 2 or less,
     * orange fair for 3 and green strong otherwise. Only the strong result returns canGoNext true.
     */
    private fun measureNewPassword(
        viewModel: ChangeVPViewModel,
        passwordFieldText: String
    ): StrengthTextType {
        viewModel.newVaultPassword = passwordFieldText
        val pass_str = PasswordStrengthMeasure(passwordFieldText)
        if (passwordFieldText.length < 3) {
            val descMessage = resources.getString(R.string.change_vp_strength_empty)
            val strengthAnnotation = HTMLHelper.processHtmlHeadingBoldString(descMessage)
            return StrengthTextType(annotatedString = strengthAnnotation, canGoNext = false)
        } else if (passwordFieldText.length <= 3) {
            val uiMessage = resources.getString(R.string.change_vp_strength_start)
            val annotatedString = AnnotatedString(
                text = uiMessage,
                spanStyle = SpanStyle(color = COLOR_RED)
            )
            return StrengthTextType(annotatedString = annotatedString, canGoNext = false)
        } else if (pass_str.getScore() <= 2) {
            val uiMessage = resources.getString(R.string.change_vp_strength_weak)
            val annotatedString = AnnotatedString(
                text = uiMessage,
                spanStyle = SpanStyle(color = COLOR_RED)
            )
            return StrengthTextType(annotatedString = annotatedString, canGoNext = false)
        } else if (pass_str.getScore() == 3) {
            val uiMessage = resources.getString(R.string.change_vp_strength_fair)
            val annotatedString = AnnotatedString(
                text = uiMessage,
                spanStyle = SpanStyle(color = COLOR_ORANGE)
            )
            return StrengthTextType(annotatedString = annotatedString, canGoNext = false)
        } else {
            val uiMessage = resources.getString(R.string.change_vp_strength_strong)
            val annotatedString = AnnotatedString(
                text = uiMessage,
                spanStyle = SpanStyle(color = COLOR_GREEN)
            )
            return StrengthTextType(annotatedString = annotatedString, canGoNext = true)
        }
    }

    /**
     * This mirrors NewPasswordField with the "again" placeholder.
     */
    @Composable
    private fun ConfirmNewPasswordField(onValueChanged: (String) -> Unit) {
        val confirmNewPassword = remember { mutableStateOf(TextFieldValue("")) }
        val placeholder = requireActivity().resources.getString(R.string.change_vp_placeholder_new_again)
        val leadingIcon = Icons.Outlined.VpnKey

        Spacer(modifier = Modifier.padding(vertical = 10.dp))
        val passwordValueChange = remember(confirmNewPassword, onValueChanged) {
            { newValue: TextFieldValue ->
                confirmNewPassword.value = newValue
                onValueChanged(newValue.text)
            }
        }

        PasswordFieldWithLeadingIcon(
            leadingIconVec = leadingIcon,
            leadingIconDesc = "New vault key again",
            placeholderText = placeholder,
            maxLength = 48,
            onTextChanged = passwordValueChange
        )
    }

    /**
     * The confirmation is stored first so that the new-password callback can run this check again
     * later. It is called both from the confirm field and from the new-password field. The
     * comparison is exact and case-sensitive. Example: with the new "Tr0ub4dor&3", the
     * confirmation "Tr0ub4dor&" gives the red mismatch; adding "3" gives the green match and sets
     * both flags true.
     */
    fun confirmNewPassword(viewModel: ChangeVPViewModel, confirmPassword: String) {
        viewModel.confirmVaultPassword = confirmPassword
        // confirm
        val newPassword = viewModel.newVaultPassword
        val everythingOk = confirmPassword == newPassword
        // Checked before the match test, so an empty confirm never counts as a match; it only
        // blanks the text and leaves newPasswordConfirmed and everythingDone unchanged.
        if (confirmPassword.isEmpty()) {
            val annotatedString = AnnotatedString(
                text = "",
                spanStyle = SpanStyle(color = Color.Black)
            )
            val typeData = StrengthTextType(
                annotatedString = annotatedString,
                canGoNext = false
            )

            // Only the message is named here, so the confirmed and done flags are not passed.
            viewModel.changeUiState(
                strengthText = typeData,
            )
        } else if (everythingOk) {
            val uiMessage = resources.getString(R.string.change_vp_strength_match)
            val annotatedString = AnnotatedString(
                text = uiMessage,
                spanStyle = SpanStyle(color = COLOR_GREEN)
            )
            val typeData = StrengthTextType(
                annotatedString = annotatedString,
                canGoNext = true
            )
            // A match reveals the hint field through newPasswordConfirmed and enables the Done
            // button through everythingDone.
            viewModel.changeUiState(
                strengthText = typeData,
                newPasswordConfirmed = true,
                everythingDone = true
            )
        } else {
            val uiMessage = resources.getString(R.string.change_vp_strength_mismatch)
            val annotatedString = AnnotatedString(
                text = uiMessage,
                spanStyle = SpanStyle(color = COLOR_RED)
            )
            val typeData = StrengthTextType(
                annotatedString = annotatedString,
                canGoNext = false
            )
            // A mismatch sets both flags false, which hides the hint field and disables the
            // button.
            viewModel.changeUiState(
                strengthText = typeData,
                newPasswordConfirmed = false,
                everythingDone = false
            )
        }
    }

    /**
     * A label text sits above the single-line hint input in its own column.
     */
    @Composable
    private fun InputPasswordHintField(onValueChanged: (String) -> Unit) {
        val hintText = remember { mutableStateOf(TextFieldValue("")) }
        val hintPlaceholder = requireActivity().resources.getString(R.string.change_vp_placeholder_hint)
        val leadingHintIcon = Icons.Outlined.TipsAndUpdates

        Spacer(modifier = Modifier.padding(vertical = 10.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val hintLabel = requireActivity().resources.getString(R.string.change_vp_hint_label)

            Text(
                text = hintLabel,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                style = MaterialTheme.typography.labelMedium
            )
            val hintValueChange = remember(hintText, onValueChanged) {
                { newValue: TextFieldValue ->
                    hintText.value = newValue
                    onValueChanged(newValue.text)
                }
            }

            // The hint is limited to 20 characters.
            TextFieldWithLeadingIcon(
                leadingIconVec = leadingHintIcon,
                leadingIconDesc = "New vault key again",
                placeholderText = hintPlaceholder,
                maxLength = 20,
                onTextChanged = hintValueChange
            )
        }

    }

    /**
     * Long messages are left-aligned and short ones centred. Example: a 60-character message is
     * aligned left, and a 20-character one is centred.
     */
    @Composable
    private fun StrengthMeterText(text_data: StrengthTextType) {
        val annotatedString = text_data.annotatedString

        Spacer(modifier = Modifier.padding(vertical = 10.dp))
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = annotatedString,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                style = MaterialTheme.typography.labelMedium,
                textAlign = if (annotatedString.length > 50) TextAlign.Left else TextAlign.Center
            )
        }
    }

    /**
     * The spacer adds 30 dp of space before the full-width button; enableButton only controls
     * whether the button is enabled, since visibility is decided by the caller.
     */
    @Composable
    private fun DoneButton(enableButton: Boolean, onClick: () -> Unit) {
        val buttonTitle = requireActivity().resources.getString(R.string.common_done)
        Spacer(modifier = Modifier.padding(horizontal = 30.dp, vertical = 30.dp))
        RedButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp),
            leadingIconVec = null,
            text = buttonTitle,
            enabled = enableButton,
            onClick = onClick
        )
    }
}
