/*
 * Runs the sign-in of a locally kept account into the cloud service and moves its stored
 * passcards, secure notes and vaults there. Network tasks report back as RetrofitHttpEvent objects
 * on the EventBus. onRetrofitHttpEvent and handleUploadLocalDataEvents each switch on event.what
 * and start the next task, so the sign-in is a chain of event handlers rather than one call
 * sequence. After a master PIN arrives as a LocalLoginEvent, the data loaded by
 * preloadLocalUserData into the static lists is filtered, decrypted, re-encrypted with the
 * backed-up cloud master password and sent in batches, one stage after another. Shared state lives
 * in AccountStatusHelper, in EnvProperty globals such as CI_SESSION and in this class's fields,
 * and showErrorDialog cancels the sign-in through cancelLogin for every non-zero code it receives.
 */
package com.pelsavio.directpass.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.CheckAccountByCredentialTask;
import com.pelsavio.directpass.RetrofitTask.DataControlImportPasscardsTask;
import com.pelsavio.directpass.RetrofitTask.GetCloudMasterPasswordTask;
import com.pelsavio.directpass.RetrofitTask.GetCloudSettingsForceTask;
import com.pelsavio.directpass.RetrofitTask.IsAbleToMergeTask;
import com.pelsavio.directpass.RetrofitTask.LocalmodeCreateMasterPasswordTask;
import com.pelsavio.directpass.RetrofitTask.LocalmodeSettingsTask;
import com.pelsavio.directpass.RetrofitTask.LocalmodeUploadlocaldata;
import com.pelsavio.directpass.RetrofitTask.ReadDeviceStatusTask;
import com.pelsavio.directpass.RetrofitTask.SecureNoteImportTask;
import com.pelsavio.directpass.RetrofitTask.VaultImportTask;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaCheckAccountResponse;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaUtils;
import com.pelsavio.directpass.RetrofitTask.omega.SetCredentialUsedTask;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.portal.LicenseRestClient;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.LocalLoginEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.LocalLoginMasterPinFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.helper.PassCardHelper;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.AttrBeanTypeAdapter;
import com.pelsavio.directpass.model.PasscardResponse;
import com.pelsavio.directpass.model.SecureNoteListResponse;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.model.VaultListResponse;
import com.pelsavio.directpass.model.VaultListResponseTypeAdapter;
import com.pelsavio.directpass.model.omega.AccountCredentialData;
import com.pelsavio.directpass.model.omega.CreateCredentialResponse;
import com.pelsavio.directpass.model.omega.SetCredentialUsedPayload;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.sso.SsoUtils;
import com.pelsavio.directpass.tracker.AnalyticsReceiver;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.CreatePageURLBuilder;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.ResponseUtils;
import com.pelsavio.directpass.views.WhatsNewView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class LocalLoginBaseActivity extends BaseActivity {
    protected static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(LocalLoginBaseActivity.class), "[LocalLoginActivity] ");

    /**
     * Ids for the managed dialogs that showDialog opens and onCreateDialog builds. Only some of
     * them have a case there; an id without one makes onCreateDialog return null.
     */
    public static final int DIALOG_SHOW_EULA = 1;
    public static final int DIALOG_SHOW_SEND_EMAIL = 2;
    public static final int DIALOG_SIGN_ON_PROGRESS = 3;
    public static final int DIALOG_UNABLE_TO_SIGN = 4;
    public static final int DIALOG_UNABLE_TO_CONN_INTERNET = 5;
    public static final int DIALOG_NO_CONNECTIVITY = 6;
    public static final int DIALOG_SYNC_FAIL = 7;
    public static final int DIALOG_GENERAL_ERROR = 8;
    public static final int DIALOG_SYNC_GENERAL_ERROR = 21;
    public static final int DIALOG_SIGN_IN_FAIL = 32;

    public static final int DIALOG_SERVER_ERROR = 34;
    public static final int DIALOG_VOA_ERROR = 35;
    public static final int DIALOG_TOWER_IOEXCEPTION = 36;
    public static final int DIALOG_ACCOUNT_EXPIRED = 37;


    /**
     * Pieces of the help-page query that getSupportUrl appends after the IKB link: the page id,
     * then the function id tag and the display locale tag.
     */
    protected static final String SUPPORT_PAGE_FUNCID_TAG = "&FunID=";
    protected static final String SUPPORT_PAGE_LOCALE_TAG = "&Locale=";
    protected static final String SUPPORT_PAGE_PID = "ID10";

    protected EditText mAccountEditText;
    protected TextView mAccountErrorTextView;
    protected EditText mPasswordEditText;
    protected TextView mPasswordErrorTextView;
    protected Button mSignInButton;
    protected Button mCloseButton;
    protected TextView mDebugLabelTextView;
    protected TextView mDialogErrorCodeTextView;
    protected TextView mDialogErrorDescriptionTextView;
    protected TextView mForgetTextView;

    protected RelativeLayout mGeneralErrorView;
    protected RelativeLayout mLoginProgressLayout;
    protected RelativeLayout mMainLayout;

    /**
     * Kept in a field so the page stays reachable after show; each call to showBlockingPage
     * replaces it.
     */
    protected WhatsNewView mBlockingPage;

    protected LayoutInflater mInflater = null;

    /**
     * Created once by launchInputMasterPinUI and reused on later calls, with fresh arguments each
     * time.
     */
    protected LocalLoginMasterPinFragment mInputMPFragment;

    /**
     * Credential id from the last CreateCredentialResponse, set by checkAccountByCredential and by
     * the 1400 branch of onRetrofitHttpEvent, which also passes it to SetCredentialUsedTask.
     */
    protected String mCredential;
    /**
     * Shown in the general error dialog and used to pick the help link. It is written by
     * showErrorDialog's default and 95000630 branches and by setLastErrorCodeStr.
     */
    protected String mLatestErrorCode = "";

    /**
     * Decoded local data, filled by preloadLocalUserData and read by the startImporting methods.
     * Being static, the lists outlive the activity and are shared by every instance. A section
     * that is absent, or that parses with a return code other than "0", keeps whatever an earlier
     * load left.
     */
    protected static List<UserDataResponse.DataBean.PasscardBean> sRawPasswordList;
    protected static List<UserDataResponse.DataBean.SecurenoteBean> sRawSecurenoteList;
    protected static List<VaultListResponse.DataBean> sRawVaultList;

    protected static List<UserDataResponse.DataBean.PasscardBean> _sRawPasswordList;
    protected static List<UserDataResponse.DataBean.SecurenoteBean> _sRawSecurenoteList;
    protected static List<VaultListResponse.DataBean> _sRawVaultList;

    /**
     * Batches still waiting to be sent, one list per data type. The import handlers send and
     * remove index 0, so each list shrinks by one per sending event, and an empty list after a
     * removal marks that batch as the last.
     */
    protected List<List<UserDataResponse.DataBean.PasscardBean>> mSendingPasscardsGroups;
    protected List<List<UserDataResponse.DataBean.SecurenoteBean>> mSendingSecurenoteGroups;
    protected List<List<VaultListResponse.DataBean>> mSendingVaultGroups;


    protected int mLaunchMode = 0;

    /**
     * Keys for the master PIN fragment's argument bundle and for extras on the main console
     * intent. They are mutable statics, so every sender and reader must use the same field.
     */
    public static String ARG_MP_TABLE = "MPtable";
    public static String ARG_MP_HINT = "MPhint";
    public static String ARG_SIGNEDIN_ACCOUNT = "signed-in-account";
    public static String WAITFORUSERDATARESPONSE = "WaitForUserDataResponse";
    public static String POPUP_MASTERPIN_CHANGED_FOR_CLOUD_ACCOUNT = "POPUP_MASTERPIN_CHANGED_FOR_CLOUD_ACCOUNT";

    /**
     * Last account and password read from the sign-in fields by getSignedInAccount and
     * getSignedInPassword. They are returned in place of the fields when the EditText references
     * are null, and they start empty.
     */
    protected String mfaAccount = "";
    protected String mfaPassword = "";

    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered check keeps a repeated onStart from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The two-factor page hands on the credential step's answer as it closes.
        RetrofitHttpEvent handedOn = EventBus.getDefault().removeStickyEvent(RetrofitHttpEvent.class);
        // removeStickyEvent returns null when nothing was posted. Calling the handler directly
        // runs both switches, exactly as for a live event.
        if (handedOn != null) {
            onRetrofitHttpEvent(handedOn);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After unregistering, events posted while the activity is stopped do not reach it. Only a
        // RetrofitHttpEvent posted as sticky waits for the next onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Returns the host part of the URL, or null when the URI has none, such as a relative path.
     * Malformed input throws URISyntaxException to the caller.
     */
    protected String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        return uri.getHost();
    }

    public boolean isEmailValid(String email) {
        // matches() requires the whole string to fit Android's email pattern, so leading or
        // trailing spaces make an address invalid.
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email);
        return matcher.matches();
    }

    /**
     * Undoes any sign-in in progress and hides the spinner before covering the screen with a page
     * whose only button finishes the activity.
     */
    protected void showBlockingPage() {
        cancelLogin();
        hideProgressLayout();

        CharSequence message = createBlockingMessage();
        String title = getResources().getString(R.string.local_mode_signin_block_notice_title);
        String ok = getResources().getString(R.string.common_ok);

        mBlockingPage = new WhatsNewView(this);
        mBlockingPage = new WhatsNewView.Builder(this)
                .setContentImage(R.drawable.block_signin)
                .setMessageTop(title)
                .setMessageTopTextSize(18)
                .setMessageTopTextColor(Color.argb(255, 34, 34, 34))
                .setMessageTopTextStyle(Typeface.BOLD)
                .setMessageTopGravity(Gravity.CENTER)
                .setMessageClickable(true)
                .setSpannableMessage(message)
                .setMessageTextSize(14)
                .setMessageTextColor(Color.argb(255, 85, 85, 85))
                .setMessageGravity(Gravity.LEFT)
                .setPositiveButton(ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setVerticalButtonEnable(true)
                .build();
        // With both flags off, neither Back nor a tap outside closes the page, which leaves the OK
        // button as the only way out.
        mBlockingPage.setCanceledOnTouchOutside(false);
        mBlockingPage.setCancelable(false);
        mBlockingPage.show();
    }

    /**
     * Builds the blocking text from three parts: the notice, a line break, and the subtitle string
     * made fully clickable. Tapping the subtitle opens the trial link resource with the display
     * locale appended.
     */
    protected CharSequence createBlockingMessage() {

        String suffix = getResources().getString(R.string.local_mode_sign_page_subtitle);

        SpannableString notice = new SpannableString(getResources().getString(R.string.local_mode_signin_block_notice_message));
        SpannableString link = new SpannableString(suffix);

        // set span on link
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String locale = CommonUtils.getDispLocale(LocalLoginBaseActivity.this);
                String ref_url = getResources().getString(R.string.gr_link_trial_cannot_signin);
                String trial_url = ref_url + locale;

                Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(trial_url));
                LocalLoginBaseActivity.this.startActivity(launchIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        // The span covers the whole suffix, from 0 to its length. EXCLUSIVE_EXCLUSIVE keeps the
        // span from growing when text is inserted at its edges.
        link.setSpan(clickableSpan, 0, suffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // add line break
        SpannableString newLine = new SpannableString("\n");
        // TextUtils.concat keeps the spans of its parts, so the click span on link survives both
        // joins.
        CharSequence ret = TextUtils.concat(notice, newLine);
        return TextUtils.concat(ret, link);
    }

    public void onActionBarHomeIndicator(View v) {
        // Cancelling before finishing rolls back the trial sign-in, the cloud backup values and
        // the session, so none of them is left half switched.
        cancelLogin();
        finish();
    }

    /**
     * Main-thread handler for the sign-in chain. Each case reacts to one task's result and usually
     * starts the next task, whose reply comes back as another event and re-enters here. Every
     * event is also handed to handleUploadLocalDataEvents afterwards. The two switches use
     * different codes, so at most one of them acts on a given event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(final RetrofitHttpEvent event) {
        // Only the 1193 branch uses errorCode here.
        int errorCode = event.errorCode;
        switch (event.what) {
            case 1381:
            case 1400:
            // 1381 and 1401 log failures and then go to the merge check, just as 1420 and 1421 do.
            // Only 1400 carries a CreateCredentialResponse, so the cast below must stay inside the
            // credentialCreated branch.
            case 1401: {
                if (event.what == 1381) {
                    Log.error("<<.1.>>-..1 OMEGA_GET_ACCESS_TOKEN_FAIL");
                }
                if (event.what == 1381 || event.what == 1401) {
                    Log.error("<<.1.>>-1 OMEGA_CREATE_CREDENTIAL_FAIL");
                }
                Log.info("<<.1.>>+1 OMEGA_CREATE_CREDENTIAL_SUCC");
                boolean credentialCreated = event.what == 1400;
                if (credentialCreated) {
                    // Stores the client token for SSO, resets the CI session flag, keeps the
                    // credential id and hands it to SetCredentialUsedTask. In this class the merge
                    // check is then started by the 1420/1421 branch.
                    CreateCredentialResponse response = (CreateCredentialResponse) event.obj;
                    SsoUtils.updateSsoCenter(this, response.getClient_token());
                    AccountStatusHelper.setCISession(this, EnvProperty.CI_SESSION, false);
                    mCredential = response.getCredential_id();
                    new SetCredentialUsedTask(LocalLoginBaseActivity.this, new SetCredentialUsedPayload(mCredential)).executeAsync();
                } else {
                    isAbleToMergeDataWithCurrentCloudSession();
                }
                break;
            }
            // Both 1420 and 1421 lead to the merge check, so the outcome of the credential-used
            // step does not change the path taken.
            case 1420:
            case 1421: {
                isAbleToMergeDataWithCurrentCloudSession();
                break;
            }
            case 1500: {
                // The merge was allowed: the trial sign-in is marked as started and the device
                // status is read with the current session. The branch that logs
                // TOWER_READDEVICESTATUS handles that reply.
                Log.info("PORTAL_IS_ABLE_TO_MERGE_SUCC");
                AccountStatusHelper.startTrialSigninOnSettings(LocalLoginBaseActivity.this, null);

                Log.info("<<.4.>> Set session cookie");
                readDeviceStatus(LocalLoginBaseActivity.this, EnvProperty.CI_SESSION);
                break;
            }
            case 1501: {
                // The merge was refused: instead of reading device status, the cloud settings are
                // fetched with the current session.
                Log.info("PORTAL_IS_ABLE_TO_MERGE_FAIL: continue to check user license.");
                new GetCloudSettingsForceTask(LocalLoginBaseActivity.this, EnvProperty.CI_SESSION).executeAsync();
                break;
            }
            case 1170:
            case 1171: {
                // On 1170 the account and caid are saved from the JSON reply, where optString
                // turns a missing key into an empty string. On 1171 that step is skipped, but the
                // flow continues the same way.
                if (event.what == 1171) {
                    Log.error("<<.4.>>-1 Respond to TOWER_READDEVICESTATUS_FAIL");
                } else {
                    JSONObject data = (JSONObject) event.obj;
                    AccountStatusHelper.setAccountInfo(this, data.optString("account"), data.optString("caid"));
                }
                Log.info("*>> <<.4.>>+1 Respond to TOWER_READDEVICESTATUS_SUCC");

                // The local-mode settings upload runs only while a trial sign-in is in progress,
                // as recorded by the 1500 branch.
                boolean cloudModeLogin = AccountStatusHelper.isTrialSigninInProgress(LocalLoginBaseActivity.this);
                if (cloudModeLogin) {
                    Log.debug("5.2 -- LocalmodeSettingsTask()");
                    RetrofitBaseApi api = new TowerRetrofit().getBaseAPI();
                    new LocalmodeSettingsTask(this, api, EnvProperty.CI_SESSION).executeAsync();

                }

                // In this class the string is backed up only by onEvent(LocalLoginEvent) and
                // emptied by clearCloudBackupData. It is therefore present between master PIN
                // entry and a cancel or switch. endImportingVaults also calls readDeviceStatus,
                // which brings the end of the import back through this check.
                String cloudMPstr = AccountStatusHelper.getCloudMPStr(LocalLoginBaseActivity.this);
                boolean hasCloudMPStr = !TextUtils.isEmpty(cloudMPstr);
                if (hasCloudMPStr) {
                    Log.print_sensitive_data("*>> cloudMPstr is present");
                    switchToCloudMode();
                }
                break;
            }
            case 1100:
            case 1101: {
                // Whether the settings step succeeds or fails, the master password upload follows,
                // but only during a trial sign-in.
                if (event.what == 1101) {
                    Log.error("LOCALMODE_SETTINGS_FAIL");
                }
                Log.info("LOCALMODE_SETTINGS_SUCC");
                boolean cloudModeLogin = AccountStatusHelper.isTrialSigninInProgress(LocalLoginBaseActivity.this);
                if (cloudModeLogin) {
                    Log.info("<<.5.>> Upload masterpassword/switchLocalMode");
                    localModeCreateMasterPassword();
                }
            }
            break;

            case 1110:
            case 1111: {
                // On 1110 the flag for a local account created without a master PIN is cleared; on
                // 1111 it stays set. The local data upload starts in both cases.
                if (event.what == 1111) {
                    Log.info("<<.5.>>-1 Respond to LOCALMODE_CREATEMASTERPASSWORD_FAIL");
                }
                Log.info("<<.5.>>+1 Respond to LOCALMODE_CREATEMASTERPASSWORD_SUCC");

                if (event.what == 1110) {
                    AccountStatusHelper.setLocalModeAccountCreatedButNoMasterPin(LocalLoginBaseActivity.this, false);
                }

                Log.info("<<.6.>> Upload data /uploadLocalData");
                RetrofitBaseApi api = new TowerRetrofit().getBaseAPI();
                new LocalmodeUploadlocaldata(this, api, EnvProperty.CI_SESSION).executeAsync();
            }
            break;

            case 1120:
            case 1121: {
                // Last step of the trial chain. A failed upload is recorded as a non-fatal
                // exception but does not stop the switch out of local mode.
                if (event.what == 1121) {
                    Log.info("<<.6.>>-1 Respond to LOCALMODE_UPLOADLOCALDATA_FAIL");
                    CommonUtils.recordNonFatalException("[Create Account] Upload data fail", event.obj);
                }
                Log.info("<<.6.>>+1 Respond to LOCALMODE_UPLOADLOCALDATA_SUCC: It's time to quit local mode.");

                hideProgressLayout();

                // NEW_TASK combined with CLEAR_TASK below ends this activity's task, so the four
                // account states are written before the console starts.
                AccountStatusHelper.setLocalModeAccountCreatedButNotUploadData(LocalLoginBaseActivity.this, false);
                AccountStatusHelper.setLocalMode(LocalLoginBaseActivity.this, false);
                AccountStatusHelper.setLoggedIn(LocalLoginBaseActivity.this, true);
                AccountStatusHelper.finishTrialSignin(LocalLoginBaseActivity.this, null);

                Log.info("*>> Final step, show main console");
                Intent intent = new Intent();
                intent.setClass(LocalLoginBaseActivity.this, IDSafeMainConsoleWebView.class);
                // The extra is set to true for the main console to read. CLEAR_TASK removes every
                // activity in the current task, this one included.
                intent.putExtra(WAITFORUSERDATARESPONSE, true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            break;

            case 1192:
            case 1193: {
                // On failure, a finished sign-in is logged with 0 and a dialog is shown through
                // onPortalCheckAccountFailed. On success, 1 is logged, the reply is handed to
                // MfaUtils with the account and password, and the progress bar is hidden only
                // after 5000 ms.
                if (event.what == 1193) {
                    Log.error("<<.2.>>-1 PORTAL_MFA_CHECKACCOUNT_FAIL");
                    FcmAnalytics.logEventFinishSignin("LocalModeSignIn", 0);
                    onPortalCheckAccountFailed(errorCode);
                } else {
                    Log.info("<<.2.>>+1 PORTAL_MFA_CHECKACCOUNT_SUCC");
                    FcmAnalytics.logEventFinishSignin("LocalModeSignIn", 1);
                    // Both helpers read the EditTexts when they exist and the cached mfa fields
                    // otherwise, so this branch still has values when the fields are null.
                    String account = getSignedInAccount();
                    String password = getSignedInPassword();
                    MfaUtils.onCheckAccountSucc(LocalLoginBaseActivity.this, (MfaCheckAccountResponse.DataBean) event.obj, account, password);
                    CommonUtils.delayedUiAction(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressLayout();
                        }
                    }, 5000);
                }
            }
            break;

            default:
                break;
        }
        // Runs for every event, including those already handled above.
        handleUploadLocalDataEvents(event);
    }

    protected void getCloudMasterPassword() {
        // get Cloud master-password, then show master-password UI.
        new GetCloudMasterPasswordTask(LocalLoginBaseActivity.this, EnvProperty.CI_SESSION).executeAsync();
    }

    protected void isAbleToMergeDataWithCurrentCloudSession() {
        // Starts the merge check with the current CI session. It is reached from the 1381/1401 and
        // 1420/1421 branches.
        new IsAbleToMergeTask(LocalLoginBaseActivity.this, EnvProperty.CI_SESSION).executeAsync();
    }

    /**
     * Maps server and client error codes to dialogs. Every code except 0 cancels the trial sign-in
     * first. The default and 95000630 branches store the code in mLatestErrorCode, which the
     * general error dialog and getSupportUrl read.
     */
    protected void showErrorDialog(int errorCode) {
        switch (errorCode) {
            case 0:
                // no error
                break;
            // Network-level codes. onEvent passes 190001 when the device is offline, and
            // onPortalCheckAccountFailed maps 190003 to this same dialog.
            case 190001:
            case 190002:
            case 190003:
                cancelLogin();
                showDialog(DIALOG_NO_CONNECTIVITY);
                break;
            // Only this branch and the default store the code. The VOA dialog's help link is built
            // from it by getSupportUrl, which picks the landing page for 95000630.
            case 95000630:
                mLatestErrorCode = String.valueOf(errorCode);
                cancelLogin();
                showDialog(DIALOG_VOA_ERROR);
                break;
            case 91000009:
            case 94010004:
            case 98000004:
                cancelLogin();
                showDialog(DIALOG_SIGN_IN_FAIL);
                break;
            case 49010005:
                cancelLogin();
                showDialog(DIALOG_UNABLE_TO_CONN_INTERNET);
                break;
            case 49010001:
            case 49010004:
                cancelLogin();
                showDialog(DIALOG_SERVER_ERROR);
                break;
            case 49010003:
                cancelLogin();
                showDialog(DIALOG_TOWER_IOEXCEPTION);
                break;
            // Also reached from the 1225 handler when the returned settings report an expired
            // account.
            case 94050003:
                cancelLogin();
                showDialog(DIALOG_ACCOUNT_EXPIRED);
                break;
            default:
                mLatestErrorCode = String.valueOf(errorCode);
                // removeDialog drops the cached managed dialog. onCreateDialog runs only the first
                // time an id is shown, and this dialog's text embeds mLatestErrorCode, so without
                // the removal a second error would still show the first code. For example, 1225
                // from the settings handler ends up here and shows a message ending in "1225".
                removeDialog(DIALOG_GENERAL_ERROR);
                cancelLogin();
                showDialog(DIALOG_GENERAL_ERROR);
                break;
        }
    }

    protected void localModeCreateMasterPassword() {
        // Uploads the master password through the tower API with the current CI session. The
        // settings branch calls this only during a trial sign-in.
        RetrofitBaseApi api = new TowerRetrofit().getBaseAPI();
        new LocalmodeCreateMasterPasswordTask(this, api, EnvProperty.CI_SESSION).executeAsync();
    }

    protected void onPortalCheckAccountFailed(int errorCode) {
        // Only 190003 is treated as a connectivity problem here. Every other code, including
        // 190001 and 190002, gets the sign-in failure dialog.
        if (errorCode == 190003) {
            cancelLogin();
            showDialog(DIALOG_NO_CONNECTIVITY);
        } else {
            cancelLogin();
            showDialog(DIALOG_SIGN_IN_FAIL);
        }
    }

    /**
     * Static so that rollbackLocalCiSession can call it with any Context. The session string is
     * passed in rather than read here, so each caller chooses which session the tower receives.
     */
    protected static void readDeviceStatus(Context context, String ci_session) {
        RetrofitBaseApi api = new TowerRetrofit().getBaseAPI();
        new ReadDeviceStatusTask(context, api, ci_session).executeAsync();
    }

    protected void checkAccountByCredential(CreateCredentialResponse response) {
        // Keeps the credential id and fills the VID global from the analytics receiver if it is
        // still empty. The account check then uses both values.
        mCredential = response.getCredential_id();
        if (TextUtils.isEmpty(EnvProperty.VID)) {
            EnvProperty.VID = AnalyticsReceiver.getVID(LocalLoginBaseActivity.this);
        }
        AccountCredentialData data = new AccountCredentialData(mCredential);
        new CheckAccountByCredentialTask(LocalLoginBaseActivity.this, data, EnvProperty.VID).executeAsync();
    }

    protected void showProgressLayout() {
        // Both progress helpers do nothing until a subclass assigns mLoginProgressLayout.
        if (mLoginProgressLayout != null) {
            Log.debug(">> show Progress Bar");
            mLoginProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgressLayout() {
        if (mLoginProgressLayout != null) {
            Log.debug(">> hide Progress Bar");
            mLoginProgressLayout.setVisibility(View.GONE);
        }
    }

    protected void showMainLayout(boolean isVisible) {
        // Swaps the form and the progress bar: hiding the form shows progress, and showing it
        // hides progress. Without a main layout nothing changes, not even the progress bar.
        if (mMainLayout == null)
            return;
        if (!isVisible) {
            mMainLayout.setVisibility(View.GONE);
            showProgressLayout();
        } else {
            hideProgressLayout();
            mMainLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void initForgetViewState() {
        // Turns the whole forget-password text into one link in the primary color. Nothing happens
        // when the view is missing or its text is empty.
        if (mForgetTextView != null && !TextUtils.isEmpty(mForgetTextView.getText().toString())) {
            final SpannableString spanTitle = new SpannableString(mForgetTextView.getText().toString());
            // The span type 2 given here is the value the callback checks below, so the two must
            // change together.
            TrendStrSpan trendSpan = new TrendStrSpan(2);
            trendSpan.registerCallback(new TrendStrSpan.SpanCallback() {
                @Override
                public void doClick(int spanType) {
                    if (spanType == 2) {
                        Log.error("goto forgot web page");
                        String locale = CommonUtils.getDispLocale(LocalLoginBaseActivity.this);

                        CreatePageURLBuilder forgotPwdPageUrl = new CreatePageURLBuilder(LocalLoginBaseActivity.this, CreatePageURLBuilder.PAGE_FORGOT_PASSWORD).setLocale(locale).finish();
                        try {
                            // A missing browser only prints the stack trace and leaves the user on
                            // this screen.
                            CommonUtils.startGeneralBrowser(LocalLoginBaseActivity.this, forgotPwdPageUrl.getCreatePageURL(), "AndroidScreen_OpenBrowser_ForgetYourPassword", false);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            spanTitle.setSpan(trendSpan, 0, mForgetTextView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.primary));
            spanTitle.setSpan(fcs, 0, mForgetTextView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mForgetTextView.setText(spanTitle);
            // Without LinkMovementMethod the TextView would not pass taps on to the span's click
            // handler.
            mForgetTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void rollbackLocalCiSession(Context context) {
        Log.info("<<.x.>> Revert to original local ci_session (empty string)");
        // Resets the session to empty in both EnvProperty and stored state, then reports the empty
        // session to the tower through readDeviceStatus. When the stored session is already empty
        // nothing is sent, so repeated calls from cancelLogin trigger at most one status read.
        if (TextUtils.isEmpty(AccountStatusHelper.getCISession(context))) {
            Log.info("<<.x.>> ci_session is (empty string)");
        } else {
            //restore native ci_session with empty string.
            EnvProperty.CI_SESSION = "";
            AccountStatusHelper.setEmptyCISession(context);

            Log.info("<<.yy.>> Notify tower the empty ci_session");
            readDeviceStatus(context, EnvProperty.CI_SESSION);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds each managed dialog the first time its id is shown, and later showDialog calls
        // reuse that instance until removeDialog drops it. The progress bar is hidden first, so no
        // dialog appears over the spinner.
        hideProgressLayout();

        switch (id) {
            case DIALOG_UNABLE_TO_CONN_INTERNET: {
                String title = getResources().getString(R.string.login_dialog_no_network_conn_message_title);
                String content = getResources().getString(R.string.login_dialog_no_wifi_conn_message_description);

                // The empty OK listeners are enough to close the dialog, because AlertDialog
                // dismisses itself after any button click.
                return new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton(getResources().getString(R.string.common_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                })
                        .create();
            }

            case DIALOG_UNABLE_TO_SIGN: {
                String title = getResources().getString(R.string.login_dialog_signin_err_message_title);
                String content = getResources().getString(R.string.login_dialog_signin_err_message_description);
                return new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton(getResources().getString(R.string.common_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                })
                        .create();
            }

            case DIALOG_NO_CONNECTIVITY: {
                String title = getResources().getString(R.string.error_page_internet_error_title);
                String content = getResources().getString(R.string.error_page_internet_error_msg);

                return new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton(getResources().getString(R.string.common_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                })
                        .create();
            }

            case DIALOG_SERVER_ERROR: {
                String message = getResources().getString(R.string.error_page_server_error_msg);
                String ok = getResources().getString(R.string.common_ok);
                // setCancelable(false) makes OK the only way out; Back does not close this dialog.
                return new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(message)
                        .setTitle(R.string.error_page_server_error_title)
                        .setPositiveButton(
                                ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
            }

            case DIALOG_VOA_ERROR: {
                // The message gets a leading line break, and its help keyword is found with
                // lastIndexOf. If the keyword is missing, the start is -1 and setSpan throws
                // IndexOutOfBoundsException. The catch below then leaves the text shown without a
                // link.
                String message = "\n" + getResources().getString(R.string.error_voa_sign_in);
                String support_keyword = getResources().getString(R.string.error_voa_sign_in_link);
                String ok = getResources().getString(R.string.common_ok);

                int startCharIndex = message.lastIndexOf(support_keyword);
                // The end is exclusive, as setSpan expects. For example, a four-letter keyword
                // found at index 26 gives the span [26, 30).
                int endCharIndex = startCharIndex + support_keyword.length();

                TextView messageText = new TextView(this);
                RelativeLayout layout = new RelativeLayout(this);
                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The same params object is given to both the layout and the TextView, so both get
                // a 20-pixel left margin.
                layoutParam.setMargins(20, 0, 0, 0);

                SpannableString ss = new SpannableString(message);

                layout.setLayoutParams(layoutParam);
                layout.addView(messageText);
                messageText.setLayoutParams(layoutParam);

                TrendStrSpan trendtSpan = new TrendStrSpan(1);
                trendtSpan.registerCallback(new TrendStrSpan.SpanCallback() {
                    @Override
                    public void doClick(int spanType) {
                        if (spanType == 1) {
                            // getSupportUrl runs at tap time, so it uses whatever mLatestErrorCode
                            // holds when the link is tapped, not when the dialog was built.
                            String supportUrl = getSupportUrl();
                            Intent intent = new Intent();
                            intent.setClass(LocalLoginBaseActivity.this, OnlineHelpActivity.class);
                            intent.putExtra("IKB_HELP_URL", supportUrl);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    }
                });

                try {
                    ss.setSpan(trendtSpan, startCharIndex, endCharIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.primary));
                    ss.setSpan(fcs, startCharIndex, endCharIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException ioobe) {

                }

                messageText.setText(ss);
                messageText.setMovementMethod(LinkMovementMethod.getInstance());

                return new AlertDialog.Builder(this)
                        .setView(layout)
                        .setNegativeButton(
                                ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
            }

            case DIALOG_GENERAL_ERROR: {
                // The message is the fixed text, a line break and mLatestErrorCode; with code 1225
                // the last line reads 1225.
                String message = getResources().getString(R.string.error_page_cantretry_error_msg) + "\n" + mLatestErrorCode;
                SpannableString ss = new SpannableString(message);

                String support_keyword = getResources().getString(R.string.error_page_cantretry_error_msg_link);
                // lastIndexOf searches the whole message, code included, and the last occurrence
                // of the keyword gets the link.
                int startCharIndex = message.lastIndexOf(support_keyword);
                int endCharIndex = startCharIndex + support_keyword.length();

                TextView messageText = new TextView(this);
                RelativeLayout layout = new RelativeLayout(LocalLoginBaseActivity.this);
                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParam.setMargins(20, 0, 0, 0);

                layout.setLayoutParams(layoutParam);
                layout.addView(messageText);
                messageText.setLayoutParams(layoutParam);

                TrendStrSpan trendtSpan = new TrendStrSpan(1);
                trendtSpan.registerCallback(new TrendStrSpan.SpanCallback() {
                        @Override
                        public void doClick(int spanType) {
                            if (spanType == 1) {
                                String supportUrl = getSupportUrl();
                                Intent intent = new Intent();
                                intent.setClass(LocalLoginBaseActivity.this, OnlineHelpActivity.class);
                                intent.putExtra("IKB_HELP_URL", supportUrl);
                                startActivity(intent);
                                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                            }
                        }
                    });
                try {
                    ss.setSpan(trendtSpan, startCharIndex, endCharIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.primary));
                    ss.setSpan(fcs, startCharIndex, endCharIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException ioobe) {

                }

                messageText.setText(ss);
                messageText.setMovementMethod(LinkMovementMethod.getInstance());

                String dialogTitle = getResources().getString(R.string.login_dialog_signin_err_message_title_cannot_continue);
                String ok = getResources().getString(R.string.common_ok);

                return new AlertDialog.Builder(this)
                        .setView(layout)
                        .setTitle(dialogTitle)
                        .setNegativeButton(
                                ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create();


            }

            case DIALOG_SIGN_IN_FAIL: {
                String message = getResources().getString(R.string.dialog_sign_in_fail_msg);
                String ok = getResources().getString(R.string.common_ok);

                return new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setTitle(R.string.dialog_sign_in_fail_title)
                        .setPositiveButton(ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create();
            }

            case DIALOG_ACCOUNT_EXPIRED: {
                String message = getResources().getString(R.string.dialog_expired_account_msg);
                String ok = getResources().getString(R.string.common_ok);

                return new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setTitle(R.string.dialog_expired_account_title)
                        .setPositiveButton(ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create();
            }
            // This dialog cannot be cancelled, and its OK button restarts the whole application
            // through TrendApplication rather than only closing the dialog.
            case DIALOG_TOWER_IOEXCEPTION:
                String message = getResources().getString(R.string.tower_error_dialog_des);
                String ok = getResources().getString(R.string.common_ok);
                return new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(message)
                        .setTitle(R.string.error_page_common_error_title)
                        .setPositiveButton(
                                ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TrendApplication.restartApplication(LocalLoginBaseActivity.this,
                                                getApplicationContext());
                                    }
                                }).create();
        }

        return null;
    }

    protected void cancelLogin() {
        // Undoes a sign-in in three steps: it cancels the trial sign-in, empties the four cloud
        // backup values, and resets the session. Clearing the backups means a later device status
        // read finds no cloud master password string and does not switch to cloud mode.
        AccountStatusHelper.cancelTrialSignin(LocalLoginBaseActivity.this, new AccountStatusHelper.OnSigninCanceled() {
            @Override
            public void checkResult(String ci_session) {
                // The callback only logs; rollbackLocalCiSession below resets the session itself.
                Log.error("Cancel <-- rollback ci_session");
            }
        });

        //clear cloud-backup data
        clearCloudBackupData(LocalLoginBaseActivity.this);

        //restore native ci_session with empty string.
        rollbackLocalCiSession(LocalLoginBaseActivity.this);
    }

    protected String getSupportUrl() {
        // Builds the help link for mLatestErrorCode. For 95000630 it is the landing page link plus
        // the locale. Otherwise it is the IKB link followed by ID10, &FunID= with the mapped
        // function id, and &Locale= with the locale. A code with no mapping uses MOB0018, so
        // "1225" gives the IKB link followed by ID10&FunID=MOB0018&Locale= and the locale.
        String ikb_link = getString(R.string.gr_link_ikb);
        String ikb_funid = LicenseRestClient.UNISERVICE_IKB_FUNID.get(mLatestErrorCode);
        ikb_funid = TextUtils.isEmpty(ikb_funid) ? "MOB0018" : ikb_funid;
        String locale = CommonUtils.getDispLocale(LocalLoginBaseActivity.this);
        String suffixLink = null;

        if (mLatestErrorCode.equals("95000630")) {
            // we provide landing page for blocked user
            suffixLink = getString(R.string.gr_link_landingpage) + locale;
        } else {
            suffixLink = ikb_link + SUPPORT_PAGE_PID + SUPPORT_PAGE_FUNCID_TAG + ikb_funid + SUPPORT_PAGE_LOCALE_TAG + locale;
        }

        return suffixLink;
    }

    public static void __checkData(Context context, String message) {
        // Only logs the message with a fixed prefix; it reads nothing through the Context.
        Log.info("__checkData() is not for release mode --> " + message);
    }

    // Loads the locally stored user data into the raw lists.
    protected void preloadLocalUserData() {
        String jsonData = PassCardHelper.getInstance(this).readNativeFileSync();

        // An empty file leaves the static lists as they were.
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // Each of the three sections is optional and parsed with its own Gson. Passcards need
            // AttrBeanTypeAdapter for their attribute beans, and vaults need a response-level
            // adapter. A list is replaced only when its section parses and its return code is "0".
            if (!jsonObject.isNull("Passcards")) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(UserDataResponse.DataBean.PasscardBean.AttrBean.class, new AttrBeanTypeAdapter());
                // pretty print
                gsonBuilder.setPrettyPrinting();
                Gson gson = gsonBuilder.create();

                // optString gives the nested object as JSON text, which Gson then decodes into the
                // response class.
                PasscardResponse passcardResponse = gson.fromJson(jsonObject.optString("Passcards"), PasscardResponse.class);
                if (passcardResponse != null && TextUtils.equals(passcardResponse.getReturncode(), "0")) {
                    sRawPasswordList = passcardResponse.getData();
                }
            }

            if (!jsonObject.isNull("Securenote")) {
                // securenotes
                Gson gson = new Gson();
                // The isNull check above means the key exists, so getString does not fail for a
                // missing key here.
                SecureNoteListResponse securenoteResponse = gson.fromJson(jsonObject.getString("Securenote"), SecureNoteListResponse.class);
                if (securenoteResponse != null && TextUtils.equals(securenoteResponse.getReturncode(), "0")) {
                    sRawSecurenoteList = securenoteResponse.getData();
                }
            }


            if (!jsonObject.isNull("Vault")) {
                GsonBuilder vaultGsonBuilder = new GsonBuilder();
                vaultGsonBuilder.registerTypeAdapter(VaultListResponse.class, new VaultListResponseTypeAdapter());
                vaultGsonBuilder.setPrettyPrinting();
                Gson vaultGson = vaultGsonBuilder.create();

                VaultListResponse vaultResponse = vaultGson.fromJson(jsonObject.optString("Vault"), VaultListResponse.class);
                if (vaultResponse != null && TextUtils.equals(vaultResponse.getReturncode(), "0")) {
                    sRawVaultList = vaultResponse.getData();
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the remaining sections, but lists assigned before it stay set.
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(LocalLoginEvent event) {
        if (TextUtils.isEmpty(event.strUserInputPMstr)) {
            //user cancelled
            cancelLogin();
            hideProgressLayout();
            return;
        }

        if (!DeviceUtils.isNetworkConnected(this)) {
            int NO_CONN_EVENT = 190001;
            hideProgressLayout();
            showErrorDialog(NO_CONN_EVENT);
            return;
        }
        showProgressLayout();

        // The 1170/1171 branch later checks this backup to decide whether to switch to cloud mode.
        AccountStatusHelper.backupCloudMPstr(LocalLoginBaseActivity.this, event.strUserInputPMstr);

        String signedInAccount = getSignedInAccount();
        String lastCloudAccount = AccountStatusHelper.getCloudAccount(LocalLoginBaseActivity.this);
        // When the account differs from the one saved with the cloud master password table,
        // finishImportingData runs before startImportingPasscards checks the importing stage
        // flags.
        boolean isAccountSwitched = !TextUtils.equals(lastCloudAccount, signedInAccount);
        if (isAccountSwitched) {
            AccountStatusHelper.finishImportingData(this);
        }

        Log.debug("--> onEvent(LocalLoginEvent event)");
        startImportingPasscards();
    }

    /**
     * Second half of the event chain: fetching the cloud master password and the three upload
     * stages. A stage's start event sends one batch, and each later event of the same pair sends
     * the next one. A stage's end event opens the next stage, in the order passcards, notes,
     * vaults, and the vault end hands over to endImportingVaults.
     */
    protected void handleUploadLocalDataEvents(RetrofitHttpEvent event) {
        // Stays true unless a sending branch sets it. The value passed to a task says whether its
        // batch is the last one.
        boolean isLastSendingSucc = true;

        switch (event.what) {
            case 1144: {
                // The hint and JSON table are backed up together with the signed-in account. The
                // raw bean is kept in BACKUP_CLOUD_MPBEAN for staticSwitchToCloudMode. Only then
                // does the master PIN fragment open.
                Log.info("PORTAL_GETCLOUDMASTERPASSWORD_SUCC: downloaded cloud MP table.");
                UserDataResponse.DataBean.MasterpasswordBean mpBean = (UserDataResponse.DataBean.MasterpasswordBean) event.obj;
                Pair<String, String> resolved_data = resolveMasterpasswordBean(mpBean);
                String strMPHint = resolved_data.first;
                String strMPtable = resolved_data.second;
                EnvProperty.BACKUP_CLOUD_MPBEAN = mpBean;

                String signedInAccount = getSignedInAccount();
                AccountStatusHelper.backupCloudMPtable(this, strMPtable);
                AccountStatusHelper.backupCloudMPhint(this, strMPHint);
                AccountStatusHelper.backupCloudAccount(this, signedInAccount);
                launchInputMasterPinUI(strMPtable, strMPHint, signedInAccount);
                break;
            }
            case 1145: {
                // The progress bar is hidden and the sign-in undone before the error dialog for
                // the task's code appears.
                Log.error("PORTAL_GETCLOUDMASTERPASSWORD_FAIL: TODO - failed to download cloud MP table.");
                hideProgressLayout();
                cancelLogin();
                showErrorDialog(event.errorCode);
                break;
            }
            case 1224: {
                // 1224 starts the download of the cloud master password.
                getCloudMasterPassword();
                break;
            }
            case 1225: {
                hideProgressLayout();
                // The settings bean may be null. An expired account maps to 94050003 and the
                // expired dialog. Anything else passes 1225 itself, which showErrorDialog's
                // default turns into the general dialog showing "1225".
                UserDataResponse.DataBean.SettingsBean settings = (UserDataResponse.DataBean.SettingsBean) event.obj;
                if (settings != null && settings.isIs_expired()) {
                    showErrorDialog(94050003);
                } else {
                    showErrorDialog(event.what);
                }
                break;
            }
            case 1506: {
                // Passcard upload failed. 94000002 only changes the log line. Every code records a
                // non-fatal exception, undoes the sign-in and shows the dialog for that code.
                Log.debug("RetrofitHttpEvent.HandleMessages.PORTAL_DATACONTROL_IMPORT_PASSCARDS_FAIL -> What should I do next?");

                if (event.errorCode == 94000002) {
                    Log.error("User message <== Input data format is incorrect.");
                } else {
                    Log.error("Import passcards error code: " + String.valueOf(event.errorCode));
                }

                CommonUtils.recordNonFatalException("[LocalMode Sign in] Upload data fail", event.obj);
                cancelLogin();
                hideProgressLayout();
                showErrorDialog(event.errorCode);
                break;
            }
            case 1505: {
                // Passcards finished or were skipped by startImportingPasscards; secure notes come
                // next.
                Log.debug("RetrofitHttpEvent.HandleMessages.PORTAL_DATACONTROL_IMPORT_PASSCARDS_END -> next: upload secure notes");
                startImportingSecureNotes();
                break;
            }
            case 1503:
            case 1504: {
                // Sends the head batch and removes it, so each 1503 or 1504 advances by one batch.
                // For 25 passcards with a batch size of 10, the groups are 10, 10 and 5. The first
                // event sends 10 with isLast false, the next sends 10 with false, and the third
                // sends 5 with true.
                Log.debug("RetrofitHttpEvent.HandleMessages.PORTAL_DATACONTROL_IMPORT_PASSCARDS_BEGIN -> start to upload passcards");
                // With no groups at all, the flow moves straight on to secure notes.
                if (mSendingPasscardsGroups == null || mSendingPasscardsGroups.size() == 0) {
                    Log.error("Invalid sending data while uploading passcards. So just import secure notes.");
                    startImportingSecureNotes();
                    break;
                }

                List<UserDataResponse.DataBean.PasscardBean> groupPasscards = mSendingPasscardsGroups.get(0);
                // A null head group is left in place and nothing is sent.
                if (groupPasscards != null) {
                    mSendingPasscardsGroups.remove(0);

                    isLastSendingSucc = mSendingPasscardsGroups.size() == 0;
                    new DataControlImportPasscardsTask(this, EnvProperty.CI_SESSION, groupPasscards, isLastSendingSucc).executeAsync();
                }
                break;
            }
            case 1510:
            case 1511: {
                // Same batching as passcards, except that a null or empty head group is neither
                // removed nor sent. With no groups, the vault stage starts at once.
                if (mSendingSecurenoteGroups == null || mSendingSecurenoteGroups.size() == 0) {
                    Log.error("Invalid sending data while uploading secure notes. Then just trigger sending vaults.");
                    startImportingVaults();
                    break;
                }

                List<UserDataResponse.DataBean.SecurenoteBean> groupNotes = mSendingSecurenoteGroups.get(0);
                if (groupNotes != null && groupNotes.size() > 0) {
                    mSendingSecurenoteGroups.remove(0);
                    isLastSendingSucc = mSendingSecurenoteGroups.size() == 0;
                    new SecureNoteImportTask(this, EnvProperty.CI_SESSION, groupNotes, isLastSendingSucc).executeAsync();
                }
                break;
            }
            case 1513: {
                // Secure note upload failed. It is handled like a passcard failure, but no
                // non-fatal exception is recorded.
                if (event.errorCode == 94000002) {
                    Log.error("User message <== Input data format is incorrect.");
                } else {
                    Log.error("Import secure note error code: " + String.valueOf(event.errorCode));
                }

                cancelLogin();
                hideProgressLayout();
                showErrorDialog(event.errorCode);
                break;
            }
            case 1512: {
                // Secure notes finished or were skipped; vaults come next.
                startImportingVaults();
                break;
            }
            case 1520:
            case 1521: {
                // Vaults are batched the same way. With no groups, the import ends through
                // endImportingVaults.
                if (mSendingVaultGroups == null || mSendingVaultGroups.size() == 0) {
                    Log.error("Invalid sending data while uploading vaults. Then just showing complete message.");
                    endImportingVaults();
                    break;
                }
                List<VaultListResponse.DataBean> groupVault = mSendingVaultGroups.get(0);
                if (groupVault != null && groupVault.size() > 0) {
                    mSendingVaultGroups.remove(0);
                    isLastSendingSucc = mSendingVaultGroups.size() == 0;
                    new VaultImportTask(this, EnvProperty.CI_SESSION, groupVault, isLastSendingSucc).executeAsync();
                }
                break;
            }
            case 1523: {
                // Vault upload failed; it is handled the same way as a secure note failure.
                if (event.errorCode == 94000002) {
                    Log.error("User message <== Input data format is incorrect.");
                } else {
                    Log.error("Import vaults error code: " + String.valueOf(event.errorCode));
                }
                cancelLogin();
                hideProgressLayout();
                showErrorDialog(event.errorCode);
                break;
            }
            case 1522: {
                Log.info("5.3 -- finishImportingData() && Set session cookie to tower (readDeviceStatus)");
                // endImportingVaults closes the import and reads device status. That reply's
                // branch then finds the backed-up cloud master password and switches to cloud
                // mode.
                endImportingVaults();
                break;
            }
            default:
                break;
        }
    }

    private String getSignedInAccount() {
        // Prefers the live text of the account field and caches it in mfaAccount. With no field,
        // it returns the cached value, which starts empty.
        String signedInAccount = mfaAccount;
        if (mAccountEditText != null) {
            signedInAccount = mAccountEditText.getText().toString();
            mfaAccount = signedInAccount;
        }
        return signedInAccount;
    }

    private String getSignedInPassword() {
        // Same caching as getSignedInAccount, applied to the password field and mfaPassword.
        String signedInPassword = mfaPassword;
        if (mPasswordEditText != null) {
            signedInPassword = mPasswordEditText.getText().toString();
            mfaPassword = signedInPassword;
        }
        return signedInPassword;
    }

    protected void endImportingVaults() {
        // Marks the import finished and sends the current session to the tower; the branch that
        // logs TOWER_READDEVICESTATUS handles the reply.
        Log.debug("*>> endImportingVaults()");
        AccountStatusHelper.finishImportingData(this);
        readDeviceStatus(this, EnvProperty.CI_SESSION);
    }

    public static void staticSwitchToCloudMode(Context context) {
        // Final switch to cloud mode, usable without an activity. It clears the local-mode flags,
        // empties the runtime key, table and PIN globals, stores the backed-up cloud master
        // password as the master PIN, and processes BACKUP_CLOUD_MPBEAN saved by the 1144 case.
        // The backups are cleared only after getCloudMPStr has been read, so this order must be
        // kept.
        Log.debug("*>> staticSwitchToCloudMode");
        AccountStatusHelper.setLocalModeAccountCreatedButNotUploadData(context, false);
        AccountStatusHelper.setLocalMode(context, false);
        AccountStatusHelper.setLoggedIn(context, true);
        AccountStatusHelper.finishTrialSignin(context, null);
        AccountStatusHelper.finishImportingData(context);

        EnvProperty.RUNTIME_GOLDEN_KEY = "";
        EnvProperty.MASTERPIN_TABLE = "";
        EnvProperty.MASTER_PIN = "";
        AccountStatusHelper.setMasterPin(context, AccountStatusHelper.getCloudMPStr(context));
        ResponseUtils.processMasterpasswordBean(context, EnvProperty.BACKUP_CLOUD_MPBEAN, false);
        // After nulling, a second call passes null to processMasterpasswordBean instead of an
        // earlier bean.
        EnvProperty.BACKUP_CLOUD_MPBEAN = null;

        Log.info("5.3 -- process MP done");
        clearCloudBackupData(context);

        Bundle bundle = new Bundle();
        bundle.putString("origin", "LocalModeSignIn");
        FcmAnalytics.logEvent("finish_data_merge", bundle);

        FcmAnalytics.resetAnalyticsState(context);
    }

    public static void clearCloudBackupData(Context context) {
        // Empties the four cloud backup values that onEvent and the 1144 case fill. Called on
        // cancel and after the switch to cloud mode.
        AccountStatusHelper.backupCloudMPhint(context, "");
        AccountStatusHelper.backupCloudMPstr(context, "");
        AccountStatusHelper.backupCloudMPtable(context, "");
        AccountStatusHelper.backupCloudAccount(context, "");
    }

    protected void switchToCloudMode() {
        // Instance form of the switch. After the shared state changes, it closes the DWM
        // repositories, registers the endpoint ARN, and opens the main console after a delay.
        Log.debug("*>> switchToCloudMode()");

        staticSwitchToCloudMode(this);
        DWMHelper.getInstance().closeRepositories(LocalLoginBaseActivity.this);
        DWMUtils.getInstance(this).registerEndpointArn();

        hideProgressLayout();
        showMPNoticePopup();
    }

    protected void startImportingPasscards() {
        // Entry to the upload chain. Stage flags in AccountStatusHelper let a restarted import
        // skip finished stages: a notes flag jumps to 1505 and a vaults flag to 1512. If both
        // flags are set, the jump to notes finds the vaults flag in startImportingSecureNotes and
        // moves on to vaults.
        if (AccountStatusHelper.isImportingNotes(this)) {
            Log.info("no need to import passcards again");
            EventBus.getDefault().post(new RetrofitHttpEvent(1505, null));
            return;
        }

        if (AccountStatusHelper.isImportingVaults(this)) {
            EventBus.getDefault().post(new RetrofitHttpEvent(1512, null));
            return;
        }

        Log.debug("start Importing Passcards.......................................................................");
        AccountStatusHelper.startImportingPasscards(this);

        // transformUserData ends in splitLongListIntoGroups, which returns at least one group, so
        // get(0) always has an element. An empty, null or fully filtered list yields one empty
        // group, and the stage ends at once with 1505.
        mSendingPasscardsGroups = transformPasscardData(sRawPasswordList);
        if (mSendingPasscardsGroups == null || mSendingPasscardsGroups.get(0) == null || mSendingPasscardsGroups.get(0).size() == 0) {
            EventBus.getDefault().post(new RetrofitHttpEvent(1505, null));
            return;
        }
        EventBus.getDefault().post(new RetrofitHttpEvent(1503, null));
    }

    protected void startImportingSecureNotes() {
        // Skips to vaults when that stage is already recorded. Otherwise it records the notes
        // stage and prepares note batches, posting 1512 at once when none survive filtering.
        if (AccountStatusHelper.isImportingVaults(this)) {
            Log.info("no need to import notes again");
            EventBus.getDefault().post(new RetrofitHttpEvent(1512, null));
            return;
        }

        Log.debug("start Importing Notes.......................................................................");
        AccountStatusHelper.startImportingNotes(this);

        mSendingSecurenoteGroups = transformSecurenoteData(sRawSecurenoteList);
        if (mSendingSecurenoteGroups == null || mSendingSecurenoteGroups.get(0) == null || mSendingSecurenoteGroups.get(0).size() == 0) {
            EventBus.getDefault().post(new RetrofitHttpEvent(1512, null));
            return;
        }

        EventBus.getDefault().post(new RetrofitHttpEvent(1510, null));
    }

    protected void startImportingVaults() {
        // There is no skip check here because vaults are the last stage; an empty vault list posts
        // 1522 and ends the import.
        Log.debug("start Importing Vaults.......................................................................");
        AccountStatusHelper.startImportingVaults(this);

        mSendingVaultGroups = transformVaultData(sRawVaultList);
        if (mSendingVaultGroups == null || mSendingVaultGroups.get(0) == null || mSendingVaultGroups.get(0).size() == 0) {
            EventBus.getDefault().post(new RetrofitHttpEvent(1522, null));
            return;
        }
        EventBus.getDefault().post(new RetrofitHttpEvent(1520, null));
    }

    protected void showMPNoticePopup() {
        Log.debug("*>> showMPNoticePopup()");

        // Opens the main console after 2000 ms with clear-task flags, passing the signed-in
        // account under POPUP_MASTERPIN_CHANGED_FOR_CLOUD_ACCOUNT along with the wait flag.
        int delayMs = 2000;
        CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
                String signedInAccount = getSignedInAccount();

                Intent intent = new Intent();
                intent.setClass(LocalLoginBaseActivity.this, IDSafeMainConsoleWebView.class);
                intent.putExtra(POPUP_MASTERPIN_CHANGED_FOR_CLOUD_ACCOUNT, signedInAccount);
                intent.putExtra(WAITFORUSERDATARESPONSE, true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }, delayMs);
    }

    /**
     * Returns the bean's hint, passed through nullCheck, as first, and the whole bean serialized
     * by Gson as the table in second. The comparison with the current MASTERPIN_TABLE only logs
     * and does not change the result.
     */
    Pair<String, String> resolveMasterpasswordBean(UserDataResponse.DataBean.MasterpasswordBean mbean) {
        String mpHint = "";
        String strMPtable = "";
        mpHint = ResponseUtils.nullCheck(mbean.getHint());
        strMPtable = new Gson().toJson(mbean);
        if (!TextUtils.equals(EnvProperty.MASTERPIN_TABLE, strMPtable)) {
            Log.debug("MP different");
        }
        return new Pair<>(mpHint, strMPtable);
    }


    void launchInputMasterPinUI(String strMPtable, String strMPHint, String signedInAccount) {
        // Gives the single fragment instance the table, hint and account, then adds it over
        // login_container on the back stack, so Back removes it. commitAllowingStateLoss lets the
        // commit run after state has been saved, but the change is lost if the activity is
        // recreated.
        if (mInputMPFragment == null) {
            mInputMPFragment = new LocalLoginMasterPinFragment();
        }
        hideProgressLayout();

        Bundle args = new Bundle();
        args.putString(LocalLoginBaseActivity.ARG_MP_TABLE, strMPtable);
        args.putString(LocalLoginBaseActivity.ARG_MP_HINT, strMPHint);
        args.putString(ARG_SIGNEDIN_ACCOUNT, signedInAccount);
        mInputMPFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.login_container, mInputMPFragment)
                .addToBackStack("LocalLoginMasterPinFragment")
                .commitAllowingStateLoss();
    }

    /**
     * Splits a list into consecutive sublist views of at most min(groupSize,
     * IMPORT_BATCH_ITEM_SIZE) items, in order. For example, 25 items with a cap of 10 give [0,10),
     * [10,20) and [20,25). A list no longer than the cap, including an empty one, or a cap below 1
     * is returned whole as the only group.
     */
    protected <T> List<List<T>> splitLongListIntoGroups(List<T> longList, int groupSize) {
        List<List<T>> outputBeans = new ArrayList<>();
        int sendingGroupSize = groupSize;
        // The cap is the smaller of the request and IMPORT_BATCH_ITEM_SIZE. transformUserData
        // passes that same global, so there the cap equals it.
        sendingGroupSize = sendingGroupSize < EnvProperty.IMPORT_BATCH_ITEM_SIZE ? sendingGroupSize : EnvProperty.IMPORT_BATCH_ITEM_SIZE;

        if (sendingGroupSize <= 0 || longList.size() <= sendingGroupSize) {
            // The input list itself becomes the group, not a copy of it.
            outputBeans.add(longList);
            return outputBeans;
        }

        int getIndex = 0;

        try {
            while (getIndex < longList.size()) {
                int stopIndex = getIndex + Math.min(sendingGroupSize, longList.size() - getIndex);
                // subList returns views backed by longList, so the groups reflect later changes to
                // it, and longList must not be resized while they are in use.
                outputBeans.add(longList.subList(getIndex, stopIndex));
                getIndex = stopIndex;
            }
        } catch (IndexOutOfBoundsException oobe) {
            oobe.printStackTrace();
        }

        return outputBeans;
    }

    public void setLastErrorCodeStr(String lastErrorCodeStr) {
        // Sets the code shown by the general error dialog and drops its cached instance so that
        // the next showDialog rebuilds the text; showDialog itself is not called here.
        mLatestErrorCode = lastErrorCodeStr;
        removeDialog(DIALOG_GENERAL_ERROR);
    }

    static public <T> List<T> transformList(List<T> inputBeans, DataTransformClass<T> transfomer) {
        // A null transformer returns the input list itself. Otherwise each item is transformed in
        // order into a new list, and a null result is added as is. The input must not be null when
        // a transformer is given; transformUserData meets this because filterList never returns
        // null.
        if (transfomer == null) {
            return inputBeans;
        }

        List<T> outputBeans = new ArrayList<>();
        int getIndex = 0;
        try {
            while (getIndex < inputBeans.size()) {
                outputBeans.add(transfomer.transform(inputBeans.get(getIndex)));
                getIndex++;
            }
        } catch (IndexOutOfBoundsException oobe) {
            oobe.printStackTrace();
        }
        return outputBeans;
    }

    /**
     * A null filter returns the input list itself. Otherwise a new list keeps, in order, the items
     * the filter accepts; a null list gives an empty one.
     */
    static public <T> List<T> filterList(List<T> inputBeans, DataFilterClass<T> dataFilter) {
        if (inputBeans == null) {
            return new ArrayList<>();
        }
        if (dataFilter == null) {
            return inputBeans;
        }

        List<T> outputBeans = new ArrayList<>();
        int getIndex = 0;
        try {
            while (getIndex < inputBeans.size()) {
                T cloneItem = inputBeans.get(getIndex);
                if (dataFilter.filter(cloneItem)) {
                    outputBeans.add(cloneItem);
                }
                getIndex++;
            }
        } catch (IndexOutOfBoundsException oobe) {
            oobe.printStackTrace();
        }
        return outputBeans;
    }

    protected <T> List<List<T>> transformUserData(List<T> inputBeans, DataFilterClass<T> inputValidator,
                                                                        DataTransformClass<T> inputTransfomer, DataTransformClass<T> outputTransfomer) {
        // Prepares one data type for upload in four steps. Invalid items are dropped, and each
        // remaining item is decrypted with the current runtime globals. Each item is then
        // encrypted while RUNTIME_GOLDEN_KEY is empty and MASTERPIN_TABLE and MASTER_PIN hold the
        // backed-up cloud table and string. Finally the globals are restored and the list is split
        // into batches. The globals are process-wide, so the swap and restore must bracket only
        // the output pass.
        List<T> validInputBeans = filterList(inputBeans, inputValidator);
        List<T> tempBeanList = transformList(validInputBeans, inputTransfomer);

        // backup runtime status
        String strRuntimeGK = EnvProperty.RUNTIME_GOLDEN_KEY;
        String strRuntimeMPTable = EnvProperty.MASTERPIN_TABLE;
        String strRuntimeMPStr = EnvProperty.MASTER_PIN;

        // assign tempBeanList with cloud-side masterpin
        String cloudMPstr = AccountStatusHelper.getCloudMPStr(LocalLoginBaseActivity.this);
        String cloudMPtable = AccountStatusHelper.getCloudMPTable(LocalLoginBaseActivity.this);
        // Missing cloud values are only logged; the encrypt pass runs regardless.
        if (TextUtils.isEmpty(cloudMPtable) || TextUtils.isEmpty(cloudMPstr)) {
            Log.error("ERROR: cloud MP table/str is not here!");
        }

        EnvProperty.RUNTIME_GOLDEN_KEY = "";
        EnvProperty.MASTERPIN_TABLE = cloudMPtable;
        EnvProperty.MASTER_PIN = cloudMPstr;

        tempBeanList = transformList(tempBeanList, outputTransfomer);

        // revert runtime status
        EnvProperty.RUNTIME_GOLDEN_KEY = strRuntimeGK;
        EnvProperty.MASTERPIN_TABLE = strRuntimeMPTable;
        EnvProperty.MASTER_PIN = strRuntimeMPStr;

        // Batches at IMPORT_BATCH_ITEM_SIZE, the same cap splitLongListIntoGroups applies anyway.
        return splitLongListIntoGroups(tempBeanList, EnvProperty.IMPORT_BATCH_ITEM_SIZE);
    }

    // transformVaultData
    protected List<List<VaultListResponse.DataBean>> transformVaultData(List<VaultListResponse.DataBean> vaultBeanList) {
        // The decrypt and encrypt helpers receive this activity as the Context they pass to
        // CommonUtils.
        return transformUserData(vaultBeanList, new VaultValidateClass(), new VaultDecryptClass(LocalLoginBaseActivity.this), new VaultEncryptClass(LocalLoginBaseActivity.this));
    }

    // transformSecurenoteData
    protected List<List<UserDataResponse.DataBean.SecurenoteBean>> transformSecurenoteData(List<UserDataResponse.DataBean.SecurenoteBean> securenoteBeanList) {
        return transformUserData(securenoteBeanList, new SecurenoteValidateClass(), new SecurenoteDecryptClass(LocalLoginBaseActivity.this), new SecurenoteEncryptClass(LocalLoginBaseActivity.this));
    }

    // transformPasscardData
    protected List<List<UserDataResponse.DataBean.PasscardBean>> transformPasscardData(List<UserDataResponse.DataBean.PasscardBean> passcardBeanList) {
        return transformUserData(passcardBeanList, new PasscardValidateClass(), new PasscardDecryptClass(LocalLoginBaseActivity.this), new PasscardEncryptClass(LocalLoginBaseActivity.this));
    }

    /**
     * Maps an item to its replacement; each transformer in this class returns a new bean.
     */
    public interface DataTransformClass<T> {
        T transform(T input);
    }

    /**
     * Returns true to keep an item.
     */
    public interface DataFilterClass<T> {
        boolean filter(T input);
    }

    class PasscardValidateClass implements DataFilterClass<UserDataResponse.DataBean.PasscardBean> {
        @Override
        public boolean filter(UserDataResponse.DataBean.PasscardBean inputBean) {
            if (inputBean == null) {
                return false;
            }

            if (TextUtils.isEmpty(inputBean.getID())) {
                return false;
            }

            if (TextUtils.isEmpty(inputBean.getAccount())) {
                return false;
            }

            if (TextUtils.isEmpty(inputBean.getAccountMeta().getEncrypted())) {
                return false;
            }

            if (TextUtils.isEmpty(inputBean.getAttrEnc().getEncrypted())) {
                return false;
            }

            if (TextUtils.isEmpty(inputBean.getDisplayName())) {
                return false;
            }

            if (TextUtils.isEmpty(inputBean.getFields().getEncrypted())) {
                return false;
            }

            return true;
        }
    }

    class PasscardDecryptClass implements DataTransformClass<UserDataResponse.DataBean.PasscardBean> {
        Context mContext;

        PasscardDecryptClass(Context context) {
            mContext = context;
        }

        @Override
        public UserDataResponse.DataBean.PasscardBean transform(UserDataResponse.DataBean.PasscardBean inputBean) {
            // 1. clone
            UserDataResponse.DataBean.PasscardBean cloneBean = null;
            try {
                cloneBean = (UserDataResponse.DataBean.PasscardBean) inputBean.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                // When clone is unsupported, the constructor copy takes the same values, including
                // the same nested bean references.
                cloneBean = new UserDataResponse.DataBean.PasscardBean(inputBean.getID(), inputBean.getID2(), inputBean.getID3(),
                        inputBean.getFolderID(), inputBean.getFolderName(), inputBean.getDomain(),
                        inputBean.getAccount(), inputBean.getAccountMeta(), inputBean.getFields(),
                        inputBean.getLocation(), inputBean.getFormAction(), inputBean.getSiteID(),
                        inputBean.getDisplayName(), inputBean.getAttrEnc(), inputBean.getAttr(),
                        inputBean.getListOrder(), inputBean.getEditable(), inputBean.getLastUsed(),
                        inputBean.isAccountDecrypted());
            }


            // 2. decrypt with runtime
            String itemEncData = cloneBean.getAccount();
            if (!cloneBean.isAccountDecrypted()) {
                String decryptedstr = CommonUtils.decryptString(mContext, itemEncData);
                cloneBean.setAccountDecrypted(true);
                cloneBean.setAccount(decryptedstr);
            }

            itemEncData = cloneBean.getAccountMeta().getEncrypted();
            String decryptedstr = CommonUtils.decryptString(mContext, itemEncData);
            cloneBean.getAccountMeta().setEncrypted(decryptedstr);

            itemEncData = cloneBean.getFields().getEncrypted();
            decryptedstr = CommonUtils.decryptString(mContext, itemEncData);
            cloneBean.getFields().setEncrypted(decryptedstr);

            itemEncData = cloneBean.getAttrEnc().getEncrypted();
            decryptedstr = CommonUtils.decryptString(mContext, itemEncData);
            cloneBean.getAttrEnc().setEncrypted(decryptedstr);

            return cloneBean;
        }
    }

    class PasscardEncryptClass implements DataTransformClass<UserDataResponse.DataBean.PasscardBean> {
        Context mContext;

        PasscardEncryptClass(Context context) {
            mContext = context;
        }

        @Override
        public UserDataResponse.DataBean.PasscardBean transform(UserDataResponse.DataBean.PasscardBean inputBean) {
            String uniqueId = UUID.randomUUID().toString();
            UserDataResponse.DataBean.PasscardBean cloneBean = null;

            // 1. clone object
            try {
                cloneBean = (UserDataResponse.DataBean.PasscardBean) inputBean.clone();
                cloneBean.setID(uniqueId);
                cloneBean.setID2("");
                cloneBean.setID3("");
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                cloneBean = new UserDataResponse.DataBean.PasscardBean(
                        uniqueId,
                        "",
                        "",
                        inputBean.getFolderID(),
                        inputBean.getFolderName(),
                        inputBean.getDomain(),
                        inputBean.getAccount(),
                        inputBean.getAccountMeta(),
                        inputBean.getFields(),
                        inputBean.getLocation(),
                        inputBean.getFormAction(),
                        inputBean.getSiteID(),
                        inputBean.getDisplayName(),
                        inputBean.getAttrEnc(),
                        inputBean.getAttr(),
                        inputBean.getListOrder(),
                        inputBean.getEditable(),
                        inputBean.getLastUsed(),
                        inputBean.isAccountDecrypted()
                );
            }

            // 2. Do encyrption
            String itemEncData = cloneBean.getAccount();
            String encryptedString = CommonUtils.encryptString(mContext, itemEncData);
            cloneBean.setAccount(encryptedString);
            cloneBean.setAccountDecrypted(false); //re-encrypted currently

            UserDataResponse.DataBean.PasscardBean.AccountMetaBean outAccountMeta = cloneBean.getAccountMeta();
            itemEncData = outAccountMeta.getEncrypted();
            encryptedString = CommonUtils.encryptString(mContext, itemEncData);
            outAccountMeta.setEncrypted(encryptedString);
            // The setters put back the same nested objects that were just changed in place.
            cloneBean.setAccountMeta(outAccountMeta);

            UserDataResponse.DataBean.PasscardBean.FieldsBean outFields = cloneBean.getFields();
            itemEncData = outFields.getEncrypted();
            encryptedString = CommonUtils.encryptString(mContext, itemEncData);
            outFields.setEncrypted(encryptedString);
            cloneBean.setFields(outFields);

            UserDataResponse.DataBean.PasscardBean.AttrEncBean outAttrEnc = cloneBean.getAttrEnc();
            itemEncData = outAttrEnc.getEncrypted();
            encryptedString = CommonUtils.encryptString(mContext, itemEncData);
            outAttrEnc.setEncrypted(encryptedString);
            cloneBean.setAttrEnc(outAttrEnc);

            return cloneBean;
        }
    }

    class SecurenoteValidateClass implements DataFilterClass<UserDataResponse.DataBean.SecurenoteBean> {
        @Override
        public boolean filter(UserDataResponse.DataBean.SecurenoteBean inputBean) {
            if (inputBean == null) {
                return false;
            }

            if (TextUtils.isEmpty(inputBean.getId())) {
                return false;
            }

            if (TextUtils.isEmpty(inputBean.getNoteTitle())) {
                return false;
            }

            // allow empty body
            return true;
        }
    }

    class SecurenoteDecryptClass implements DataTransformClass<UserDataResponse.DataBean.SecurenoteBean> {
        Context mContext;

        SecurenoteDecryptClass(Context context) {
            mContext = context;
        }

        @Override
        public UserDataResponse.DataBean.SecurenoteBean transform(UserDataResponse.DataBean.SecurenoteBean inputBean) {
            UserDataResponse.DataBean.SecurenoteBean cloneBean = new UserDataResponse.DataBean.SecurenoteBean(inputBean.getId(),
                    inputBean.getNoteTitle(), inputBean.getNoteBody(), inputBean.getListOrder(), inputBean.getLastModified(), inputBean.getEditable(),
                    inputBean.getCategory(), inputBean.getRelativeTime());


            String rawString = cloneBean.getNoteTitle();
            String decryptedString = CommonUtils.decryptString(mContext, rawString);
            cloneBean.setNoteTitle(decryptedString);

            rawString = cloneBean.getNoteBody();
            decryptedString = CommonUtils.decryptString(mContext, rawString);
            cloneBean.setNoteBody(decryptedString);

            return cloneBean;
        }
    }

    class SecurenoteEncryptClass implements DataTransformClass<UserDataResponse.DataBean.SecurenoteBean> {
        Context mContext;

        SecurenoteEncryptClass(Context context) {
            mContext = context;
        }

        @Override
        public UserDataResponse.DataBean.SecurenoteBean transform(UserDataResponse.DataBean.SecurenoteBean inputBean) {
            String uniqueId = UUID.randomUUID().toString();
            UserDataResponse.DataBean.SecurenoteBean cloneBean = new UserDataResponse.DataBean.SecurenoteBean(uniqueId,
                    inputBean.getNoteTitle(), inputBean.getNoteBody(), inputBean.getListOrder(), inputBean.getLastModified(), inputBean.getEditable(),
                    inputBean.getCategory(), inputBean.getRelativeTime());


            String rawString = cloneBean.getNoteTitle();
            String encryptedString = CommonUtils.encryptString(mContext, rawString);
            cloneBean.setNoteTitle(encryptedString);

            rawString = cloneBean.getNoteBody();
            encryptedString = CommonUtils.encryptString(mContext, rawString);
            cloneBean.setNoteBody(encryptedString);

            return cloneBean;
        }
    }

    class VaultValidateClass implements DataFilterClass<VaultListResponse.DataBean> {
        @Override
        public boolean filter(VaultListResponse.DataBean inputBean) {
            if (inputBean == null) {
                return false;
            }

            if (TextUtils.isEmpty(inputBean.getID())) {
                return false;
            }

            if (TextUtils.isEmpty(inputBean.getTitle())) {
                return false;
            }

            if (TextUtils.isEmpty(inputBean.getContent())) {
                return false;
            }
            return true;
        }
    }

    class VaultDecryptClass implements DataTransformClass<VaultListResponse.DataBean> {
        Context mContext;

        VaultDecryptClass(Context context) {
            mContext = context;
        }

        @Override
        public VaultListResponse.DataBean transform(VaultListResponse.DataBean inputBean) {
            // 1. copy object
            VaultListResponse.DataBean cloneBean = new VaultListResponse.DataBean();
            cloneBean.setID(inputBean.getID());
            cloneBean.setAttr(inputBean.getAttr());
            cloneBean.setCategory(inputBean.getCategory());
            cloneBean.setContent(inputBean.getContent());
            cloneBean.setExtraNote(inputBean.getExtraNote());
            cloneBean.setReportMeasure(inputBean.getReportMeasure());
            cloneBean.setTitle(inputBean.getTitle());

            cloneBean.setLastModified(inputBean.getLastModified());
            cloneBean.setCreatedAt(inputBean.getCreatedAt());
            cloneBean.setLastUsed(inputBean.getLastUsed());

            // 2. decrypt
            String encryptedString = cloneBean.getTitle();
            String decryptedString = CommonUtils.decryptString(mContext, encryptedString);
            cloneBean.setTitle(decryptedString);

            encryptedString = cloneBean.getContent();
            decryptedString = CommonUtils.decryptString(mContext, encryptedString);
            cloneBean.setContent(decryptedString);

            encryptedString = cloneBean.getExtraNote();
            decryptedString = CommonUtils.decryptString(mContext, encryptedString);
            cloneBean.setExtraNote(decryptedString);

            return cloneBean;
        }
    }

    class VaultEncryptClass implements DataTransformClass<VaultListResponse.DataBean> {
        Context mContext;

        VaultEncryptClass(Context context) {
            mContext = context;
        }

        @Override
        public VaultListResponse.DataBean transform(VaultListResponse.DataBean inputBean) {
            String uniqueId = UUID.randomUUID().toString();

            VaultListResponse.DataBean cloneBean = new VaultListResponse.DataBean();
            cloneBean.setID(uniqueId);
            cloneBean.setAttr(inputBean.getAttr());
            cloneBean.setCategory(inputBean.getCategory());
            cloneBean.setContent(inputBean.getContent());
            cloneBean.setExtraNote(inputBean.getExtraNote());
            cloneBean.setReportMeasure(inputBean.getReportMeasure());
            cloneBean.setTitle(inputBean.getTitle());

            cloneBean.setLastModified(inputBean.getLastModified());
            cloneBean.setCreatedAt(inputBean.getCreatedAt());
            cloneBean.setLastUsed(inputBean.getLastUsed());

            // 2. Do encyrption
            String decryptedString = cloneBean.getTitle();
            String encryptedString = CommonUtils.encryptString(mContext, decryptedString);
            cloneBean.setTitle(encryptedString);
            decryptedString = cloneBean.getContent();
            encryptedString = CommonUtils.encryptString(mContext, decryptedString);
            cloneBean.setContent(encryptedString);
            decryptedString = cloneBean.getExtraNote();
            encryptedString = CommonUtils.encryptString(mContext, decryptedString);
            cloneBean.setExtraNote(encryptedString);

            return cloneBean;
        }
    }
}
