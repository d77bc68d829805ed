/*
 * Runs the screen that changes the vault password. The UI fills confirmVaultPassword and userHint,
 * then calls changePassword. That method registers this view model on the default EventBus and
 * starts the change through VaultPasswordHelper. Results come back as RetrofitHttpEvent on the
 * main thread, where onRetrofitHttpEvent stores the new master pin, syncs vaults and passwords,
 * and closes the activity kept in curActivity. Every state change goes through changeUiState,
 * which publishes a new UiState into the LiveData; the shared EnvProperty fields OLD_PASSWORD and
 * MASTER_PIN are written along the way.
 */
package com.pelsavio.directpass.ViewModel

import android.annotation.SuppressLint
import android.content.Context

import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import com.pelsavio.directpass.R
import com.pelsavio.directpass.RetrofitTask.TCLogger
import com.pelsavio.directpass.RetrofitTask.UserDataTask
import com.pelsavio.directpass.event.RetrofitHttpEvent
import com.pelsavio.directpass.helper.AccountStatusHelper
import com.pelsavio.directpass.helper.BiometricsHelper
import com.pelsavio.directpass.helper.PasswordHelper
import com.pelsavio.directpass.helper.VaultHelper
import com.pelsavio.directpass.helper.VaultPasswordHelper
import com.pelsavio.directpass.misc.MyLogger
import com.pelsavio.directpass.phone.TrendApplication
import com.pelsavio.directpass.properties.EnvProperty
import com.pelsavio.directpass.utils.CommonUtils

import org.greenrobot.eventbus.ThreadMode
import org.slf4j.LoggerFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The constructor takes TrendApplication rather than Application, so the companion Factory is
 * needed to build it.
 */
class ChangeVPViewModel(application: TrendApplication) : AndroidViewModel(application) {
    private val Log = MyLogger(LoggerFactory.getLogger(ChangeVPViewModel::class.java), "[Change][VP] ")
    private val _uiState = MutableLiveData(UiState())
    val uiState: MutableLiveData<UiState> get() = _uiState
    /**
     * Only the application context is kept, so this field holds no activity.
     */
    @SuppressLint("StaticFieldLeak")
    private val context: Context = application.applicationContext
    /**
     * Read on first access and then cached for the view model's life, so changePassword copies the
     * same value into OLD_PASSWORD on every call.
     */
    val currentVaultPassword: String by lazy {
        AccountStatusHelper.getMasterPin(TrendApplication.getContext())
    }
    var newVaultPassword: String = ""
    /**
     * This value, not newVaultPassword, is what gets submitted, validated and saved as the master
     * pin.
     */
    var confirmVaultPassword: String = ""
    var userHint: String = ""

    companion object {
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException when the extras carry no application,
                // and the cast throws ClassCastException if the application is not a
                // TrendApplication.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                return ChangeVPViewModel(application as TrendApplication) as T
            }
        }
    }

    data class StrengthTextType(
        val annotatedString: AnnotatedString = AnnotatedString(""),
        val canGoNext: Boolean = false
    )
    /**
     * The flags are nullable and default to false; ToastMessageId holds a string resource id and
     * is 0 when none is set.
     */
    data class UiState(
        val ErrorCode: String = "",
        val ToastMessageId: Int = 0,
        var Loading: Boolean? = false,
        var BiometricsVerified: Boolean? = false,
        var CurrentPasswordReady: Boolean? = false,
        var NewPasswordReady: Boolean? = false,
        var NewPasswordConfirmed: Boolean? = false,
        var StrengthText: StrengthTextType? = StrengthTextType(),
        var EverythingDone: Boolean? = false,
    ) {
        fun print_string(): String {
            return String.format("""
    ErrorCode = ${this.ErrorCode},
    ToastMessageId = ${this.ToastMessageId},
    Loading = ${this.Loading},
    BiometricsVerified = ${this.BiometricsVerified},
    CurrentPasswordReady = ${this.CurrentPasswordReady},
    NewPasswordReady = ${this.NewPasswordReady},
    NewPasswordConfirmed = ${this.NewPasswordConfirmed},
    StrengthText = ${this.StrengthText},
    EverythingDone = ${this.EverythingDone},
    """)
        }
    }

    /**
     * Flag parameters default to the current state, so changeUiState(loading=true) keeps every
     * other flag. ErrorCode and toastMessageId default to "" and 0, so each call drops an earlier
     * toast unless it is passed again. It uses LiveData setValue, so callers must be on the main
     * thread.
     */
    fun changeUiState(
        ErrorCode: String = "",
        toastMessageId: Int = 0,
        loading: Boolean? = this.uiState.value?.Loading,
        biometricsVerified: Boolean? = this.uiState.value?.BiometricsVerified,
        currentPasswordReady: Boolean? = this.uiState.value?.CurrentPasswordReady,
        newPasswordReady: Boolean? = this.uiState.value?.NewPasswordReady,
        newPasswordConfirmed: Boolean? = this.uiState.value?.NewPasswordConfirmed,
        strengthText: StrengthTextType? = this.uiState.value?.StrengthText,
        everythingDone: Boolean? = this.uiState.value?.EverythingDone,) {
        this.uiState.value = UiState(
            ErrorCode, toastMessageId, loading, biometricsVerified,
            currentPasswordReady, newPasswordReady, newPasswordConfirmed,
            strengthText, everythingDone
        )
        Log.debug(this.uiState.toString())
    }

    /**
     * Rejects a hint equal to the confirmed password and leaves the old hint in place. For
     * example, with confirm "abc", the hint "abc" returns false, while "my pet" is stored and
     * returns true.
     */
    fun acceptUserHint( text: String ) : Boolean {
        if ( text.equals(confirmVaultPassword) ) {
            return false
        }
        userHint = text
        return true
    }

    /**
     * Set by changePassword and read by the event handler. While it is null, closing the screen
     * and clearing biometrics are skipped.
     */
    internal var curActivity : FragmentActivity? = null
    /**
     * With an activity, it first clears the biometrics encrypted package for the consumer account
     * id. It always starts UserDataTask asynchronously.
     */
    private fun requestUserData(activity: FragmentActivity?, pin: String?) {
        if (activity != null) {
            val caid = AccountStatusHelper.getConsumerAccountID(activity)
            BiometricsHelper(activity).clearEncryptedPackage(caid)
        }
        UserDataTask(context, false, EnvProperty.CI_SESSION).executeAsync()
    }

    fun changePassword(activity: FragmentActivity) {
        // EventBus throws if the same subscriber registers twice, so this is guarded. Registration
        // comes before the request so that no result event is missed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        changeUiState(loading=true)
        curActivity = activity

        EnvProperty.OLD_PASSWORD = currentVaultPassword
        // A false return means no result will arrive, so the method unregisters and clears loading
        // here. A true return leaves loading on until an event comes in.
        if ( !VaultPasswordHelper.changePassword( context, confirmVaultPassword, userHint ) ) {
            EventBus.getDefault().unregister(this)
            changeUiState( toastMessageId = R.string.toast_error_change_pwd_failed, loading = false )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRetrofitHttpEvent(event: RetrofitHttpEvent) {
        Log.info(
            ChangeVPViewModel::class.java.simpleName + "/Http>> "
                    + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description
        )
        // Codes other than these four are ignored and leave the state and the registration as they
        // are.
        when (event.what) {
            1150 -> {
                changeUiState(loading = true)
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this)
                }
                // The new password and hint are saved only when validation succeeds; a failure
                // shows a toast. Syncing and closing the screen run in both branches.
                if (CommonUtils.validateMasterPassword(
                        context,
                        EnvProperty.MASTERPIN_TABLE,
                        confirmVaultPassword,
                        EnvProperty.SESSION_KEY
                    )
                ) {
                    AccountStatusHelper.setSyncTime(context)
                    AccountStatusHelper.setLoggedIn(context, true)
                    EnvProperty.MASTER_PIN = confirmVaultPassword
                    AccountStatusHelper.setMasterPin(context, confirmVaultPassword)
                    AccountStatusHelper.setMPHint(context, userHint)
                    changeUiState(toastMessageId=R.string.change_pin_success, loading=true)
                } else {
                    Log.error("Master password validation failure on changing vault key.")
                    changeUiState(toastMessageId = R.string.change_pin_failed)
                }
                VaultHelper.getInstance(context).doSyncVaults()
                PasswordHelper.getInstance(context).doSyncPasswords()
                curActivity?.onBackPressed()

            }
            // Loading is not passed, so it keeps its current value while the screen syncs and
            // closes.
            1151 -> {
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this)
                }
                Log.error(
                    "Master Password Validation Failed: (" + event.errorCode + ": "
                            + event.description + ")"
                )
                changeUiState(
                    toastMessageId = R.string.set_master_pwd_create_fail
                )
                VaultHelper.getInstance(context).doSyncVaults()
                PasswordHelper.getInstance(context).doSyncPasswords()
                curActivity?.onBackPressed()
            }
            // Ends the attempt on this screen: loading is cleared and a failure toast is shown,
            // but the activity is not closed.
            1671 -> {
                EventBus.getDefault().unregister(this)
                changeUiState( toastMessageId = R.string.change_pin_failed, loading = false )
            }
            // The subscription is kept, so a later event can finish the flow. The cast throws
            // ClassCastException if event.obj is not a String.
            1670 -> {
                changeUiState(loading=true)
                val pin = event.obj as String
                requestUserData(curActivity, pin)
            }
            else -> {}
        }
    }

    // A change still running when the screen is left has nobody to answer.
    override fun onCleared() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Forwards the key and data to TCLogger with the application context.
     */
    private fun tc(key: String, data: String) {
        TCLogger.sendTCData(context, key, data)
    }
}
