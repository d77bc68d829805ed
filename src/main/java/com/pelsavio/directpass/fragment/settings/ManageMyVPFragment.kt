/*
 * A settings screen that leads to viewing or changing a vault password and puts a biometric prompt
 * in front of that. onCreateView sets up the action bar, checks whether biometrics can
 * authenticate and reads the RequireBioAuth preference, then composes MainView plus one of two
 * dialogs. Accepting a dialog calls canAuthByBiometricHelper, which either decrypts a stored
 * package through doBioAuth or, when none is stored, encrypts the master PIN through
 * migrateMasterPinToVaultPassword. Those asynchronous callbacks set bioVerified and the
 * preference, or pop the back stack on failure, cancel or lockout, and bioVerified is later handed
 * to ChangeVPFragment.
 */
package com.pelsavio.directpass.fragment.settings

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.fragment.app.FragmentActivity
import com.pelsavio.directpass.Composables.PreferenceWithArrowForward
import com.pelsavio.directpass.Composables.YesNoCustomDialog
import com.pelsavio.directpass.R
import com.pelsavio.directpass.event.BooleanEvent
import com.pelsavio.directpass.helper.AccountStatusHelper
import com.pelsavio.directpass.helper.BiometricsHelper
import com.pelsavio.directpass.misc.MyLogger
import com.pelsavio.directpass.theme.PwmTheme
import org.slf4j.LoggerFactory
import org.greenrobot.eventbus.EventBus

class ManageMyVPFragment : BaseSettingsFragment() {
    private val Log = MyLogger(LoggerFactory.getLogger(ManageMyVPFragment::class.java), "[Manage][VP] ")
    /**
     * Written by the biometric callbacks and seeded in onCreateView; its value at the moment of
     * navigation is what ChangeVPFragment receives.
     */
    private var bioVerified: Boolean = false
    /**
     * Holds the decrypted value or the master PIN; a null decrypt result becomes an empty string.
     */
    private var plainVaultPassword = String()
    /**
     * Set once in onCreateView and read during composition to decide whether the view entry and
     * the dialogs appear.
     */
    var canAuth = true

    companion object {
        /**
         * Preference key, read with a default of true: true means ask before prompting, written
         * false after a successful prompt and true again after any lockout.
         */
        const val keyRequireBioAuth: String = "RequireBioAuth"
    }

    /**
     * Composed when fingerprint mode is off; OK starts the biometric flow, Cancel leaves the
     * screen.
     */
    @Composable
    fun AskToTurnOnBiometrics() {
        // remember keeps the flag across recompositions, so once it turns false the early return
        // keeps the dialog hidden.
        var showDialog by remember {
            mutableStateOf(true)
        }
        if (!showDialog) return

        // Tapping outside does nothing; a back press only hides the dialog through
        // onDismissRequest without leaving the screen.
        Dialog(
            onDismissRequest = { showDialog = false },
            DialogProperties(
                dismissOnClickOutside = false,
            )
        ) {
            YesNoCustomDialog(
                Modifier,
                title = resources.getString(R.string.ask_bio_auth_title),
                description = resources.getString(R.string.ask_bio_auth_message),
                okButtonText = resources.getString(R.string.ask_bio_auth_ok_button),
                cancelButtonText = resources.getString(R.string.ask_bio_auth_cancel_button),
                onOK = {
                    showDialog = false
                    canAuthByBiometricHelper(requireActivity())
                },
                onCancel = {
                    showDialog = false
                    // close fragment
                    requireActivity().onBackPressed()
                }
            )
        }
    }

    /**
     * Composed when fingerprint mode is on; either prompts at once or asks for confirmation first,
     * depending on the preference.
     */
    @Composable
    fun RequestBiometricVerification() {
        // A missing key reads as true, so skip is false and the confirmation dialog is shown.
        val skip = AccountStatusHelper.myPref(requireContext()).read(keyRequireBioAuth, true).not()
        // When a previous prompt succeeded and no lockout has happened since, the confirmation
        // dialog is skipped and the prompt starts right away, once per composition. The Boolean
        // result is dropped and nothing else is composed.
        if (skip) LaunchedEffect(Unit) { canAuthByBiometricHelper(requireActivity()) }.let { return }

        var showDialog by remember {
            mutableStateOf(true)
        }
        if (!showDialog) return

        Dialog(
            onDismissRequest = { showDialog = false },
            DialogProperties(
                dismissOnClickOutside = false,
            )
        ) {
            YesNoCustomDialog(
                Modifier,
                title = resources.getString(R.string.confirm_bio_auth_title),
                description = resources.getString(R.string.confirm_bio_auth_message),
                okButtonText = resources.getString(R.string.common_ok),
                cancelButtonText = resources.getString(R.string.confirm_bio_auth_cancel_button),
                onOK = {
                    showDialog = false
                    canAuthByBiometricHelper(requireActivity())
                },
                onCancel = {
                    showDialog = false
                    // close fragment
                    requireActivity().onBackPressed()
                }
            )
        }
    }

    /**
     * Fetches the stored package for the account and asks the helper to decrypt it; state changes
     * only happen later in the callbacks.
     */
    private fun doBioAuth(bioHelper: BiometricsHelper) {
        val accountId = AccountStatusHelper.getConsumerAccountID(context)
        val encryptedPackager = bioHelper.getEncryptedPackage(accountId)
        bioHelper.decrypt(accountId, encryptedPackager, object : BiometricsHelper.OnAuthResult {
            override fun onSuccess(value: String?) {
                plainVaultPassword = value ?: ""
                bioVerified = true
                AccountStatusHelper.setFingerprintMode(requireActivity(), true)
                // Writing false lets the next visit skip the confirmation dialog and lets
                // onCreateView start with bioVerified true.
                AccountStatusHelper.myPref(requireContext()).write(keyRequireBioAuth, false)
            }

            // Failure and cancel leave the preference untouched, so a later visit may still skip
            // the confirmation dialog.
            override fun onFailure(e: Exception?) {
                bioVerified = false
                // close fragment
                requireActivity().onBackPressed()
            }

            override fun onCancel() {
                bioVerified = false
                // close fragment
                requireActivity().onBackPressed()
            }

            override fun onLockout() {
                // Lockout resets the preference to true, so the next visit asks again and starts
                // with bioVerified false.
                AccountStatusHelper.myPref(requireContext()).write(keyRequireBioAuth, true)
                bioVerified = false
                // close fragment
                requireActivity().onBackPressed()
            }

            override fun onLockoutPermanent() {
                AccountStatusHelper.myPref(requireContext()).write(keyRequireBioAuth, true)
                bioVerified = false
                // close fragment
                requireActivity().onBackPressed()
            }
        })
    }

    /**
     * Returns false with no prompt when there is no master PIN; otherwise it returns true as soon
     * as encryption is started, so true means a prompt was launched, not that it succeeded.
     */
    private fun migrateMasterPinToVaultPassword(
        activity: FragmentActivity,
        bioHelper: BiometricsHelper
    ) : Boolean {
        val masterPin = AccountStatusHelper.getMasterPin(activity)
        if (TextUtils.isEmpty(masterPin)) return false

        // Set before the encrypt result arrives and kept even if the callbacks report failure.
        plainVaultPassword = masterPin
        val accountId = AccountStatusHelper.getConsumerAccountID(activity)
        // use bio-auth to encrypt the master PIN as the vault password
        bioHelper.encrypt(accountId, masterPin, object : BiometricsHelper.OnAuthResult {
            override fun onSuccess(value: String?) {
                bioVerified = true
                AccountStatusHelper.setFingerprintMode(requireActivity(), true)
                AccountStatusHelper.myPref(requireContext()).write(keyRequireBioAuth, false)
            }

            override fun onFailure(e: Exception?) {
                Log.error("migrateMasterPinToVaultPassword: ${e?.localizedMessage}")
                bioVerified = false
                // close fragment
                requireActivity().onBackPressed()
            }

            override fun onCancel() {
                bioVerified = false
                // close fragment
                requireActivity().onBackPressed()
            }

            override fun onLockout() {
                AccountStatusHelper.myPref(requireContext()).write(keyRequireBioAuth, true)
                bioVerified = false
                // close fragment
                requireActivity().onBackPressed()
            }

            override fun onLockoutPermanent() {
                AccountStatusHelper.myPref(requireContext()).write(keyRequireBioAuth, true)
                bioVerified = false
                // close fragment
                requireActivity().onBackPressed()
            }
        })
        return true
    }

    /**
     * The view entry appears only when canAuth is true; the change entry is always shown.
     */
    @Composable
    fun MainView() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (canAuth) {
                PreferenceWithArrowForward(text = resources.getString(R.string.view_vp_page_title)) {
                    navigateViewVPFragment()
                }
            }
            PreferenceWithArrowForward(text = resources.getString(R.string.change_vp_title)) {
                navigateChangeVPFragment()
            }
        }
    }

    /*
     * Showing the native biometric prompt
     * If biometrics work, then decrypt to get the plain vaultPassword
     */
    fun canAuthByBiometricHelper(activity: FragmentActivity): Boolean {
        // A fresh helper is built on each call rather than reusing the one from onCreateView.
        val biometricsHelper = BiometricsHelper(activity)
        // Returns false without any prompt; the dialog OK handlers and the LaunchedEffect drop
        // this result, so the screen simply stays open.
        if (!biometricsHelper.canAuthenticate()) return false

        val accountId = AccountStatusHelper.getConsumerAccountID(activity)
        val encryptedPackages = biometricsHelper.getEncryptedPackage(accountId)
        // no bio-encrypted vault password stored yet
        if (TextUtils.isEmpty(encryptedPackages))
            // No stored package: the master PIN path decides the result.
            return migrateMasterPinToVaultPassword(activity, biometricsHelper)
        doBioAuth(biometricsHelper)
        // True here only means the decrypt prompt was started.
        return true
    }

    fun navigateChangeVPFragment() {
        // bioVerified is passed by value, so a callback that finishes after this tap does not
        // reach the new fragment.
        val changeVPFragment = ChangeVPFragment(bioVerified)
        val fragmentManager = requireActivity().supportFragmentManager
        // add keeps this fragment beneath the new one, so backing out returns here;
        // commitAllowingStateLoss lets the commit go through even after state is saved, and the
        // transaction may then be lost on restore.
        fragmentManager.beginTransaction().add(R.id.main_view, changeVPFragment)
            .addToBackStack("tab_settings").commitAllowingStateLoss()
    }

    fun navigateViewVPFragment() {
        val viewVPFragment = ViewVPFragment()
        val fragmentManager = requireActivity().supportFragmentManager
        // Same add-and-back-stack pattern as the change screen, with no flag passed.
        fragmentManager.beginTransaction().add(R.id.main_view, viewVPFragment)
            .addToBackStack("tab_settings").commitAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_composeview_and_actionbar, container, false)

        // Action bar
        val mTitle = view.findViewById<TextView>(R.id.action_bar_title)!!
        mTitle.text = resources.getString(R.string.manage_my_vault_key_page_title)
        val mBack = view.findViewById<ImageButton>(R.id.btn_back)!!
        mBack.setOnClickListener {
            requireActivity().onBackPressed()
            // After popping, a BooleanEvent is posted on the default EventBus for subscribers
            // elsewhere.
            EventBus.getDefault().post(BooleanEvent(5021, true))
        }

        val bioHelper = BiometricsHelper(requireActivity())
        val isOn = AccountStatusHelper.getFingerprintMode(requireActivity())
        // Taken once per view creation; the next statement seeds bioVerified true only when the
        // preference says no confirmation is needed and isBiometricsAllowed is also true.
        canAuth = bioHelper.canAuthenticate()
        // init bioVerified
        bioVerified = AccountStatusHelper.myPref(requireContext())
                .read(keyRequireBioAuth, true)
                .not() && bioHelper.isBiometricsAllowed()
        val composeView = view.findViewById<ComposeView>(R.id.compose_view)!!
        // isOn and canAuth are captured before composition, so the dialog choice is fixed for this
        // view.
        composeView.setContent {
            PwmTheme {
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(0.dp),
                ) {
                    MainView()
                    if (canAuth) {
                        // With fingerprint mode on, the user is asked to verify; with it off, the
                        // user is offered to turn it on, and both paths end in
                        // canAuthByBiometricHelper.
                        if (isOn) RequestBiometricVerification() else AskToTurnOnBiometrics()
                    }
                }
            }
        }

        return view
    }
}
