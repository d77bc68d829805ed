/*
 * Gates entry to the main console behind the master PIN. The user types a PIN or unlocks with
 * biometrics, and submitButtonListener checks it. On the normal path it checks locally against the
 * stored PIN table and session key. When the account still needs migration, it hands the PIN to a
 * hidden WebView page, and the answer comes back later through JSHandler. Biometric paths recover
 * or encrypt the PIN and then funnel into the same submit path through setSuccessAuthenticated.
 * Failed attempts accumulate in mErrorCount until the countdown blocking screen takes over.
 * Dialogs are requested by posting Message ids to messageHandler on the main thread, and EventBus
 * events arrive only between onStart and onStop.
 */
package com.pelsavio.directpass.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.SessionKeyTask;
import com.pelsavio.directpass.RetrofitTask.SettingsForceTask;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.portal.LicenseRestClient;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.exception.ExceptionHandler;
import com.pelsavio.directpass.exception.TrendException;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.FingerprintDialogFragment;
import com.pelsavio.directpass.fragment.VaultPassword.VPTipsFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.BiometricsHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.helper.FingerprintCipherHelper;
import com.pelsavio.directpass.helper.PendingEventHelper;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.notification.LocalNotification;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.CountDownLogic;
import com.pelsavio.directpass.utils.KeypadUtils;
import com.pelsavio.directpass.views.CommonViews;
import com.pelsavio.directpass.views.PinEditText;

import java.io.IOException;
import java.security.Signature;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JavaScript is switched on only for the migration WebView built in onCreate. The two interfaces
 * route clicks to onClick and legacy fingerprint results to onAuthenticated and onDismiss.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ValidateMasterPassword extends BaseActivity implements View.OnClickListener,
        FingerprintDialogFragment.OnFingerprintListener {
    /**
     * These ids double as Message.what values for messageHandler and as showDialog ids.
     */
    public static final int DIALOG_SIGN_IN_FAIL = 20;
    private static final int DIALOG_UNLINK_CONFIRM = 3;
    private static final boolean DBG = false;
    private static final int DIALOG_GENERAL_ERROR = 4;
    private static final int DIALOG_MIGRATION_PIN_ERROR = 5;
    private static final int DIALOG_VALIDATE_ACCOUNT_OPTION = 2;
    private static final int DIALOG_VALIDATE_MASTERPIN_FAILED = 1;
    /**
     * Five consecutive wrong PINs on the local path reach this limit: countErrorTries compares
     * with >=, resets the counter to 0 and opens the countdown screen.
     */
    private static final int MAX_TRIES = 5;
    /**
     * Thirty seconds: the delay given to the DIALOG_GENERAL_ERROR message posted after a migration
     * attempt, unless JSHandler removes that message first.
     */
    private static final long MIGRATION_TIMEOUT_MS = 30000;

    /**
     * Query fragments that getSupportUrl appends after the help link, in the order PID, FunID tag,
     * FunID value, Locale tag, locale.
     */
    private static final String SUPPORT_PAGE_FUNCID_TAG = "&FunID=";
    private static final String SUPPORT_PAGE_LOCALE_TAG = "&Locale=";

    private static final String SUPPORT_PAGE_PID = "ID10";
    private static final int REQUEST_FINGERPRINT = 0x2775;
    /**
     * Fragment tag shared by the automatic prompt in initFingerprintStatus and the manual re-show
     * from onClick.
     */
    private static final String TAG_FINGERPRINT = "tag_fingerprint";
    /**
     * Package-visible static SLF4J logger that every method and inner class here writes to.
     */
    static final Logger Log = LoggerFactory.getLogger(ValidateMasterPassword.class);
    private Button mAccountOptionButton;
    private FingerprintCipherHelper mFingerprintCipherHelper;
    private FingerprintManager mFingerprintManager;
    /**
     * Error texts for the inflated general error view; JSHandler fills the two TextViews below
     * when the migration page reports an error.
     */
    protected String mGeneralErrorContent;
    protected String mGeneralErrorTitle;
    protected RelativeLayout mGeneralErrorView;
    private GestureDetector mGestureDetector;
    private GestureDetector.SimpleOnGestureListener mGestureListener;
    private InputMethodManager mInputMethodManager;
    /**
     * Set to true before leaving for the reset flow or logout, and set back to false in onCreate
     * and onResume.
     */
    private boolean mIsLaunchWrongPwd;
    /**
     * The last error code. getDataJson, onRetrofitHttpEvent, JSHandler and the migration submit
     * branch write it; the error dialogs print it and getSupportUrl maps it to a help FunID.
     */
    protected String mLatestErrorCode;
    private RelativeLayout mMainLayout;
    protected TextView mTextViewDialogErrorCode;
    protected TextView mTextViewDialogErrorDescription;
    /**
     * The current modal spinner. Each showProgressLayout call replaces it, and hideProgressLayout
     * dismisses whichever one is held.
     */
    private ProgressDialog progress;

    private ImageButton mHelpButton;
    /**
     * Created only on the FingerprintManager path. While it stays null, onResume is allowed to
     * re-run fingerprint setup, and setSuccessAuthenticated skips its dismiss.
     */
    private FingerprintDialogFragment mFingerprintFragment;

    private LayoutInflater mInflater = null;

    private PinEditText mPinText = null;
    /**
     * A focus sink: moving focus here takes it off the PIN field so the keyboard and cursor leave
     * it.
     */
    private TextView mFocusText = null;

    /**
     * The PIN captured at the last submit. onRetrofitHttpEvent, doValidatePin and the success
     * animation read it later, after the field may have changed.
     */
    private String masterPin = null;
    private ImageButton mSubmitButton = null;
    private TextView mHintView = null;
    private TextView mForgetView = null;

    private Button mFingerprintButton = null;
    private Button mTipButton = null;

    private WebView webview = null;
    /**
     * Written on the UI thread in onPageStarted and read on the JavaScript bridge thread in
     * PostMessageToNative, so it is volatile to make the latest page URL visible across threads.
     */
    private volatile String mWebviewPageUrl = null;
    /**
     * Kept so a repeated empty-PIN submit cancels the toast still showing before it shows a new
     * one.
     */
    private Toast mToast = null;
    /**
     * Source label for unlock tracking. setSuccessAuthenticated switches it to FINGERPRINT just
     * before submitting, and trackingUnlockPin puts it back to INPUTMANUALLY after recording a
     * result.
     */
    private UBMProperty.actionSource unlockWay = UBMProperty.actionSource.INPUTMANUALLY;

    /**
     * The stored PIN hint, appended as plain text after the hint prefix in mHintView.
     */
    private String mHintJSONString = null;

    /**
     * Consecutive local validation failures. A success sets it to 0, and countErrorTries also sets
     * it to 0 when the limit is reached.
     */
    private int mErrorCount = 0;
    /**
     * Set once BiometricsHelper reports it can authenticate. It makes onClick use the
     * BiometricsHelper branch, and it stops onResume from running fingerprint setup again.
     */
    private boolean mCompatibleWithGoldfinger = false;

    /**
     * While this tips fragment is added and visible, onResume only hides the keyboard and skips
     * fingerprint handling.
     */
    private VPTipsFragment mTipsFragment = null;

    /**
     * Prompts for biometrics to decrypt the package stored under the consumer account ID. The
     * decrypted text is treated as the PIN and submitted through setSuccessAuthenticated. A
     * failure is only logged, and cancel or lockout does nothing, so manual entry stays available
     * in every non-success case.
     */
    private void bioHelperDecryptEncPackage(BiometricsHelper bioHelper, String encPackage) {
        bioHelper.decrypt(
                AccountStatusHelper.getConsumerAccountID(ValidateMasterPassword.this),
                encPackage,
                new BiometricsHelper.OnAuthResult() {
                    @Override
                    public void onSuccess(String masterPin) {
                        // The decrypted value goes into the PIN field and is submitted exactly as
                        // if typed, except that unlockWay is recorded as fingerprint.
                        setSuccessAuthenticated(masterPin);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.error("bioHelperDecryptEncPassword: " + e.getLocalizedMessage());
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onLockout() {

                    }

                    @Override
                    public void onLockoutPermanent() {

                    }
                });
    }

    /**
     * Encrypts the PIN behind a biometric prompt so a later unlock can decrypt it instead. The
     * encrypted result handed to onSuccess is ignored here, and the original PIN is submitted. The
     * method returns true as soon as the request is issued, before any callback runs.
     */
    private boolean bioHelperEncryptMasterPin(BiometricsHelper bioHelper, @NonNull String masterPin) {
        // A final local so the anonymous callback can capture the PIN value passed in.
        final String fMasterPin = masterPin;
        bioHelper.encrypt(
                AccountStatusHelper.getConsumerAccountID(ValidateMasterPassword.this),
                masterPin,
                new BiometricsHelper.OnAuthResult() {
                    @Override
                    public void onSuccess(String result) {
                        setSuccessAuthenticated(fMasterPin);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.error("bioHelperEncryptMasterPin: " + e.getLocalizedMessage());
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onLockout() {

                    }

                    @Override
                    public void onLockoutPermanent() {

                    }
                });
        return true;
    }
    /**
     * Chooses the biometric operation by what is already stored. With no encrypted package for
     * this account it encrypts the given PIN, which is first-time enrolment; otherwise it decrypts
     * the existing package and ignores the given PIN. Both branches return true.
     */
    private boolean bioHelperValidateMasterPin(BiometricsHelper bioHelper, @NonNull String masterPin) {
        String encryptPackage = bioHelper.getEncryptedPackage(AccountStatusHelper.getConsumerAccountID(ValidateMasterPassword.this));
        if (TextUtils.isEmpty(encryptPackage)){
            return bioHelperEncryptMasterPin(bioHelper, masterPin);
        }else{
            bioHelperDecryptEncPackage(bioHelper, encryptPackage);
            return true;
        }
    }

    /**
     * Compares scheme and host case-insensitively and the port exactly; paths and queries are
     * ignored. Uri.getPort returns -1 when no port is written, so an explicit default port such as
     * 443 on one side and none on the other gives 443 versus -1 and the method returns false. An
     * empty or null input on either side also gives false.
     */
    private static boolean isSameOrigin(String url, String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null
                && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    /**
     * Static helper that wipes every cookie in the WebView cookie store, not just one site's. The
     * sync manager instance is created before CookieManager is touched.
     */
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Clears focus from the PIN field and gives it to the hidden focus view, so the field does not
     * immediately take focus back.
     */
    private void clearPinViewFocus() {
        mPinText.clearFocus();
        mFocusText.requestFocus();
    }

    /**
     * Example: four earlier failures leave the count at 4; this call makes it 5, which meets
     * MAX_TRIES, so the count returns to 0 and the blocking page replaces this screen. onCreate
     * and onResume pre-set the count to MAX_TRIES, which makes their single call land on 6 and
     * trigger at once.
     */
    private void countErrorTries() {
        ++mErrorCount;
        Log.info("[Countdown] Current trieds -> " + mErrorCount);
        if (mErrorCount >= MAX_TRIES) {
            Log.info("[Countdown] Exceed MAX trieds (" + MAX_TRIES + ")");
            mErrorCount = 0;
            launchBlockingPage();
        }
    }

    /**
     * The logout request runs on a new thread, and the UI is not blocked. Only an "OK" result from
     * executeLogoutTask leads to the cleanup and navigation below; any other result is only
     * logged, and the user stays on this screen.
     */
    private void doLogout() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                GlobalTracker.getInstance(getApplicationContext()).sendEvent("CAT_AndroidValidateMasterPWD", "action_VMP_LogOut");

                String ret = CommonUtils.executeLogoutTask(ValidateMasterPassword.this);

                if (ret.equals("OK")) {

                    // Reset the analytics state after sign out
                    FcmAnalytics.resetAnalyticsState(ValidateMasterPassword.this);
                    FcmAnalytics.setUserPropety("mode", "None"); //Set mode out of Sign-out button

                    // Broadcasts the browser's force-close action so its screens close along with
                    // the session.
                    Intent intent = new Intent(IDSafeBrowser.ACTION_FORCE_CLOSE);
                    sendBroadcast(intent);

                    Log.error("logout res ---- ");
                    AccountStatusHelper.logout(getApplicationContext());

                    // Sets the shared STOP_TOWER flag before leaving for the welcome page.
                    EnvProperty.STOP_TOWER = true;

                    Intent i = new Intent(ValidateMasterPassword.this, WelcomePageActivity.class);
                    // CLEAR_TASK with NEW_TASK makes the welcome page the only activity in the
                    // task, so back cannot return to a signed-out PIN screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);

                    finish();
                    // Clears the browser caches and local notifications after finishing, so
                    // nothing from the signed-out account stays behind.
                    IDSafeBrowser.removeAllCacheData();

                    //remove all local notification from data exchange
                    AppExtensionUtils.cancelLaunchNotification(ValidateMasterPassword.this.getApplicationContext());
                    LocalNotification.getInstance().cancelAllGoingToExpireNotification();
                } else {
                    Log.error("logout res failed ---- ");
                }
            }

        }).start();

    }

    /**
     * Validates masterPin against the stored PIN table and stored session key; onResume runs it
     * once after the migration alert is dismissed. A failure counts toward MAX_TRIES and shakes
     * the field. A success resets the count, persists the encrypted session key package and opens
     * the main console on a cleared stack.
     */
    private void doValidatePin() {
        Boolean isVM_pass = CommonUtils.validateMasterPassword(
                this,
                AccountStatusHelper.getMPtable(this),
                masterPin,
                AccountStatusHelper.getSessionKey(this));

        if (!isVM_pass) {
            Log.debug("doValidatePin() -> countErrorTries()");
            countErrorTries();
            Log.debug("Master password validation failed.");
            // Red tint marks the failure; the TextWatcher in uiInit turns it back to blue on the
            // next edit.
            mPinText.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            // A repeat count of 3 means the shake plays four times: once, then three repeats.
            shake.setRepeatCount(3);
            mPinText.startAnimation(shake);

            // The hint appears only when a real hint was stored, that is, when the label differs
            // from the "no hint" text.
            mHintView.setVisibility(shouldShowPasswordHint() ? View.VISIBLE : View.GONE);
        } else {
            mErrorCount = 0;
            AccountStatusHelper.setSessionKeyPackage(getApplicationContext(), EnvProperty.encryptedSessionKeyPackage);
            CommonUtils.startActivityAndClearStack(ValidateMasterPassword.this, IDSafeMainConsoleWebView.class);
            overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
        }
    }

    /**
     * Requires API 23 (M). It fetches the platform FingerprintManager and the shared cipher helper
     * that initFingerprintStatus uses; onResume calls it only on M and above.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initFingerprintModule() {
        mFingerprintManager = getSystemService(FingerprintManager.class);
        mFingerprintCipherHelper = FingerprintCipherHelper.getInstance(ValidateMasterPassword.this);
    }

    /**
     * Styles the fingerprint button text, then prompts through BiometricsHelper. The
     * FingerprintManager code after it (signature-backed CryptoObject) is not reached: without
     * biometrics it returns first, and bioHelperValidateMasterPin always returns true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initFingerprintStatus() {
        mFingerprintButton = ((Button) findViewById(R.id.btn_fingerprint));
        // The span's own click does nothing; it only gives the label link styling. The real click
        // is handled by this activity's onClick.
        ClickableSpan span = new ClickableSpan() {
            public void onClick(View widget) {
            }
        };
        SpannableString spannableString = new SpannableString(mFingerprintButton.getText().toString());
        // Both spans cover the whole label, from 0 to its length, so all of the text takes the
        // primary colour.
        spannableString.setSpan(span, 0, mFingerprintButton.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 0, mFingerprintButton.getText()
                .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mFingerprintButton.setText(spannableString);


        BiometricsHelper bioHelper = new BiometricsHelper(this);
        // Without usable biometrics the method stops here and leaves the button's visibility
        // unchanged.
        if (!bioHelper.canAuthenticate()){
            Log.error("device has no biometrics");
            return;
        }
        // Set before any prompt, so a later button press takes the BiometricsHelper branch in
        // onClick.
        mCompatibleWithGoldfinger = true;
        mFingerprintButton.setVisibility(View.VISIBLE);
        mFingerprintButton.setOnClickListener(this);

        String masterPin = AccountStatusHelper.getMasterPin(ValidateMasterPassword.this);

        // No PIN is saved in preferences, so the PIN can only come from the encrypted package. If
        // that is also empty, nothing is prompted and the user types the PIN.
        if (TextUtils.isEmpty(masterPin)){
            Log.error("device has no master pin!!! Fall back to load encPackage from bioHelper");
            String encPackage = bioHelper.getEncryptedPackage(AccountStatusHelper.getConsumerAccountID(ValidateMasterPassword.this));
            if (TextUtils.isEmpty(encPackage))
                return;
            else {
                bioHelperDecryptEncPackage(bioHelper, encPackage);
                return;
            }
        }
        // A stored PIN exists, so this prompts at once, either to enrol it or to decrypt the
        // stored package.
        mCompatibleWithGoldfinger = bioHelperValidateMasterPin(bioHelper, masterPin);
        if (mCompatibleWithGoldfinger){
            mFingerprintButton.setVisibility(View.VISIBLE);
            mFingerprintButton.setOnClickListener(this);
            return;
        }
        try {
            if (mFingerprintManager == null) {
                return;
            }
            if ((!mFingerprintManager.isHardwareDetected())
                    || (!mFingerprintManager.hasEnrolledFingerprints())) {

                Log.debug("detect gone");

                mFingerprintButton.setVisibility(View.GONE);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

            mFingerprintButton.setVisibility(View.GONE);

            Log.debug("exception gone");
            return;
        }

        if (!mFingerprintCipherHelper.createKeyPair()) {

            mFingerprintButton.setVisibility(View.GONE);

            Log.debug("cipher gone");
            return;
        }

        Signature signature = mFingerprintCipherHelper.getSignature();
        if (signature == null) {
            mFingerprintButton.setVisibility(View.GONE);

            Log.debug("signature gone");
            return;
        } else {
            Log.debug("fingerprint visible");
            mFingerprintButton.setVisibility(View.VISIBLE);
            mFingerprintButton.setOnClickListener(this);

            mFingerprintFragment = new FingerprintDialogFragment();
            mFingerprintFragment.setOnFingerprintListener(this);
            mFingerprintFragment.setCryptoObject(new FingerprintManager.CryptoObject(signature));
            mFingerprintFragment.show(getFragmentManager(), TAG_FINGERPRINT);
        }
    }

    /**
     * Opens the countdown screen with no transition and finishes this one, so the PIN field is not
     * left in the back stack beneath it.
     */
    private void launchBlockingPage() {
        startActivity(new Intent(ValidateMasterPassword.this, ValidateMasterPasswordCountDown.class));
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * Compares the label text with the "no hint" string, so mHintView must already hold the
     * current hint text when this is called.
     */
    private boolean shouldShowPasswordHint() {
        return !TextUtils.equals(getString(R.string.common_no_hint), mHintView.getText().toString());
    }

    /**
     * Binds the views and wires their listeners. It must run after setContentView and before any
     * method touches mPinText, mHintView or the buttons.
     */
    private void uiInit() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mMainLayout = (RelativeLayout) findViewById(R.id.validate_master_password_scroll_container);
        mAccountOptionButton = (Button) findViewById(R.id.account_option);
        mHelpButton = (ImageButton) findViewById(R.id.help_btn);
        mPinText = (PinEditText) findViewById(R.id.master_password_validate);
        mFocusText = (TextView) findViewById(R.id.focus_text);

        mHintView = (TextView) findViewById(R.id.hint_view);
        mForgetView = (TextView) findViewById(R.id.forget_view);
        mSubmitButton = (ImageButton) findViewById(R.id.master_password_validate_submit);
        mTipButton = (Button) findViewById(R.id.unlock_tip);
        // The tips button is wired only when the layout provides it.
        if (mTipButton != null)
            mTipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipsFragment = new VPTipsFragment(VPTipsFragment.HOW_TO_UNLOCK_APP);

                    // Adds the tips fragment over the intro container and pushes it on the back
                    // stack, so back removes it. commitAllowingStateLoss lets the commit go
                    // through even after state has been saved.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.master_password_intro_scroll_container, mTipsFragment, "vp_tips_fragment")
                            .addToBackStack(getClass().getSimpleName())
                            .commitAllowingStateLoss();

                    KeypadUtils.hideKeyboard(ValidateMasterPassword.this, getCurrentFocus());
                }
            });
        // In account mode, the button shows the username, or the value returned by getLastName
        // when the locale is JP. In local mode the button is INVISIBLE, which keeps its space in
        // the layout.
        if (!AccountStatusHelper.isLocalMode(this)) {
            String account = AccountStatusHelper.getUSERNAME(this);
            if(!TextUtils.isEmpty(account)) {
                String firstname = AccountStatusHelper.getAccountInfo(this).getLastName();
                account =  CommonUtils.isJPLocale(this) ? firstname : account;
                mAccountOptionButton.setText(account);
            }
            mAccountOptionButton.setVisibility(View.VISIBLE);
        } else {
            Log.debug("local mode");
            mAccountOptionButton.setVisibility(View.INVISIBLE);
        }

        // The "signed in as" banner is removed in local mode; otherwise it is filled with the
        // account and shown through showForPeriodTime.
        RelativeLayout signedInAsContainer = findViewById(R.id.signin_as_account);
        if (AccountStatusHelper.isLocalMode(this)) {
            signedInAsContainer.setVisibility(View.GONE);
        }else{
            String account = AccountStatusHelper.getAccountInfo(this).getAccount();
            String formatSignedIn = String.format(getString(R.string.signed_in_as), account);
            TextView signedInAs = (TextView) findViewById(R.id.signin_as_account_text);
            signedInAs.setText(formatSignedIn);
            CommonViews.showForPeriodTime(signedInAsContainer, 700, 1000, 2000);
        }

        // Blue tint is the neutral state that the TextWatcher restores after an error.
        mPinText.getBackground().setColorFilter(
                getResources().getColor(R.color.blue_line), PorterDuff.Mode.SRC_ATOP);
        // Masks the typed characters as password dots.
        mPinText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Enter, on its key-down event, submits through the same listener as the button and
        // consumes the event. Every other key, and the key-up of Enter, returns false and reaches
        // the field normally.
        mPinText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            mSubmitButton.performClick();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // Only afterTextChanged does work: any edit clears the red error tint.
        mPinText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                mPinText.getBackground().setColorFilter(
                        getResources().getColor(R.color.blue_line), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });

        mHintJSONString = AccountStatusHelper.getMPHINT(this);

        // A missing hint is reported through ExceptionHandler with code 30012. Setup continues,
        // and the label falls back to the "no hint" text.
        if (TextUtils.isEmpty(mHintJSONString)) {
            TrendException ex = new TrendException("PIN GET HINT FAILS", 30012);
            ExceptionHandler.handleTrendException(ex);
        }

        // Example: a stored hint "dog" gives the hint prefix followed by "dog"; an empty one gives
        // the "no hint" string.
        mHintView.setText(!TextUtils.isEmpty(mHintJSONString) ? getText(R.string.common_hint) + mHintJSONString
                : getString(R.string.common_no_hint));

        // The hint and the "forget" link start hidden; failure paths reveal the hint later.
        mHintView.setVisibility(View.GONE);
        mForgetView.setVisibility(View.GONE);

        mAccountOptionButton.setOnClickListener(this);
        mHelpButton.setOnClickListener(this);
        mForgetView.setOnClickListener(this);
        // Submission uses the separate submitButtonListener, not onClick, so performClick from the
        // Enter key or biometrics reaches the same code.
        mSubmitButton.setOnClickListener(submitButtonListener);

        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(this, mGestureListener);
        // Every touch on the main layout is fed to the gesture detector and consumed, and a
        // confirmed single tap hides the keyboard.
        mMainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * The migration PIN-error reaction, run by messageHandler on the main thread. It re-reads the
     * hint from preferences because JSHandler may have just stored a new one from the page, then
     * marks the field red, shakes it and shows the hint when one exists.
     */
    public void errorMP_event() {
        String hintJSONString = AccountStatusHelper.getMPHINT(this);

        if (TextUtils.isEmpty(hintJSONString)) {
            mHintView.setText(getString(R.string.common_no_hint));
        } else {
            mHintView.setText(getText(R.string.common_hint) + hintJSONString);
        }
        mPinText.getBackground().setColorFilter(
                getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        shake.setRepeatCount(3);
        mPinText.startAnimation(shake);
        mHintView.setVisibility(shouldShowPasswordHint() ? View.VISIBLE : View.GONE);
    }

    /**
     * Extracts an error code from the page's JSON. The NetworkError value is itself a JSON string,
     * so it is parsed a second time. For {"NetworkError":"{\"errCode\":\"123\"}"} this returns
     * "123" and stores it in mLatestErrorCode. Otherwise it returns returncode, or "-1" on missing
     * keys or bad JSON. sendData must not be null.
     */
    public String getDataJson(String sendData) {
        // A cheap substring test skips the first parse when there is no NetworkError key. If
        // NetworkError is present but has no errCode, or its JSON is bad, control falls through to
        // the returncode lookup; for example {"returncode":"0"} gives "0".
        if ((sendData.indexOf("NetworkError") != -1)) {
            try {
                JSONObject json = new JSONObject(sendData);
                if (!json.isNull("NetworkError")) {

                    String error = json.getString("NetworkError");
                    JSONObject json_error = new JSONObject(error);
                    if (!json_error.isNull("errCode")) {

                        mLatestErrorCode = json_error.getString("errCode");
                        return json_error.getString("errCode");
                    } else {
                        Log.error("errCode err1");
                    }
                } else {
                    Log.error("errCode err2");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            JSONObject json = new JSONObject(sendData);
            if (!json.isNull("returncode")) {
                return json.getString("returncode");
            } else {
                Log.error("returncode err");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "-1";

    }

    /**
     * Returns the page's "hint" value. A missing key or bad JSON returns the localized "no hint"
     * string instead of throwing.
     */
    public String getMigrationHint(String sendData) {
        String hint = "";

        try {
            JSONObject json = new JSONObject(sendData);
            hint = json.getString("hint");
        } catch (JSONException e) {
            e.printStackTrace();
            return getString(R.string.common_no_hint);
        }

        return hint;
    }

    /**
     * Maps mLatestErrorCode to a help FunID. A missing or empty mapping falls back to MOB0018,
     * giving the help link + ID10&FunID=MOB0018&Locale=<display locale>.
     */
    protected String getSupportUrl() {
        String url = getString(R.string.gr_link_ikb);
        String funidValue = LicenseRestClient.UNISERVICE_IKB_FUNID.get(mLatestErrorCode);

        if (funidValue == null || funidValue.equals("")) {
            funidValue = "MOB0018";
        }

        url = url
                + SUPPORT_PAGE_PID
                + SUPPORT_PAGE_FUNCID_TAG
                + funidValue
                + SUPPORT_PAGE_LOCALE_TAG
                + CommonUtils.getDispLocale(this);
        return url;
    }

    /**
     * Dismisses the spinner and restores touch input. Clearing the window flag is posted to the UI
     * thread because callers include the JavaScript bridge thread and a worker thread.
     */
    protected void hideProgressLayout() {
        if (null != progress) {
            progress.dismiss();
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    /**
     * Success from the legacy fingerprint dialog. It submits the PIN saved in preferences, because
     * that path never decrypts a PIN itself.
     */
    @Override
    public void onAuthenticated() {
        setSuccessAuthenticated(AccountStatusHelper.getMasterPin(this));
    }

    /**
     * For one manufacturer, back sends a HOME intent, which leaves this activity alive in the
     * background; on all others it uses the default back handling.
     */
    @Override
    public void onBackPressed() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("HTC")) {
            Log.debug("Build.MODEL:" + Build.MODEL);
            Log.debug("Build.BRAND:" + Build.BRAND);
            Log.debug("Build.MANUFACTURER:" + manufacturer);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_option:
                // Goes through messageHandler rather than calling showDialog directly, so the
                // progress dialog is hidden first.
                Message msg = new Message();
                msg.what = DIALOG_VALIDATE_ACCOUNT_OPTION;
                messageHandler.sendMessage(msg);
                break;

            case R.id.btn_fingerprint:
                // Re-checks biometrics at click time. An empty package means the saved PIN is
                // encrypted for next time; otherwise the package is decrypted and submitted.
                if (mCompatibleWithGoldfinger){
                    BiometricsHelper bioHelper = new BiometricsHelper(this);
                    if (bioHelper.canAuthenticate()){
                        String encPackage = bioHelper.getEncryptedPackage(
                                AccountStatusHelper.getConsumerAccountID(ValidateMasterPassword.this)
                        );
                        if (encPackage.isEmpty()){
                            bioHelperEncryptMasterPin(bioHelper, AccountStatusHelper.getMasterPin(ValidateMasterPassword.this));
                        }else{
                            bioHelperDecryptEncPackage(bioHelper, encPackage);
                        }
                    }
                }else{
                    // Legacy path: re-shows the same dialog object created by
                    // initFingerprintStatus.
                    mFingerprintFragment.setOnFingerprintListener(this);
                    mFingerprintFragment.show(getFragmentManager(), TAG_FINGERPRINT);
                }
                break;
            case R.id.forget_view:
                CommonUtils.actionForForgetMasterPassword(this, false);
                break;
            case R.id.help_btn:
                // Records a tracking event, then builds the reset-PIN landing page address from
                // the locale; local mode and account mode use different link resources.
                GlobalTracker.getInstance(getApplicationContext()).sendEvent("CAT_AndroidValidateMasterPWD", "action_VMP_E_Support");

                String locale = CommonUtils.getDispLocale(getApplicationContext());

                String uriStr = "";

                if (!AccountStatusHelper.isLocalMode(this)) {
                    uriStr = getString(R.string.gr_link_landingpage_resetmasterpin)
                            + locale;
                } else {
                    uriStr = getString(R.string.gr_link_landingpage_resetmasterpin_localmode)
                            + locale;
                }

                Log.debug("uriStr:" + uriStr);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uriStr));

                // The screen that opens is AboutMasterPassword, with a left-slide transition.
                Intent intent = new Intent();
                intent.setClass(this, AboutMasterPassword.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

                break;

            default:
                break;
        }
    }

    /**
     * Order matters: updateUserStatus runs before uiInit reads account info, uiInit runs before
     * the migration and countdown steps that touch the views, and the error view is inflated
     * before JSHandler can fill it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the BaseActivity orientation rule before the layout is set.
        setDefaultOrientation(this);
        setContentView(R.layout.validate_master_password);
        Log.error("[demo passcard] updateUserStatus");
        AccountStatusHelper.updateUserStatus(this);


        Log.debug("savedInstanceState:" + savedInstanceState);
        getSupportActionBar().hide();

        uiInit();

        mIsLaunchWrongPwd = false;

        boolean needMigration = AccountStatusHelper.getNeedMigration(this.getApplicationContext());

        // Builds an off-screen WebView for migration on the application context, so it does not
        // hold the activity. File access and saved passwords are off, DOM storage and JavaScript
        // are on, and the cache is preferred over the network.
        if (needMigration == true) {
            EnvProperty.MIGRATION_URL = BaseClient.url("https://vault-service.example/migration");

            // Sync session cookies between webview and httpconnection
            webview = new WebView(this.getApplicationContext());

            webview.getSettings().setDomStorageEnabled(true);

            // disable webview file access
            webview.getSettings().setAllowFileAccess(false);

            // Disable save password function
            webview.getSettings().setSavePassword(false);

            // The default user agent is read and then replaced outright with
            // EnvProperty.USER_AGENT.
            String uas = webview.getSettings().getUserAgentString();

            uas = EnvProperty.USER_AGENT;

            webview.getSettings().setUserAgentString(uas);

            // This client records each page URL, which the JSHandler origin check relies on.
            webview.setWebViewClient(new MyWebViewClient());

            WebSettings webSettings = webview.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            // Page script reaches native code through the name "JSHandler"; its only exposed
            // method is PostMessageToNative.
            webview.addJavascriptInterface(new JSHandler(), "JSHandler");

            // Copies the cookie string captured from earlier HTTP requests into the WebView store
            // for the vault service base URL, so the migration page shares that session. Session
            // cookies are dropped first. When a cookie string exists, all cookies are cleared, the
            // string is set and synced, and the main thread sleeps one second before loading.
            String cookieStrByHttpReqMig = EnvProperty.Set_Cookie_STR;

            CookieSyncManager.createInstance(ValidateMasterPassword.this);
            CookieManager cookieMgr = CookieManager.getInstance();
            cookieMgr.setAcceptCookie(true);
            cookieMgr.removeSessionCookie();

            if (!TextUtils.isEmpty(cookieStrByHttpReqMig)) {
                cookieMgr.removeAllCookie();
                cookieMgr.setCookie(BaseClient.url("https://vault-service.example"), cookieStrByHttpReqMig);
                CookieSyncManager.getInstance().sync();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Loads the migration page now, so it is ready when the submit listener later calls
            // its migration() function.
            webview.loadUrl(EnvProperty.MIGRATION_URL);
        }

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once, without a parent; JSHandler later writes the error description and code
        // into its TextViews.
        mGeneralErrorView = (RelativeLayout) mInflater.inflate(R.layout.general_error_dialog, null);

        mTextViewDialogErrorDescription = (TextView) mGeneralErrorView.findViewById(R.id.login_general_error_decription_textview);
        mTextViewDialogErrorCode = (TextView) mGeneralErrorView.findViewById(R.id.login_general_error_code_textview);

        // A countdown that is still running means the limit was already reached. Pre-setting the
        // count to MAX_TRIES makes the next count reach 6, so the blocking page opens immediately.
        if (CountDownLogic.getRemainingSec(this) > 0) {
            Log.debug("onCreate() -> countErrorTries()");
            mErrorCount = MAX_TRIES;
            countErrorTries();
        }

        // Starts an asynchronous fetch of the account monitors; this screen does not wait for its
        // result.
        DWMHelper.getInstance().getMyAccountMonitorsAsync(this);
    }

    /**
     * Legacy showDialog path. The activity calls this only the first time an id is shown and
     * reuses the cached dialog afterwards; the general error is removed before each showing, so
     * its text carries the latest mLatestErrorCode.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;

        switch (id) {
            // Wrong-password dialog: Help opens the reset flow and marks mIsLaunchWrongPwd; OK
            // calls onValidateAgain to clear the field and show the error state.
            case DIALOG_VALIDATE_MASTERPIN_FAILED:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.common_dialog_wrong_password))
                        .setMessage(getString(R.string.common_dialog_try_again))
                        .setNeutralButton(getString(R.string.common_help),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_NEUTRAL:
                                                Log.debug("Launch ResetMasterPasswordOidc activity");
                                                mIsLaunchWrongPwd = true;
                                                Intent intent = new Intent();
                                                intent.setClass(ValidateMasterPassword.this,
                                                        ResetMasterPasswordOidc.class);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.trans_fade_in,
                                                        R.anim.trans_fade_out);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                })
                        .setNegativeButton(getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        onValidateAgain();
                                    }
                                }).create();
                break;

            // Sign out marks mIsLaunchWrongPwd and runs doLogout; Close calls onValidateAgain.
            // Because the dialog is cached after its first creation, the username stays the one
            // read then.
            case DIALOG_VALIDATE_ACCOUNT_OPTION:
                String username = AccountStatusHelper.getAccountInfo(this).getAccount();
                dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.account_option_msg) + " " + username)
                        .setNegativeButton(getString(R.string.account_option_signout),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        mIsLaunchWrongPwd = true;
                                        doLogout();
                                    }
                                })
                        .setNeutralButton(getString(R.string.account_option_close),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        onValidateAgain();
                                    }
                                }).create();
                break;

            // Shows the stored hint and the account in a custom view and returns at once. Both
            // buttons only dismiss the dialog.
            case DIALOG_UNLINK_CONFIRM:
                final View textEntryView = mInflater.inflate(R.layout.dialog_unlink_text_entry,
                        null);

                TextView hintTxtView = (TextView) textEntryView.findViewById(R.id.dialog_unlink_cfm_hint_txtview);
                String password_hint = AccountStatusHelper.getMPHINT(this);

                if (!TextUtils.isEmpty(password_hint)) {
                    hintTxtView.setText(password_hint);
                }

                TextView accountTxtView = (TextView) textEntryView.findViewById(R.id.dialog_unlink_cfm_account_txtview);
                String ekeyAddr = AccountStatusHelper.getAccountInfo(this).getAccount();

                if (!TextUtils.isEmpty(ekeyAddr)) {
                    accountTxtView.setText(ekeyAddr);
                }

                return new AlertDialog.Builder(this)
                        .setTitle(R.string.unlink_cfm_account_description)
                        .setView(textEntryView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                        .setNegativeButton(R.string.common_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        /*
                                         * User clicked cancel to the dialog
                                         * field.
                                         */
                                    }
                                }).create();

            // The text is the can't-retry message, a newline, then mLatestErrorCode. The link is
            // placed on the last occurrence of the link phrase. If that phrase does not occur,
            // lastIndexOf gives -1, setSpan throws IndexOutOfBoundsException, the catch leaves
            // plain text and the dialog still shows.
            case DIALOG_GENERAL_ERROR:
                final TextView contentTxtView = new TextView(this);
                final RelativeLayout mainLayout = new RelativeLayout(this);

                RelativeLayout.LayoutParams rlpMain = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The same params with a 20 px left margin are used for the wrapper layout and the
                // TextView.
                rlpMain.setMargins(20, 0, 0, 0);

                final String cantretryErrorMsg = getResources().getString(R.string.error_page_cantretry_error_msg);
                final String cantretryErrorCode = mLatestErrorCode;
                String aContent = cantretryErrorMsg + "\n" + cantretryErrorCode;
                String subMsg = getResources().getString(R.string.error_page_cantretry_error_msg_link);
                final SpannableString spannableMsg = new SpannableString(aContent);
                final int subStart = aContent.lastIndexOf(subMsg);
                final int subEnd = subStart + subMsg.length();

                mainLayout.setLayoutParams(rlpMain);
                mainLayout.addView(contentTxtView);
                contentTxtView.setLayoutParams(rlpMain);

                // The span computes the support URL at click time, so it uses whatever
                // mLatestErrorCode holds when tapped, and opens it in OnlineHelpActivity.
                TrendStrSpan span = new TrendStrSpan(1);
                span.registerCallback(new TrendStrSpan.SpanCallback() {

                    @Override
                    public void doClick(int spanType) {
                        if (spanType == 1) {
                            String supportUrl = getSupportUrl();
                            Intent intent = new Intent();
                            intent.setClass(ValidateMasterPassword.this, OnlineHelpActivity.class);
                            intent.putExtra("IKB_HELP_URL", supportUrl);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    }
                });

                try {
                    spannableMsg.setSpan(span, subStart, subEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableMsg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), subStart, subEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }catch (IndexOutOfBoundsException ioe){
                }

                contentTxtView.setText(spannableMsg);
                // LinkMovementMethod is what routes taps on the text to the clickable span.
                contentTxtView.setMovementMethod(LinkMovementMethod
                        .getInstance());

                mGeneralErrorTitle = getResources().getString(R.string.login_dialog_signin_err_message_title_cannot_continue);
                return new AlertDialog.Builder(this)
                        .setView(mainLayout)
                        .setTitle(mGeneralErrorTitle)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();

            case DIALOG_SIGN_IN_FAIL:
                String message = this.getResources().getString(R.string.account_unlink_wrong_pwd);
                String ok = this.getResources().getString(R.string.common_ok);

                builder = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setTitle(R.string.dialog_sign_in_fail_title)
                        .setPositiveButton(ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });

                dialog = builder.create();
                break;
            // Like the general error, but with the check-PIN message, and the link sits on the
            // error code itself: example, content "<message>\n94020001" puts the span over the
            // last eight characters.
            case DIALOG_MIGRATION_PIN_ERROR:

                final TextView contentTxtViewForMigrationPinCheck = new TextView(this);
                final RelativeLayout mainLayoutForMigratinPinCheck = new RelativeLayout(this);

                RelativeLayout.LayoutParams rlpMainForMigration = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlpMainForMigration.setMargins(20, 0, 0, 0);

                String aContentForMigrationPinCheck = getResources().getString(R.string.change_check_pin_error) + "\n" + mLatestErrorCode;
                final SpannableString spannableMsgForMigrationPinCheck = new SpannableString(aContentForMigrationPinCheck);
                final int subStartForMigrationPinCheck = aContentForMigrationPinCheck.lastIndexOf(mLatestErrorCode);
                final int subEndtForMigrationPinCheck = subStartForMigrationPinCheck + mLatestErrorCode.length();

                mainLayoutForMigratinPinCheck.setLayoutParams(rlpMainForMigration);
                mainLayoutForMigratinPinCheck.addView(contentTxtViewForMigrationPinCheck);
                contentTxtViewForMigrationPinCheck.setLayoutParams(rlpMainForMigration);

                TrendStrSpan spanMigrationPinCheck = new TrendStrSpan(1);
                spanMigrationPinCheck.registerCallback(new TrendStrSpan.SpanCallback() {

                    @Override
                    public void doClick(int spanType) {
                        if (spanType == 1) {
                            String supportUrl = getSupportUrl();
                            Intent intent = new Intent();
                            intent.setClass(ValidateMasterPassword.this, OnlineHelpActivity.class);
                            intent.putExtra("IKB_HELP_URL", supportUrl);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    }
                });

                try {
                    spannableMsgForMigrationPinCheck.setSpan(spanMigrationPinCheck, subStartForMigrationPinCheck, subEndtForMigrationPinCheck, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableMsgForMigrationPinCheck.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), subStartForMigrationPinCheck, subEndtForMigrationPinCheck, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }catch (IndexOutOfBoundsException ioe){
                }

                contentTxtViewForMigrationPinCheck.setText(spannableMsgForMigrationPinCheck);
                contentTxtViewForMigrationPinCheck.setMovementMethod(LinkMovementMethod
                        .getInstance());

                // This title reuses the sign-in-fail text and overwrites mGeneralErrorTitle.
                mGeneralErrorTitle = getResources().getString(R.string.dialog_sign_in_fail_title);

                return new AlertDialog.Builder(this).setView(mainLayoutForMigratinPinCheck).setTitle(mGeneralErrorTitle)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();

            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView exists only in migration mode; destroying it releases its page and bridge.
        if (null != webview) {
            webview.removeAllViews();
            webview.destroy();
        }

    }

    /**
     * The legacy fingerprint dialog was closed. The PIN field takes focus again, and the keyboard
     * is requested 500 ms later through mShowKeyboardRunnable.
     */
    @Override
    public void onDismiss() {
        mPinText.requestFocus();
        mPinText.postDelayed(mShowKeyboardRunnable, 500);
    }

    /**
     * Runs on the main thread. Only events of type 5003 clear the PIN focus; all other
     * BooleanEvents are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BooleanEvent event) {
        if (event.getType() == 5003) {
            clearPinViewFocus();
        }
    }

    /**
     * Hides the keyboard and clears focus before pausing, so the keyboard does not stay up over
     * another screen.
     */
    @Override
    public void onPause() {
        Log.debug("");

        KeypadUtils.hideKeyboard(ValidateMasterPassword.this, mPinText);
        clearPinViewFocus();
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.debug("savedInstanceState:" + savedInstanceState);
    }

    /**
     * Focuses the PIN field and stops the auto-lock timer, then decides between keyboard and
     * fingerprint. On M and above, fingerprint counts as available only when a saved PIN or an
     * encrypted package exists and fingerprint mode is on.
     */
    @Override
    protected void onResume() {
        mFocusText.clearFocus();
        mPinText.requestFocus();
        mPinText.requestFocusFromTouch();
        super.onResume();
        PendingEventHelper.getInstance().stopAutoLockTime();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M) {

            // Empty means both the saved PIN and the biometric package for this account are
            // missing; either one is enough to offer fingerprint unlock.
            boolean isMasterPinEmpty = TextUtils.isEmpty(AccountStatusHelper.getMasterPin(getApplicationContext()));
            if (isMasterPinEmpty){
                String userId = AccountStatusHelper.getConsumerAccountID(ValidateMasterPassword.this);
                isMasterPinEmpty = TextUtils.isEmpty(
                        new BiometricsHelper(this).getEncryptedPackage(userId));
            }
            boolean isFingerPrintOn = AccountStatusHelper.getFingerprintMode(ValidateMasterPassword.this);
            if (isMasterPinEmpty){
                Log.debug("[Empty][VERSION] "+sdkVersion);
            }

            // The tips overlay wins: the keyboard is hidden and fingerprint handling is skipped
            // for this resume.
            if ((mTipsFragment != null) && mTipsFragment.isAdded() && mTipsFragment.isVisible()){
                KeypadUtils.hideKeyboard(this, getCurrentFocus());
            } else if (!isMasterPinEmpty && isFingerPrintOn && (mFingerprintFragment == null)) {
                // The Goldfinger path prompts once; later resumes leave its button for another try.
                if (!mCompatibleWithGoldfinger) {
                    initFingerprintModule();
                    initFingerprintStatus();
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } else {
                // When fingerprint is not offered, the button is looked up here and hidden.
                mFingerprintButton = ((Button) findViewById(R.id.btn_fingerprint));
                mFingerprintButton.setVisibility(View.GONE);
            }
        }

        // A launching intent carrying hiddenKb=true keeps the keyboard hidden, overriding the
        // always-visible mode set above.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean hiddenKb = extras.getBoolean("hiddenKb");
            if (hiddenKb) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }

        UBMTracker.getInstance(this).recordPageEvent("AndroidScreen_ValidateMasterPassword");

        FcmAnalytics.logScreenView(this, "InputMSPage");

        Log.info("Validate page");

        // A one-shot flag: it is cleared first, so doValidatePin runs with the last submitted
        // masterPin only once per dismissal.
        if (EnvProperty.MIGRATION_ALERT_DISMISS) {
            EnvProperty.MIGRATION_ALERT_DISMISS = false;
            doValidatePin();
        }

        mIsLaunchWrongPwd = false;
        // The same countdown re-check as in onCreate, so returning to this screen during a
        // countdown sends the user straight back to the blocking page.
        if (CountDownLogic.getRemainingSec(this) > 0) {
            Log.debug("onCreate() -> countErrorTries()");
            mErrorCount = MAX_TRIES;
            countErrorTries();
        }
    }

    /**
     * Network results arrive on the main thread while registered. Cases 1142 and 1150 validate
     * masterPin against EnvProperty.SESSION_KEY rather than the stored key. On a match the PIN is
     * saved, the user is marked logged in and the migration popup opens. A mismatch shows the
     * error state without counting toward MAX_TRIES.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        int errorCode = event.errorCode;
        Log.info(getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);
        switch (event.what) {
            case 1142:
            case 1150:
                Boolean isVM_pass = CommonUtils
                        .validateMasterPassword(
                                this,
                                AccountStatusHelper
                                        .getMPtable(this),
                                masterPin,
                                EnvProperty.SESSION_KEY);
                if (isVM_pass) {
                    /**** save master pin into preference *****/
                    AccountStatusHelper.setMasterPin(getApplicationContext(), masterPin);

                    Intent intent = new Intent(ValidateMasterPassword.this, MigrationPopupActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    AccountStatusHelper.setLoggedIn(getApplicationContext(), true);

                    hideProgressLayout();
                    startActivity(intent);
                } else {
                    Log.debug("TOWER_USERDATA_SUCC/PORTAL_MASTERPASSWORD_SUCC -> countErrorTries() ??");

                    Log.debug("Master password validation failed.");
                    mPinText.getBackground().setColorFilter(
                            getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                    Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                    shake.setRepeatCount(3);
                    mPinText.startAnimation(shake);

                    mHintView.setVisibility(shouldShowPasswordHint() ? View.VISIBLE : View.GONE);

                    hideProgressLayout();
                }
                break;
            case 1143:
            case 1151:
                // Error code 94010002 on these events sends the user to vault password creation;
                // any other code becomes mLatestErrorCode and shows the general error dialog.
                switch (errorCode) {
                    case 94010002:
                        Log.debug("(checkWhichPage) Do not have master password, transfer to creation page.");
                        CommonUtils.generateVaultPassword(ValidateMasterPassword.this);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        hideProgressLayout();
                        break;
                    default:
                        mLatestErrorCode = String.valueOf(errorCode);

                        Message msg = new Message();
                        msg.what = DIALOG_GENERAL_ERROR;
                        messageHandler.sendMessage(msg);
                }
                break;

            case 1160:
            case 1161:

                // Events 1160 and 1161 start a user data request; events 1220 and 1221 start a
                // session key request with the device's Android ID.
                new UserDataTask(this, false, EnvProperty.CI_SESSION).executeAsync();
                break;
            case 1220:
            case 1221:

                new SessionKeyTask(this, false, AppStatusHelper.getAndroidId(getApplicationContext())).executeAsync();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.debug("savedInstanceState:" + savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registration is paired with onStop, so bus events reach this screen only while it is
        // started.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onStop() {
        // User data analytics are sent before stopping, and the screen leaves the bus after
        // super.onStop.
        FcmAnalytics.sendUserDataAnalytics(this);
        super.onStop();

        EventBus.getDefault().unregister(this);

    }

    /**
     * Clears the field and puts it back in the red error state with a shake and the hint. Both
     * wrong-password dialogs call this on their dismiss buttons.
     */
    protected void onValidateAgain() {
        mPinText.setText("");
        onRestart();
        mPinText.getBackground().setColorFilter(
                getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
        Animation shake = AnimationUtils
                .loadAnimation(getApplicationContext(),
                        R.anim.shake);
        shake.setRepeatCount(3);
        mPinText.startAnimation(shake);

        mHintView.setVisibility(shouldShowPasswordHint() ? View.VISIBLE : View.GONE);
    }

    /**
     * The shared sink for every biometric success. setText must come before performClick, because
     * submitButtonListener reads the PIN from the field synchronously. Setting unlockWay first
     * makes the tracking record fingerprint as the source.
     */
    public void setSuccessAuthenticated(String pin) {
        mPinText.setText(pin);
        if (mFingerprintFragment != null)
            mFingerprintFragment.dismiss();

        unlockWay = UBMProperty.actionSource.FINGERPRINT;
        mSubmitButton.performClick();
        mFocusText.requestFocus();
    }

    /**
     * Shows a modal sync spinner and makes the whole window ignore touches until
     * hideProgressLayout clears the flag.
     */
    protected void showProgressLayout() {

        progress = ProgressDialog.show(this,
                getResources().getString(R.string.menu_sync),
                getResources().getString(R.string.sync_data_syncing), true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Records the unlock result in UBM, then sends a tracking event labelled by source: manual for
     * INPUTMANUALLY, fingerprint for anything else.
     */
    public void trackingUnlockPin(UBMProperty.actionSource actionSourceParm, Boolean resultParm) {
        UBMTracker.getInstance(ValidateMasterPassword.this).recordUnlockPinResult(actionSourceParm, resultParm);
        if (actionSourceParm == UBMProperty.actionSource.INPUTMANUALLY)
            GlobalTracker.getInstance(getApplicationContext()).sendEvent("CAT_AndroidValidateMasterPWD", "action_VMP_Validate", "UNLOCKMANUALLY");
        else
            GlobalTracker.getInstance(getApplicationContext()).sendEvent("CAT_AndroidValidateMasterPWD", "action_VMP_Validate", "UNLOCKWITHFINGERPRINT");
        // Next unlock defaults back to manual input
        unlockWay = UBMProperty.actionSource.INPUTMANUALLY;
    }


    /**
     * The bridge object exposed to the migration page. Its annotated method runs on the WebView's
     * JavaScript thread, not the UI thread, so UI work goes through messageHandler or a worker
     * thread.
     */
    public class JSHandler {

        @JavascriptInterface
        public void PostMessageToNative(String msgType, String sendData) {
            // Compares the last URL seen in onPageStarted with MIGRATION_URL. A message from any
            // other origin is dropped, and the pending timeout is left to fire.
            if (!isSameOrigin(mWebviewPageUrl, EnvProperty.MIGRATION_URL)) {
                Log.error("PostMessageToNative ignored from page: " + mWebviewPageUrl);
                return;
            }
            // Cancels the pending 30-second timeout, so a real answer is not followed by a
            // spurious general error.
            messageHandler.removeMessages(DIALOG_GENERAL_ERROR);
            if (msgType.equals("migrationSuccess")) {
                // The flag is cleared before the worker thread starts, so the next submit takes
                // the local validation path.
                AccountStatusHelper.setNeedMigration(getApplicationContext(), "false");

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The license type is turned into text and parsed as an int. remainDays
                        // falls back to 0 when it is not numeric, so a bad value never selects the
                        // sign-in branch by itself.
                        int license_type = Integer.parseInt(""
                                + AccountStatusHelper.getSubscriptionInfoBean(
                                ValidateMasterPassword.this).getLicense_type());
                        int remainDays=0;
                        UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licenseInfoBean = AccountStatusHelper.getLicenseInfoBean(ValidateMasterPassword.this);
                        try {
                        remainDays=Integer.parseInt(licenseInfoBean.getRemainDays());
                        }catch (NumberFormatException e) {
                            remainDays=0;
                        }
                        // License type 2 or a negative remainDays runs SettingsForceTask
                        // synchronously on this worker thread. The app is then restarted at the
                        // welcome page with sign-in-directly set, on a cleared task. Otherwise the
                        // same task runs asynchronously and this screen stays.
                        if ((license_type == 2) || (remainDays < 0)) {
                            SettingsForceTask settingTask = new SettingsForceTask(ValidateMasterPassword.this, false, EnvProperty.CI_SESSION);
                            try {
                                settingTask.execute();
                            } catch (IOException e) {
                                Log.error(e.toString());
                            }

                            Log.debug("Open WelcomePageActivity: Sign in directly");
                            Intent i = new Intent(ValidateMasterPassword.this, WelcomePageActivity.class);
                            i.putExtra(WelcomePageActivity.EXTRA_SigninDirectly, true);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                            AccountStatusHelper.setLoggedIn(getApplicationContext(), true);

                            startActivity(i);
                            overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
                            hideProgressLayout();
                            finish();
                        } else {
                            new SettingsForceTask(ValidateMasterPassword.this, false, EnvProperty.CI_SESSION).executeAsync();
                        }
                    }

                }).start();
            } else if (msgType.equals("migrationError")) {
                String errorMsg_tower = getResources().getString(R.string.error_page_cantretry_error_msg);
                // The code comes from getDataJson: the NetworkError errCode when present, else
                // returncode, else "-1". It fills the inflated error view and mLatestErrorCode for
                // the dialogs.
                String errorCode = getDataJson(sendData);
                mTextViewDialogErrorDescription.setText(errorMsg_tower);
                mTextViewDialogErrorCode.setText(errorCode);
                mLatestErrorCode = errorCode;

                // Code 94020001 stores any hint the page returned and posts
                // DIALOG_MIGRATION_PIN_ERROR, which messageHandler turns into errorMP_event. Every
                // other code posts the general error dialog.
                if (errorCode.equals("94020001")) {
                    String migrationHint = getMigrationHint(sendData);

                    if (!TextUtils.isEmpty(migrationHint)) {
                        AccountStatusHelper.setMPHint(ValidateMasterPassword.this, migrationHint);
                    }
                    Message msg = new Message();
                    msg.what = DIALOG_MIGRATION_PIN_ERROR;
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = DIALOG_GENERAL_ERROR;
                    messageHandler.sendMessage(msg);
                }

                hideProgressLayout();
            }
        }
    }

    /**
     * Keeps all migration navigation inside the hidden WebView. Any TLS error cancels the load, so
     * no bridge message comes back and the submit timeout ends in the general error.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.debug("onReceivedSslError:" + error.toString());
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null URL returns false, leaving the WebView to handle it.
            if (url == null) {
                return false;
            }

            // Before each navigation, the current session cookie string is copied into the WebView
            // again, in the same way as in onCreate.
            String cookieStr = EnvProperty.Set_Cookie_STR;

            CookieSyncManager.createInstance(ValidateMasterPassword.this);
            CookieManager cookieMgr = CookieManager.getInstance();
            cookieMgr.setAcceptCookie(true);
            cookieMgr.removeSessionCookie();

            if (!TextUtils.isEmpty(cookieStr)) {
                cookieMgr.removeAllCookie();
                cookieMgr.setCookie(BaseClient.url("https://vault-service.example"), cookieStr);
                CookieSyncManager.getInstance().sync();
            }

            // The URL loads in this same WebView, and returning true stops the WebView from
            // handling it elsewhere.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The URL is recorded when the page starts loading, before its scripts can call the
            // bridge, so the origin check sees the page that is actually running.
            mWebviewPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * The no-argument Handler binds to the thread that builds the activity, which is the main
     * thread, so messages posted from the bridge or worker threads are handled there. Every
     * message hides the progress spinner first. General error removes the cached dialog so its
     * text is rebuilt, and the migration PIN error runs errorMP_event instead of showing a dialog.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            hideProgressLayout();
            switch (msg.what) {
                case DIALOG_VALIDATE_MASTERPIN_FAILED:
                    showDialog(DIALOG_VALIDATE_MASTERPIN_FAILED);
                    break;

                case DIALOG_VALIDATE_ACCOUNT_OPTION:
                    showDialog(DIALOG_VALIDATE_ACCOUNT_OPTION);
                    break;

                case DIALOG_UNLINK_CONFIRM:
                    showDialog(DIALOG_UNLINK_CONFIRM);
                    break;

                case DIALOG_GENERAL_ERROR:
                    removeDialog(DIALOG_GENERAL_ERROR);
                    showDialog(DIALOG_GENERAL_ERROR);
                    break;

                case DIALOG_SIGN_IN_FAIL:
                    showDialog(DIALOG_SIGN_IN_FAIL);
                    break;

                case DIALOG_MIGRATION_PIN_ERROR:
                    errorMP_event();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Posted by onDismiss with a 500 ms delay to bring the soft keyboard up for the PIN field.
     */
    private final Runnable mShowKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            mInputMethodManager.showSoftInput(mPinText, 0);
        }
    };

    /**
     * Only a confirmed single tap (not part of a double tap) hides the keyboard and drops PIN
     * focus.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            KeypadUtils.hideKeyboard(ValidateMasterPassword.this, mPinText);
            clearPinViewFocus();

            return true;
        }
    }

    /**
     * The single submission path for typed, Enter-key and biometric unlocks. An empty field is
     * rejected at once. In migration mode the PIN goes to the web page and the result comes back
     * asynchronously; otherwise it is checked locally, where a failure counts toward the limit and
     * a success runs a rotate animation whose listener persists state and opens the main console.
     */
    View.OnClickListener submitButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            KeypadUtils.hideKeyboard(ValidateMasterPassword.this, mPinText);
            // The PIN is read from the field at click time and kept in masterPin for the
            // asynchronous paths.
            masterPin = mPinText.getEditableText().toString();

            //check whether master password is empty
            if (TextUtils.isEmpty(masterPin)) {
                // An empty submit shakes the field and shows a toast, but it neither counts as a
                // failure nor shows the spinner.
                mPinText.getBackground().setColorFilter(
                        getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);

                Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                shake.setRepeatCount(3);
                mPinText.startAnimation(shake);
                clearPinViewFocus();

                if (null != mToast) {
                    mToast.cancel();
                }

                mToast = Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.provide_new_pwd_empty),
                        Toast.LENGTH_SHORT);
                mToast.show();
                return;
            }

            // The spinner blocks touches until a result path hides it; on the migration path, that
            // is JSHandler or the timeout.
            showProgressLayout();
            boolean needMigration = AccountStatusHelper.getNeedMigration(getApplicationContext());
            if (needMigration == true) {
                // Pass the pin as an escaped JS string literal
                webview.loadUrl("javascript:migration(" + JSONObject.quote(masterPin) + ");");
                // The result arrives later through JSHandler, which hides the progress dialog. A
                // page that never answers (not loaded, SSL cancel) ends in the general error.
                mLatestErrorCode = "49010001";
                messageHandler.sendEmptyMessageDelayed(DIALOG_GENERAL_ERROR, MIGRATION_TIMEOUT_MS);
                return;
            } else {
                // Refreshes the hint label from preferences. When it shows "no hint", the account
                // button is relabelled, using the getLastName value when the locale string
                // contains "jp" or "JP", and the username otherwise.
                String hintJSONString = AccountStatusHelper.getMPHINT(ValidateMasterPassword.this);

                mHintView.setText(!TextUtils.isEmpty(hintJSONString) ? getText(R.string.common_hint) + hintJSONString
                        : getString(R.string.common_no_hint));

                if (TextUtils.equals(mHintView.getText(), getString(R.string.common_no_hint))) {

                    String options = AccountStatusHelper.getUSERNAME(getApplicationContext());

                    if (!TextUtils.isEmpty(options)) {
                        if (null != mAccountOptionButton) {
                            String LOCALE = ValidateMasterPassword.this.getResources().getConfiguration().locale.toString();
                            String firstname = AccountStatusHelper.getAccountInfo(getApplicationContext()).getLastName();
                            mAccountOptionButton.setText(LOCALE.indexOf("jp") != -1 || LOCALE.indexOf("JP") != -1 ? firstname : options);//Show direct.pass account option
                        }
                    }

                    if (!TextUtils.isEmpty(hintJSONString)) {
                        mHintView.setText(getText(R.string.common_hint) + hintJSONString);
                    }
                }

                // Local check against the stored PIN table and the stored session key.
                Boolean isVM_pass = CommonUtils
                        .validateMasterPassword(
                                ValidateMasterPassword.this,
                                AccountStatusHelper
                                        .getMPtable(ValidateMasterPassword.this),
                                masterPin,
                                AccountStatusHelper.getSessionKey(ValidateMasterPassword.this));

                if (!isVM_pass) {
                    FcmAnalytics.logEventFinishInputMP("Normal", 0, "IncorrectMP");
                    Log.debug("submitButtonListener -> countErrorTries()");
                    // Counting happens before the UI updates. If this failure reaches MAX_TRIES,
                    // the blocking page is already launching while the shake below still runs.
                    countErrorTries();
                    Log.debug("Master password validation failed");
                    mPinText.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                    Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                    shake.setRepeatCount(3);
                    mPinText.startAnimation(shake);
                    clearPinViewFocus();
                    mHintView.setVisibility(shouldShowPasswordHint() ? View.VISIBLE : View.GONE);
                    hideProgressLayout();
                    trackingUnlockPin(unlockWay, false);
                } else {
                    mErrorCount = 0;

                    tc("master_pin", "unlock_pin");
                    FcmAnalytics.logEventFinishInputMP("Normal", 1, "None");

                    // The local-mode trial validity check runs before the unlock is tracked and
                    // the success animation begins.
                    AccountStatusHelper.checkLocalModeTrialValidity(ValidateMasterPassword.this);

                    trackingUnlockPin(unlockWay, true);
                    // A full 0 to 360 degree spin of the submit button about its centre, lasting
                    // 500 ms. Persisting happens at the start of the spin and navigation at its
                    // end, so the main console opens only after the state is saved.
                    RotateAnimation rotate = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    rotate.setDuration(500);
                    rotate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            /**** save master pin into preference *****/
                            EnvProperty.MASTER_PIN = masterPin;
                            // Together with the line above, puts the PIN and its table into the
                            // shared EnvProperty state and blanks RUNTIME_GOLDEN_KEY, then the PIN
                            // and encrypted session key package are saved to preferences.
                            EnvProperty.MASTERPIN_TABLE = AccountStatusHelper.getMPtable(getApplicationContext());
                            EnvProperty.RUNTIME_GOLDEN_KEY = "";
                            AccountStatusHelper.setMasterPin(getApplicationContext(), masterPin);

                            // Save session key package (encrypted session key) into
                            // preference
                            AccountStatusHelper.setSessionKeyPackage(getApplicationContext(), EnvProperty.encryptedSessionKeyPackage);

                            // The sync time is stored as text in a 24-hour, year-first format.
                            EnvProperty.SYNC_TIME = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date().getTime());

                            hideProgressLayout();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) { }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Marks the app as unlocked and clears the extension's PIN-changed
                            // flag before opening the console with isAfterValidated=true.
                            EnvProperty.USER_LOCK = true;
                            AppExtensionHelper.setAppExtensionMasterPinChanged(ValidateMasterPassword.this, false);

                            Intent intent = new Intent();
                            intent.putExtra("isAfterValidated", true);
                            intent.setClass(ValidateMasterPassword.this, IDSafeMainConsoleWebView.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // BooleanEvent 5001 is posted once the console is started, and this
                            // screen then finishes.
                            EventBus.getDefault().post(new BooleanEvent(5001, true));
                            overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
                            finish();
                        }
                    });

                    // Navigation happens only through the animation listener, so it depends on
                    // mSubmitButton being present to run the animation.
                    if (null != mSubmitButton) {
                        mSubmitButton.startAnimation(rotate);
                    }
                }
            }
        }
    };

}
