/*
 * Wraps Goldfinger biometric prompts so that an activity can store and recover an account
 * password, keyed by caid. encrypt shows the setup prompt, encrypts a JSON object holding caid and
 * password, and saves the ciphertext in a per-caid preference. decrypt reverses that and passes
 * the password to onSuccess. A persisted fallbackToAuthOnly flag sends both of them to plain
 * authenticate variants, which write or read the master pin through AccountStatusHelper instead.
 * Every path reports to OnAuthResult through the same failure mapping, and a permanent lockout
 * also opens a warning dialog that can push a tips fragment.
 */
package com.pelsavio.directpass.helper

import android.content.DialogInterface
import android.graphics.Typeface
import android.view.Gravity
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import co.infinum.goldfinger.Goldfinger

import com.pelsavio.directpass.R
import com.pelsavio.directpass.dialog.CustomDialog
import com.pelsavio.directpass.fragment.VaultPassword.VPTipsFragment
import com.pelsavio.directpass.misc.MyLogger
import com.pelsavio.directpass.utils.MyPref
import com.pelsavio.directpass.views.CommonViews

import org.json.JSONException
import org.json.JSONObject
import org.slf4j.LoggerFactory

/**
 * Holds the activity for prompts, preferences, strings, toasts and fragment transactions, so an
 * instance is only usable while that activity is alive.
 */
class BiometricsHelper(val activity: FragmentActivity) {

    /**
     * Single Goldfinger instance, with logging on, that every prompt in this class shares through
     * bioObject().
     */
    private val goldfinger = Goldfinger.Builder(activity).logEnabled(true).build()

    /**
     * Called from encrypt's onError with the exception's message. A null message returns at once,
     * and only an exact match on this one text turns on auth-only mode.
     */
    private fun fallbackHandler(errorMsg: String?) {
        errorMsg?:return
        if(errorMsg == "Goldfinger failed to encrypt your data.") {
            setFallbackToAuthOnly()
        }
    }

    /**
     * The flag lives in its own preference file under key "value" and defaults to false. Once
     * written true, nothing in this class resets it.
     */
    private fun isFallbackToAuthOnly():Boolean{
        val pref = MyPref(activity, "fallbackToAuthOnly")
        return pref.read("value", false)
    }
    private fun setFallbackToAuthOnly(){
        val pref = MyPref(activity, "fallbackToAuthOnly")
        pref.write("value", true)
    }

    /**
     * Needs both the account's fingerprint setting and device support. canAuthenticate builds a
     * fresh Goldfinger on each call.
     */
    fun isBiometricsAllowed(): Boolean{
        return AccountStatusHelper.getFingerprintMode(activity) && canAuthenticate()
    }


    /**
     * Prompt-only check that stores nothing; on success the callback receives an empty string.
     */
    fun autheticate(onAuthResult:OnAuthResult?)   {
            val params = buildValidatePromptParams()
            bioObject().authenticate(params, object : Goldfinger.Callback {
                override fun onResult(result: Goldfinger.Result) {
                    val type = result.type()
                    // Only SUCCESS reaches onSuccess. Every other result goes through the reason
                    // chain below.
                    if (type == Goldfinger.Type.SUCCESS) {
                            onAuthResult?.onSuccess("")

                    } else { // Failure or errors during authentication/encryption
                            val errorName = result.reason().name
                            Log.info(errorName)
                            // Reasons are compared by enum name, in a fixed order: cancel, then
                            // LOCKOUT (toast plus onLockout), then LOCKOUT_PERMANENT (callback,
                            // then dialog). A result with any other reason calls back only when
                            // its type is ERROR, so other non-success types with other reasons
                            // produce no callback.
                            if (errorName == Goldfinger.Reason.NEGATIVE_BUTTON.name ||
                                    errorName == Goldfinger.Reason.USER_CANCELED.name
                            ) {
                                onAuthResult?.onCancel()
                            } else if (errorName == Goldfinger.Reason.LOCKOUT.name) {
                                val message =
                                    activity.getString(R.string.dialog_fingerprint_limit_description)
                                CommonViews.normalToast(activity, message)
                                onAuthResult?.onLockout()
                            } else if (errorName == Goldfinger.Reason.LOCKOUT_PERMANENT.name) {
                                onAuthResult?.onLockoutPermanent()
                                showLockoutWarningDialog()
                            } else if (type == Goldfinger.Type.ERROR) {
                                onAuthResult?.onFailure(Exception(errorName))
                            }
                        }

                }

                // Errors thrown inside Goldfinger bypass the reason mapping and always reach
                // onFailure.
                override fun onError(e: Exception) {
                    Log.error(e.localizedMessage)
                    onAuthResult?.onFailure(e)
                }

            })
    }


    fun autheticateEnc(caid: String, password: String, onAuthResult:OnAuthResult?)   {
            val params = buildValidatePromptParams()
            bioObject().authenticate(params, object : Goldfinger.Callback {
                override fun onResult(result: Goldfinger.Result) {
                    val type = result.type()
                    if (type == Goldfinger.Type.SUCCESS) {
                            AccountStatusHelper.setMasterPin(activity, password )
                            onAuthResult?.onSuccess("")
                    } else { // Failure or errors during authentication/encryption
                        val errorName = result.reason().name
                        Log.info(errorName)
                        if (errorName == Goldfinger.Reason.NEGATIVE_BUTTON.name ||
                            errorName == Goldfinger.Reason.USER_CANCELED.name
                        ) {
                            onAuthResult?.onCancel()
                        } else if (errorName == Goldfinger.Reason.LOCKOUT.name) {
                            val message =
                                activity.getString(R.string.dialog_fingerprint_limit_description)
                            CommonViews.normalToast(activity, message)
                            onAuthResult?.onLockout()
                        } else if (errorName == Goldfinger.Reason.LOCKOUT_PERMANENT.name) {
                            onAuthResult?.onLockoutPermanent()
                            showLockoutWarningDialog()
                        } else if (type == Goldfinger.Type.ERROR) {
                            onAuthResult?.onFailure(Exception(errorName))
                        }
                    }
                }
                override fun onError(e: Exception) {
                    Log.error(e.localizedMessage)
                    onAuthResult?.onFailure(e)
                }
            })
    }
    /**
     * Auth-only counterpart of decrypt: after a successful prompt it hands back whatever
     * AccountStatusHelper holds as the master pin, as autheticateEnc stored it.
     */
    fun autheticateDec(onAuthResult:OnAuthResult?)   {
            val params = buildValidatePromptParams()
            bioObject().authenticate(params, object : Goldfinger.Callback {
                override fun onResult(result: Goldfinger.Result) {
                    val type = result.type()
                    if (type == Goldfinger.Type.SUCCESS) {
                        val masterPin = AccountStatusHelper.getMasterPin(activity)
                        onAuthResult?.onSuccess(masterPin)

                    } else { // Failure or errors during authentication/encryption
                        val errorName = result.reason().name
                        Log.info(errorName)
                        if (errorName == Goldfinger.Reason.NEGATIVE_BUTTON.name ||
                            errorName == Goldfinger.Reason.USER_CANCELED.name
                        ) {
                            onAuthResult?.onCancel()
                        } else if (errorName == Goldfinger.Reason.LOCKOUT.name) {
                            val message =
                                activity.getString(R.string.dialog_fingerprint_limit_description)
                            CommonViews.normalToast(activity, message)
                            onAuthResult?.onLockout()
                        } else if (errorName == Goldfinger.Reason.LOCKOUT_PERMANENT.name) {
                            onAuthResult?.onLockoutPermanent()
                            showLockoutWarningDialog()
                        } else if (type == Goldfinger.Type.ERROR) {
                            onAuthResult?.onFailure(Exception(errorName))
                        }
                    }
                }

                override fun onError(e: Exception) {
                    Log.error(e.localizedMessage)
                    onAuthResult?.onFailure(e)
                }
            })
    }

/**
 * Returns the input unchanged, with null turned into an empty string. encrypt and decrypt pass
 * Goldfinger values through it and its partner below.
 */
protected fun encodeStringBase64(s: String?): String {
    return s ?: ""
}
    protected fun decodeStringBase64(s: String?): String {
        return s ?: ""
    }

    /**
     * Both this and decrypt check the persisted flag first, so after a fallback the two stay
     * paired on the auth-only path.
     */
    fun encrypt(caid: String, password: String, onAuthResult:OnAuthResult?) {
        if (isFallbackToAuthOnly()) {
            autheticateEnc(caid, password, onAuthResult)
            return
        }
        // decrypt parses this same JSON shape, reading the "caid" and "password" keys.
        val strData = JSONObject().put("caid", caid).put("password", password).toString()
        // Goldfinger key alias per account; caid "A1" gives "bio_storage_A1", which decrypt must
        // rebuild exactly to unlock the data.
        val storageName = BIO_STORAGE_NAME + "_" + caid
        val bio = bioObject()
        val params = buildSetupPromptParams()
        bio.encrypt(params, storageName, strData, object : Goldfinger.Callback {
            override fun onResult(result: Goldfinger.Result) {
                val type = result.type()
                if (type == Goldfinger.Type.SUCCESS) {
                    // The ciphertext is stored under "caid_pwd" in preference file "bio_pref_A1"
                    // for caid "A1", and the same value is handed to onSuccess.
                    val valueEncrypted: String = encodeStringBase64(result.value())
                    getPref(caid).write(BIO_PREF_DATA, valueEncrypted)
                    AccountStatusHelper.setMasterPin(activity, password )
                    onAuthResult?.onSuccess(valueEncrypted)
                } else { // Failure or errors during authentication/encryption
                    val errorName = result.reason().name
                    Log.info(errorName)
                    if (errorName == Goldfinger.Reason.NEGATIVE_BUTTON.name ||
                        errorName == Goldfinger.Reason.USER_CANCELED.name
                    ) {
                        onAuthResult?.onCancel()
                    } else if (errorName == Goldfinger.Reason.LOCKOUT.name) {
                        val message = activity.getString(R.string.dialog_fingerprint_limit_description)
                        CommonViews.normalToast(activity, message)
                        onAuthResult?.onLockout()
                    } else if (errorName == Goldfinger.Reason.LOCKOUT_PERMANENT.name) {
                        onAuthResult?.onLockoutPermanent()
                        showLockoutWarningDialog()
                    } else if (type == Goldfinger.Type.ERROR) {
                        onAuthResult?.onFailure(Exception(errorName))
                    }
                }
            }
            // Only this onError feeds fallbackHandler, so a matching encryption failure switches
            // later calls to auth-only mode while this call still reports onFailure.
            override fun onError(e: Exception) {
                Log.error(e.localizedMessage)
                fallbackHandler(e.localizedMessage)
                onAuthResult?.onFailure(e)
            }

        })
    }

    /**
     * dataEncrypted would normally be the value from getEncryptedPackage. The storage name must
     * match the one encrypt used for the same caid.
     */
    fun decrypt(caid: String, dataEncrypted: String, onAuthResult:OnAuthResult?) {
        if (isFallbackToAuthOnly()) {
            autheticateDec(onAuthResult)
            return
        }
        val storageName = (BIO_STORAGE_NAME + "_" + caid)
        Log.debug("decrypt: storageName = $storageName")
        // Set only after a successful JSON parse, so by the time onError runs it is usually still
        // empty.
        var paramCaid: String = ""
        bioObject().decrypt(buildValidatePromptParams(),
            storageName, dataEncrypted, object : Goldfinger.Callback {
            override fun onResult(result: Goldfinger.Result) {
                val type = result.type()
                if (type == Goldfinger.Type.SUCCESS) {
                    // A parsed object missing a key yields an empty string from optString rather
                    // than an exception.
                    val strdata = decodeStringBase64(result.value())
                    try {
                        val data = JSONObject(strdata)
                        paramCaid = data.optString("caid")
                        val password = data.optString("password")
                        Log.print_sensitive_data("decrypt: caid = $paramCaid")

                        onAuthResult?.onSuccess(password)
                    } catch (ex: JSONException) {
                        // Reached only when the decrypted text is not valid JSON. The positional
                        // slices below then stand in for the two keys.
                        Log.error(ex.localizedMessage)
                        // Fall back to fixed positions of the stored data format
                        val caid = strdata.substring(9, 16)
                        val password = strdata.substring(30, strdata.length - 2)
                        Log.print_sensitive_data("decrypt: caid = $caid")
                        onAuthResult?.onSuccess(password)

                    }
                } else { // Failure or errors during authentication/encryption
                    val errorName = result.reason().name
                    Log.info(errorName)
                    if (errorName == Goldfinger.Reason.NEGATIVE_BUTTON.name ||
                        errorName == Goldfinger.Reason.USER_CANCELED.name
                    ) {
                        onAuthResult?.onCancel()
                    } else if (errorName == Goldfinger.Reason.LOCKOUT.name) {
                        val message =
                            activity.getString(R.string.dialog_fingerprint_limit_description)
                        CommonViews.normalToast(activity, message)
                        onAuthResult?.onLockout()
                    } else if (errorName == Goldfinger.Reason.LOCKOUT_PERMANENT.name) {
                        onAuthResult?.onLockoutPermanent()
                        showLockoutWarningDialog()
                    } else if (type == Goldfinger.Type.ERROR) {
                        onAuthResult?.onFailure(Exception(errorName))
                    }
                }
            }

            // Shows the error text as a toast, then wipes the stored ciphertext, so the next
            // decrypt for this account needs a fresh encrypt.
            override fun onError(e: Exception) {
                Log.error(e.localizedMessage)
                e.localizedMessage?.let {
                    CommonViews.normalToast(activity,
                        it
                    )
                }
                // With no parsed caid, the current consumer account ID picks which preference file
                // gets cleared.
                if (paramCaid.isBlank() || paramCaid.length == 0) paramCaid =
                    AccountStatusHelper.getConsumerAccountID(activity)
                clearEncryptedPackage(paramCaid)
                onAuthResult?.onFailure(e)
            }

        })
    }

    /**
     * Writes an empty string rather than removing the key, so getEncryptedPackage then returns ""
     * for this account.
     */
    fun clearEncryptedPackage(caid: String){
        val pref = getPref(caid)
        pref.write(BIO_PREF_DATA, "")
    }
    /**
     * Each account gets its own preference file, named "bio_pref_" plus the caid.
     */
    private fun getPref(caid: String): MyPref {
        return  MyPref(activity, BIO_PREF_NAME + "_" + caid)
    }

    /**
     * Returns "" when nothing is stored or after clearEncryptedPackage.
     */
    fun getEncryptedPackage(caid: String): String {
        return getPref(caid).read(BIO_PREF_DATA, "")
    }

    /**
     * Builds prompt settings with a title, a cancel button and a description, all taken from the
     * activity's string resources.
     */
    fun buildSetupPromptParams() : Goldfinger.PromptParams {
        return Goldfinger.PromptParams.Builder(activity)
            .title(activity.getString(R.string.dialog_fingerprint_title))
            .negativeButtonText(activity.getString(R.string.dialog_fingerprint_cancel))
            // Add a custom description for the fingerprint authentication dialog window
            .description(activity.getString(R.string.biometric_prompt_description))
            // Goldfinger 2.0.1 has no authenticator setting; its encrypt and decrypt prompts carry
            // a crypto object, which takes strong biometrics
            .build()
    }

    /**
     * Setup and validation prompts currently share identical settings.
     */
    fun buildValidatePromptParams() : Goldfinger.PromptParams {
        return buildSetupPromptParams()
    }

    fun bioObject(): Goldfinger {
        return goldfinger
    }

    /**
     * Uses a new Goldfinger built from default settings rather than the shared field.
     */
    fun canAuthenticate(): Boolean {
        return Goldfinger.Builder(activity).build().canAuthenticate()
    }

    /**
     * Assigned only in showLockoutWarningDialog. Reading it before that dialog has been shown
     * throws UninitializedPropertyAccessException.
     */
    lateinit var dlgLockoutWarning: CustomDialog
    companion object {
        /**
         * Shared logger whose messages carry the given tag prefix.
         */
        val Log = MyLogger(LoggerFactory.getLogger(BiometricsHelper::class.java), "[Biometric][VP] ")

        /**
         * Prefixes joined with "_" and the caid to name the Goldfinger storage and the preference
         * file; the last value is the key inside that file.
         */
        private var BIO_STORAGE_NAME = "bio_storage"
        private var BIO_PREF_NAME = "bio_pref"
        private var BIO_PREF_DATA = "caid_pwd"
    }

    /**
     * Each call made through this class ends in at most one of these methods; results with other
     * reasons and non-ERROR types end in none.
     */
    interface OnAuthResult {
        /**
         * Gets the stored ciphertext after encrypt, the password after decrypt, the master pin in
         * the auth-only decrypt path, or "" for plain authentication.
         */
        fun onSuccess(data: String?)
        fun onFailure(e: Exception?)
        fun onCancel()
        fun onLockout()
        fun onLockoutPermanent()
    }

    internal fun showLockoutWarningDialog() {
        // Rebuilds the dialog on each permanent lockout and replaces the earlier reference.
        // CENTER_HORIZONTAL (1) plus CENTER_VERTICAL (16) gives 17, the same bits as
        // Gravity.CENTER, because the two flags don't overlap.
        dlgLockoutWarning = CustomDialog.Builder(
            activity,
            R.layout.rounded_custom_dialog,
            null
        ).hideTopRedLine()
            .setMessageTop(activity.getString(R.string.biometrics_lockout_permanent_title))
            .setMessageTopTextSize(16)
            .setMessageTopTextStyle(Typeface.BOLD)
            .setMessageTopGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL)
            .setMessage(activity.getString(R.string.biometrics_lockout_permanent_description))
            .setMessageGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL)
            .setPositiveButton(
                activity.getString(R.string.biometrics_lockout_permanent_check_how),
                object : View.OnClickListener {
                    // The positive button opens the unlock tips page on top of the current screen.
                    override fun onClick(view: View) {
                        showTipPage()
                        // Ok clicked
                    }
                }).setPositiveButtonTextSize(16).setPositiveButtonTextColor(0)
            .setNegativeButton(
                activity.getString(R.string.biometrics_lockout_permanent_close),
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Cancel clicked
                    }
                }).setNegativeButtonTextSize(16).setNegativeButtonTextColor(0)
            .setOnDismissListener(object : DialogInterface.OnDismissListener {
                // Runs when the dialog closes by any route and calls dismiss again on the stored
                // dialog.
                override fun onDismiss(dialog: DialogInterface) {
                    dlgLockoutWarning.dismiss() // Dismiss listener
                }
            }).build()
        dlgLockoutWarning.show()
    }

    /**
     * Adds VPTipsFragment in HOW_TO_UNLOCK_APP mode over the activity's content view, so Back
     * returns to the previous screen.
     */
    private fun showTipPage() {
        val fragment = VPTipsFragment(VPTipsFragment.HOW_TO_UNLOCK_APP)
        val fm: FragmentManager = activity.supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
        // The back-stack entry is named after the companion class. commitAllowingStateLoss lets
        // the transaction commit even after the activity has saved its state.
        fragmentTransaction.add(android.R.id.content, fragment).addToBackStack(
            Companion::class.java.simpleName
        ).commitAllowingStateLoss()
    }

}
