/*
 * Drives creation and change of the master PIN: native calls in NativeMethodPool return JSON with
 * the PIN fields, which is reshaped into request payloads and sent to the server.
 * applyVaultPassword builds a create payload through processRawData and hands it to
 * CreateMasterPasswordTask, while changePassword goes through processChangePinResult, which sends
 * to TowerClient in local mode or PortalClient otherwise. Change outcomes reach listeners as
 * RetrofitHttpEvent posts on the default EventBus, not as return values. newPin and newHint are
 * shared object state set by changePassword and read later by asynchronous callbacks, so a second
 * change started before the first answers replaces what those callbacks use.
 */
package com.pelsavio.directpass.helper

import android.content.Context
import android.os.Message

import com.google.gson.Gson
import com.pelsavio.directpass.NativeMethodPool
import com.pelsavio.directpass.R
import com.pelsavio.directpass.RetrofitTask.CreateMasterPasswordTask
import com.pelsavio.directpass.RetrofitTask.TCLogger
import com.pelsavio.directpass.client.BaseClient
import com.pelsavio.directpass.client.RetrofitCallback
import com.pelsavio.directpass.client.ResponseCallback
import com.pelsavio.directpass.client.portal.PortalClient
import com.pelsavio.directpass.client.tower.TowerClient
import com.pelsavio.directpass.client.tower.TowerRetrofit
import com.pelsavio.directpass.event.RetrofitHttpEvent
import com.pelsavio.directpass.misc.MyLogger
import com.pelsavio.directpass.model.CreateMPPayLoad
import com.pelsavio.directpass.model.MasterPinBean
import com.pelsavio.directpass.model.UserDataResponse
import com.pelsavio.directpass.properties.EnvProperty
import com.pelsavio.directpass.utils.CommonUtils
import com.pelsavio.directpass.utils.ResponseUtils

import org.json.JSONException
import org.json.JSONObject
import org.slf4j.LoggerFactory

import retrofit2.Response

import org.greenrobot.eventbus.EventBus

object VaultPasswordHelper {
    private val Log = MyLogger(LoggerFactory.getLogger(VaultPasswordHelper::class.java), "[VP][Helper]")
    /**
     * Written by processChangePinResult only after its JSON parse succeeds; each holds a
     * hand-built JSON string for the method, the PIN fields or the account part.
     */
    var newChangeMethod: String? = null
    var newPinInfo: String? = null
    var newAccountInfo: String? = null
    var msg: Message? = null
    /**
     * Set by changePassword before anything else runs; newHint goes into both change bodies, and
     * newPin is read later by the callbacks and doSuccessChanged, so it must keep the new value
     * until they finish.
     */
    var newHint: String = ""
    var newPin: String = ""

    /**
     * Passes the localised note title and body resources to the native call, so the create payload
     * carries a preloaded secure note in the current locale.
     */
    fun applyVaultPassword(context:Context, pin: String) {
        val noteTitle  = context.getString(R.string.preload_secure_note_title)
        val noteBody   = context.getString(R.string.preload_secure_note_body)
        // Local mode uses a fixed account ID instead of reading the authentication bean.
        val accountID: String  = if (AccountStatusHelper.isLocalMode(context)) "01b5ca3d612e6eddaf28fbd990570a3f" else AccountStatusHelper.getAccountAuthenticationBean(context).accountID
        // CreatePin receives the PIN in both of its first two arguments; its JSON result is
        // reshaped by processRawData.
        val rawData:String =  NativeMethodPool.CreatePin(pin, pin, "", accountID, noteTitle, noteBody)
        val postContent = processRawData(rawData)
        requestCreateMasterPassword(context, postContent)
    }
    /**
     * Returns true once a change request has been built and started, not when the server accepts
     * it; the real outcome arrives later as event 1670 or 1671. It returns false only when the
     * native result is not a JSON object, and then no request is sent.
     */
    fun changePassword(context: Context, pin: String, hint: String):Boolean {
        newPin = pin
        newHint = hint
        val accountInfo = AccountStatusHelper.getAccountAuthenticationBean(context)
        // ChangePin works from the MASTERPIN_TABLE and OLD_PASSWORD already held in EnvProperty,
        // so both must be loaded before this call.
        val result = NativeMethodPool.ChangePin(EnvProperty.MASTERPIN_TABLE, EnvProperty.OLD_PASSWORD, pin, accountInfo.accountID)
        val content = processChangePinResult(context, result)
        // The analytics event is sent whether or not the change request was started.
        tc(context, "settings_master_pin","change_master_pin")
            return !content.isBlank()
    }


    fun tc(context: Context, category : String , action :String){
        TCLogger.sendTCData(context, category,action)
    }

    /**
     * Maps the flat native JSON into the nested CreateMPPayLoad shape: five PIN fields under the
     * master pin bean, the hint at the top, passwordInfo in the hidden profile and the note title
     * and body in the preload note. getString throws on a missing key; the catch then leaves the
     * later fields unset, and the partly filled payload is still serialised by Gson.
     */
    private fun processRawData(rawData: String): String {
        val payload = CreateMPPayLoad()
        val masterPinBean = CreateMPPayLoad.MasterPinBean()
        val hiddenProfile = CreateMPPayLoad.HiddenProfileBean()
        var initiator: String
        var major: String
        var auxiliary: String
        var signature: String
        var identifier: String
        var hint: String
        var passwordInfo: String
        var noteTitle: String
        var noteBody: String
        try {
            val jsonObject = JSONObject(rawData)
            initiator = ResponseUtils.nullCheck(jsonObject.getString("Initiator"))
            major = ResponseUtils.nullCheck(jsonObject.getString("Major"))
            auxiliary = ResponseUtils.nullCheck(jsonObject.getString("Auxiliary"))
            signature = ResponseUtils.nullCheck(jsonObject.getString("Signature"))
            identifier = ResponseUtils.nullCheck(jsonObject.getString("Identifier"))
            hint = ResponseUtils.nullCheck(jsonObject.getString("Hint"))
            passwordInfo = ResponseUtils.nullCheck(jsonObject.getString("passwordInfo"))
            noteTitle  = ResponseUtils.nullCheck(jsonObject.getString("NoteTitle"))
            noteBody   = ResponseUtils.nullCheck(jsonObject.getString("NoteBody"))
            masterPinBean.setInitiator(initiator)
            masterPinBean.setMajor(major)
            masterPinBean.setAuxiliary(auxiliary)
            masterPinBean.setSignature(signature)
            masterPinBean.setIdentifier(identifier)
            payload.setMasterPin(masterPinBean)
            payload.setHint(hint)
            hiddenProfile.setAccountInfo(passwordInfo)
            hiddenProfile.setPasswordInfo(passwordInfo)
            payload.setHiddenProfile(hiddenProfile)

            // Dynamically generated secure note title and content
            val preloadSecureNote = CreateMPPayLoad.PreloadSecureNoteBean()
            preloadSecureNote.setNoteTitle(noteTitle)
            preloadSecureNote.setNoteBody(noteBody)
            payload.setPreloadSecureNote(preloadSecureNote)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return Gson().toJson(payload)
    }

    /**
     * Each key that is absent or JSON null falls back to an empty string, so a partial native
     * result still yields a full request; with no Signature key, for example, Signature is sent as
     * an empty string. Only a result that fails to parse returns an empty string and sends
     * nothing.
     */
    private fun processChangePinResult(context: Context, rawContent: String): String {
        var content: String = ""
        var passwordInfo: String = ""
        var initiator: String = ""
        var auxiliary: String = ""
        var major: String =""
        var signature: String = ""
        var identifier: String = ""
        var hiddenProfile: String = ""
        try {
            val pinResult = JSONObject(rawContent)
            if (!pinResult.isNull("Initiator")) {
                initiator = pinResult.getString("Initiator")
            }
            if (!pinResult.isNull("Auxiliary")) {
                auxiliary = pinResult.getString("Auxiliary")
            }
            if (!pinResult.isNull("Major")) {
                major = pinResult.getString("Major")
            }
            if (!pinResult.isNull("Signature")) {
                signature = pinResult.getString("Signature")
            }
            if (!pinResult.isNull("Identifier")) {
                identifier = pinResult.getString("Identifier")
            }
            if (!pinResult.isNull("HiddenProfile")) {
                hiddenProfile = pinResult.getString("HiddenProfile")
            }
            if (!pinResult.isNull("passwordInfo")) {
                passwordInfo = pinResult.getString("passwordInfo")
            }
            newChangeMethod = "\"/masterpassword/change\""
            newPinInfo = "{\"Initiator\":\"" + initiator + "\",\"Major\":\"" + major + "\"," +
                         "\"Auxiliary\":\"" + auxiliary + "\"," +
                         "\"Signature\":\"" + signature + "\"," +
                         "\"Identifier\":\"" + identifier + "\"}"

            newAccountInfo = "{\"accountInfo\":\"" + passwordInfo +
                    "\"," + "\"passwordInfo\":\"" + passwordInfo + "\"" + "}"
        } catch (e: JSONException) {
            e.printStackTrace()
            return content
        }
        try {
            // content is what changePassword tests for blankness; it is built by hand from the
            // method path, the five PIN fields and newHint.
            content = "{\"method\":\"/masterpassword/change\"," + "\"masterpassword\":"
            content += "{\"Initiator\":\"" + initiator + "\",\"Major\":\"" + major + "\","

            content += "\"Auxiliary\":\"" + auxiliary + "\","
            content += "\"Signature\":\"" + signature + "\","

            content += "\"Identifier\":\"" + identifier + "\"},"
            content += "\"Hint\":\"" + newHint + "\"}"
            EnvProperty.TEST_CREATEINFO = content
            val changeBody = JSONObject()
            val masterPinJson = JSONObject()
            val hiddenProfileJson = JSONObject()
            hiddenProfileJson.put("accountInfo", passwordInfo)
            hiddenProfileJson.put("passwordInfo", passwordInfo)
            changeBody.put("Hint", newHint)
            changeBody.put("HiddenProfile", hiddenProfileJson.toString())
            masterPinJson.put("Initiator", initiator)
            masterPinJson.put("Major", major)
            masterPinJson.put("Auxiliary", auxiliary)
            masterPinJson.put("Signature", signature)
            masterPinJson.put("Identifier", identifier)
            changeBody.put("MasterPin", masterPinJson.toString())
            val masterPinBean = MasterPinBean.MasterpasswordBean()
            masterPinBean.setInitiator(initiator)
            masterPinBean.setMajor(major)
            masterPinBean.setAuxiliary(auxiliary)
            masterPinBean.setSignature(signature)
            masterPinBean.setIdentifier(identifier)

            // The network request starts from inside the parser, so it fires only when the native
            // result parsed.
            requestPortalChangePassword(context, masterPinBean, newHint)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return content
    }

    /**
     * The session is read from EnvProperty.CI_SESSION at call time, so it must be set before
     * applyVaultPassword runs.
     */
    private fun requestCreateMasterPassword(context: Context, postContent: String) {
        CreateMasterPasswordTask(context, true, EnvProperty.CI_SESSION, postContent).executeAsync()
    }

    /**
     * Wraps the PIN fields and hint in a MasterPinBean with the change path and routes it by mode:
     * on success, local mode goes on to doSuccessChanged to refetch and verify, while the portal
     * path posts 1670 with newPin at once. Error and failure callbacks on both paths post 1671
     * with the server message.
     */
    private fun requestPortalChangePassword(context: Context, postContent: MasterPinBean.MasterpasswordBean, hint: String) {
        EnvProperty.IS_CREATE_ACCOUNT = true
        val masterPasswordBean = MasterPinBean()
        masterPasswordBean.method = "/api/masterpassword/change"
        masterPasswordBean.setMasterpassword(postContent)
        masterPasswordBean.hint = hint

        if (AccountStatusHelper.isLocalMode(context)) {
            TowerClient.getInstance().changeMasterPassword(
                    context, BaseClient.METHOD.POST.name, masterPasswordBean, object : ResponseCallback<Any?> {
                override fun onSuccessResponse(method: String?, result: Any?, message: String?) {
                    Log.debug("message"+message + ", method: "+method)
                    doSuccessChanged(context)
                }
                override fun onErrorResponse(method: String?, result: Any?, message: String?) {
                    Log.error("message: $message")
                    EventBus.getDefault().post(RetrofitHttpEvent(1671, message))
                }
                override fun onFailResponse(method: String?, result: Any?, message: String?) {
                    Log.error("message: $message")
                    EventBus.getDefault().post(RetrofitHttpEvent(1671, message))
                }
            })
        }else{
            PortalClient.getInstance().changeMasterPassword(
                    context, BaseClient.METHOD.POST.name, masterPasswordBean, object : ResponseCallback<Any?> {
                override fun onSuccessResponse(method: String?, result: Any?, message: String?) {
                    EventBus.getDefault().post(RetrofitHttpEvent(1670, newPin))
                }
                override fun onErrorResponse(method: String?, result: Any?, message: String?) {
                    Log.error("message: $message")
                    EventBus.getDefault().post(RetrofitHttpEvent(1671, message))
                }
                override fun onFailResponse(method: String?, result: Any?, message: String?) {
                    Log.error("message: $message")
                    EventBus.getDefault().post(RetrofitHttpEvent(1671, message))
                }
            })
        }
    }

    /**
     * Refetches user data with the session cookie, replaces MASTERPIN_TABLE with the returned
     * masterpassword block, then checks newPin against it with SESSION_KEY. Only a passing check
     * updates MASTER_PIN, stores the PIN and sync time and posts 1670; a failing check posts 1671.
     */
    fun doSuccessChanged(context: Context) {
        TowerRetrofit().baseAPI.userdata("ci_session=" + EnvProperty.CI_SESSION).enqueue(object : RetrofitCallback<UserDataResponse?>(context) {
            override fun onResponse(response: Response<UserDataResponse?>) {
                super.onResponse(response)
                // When the body or its data is null the old table stays, and the check below runs
                // against it.
                response.body()?.data?.let { EnvProperty.MASTERPIN_TABLE = Gson().toJson(it.masterpassword) }
                if (CommonUtils.validateMasterPassword(context, EnvProperty.MASTERPIN_TABLE, newPin, EnvProperty.SESSION_KEY)) {
                    // Update Master PIN in EnvProperty
                    EnvProperty.MASTER_PIN = newPin

                    // Store Master PIN
                    AccountStatusHelper.setMasterPin(context, newPin)

                    // Store last sync time
                    AccountStatusHelper.setSyncTime(context)

                    EventBus.getDefault().post(RetrofitHttpEvent(1670, newPin))
                }else {
                    // Failed to validate Master PIN
                    Log.debug("Master password validation failed.")
                    EventBus.getDefault().post(RetrofitHttpEvent(1671, "Master password validation failed."))
                }

                // Vault and password syncs start whether the check passed or failed.
                VaultHelper.getInstance(context).doSyncVaults()
                PasswordHelper.getInstance(context).doSyncPasswords()
            }

            // A network failure posts 1671.
            override fun onFailure(t: Throwable) {
                // The base handling runs before the event is posted.
                super.onFailure(t)
                EventBus.getDefault().post(RetrofitHttpEvent(1671, t.toString()))
            }
        })
    }
}
