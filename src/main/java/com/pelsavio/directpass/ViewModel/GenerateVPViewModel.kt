/*
 * Generates a pronounceable vault password when the view model is created, applies it through
 * VaultPasswordHelper and turns the resulting HTTP events into UiState updates. assignActivity
 * must run first, because activity, accountName and titleSaveVaultPassword are lateinit and every
 * later step uses the activity. Events arriving on onRetrofitHttpEvent drive the flow. On 1132 the
 * generated password is validated, stored and a UserDataTask starts; on 1150 the app opens the
 * main console. Failures become errorCode or toastMessageId values in the shared LiveData.
 */
package com.pelsavio.directpass.ViewModel

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelsavio.directpass.R
import com.pelsavio.directpass.RetrofitTask.TCLogger
import com.pelsavio.directpass.RetrofitTask.UserDataTask
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView
import com.pelsavio.directpass.event.RetrofitHttpEvent
import com.pelsavio.directpass.extension.helper.AppExtensionHelper
import com.pelsavio.directpass.helper.AccountStatusHelper
import com.pelsavio.directpass.helper.BiometricsHelper
import com.pelsavio.directpass.helper.VaultPasswordHelper
import com.pelsavio.directpass.helper.WordsHelper
import com.pelsavio.directpass.misc.MyLogger
import com.pelsavio.directpass.properties.EnvProperty
import com.pelsavio.directpass.utils.CommonUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.slf4j.LoggerFactory

class GenerateVPViewModel : ViewModel() {
    @SuppressLint("StaticFieldLeak")
    lateinit var activity: FragmentActivity
    private val Log = MyLogger(LoggerFactory.getLogger(GenerateVPViewModel::class.java), "[VP] ")

    /**
     * Each update swaps in a whole new UiState, so fields not passed fall back to their defaults.
     */
    private val _uiState = MutableLiveData(UiState())

    val uiState: MutableLiveData<UiState> get() = _uiState

    data class UiState(
        val inProgress: Boolean = false,
        val errorCode: String = "",
        val toastMessageId: Int = 0,
        val showBioPrompt: Boolean = false
    )


    lateinit var titleSaveVaultPassword: String

    val defaultKeyLen = 10
    /**
     * Generated once, at 10 characters, when the view model is built; the same value feeds the
     * title, the apply call and the later validation.
     */
    var generatedVaultPassword = WordsHelper.generateProunceablePassword(defaultKeyLen)
    /**
     * Starts at "-1", so if the first failure is 49010001 the UI shows errorCode "-1".
     */
    private var latestErrorCode = "-1"

    /*Biometrics*/
    var canBioLogin = true  // updated in assignActivity()
    lateinit var accountName:String // set in assignActivity()

    fun assignActivity(activity: FragmentActivity) {
        this.activity = activity

        // Recomputed on every assignActivity call, so it reflects the device at the time the
        // activity is bound.
        canBioLogin = BiometricsHelper(activity).canAuthenticate()

        // Removes any stored master pin before a new one is applied.
        AccountStatusHelper.clearMasterPin(activity)
        accountName = AccountStatusHelper.getAccountInfo(activity).account
        //for the string formatter
        var headlineTemplate =  activity.resources.getString(R.string.save_vp_headline)
        // The headline template gets the generated password substituted in.
        titleSaveVaultPassword=String.format(headlineTemplate, generatedVaultPassword)
    }

    fun acquireActivity(): FragmentActivity = activity

    fun changeUiState(newState: UiState) {
        _uiState.value = newState
    }

    fun applyGeneratedPassword() {
        // Resets errorCode and toastMessageId to their defaults while the apply call runs.
        changeUiState(UiState(inProgress = true))
        VaultPasswordHelper.applyVaultPassword(activity, generatedVaultPassword)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRetrofitHttpEvent(event: RetrofitHttpEvent) {
        Log.info(
            GenerateVPViewModel::class.java.simpleName + "/Http>> " +
                    RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description
        )
        when (event.what) {
            // master password created
            1132 -> {
                AccountStatusHelper.setExistingUser(activity, false)
                savePasswordAndGetUserData(generatedVaultPassword)
            }

            // master password creation failed
            1133 -> {
                Log.error("Create Master Password Failed: (" + event.errorCode + ": " + event.description + ")")
                when (event.errorCode) {
                    // Keeps the previous code. For example, after a 1151 with code 5, a 1133 with
                    // 49010001 shows "5" again.
                    49010001 -> {
                        // keep the previous error code
                    }
                    else -> latestErrorCode = event.errorCode.toString()
                }
                changeUiState(UiState(errorCode = latestErrorCode))
            }

            // master password validation failed
            1151 -> {
                Log.error("Master Password Validation Failed: (" + event.errorCode + ": " + event.description + ")")
                latestErrorCode = event.errorCode.toString()
                // postValue queues the update for the main thread, so uiState.value read right
                // after this line still holds the old state.
                _uiState.postValue(UiState(errorCode = latestErrorCode))
            }

            // Turns off the extension's no-master-pin flag before leaving for the main console.
            1150 -> {
                AppExtensionHelper.setAppExtensionNoMasterPin(activity, false)
                navigateMainConsole(activity)
            }

            else -> {}
        }
    }

    private fun navigateMainConsole(activity: FragmentActivity){
        // The activity stack is cleared before the transition animation is set, so the user cannot
        // return to this screen.
        CommonUtils.startActivityAndClearStack(activity, IDSafeMainConsoleWebView::class.java)
        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
    }

    /**
     * Returns early on null or empty input, so no login flags change.
     */
    private fun savePasswordAndGetUserData(masterPin: String?) { // check not empty
        if (masterPin == null || masterPin.isEmpty()) {
            // stop pin check if the vault key is empty or null
            Log.error("savePasswordAndGetUserData(): empty vault key")
            return
        }
        // Login flags and the stored pin are set only if validation against MASTERPIN_TABLE with
        // SESSION_KEY passes.
        if (CommonUtils.validateMasterPassword(
                activity,
                EnvProperty.MASTERPIN_TABLE,
                masterPin,
                EnvProperty.SESSION_KEY
            )
        ) {
            // The pin is stored both in EnvProperty.MASTER_PIN and through AccountStatusHelper
            // before the user data task starts, so that task runs after both are set.
            AccountStatusHelper.setLoggedIn(activity, true)
            EnvProperty.MASTER_PIN = masterPin
            AccountStatusHelper.setMasterPin(activity, masterPin)
            AccountStatusHelper.setResetMasterPinInProgress(activity, false)
            tc("master_pin_form", "create_master_pin")
            UserDataTask(activity, false, EnvProperty.CI_SESSION).executeAsync()
        } else {
            // Show password create failed
            Log.error("Master Password Validation Failed!!")
            // A failed validation gives a toast, not an error code.
            _uiState.postValue(UiState(toastMessageId = R.string.set_master_pwd_create_fail))
        }
    }


    private fun tc(screen: String, action: String) {
        TCLogger.sendTCData(activity, screen, action)
    }


    /**
     * Route strings are private constants exposed only through read-only getters.
     */
    class NavRoute {
        companion object {
            private const val HomeScreen = "hode_screen"
            val homeScreen get() = HomeScreen
            private const val HomeScreenWithBioLogin = "hode_screen/bioLogin"
            val homeScreenWithBioLogin get() = HomeScreenWithBioLogin

            private const val SaveScreen = "save_screen"
            val saveScreen get() = SaveScreen
        }
    }
}
