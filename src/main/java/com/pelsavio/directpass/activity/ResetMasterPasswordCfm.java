/*
 * Confirms a master-password reset. The user re-enters the stored account and its password, and
 * these are sent through ResetMasterPasswordTask. onCreate builds the views, pre-fills the
 * account, turns the forgot-password text into a link and wires the confirm button. A click shows
 * a full-screen loading overlay that blocks touches, checks input and connectivity, then starts
 * the task. The result returns as a RetrofitHttpEvent on the EventBus, which this activity
 * subscribes to from onStart to onDestroy. Dialogs come from showDialog/onCreateDialog, keyed by
 * the DIALOG_ constants.
 */
package com.pelsavio.directpass.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.ResetMasterPasswordTask;
import com.pelsavio.directpass.client.portal.LicenseRestClient;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.misc.ParamChecker;
import com.pelsavio.directpass.model.AccountData;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActionBarUtils;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.CountDownLogic;
import com.pelsavio.directpass.utils.CreatePageURLBuilder;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.KeypadUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetMasterPasswordCfm extends BaseActivity implements View.OnClickListener {

    /**
     * Each DIALOG_ id maps to one case in onCreateDialog; this one builds the cancelable sign-on
     * progress dialog.
     */
    public static final int DIALOG_SIGN_ON_PROGRESS = 3;

    /**
     * Separate from the dialog built for DIALOG_SIGN_ON_PROGRESS; only showResetProgress and
     * dismissResetProgress use it.
     */
    private ProgressDialog mDialog;

    private Button btnCancel;

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        initSubView();
        // Must run after initSubView, because it uses mSignInButton, which is assigned there.
        attachHandler();
    }

    protected void initSubView() {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.reset_master_password_confirm);
        setTitle(R.string.common_signin);

        LayoutInflater inflater = LayoutInflater.from(this);
        View titleView = inflater.inflate(R.layout.custom_actionbar, null);

        TextView title = (TextView) titleView.findViewById(R.id.title);
        title.setText(R.string.title_sign_in);

        new ActionBarUtils.Builder(getSupportActionBar()).setDisplayShowHomeEnabled(false)
                .setDisplayShowTitleEnabled(false).setDisplayShowCustomEnabled(true).setCustomView(titleView).build();

        // init views
        mAccountEditText = (EditText) findViewById(R.id.reset_master_password_confirm_account_edittext);
        mPwdEditText = (EditText) findViewById(R.id.reset_master_password_confirm_pwd_edittext);
        mSignInButton = (Button) findViewById(R.id.reset_master_password_confirm_confirm_btn);
        mForgetTextView = (TextView) findViewById(R.id.reset_master_password_confirm_forget_pwd_txtview);

        loadingProgressLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        // initState reads mForgetTextView, so it must come after the view lookups above.
        initState();

        mCreateTextView = null;
        KeypadUtils.hideKeyboard(this, mAccountEditText);
        mDialog = new ProgressDialog(this);

        // Pre-fill the stored account
        AccountData account = AccountStatusHelper.getAccountInfo(getApplicationContext());
        mAccountEditText.setText(account.getAccount());
        // Moves focus to the password field only when a stored account was filled in; otherwise
        // focus stays on the account field.
        if (!TextUtils.isEmpty(mAccountEditText.getText().toString())) {
            mPwdEditText.requestFocus();
        }

        // A key-down of Enter in the password field acts as a tap on confirm. Returning true
        // consumes it, while every other key and the key-up pass through.
        mPwdEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        mSignInButton.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        // The overlay starts hidden so the form can be used at once.
        hideProgressLayout();
    }

    protected EditText mAccountEditText;

    protected EditText mPwdEditText;

    protected Button mSignInButton;

    protected TextView mCreateTextView;

    protected TextView mForgetTextView;

    protected TextView btnCreateAccount;

    protected void programInit() {
    }

    protected void initState() {
        String forgetPassword = mForgetTextView.getText().toString();
        // The link is added only when the layout gave this view some text; empty text is left as
        // it is.
        if (forgetPassword.length() > 0) {
            SpannableString spanForget = new SpannableString(mForgetTextView.getText().toString());
            // The id 2 comes back in doClick, and the callback acts only on that id.
            TrendStrSpan trendStrSpan = new TrendStrSpan(2);
            trendStrSpan.registerCallback(new TrendStrSpan.SpanCallback() {
                @Override
                public void doClick(int id) {
                    if (id == 2) {
                        GlobalTracker.getInstance(getApplicationContext()).sendEvent("CAT_AndroidResetMasterPWD",
                                "action_RMP_ForgetYourPasswordLink?");
                        String dispLocale = CommonUtils.getDispLocale(ResetMasterPasswordCfm.this);
                        // Builds the forgot-password page URL in the display locale and opens it
                        // in an ACTION_VIEW intent.
                        CreatePageURLBuilder urlbuilder = new CreatePageURLBuilder(ResetMasterPasswordCfm.this,
                                CreatePageURLBuilder.PAGE_FORGOT_PASSWORD).setLocale(dispLocale).finish();

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlbuilder.getCreatePageURL()));
                        startActivity(intent);
                    }
                }
            });
            // The whole text of the view is the link, so the span runs from 0 to the full length.
            spanForget.setSpan(trendStrSpan, 0, mForgetTextView.getText().toString().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanForget.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 0,
                    mForgetTextView.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mForgetTextView.setText(spanForget);
            mForgetTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    protected void attachHandler() {
        mSignInButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The overlay is shown before validation, so each failing branch below hides it again.
        showProgressLayout();
        if (v.getId() == R.id.reset_master_password_confirm_confirm_btn) {
            String accountInfo = AccountStatusHelper.getAccountInfo(getApplicationContext()).getAccount();
            if (ParamChecker.checkInputEditText(mAccountEditText)
                    && ParamChecker.checkInputEditText(mPwdEditText)
                    && TextUtils.equals(mAccountEditText.getText().toString(), accountInfo)) {
                Log.error("click reset btn step 1 !");
                if (!DeviceUtils.isNetworkConnected(this)) {
                    Log.error("click reset btn step 2 !");
                    showDialog(DIALOG_NO_CONNECTIVITY);
                    hideProgressLayout();
                    return;
                }
                GlobalTracker.getInstance(getApplicationContext()).sendEvent("CAT_AndroidResetMasterPWD",
                        "action_RMP_Confirm");

                // onClick already runs on the UI thread, so runOnUiThread runs this at once. The
                // order is: clear countdown data, start the reset task, then cancel the launch
                // notification.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CountDownLogic.clearData(ResetMasterPasswordCfm.this);
                        doPortalResetLogin();
                        AppExtensionUtils.cancelLaunchNotification(ResetMasterPasswordCfm.this);
                    }
                });
            } else {
                Log.error("click reset btn step 3 !");
                Toast.makeText(this, R.string.Error_invalid_input_format, Toast.LENGTH_LONG).show();
                hideProgressLayout();
            }
        }
    }

    protected void enableButtons() {
        // Called when the sign-on progress dialog is dismissed and when the general-error dialog's
        // OK is pressed.
        mSignInButton.setEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered until onDestroy, so a result that arrives while the app is in the
        // background still clears the overlay.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onStart. The receiver is unregistered only when set, and it
        // is then nulled so a later call skips it.
        EventBus.getDefault().unregister(this);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * MAIN mode delivers events on the UI thread, so the handler can show dialogs and change views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        int errorCode = event.errorCode;
        Log.debug("what:" + event.what + " code:" + errorCode + " desc:" + event.description);
        switch (event.what) {
            // Code 1240 is handled as success: it generates the vault password, removes the
            // overlay, checks local-mode trial validity and closes the repositories. Any other
            // value than 1240 or 1241 leaves the overlay as it is.
            case 1240:
                CommonUtils.generateVaultPassword(ResetMasterPasswordCfm.this);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                hideProgressLayout();
                AccountStatusHelper.checkLocalModeTrialValidity(this);
                DWMHelper.getInstance().closeRepositories(this);
                break;
            case 1241:
                // The code must be stored before showDialog, because the dialog text and
                // getSupportUrl both read it. showDialog builds a dialog only the first time for
                // an id, so the old one is removed first and the text shows this code.
                latestErrorCode = String.valueOf(errorCode);
                removeDialog(DIALOG_GENERAL_ERROR);
                showDialog(DIALOG_GENERAL_ERROR);
                hideProgressLayout();
                break;
        }
    }

    private void doPortalResetLogin() {
        // These are static fields, so the values set here stay in place after this screen closes.
        EnvProperty.USE_COOKIE = true;
        EnvProperty.GET_COOKIE = false;
        // Built from the typed values. onClick has already checked that the account equals the
        // stored one.
        AccountData adata = new AccountData(mAccountEditText.getText().toString(), mPwdEditText.getText().toString());
        new ResetMasterPasswordTask(this, false, EnvProperty.CI_SESSION,
                adata).executeAsync();
    }

    /**
     * On a broadcast, it dismisses mDialog and shows the wrong-account dialog; onDestroy
     * unregisters it through mReceiver when that field is set.
     */
    private class ResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.debug("OoO onReceive(" + intent);
            ResetMasterPasswordCfm.this.dismissResetProgress();
            showDialog(DIALOG_WRONG_ACCOUNT_IN_RESET);
        }
    }


    public static final int DIALOG_NO_CONNECTIVITY = 6;
    public static final int DIALOG_GENERAL_ERROR = 8;
    public static final int DIALOG_WRONG_ACCOUNT_IN_RESET = 22;

    protected String generalErrorTitle;
    private static final String SUPPORT_PAGE_PID = "ID10";
    private static final String SUPPORT_PAGE_LOCALE_TAG = "&Locale=";
    private static final String SUPPORT_PAGE_FUNCID_TAG = "&FunID=";

    /**
     * Starts empty and is replaced with the error code of each 1241 event.
     */
    protected String latestErrorCode = "";

    protected String getSupportUrl() {
        String currentUniServiceIkbUrl = getString(R.string.gr_link_ikb);
        // Maps the last error code to a FAQ id; a missing or empty mapping falls back to the
        // default id.
        String faqInfoId = LicenseRestClient.UNISERVICE_IKB_FUNID.get(latestErrorCode);
        if (faqInfoId == null || faqInfoId.equals("")) {
            faqInfoId = "MOB0018";
        }
        // Joins base + "ID10" + "&FunID=" + faq id + "&Locale=" + display locale. For example,
        // with no mapping and locale "ja-JP", the end is "ID10&FunID=MOB0018&Locale=ja-JP".
        String url = currentUniServiceIkbUrl + SUPPORT_PAGE_PID + SUPPORT_PAGE_FUNCID_TAG + faqInfoId
                + SUPPORT_PAGE_LOCALE_TAG + CommonUtils.getDispLocale(ResetMasterPasswordCfm.this);
        Log.debug("Dana getSupportUrl(" + url);
        return url;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case DIALOG_SIGN_ON_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.login_loading_message));
                progressDialog.setIndeterminate(true);

                // Enable user to cancel login
                progressDialog.setCancelable(true);
                // Cancelling only shows a toast; dismissal, including after a cancel, triggers the
                // listener below.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(ResetMasterPasswordCfm.this, R.string.login_toast_cancel_login,
                                Toast.LENGTH_LONG).show();
                    }
                });

                // Re-enables the confirm button whenever this dialog goes away.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        enableButtons();
                    }
                });
                return progressDialog;

            case DIALOG_NO_CONNECTIVITY:
                String licenseInternetErrorTitle = getResources().getString(R.string.error_page_internet_error_title);
                String licenseInternetErrorMsg = getResources().getString(R.string.error_page_internet_error_msg);
                // The OK listener is empty; AlertDialog closes itself when a button is pressed.
                return new AlertDialog.Builder(this)
                        .setTitle(licenseInternetErrorTitle)
                        .setMessage(licenseInternetErrorMsg)
                        .setPositiveButton(getResources().getString(R.string.common_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
            case DIALOG_GENERAL_ERROR:
                TextView tvTemp = new TextView(this);
                RelativeLayout generalLl = new RelativeLayout(this);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // The margins are in pixels, so the 20 left margin is not scaled to screen
                // density.
                rlp.setMargins(20, 0, 0, 0);

                // The error code goes on its own line under the message; for example, code "42"
                // makes the text end with "\n42".
                String tempStr = getResources().getString(R.string.error_page_cantretry_error_msg) + "\n" + latestErrorCode;
                SpannableString spTemp = new SpannableString(tempStr);

                String linkText = getResources().getString(R.string.error_page_cantretry_error_msg_link);
                // If the link phrase is not in the message, startIndex is -1, setSpan throws, and
                // the empty catch leaves the text plain.
                int startIndex = tempStr.lastIndexOf(linkText);
                int endIndex = startIndex + linkText.length();

                generalLl.setLayoutParams(rlp);
                generalLl.addView(tvTemp);
                // The same params object is shared by the container and the text view, so both get
                // the 20 left margin.
                tvTemp.setLayoutParams(rlp);

                TrendStrSpan trendStrSpanTemp = new TrendStrSpan(1);
                trendStrSpanTemp.registerCallback(new TrendStrSpan.SpanCallback() {
                    @Override
                    public void doClick(int id) {
                        if (id == 1) {
                            // The URL is built when the link is tapped, so it uses whatever
                            // latestErrorCode holds at that moment.
                            String url = getSupportUrl();
                            Intent intent = new Intent();
                            intent.setClass(ResetMasterPasswordCfm.this, OnlineHelpActivity.class);
                            intent.putExtra("IKB_HELP_URL", url);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    }
                });

                try {
                    spTemp.setSpan(trendStrSpanTemp, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spTemp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException ioobe) {
                }
                tvTemp.setText(spTemp);
                tvTemp.setMovementMethod(LinkMovementMethod.getInstance());

                generalErrorTitle = getResources().getString(R.string.login_dialog_signin_err_message_title_cannot_continue);

                DialogInterface.OnClickListener alertDialogOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enableButtons();
                    }
                };
                // The single button is a negative button with the literal label "OK"; pressing it
                // re-enables confirm.
                return new AlertDialog.Builder(this).setView(generalLl)
                        .setTitle(generalErrorTitle)
                        .setNegativeButton("OK", alertDialogOnClickListener).create();
        }
        return null;
    }

    private void showResetProgress() {
        // Indeterminate and cancelable; it stays up until dismissResetProgress runs.
        mDialog.setMessage(getResources().getString(
                R.string.dialog_update_notes_message));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(true);
        mDialog.show();
    }

    private void dismissResetProgress() {
        mDialog.dismiss();
    }

    protected int launchMode = 0;
    private String CLASS_TAG = this.getClass().getSimpleName();

    private String HIDDEN_PROFILE_USERNAME = "Username";
    private String HIDDEN_PROFILE_PASSWORD = "Password";

    private final boolean DBG = false;

    private final String LOG_TAG = "ResetMasterPasswordCfm";

    private ResetReceiver mReceiver = null;

    public void onActionBarHomeIndicator(View view) {
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }


    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }


    static final Logger Log = LoggerFactory.getLogger(ResetMasterPasswordCfm.class);
    protected AnimationDrawable loadingAnimation;
    protected ImageView loadingImageView;
    protected RelativeLayout loadingProgressLayout;

    protected void showProgressLayout() {
        // Runs on the UI thread, so it may be called from any thread. The overlay's touch listener
        // consumes touches on it. FLAG_NOT_TOUCHABLE makes the whole window ignore touches until
        // hideProgressLayout clears it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingProgressLayout != null) {
                    loadingProgressLayout.setVisibility(View.VISIBLE);
                    loadingProgressLayout.setOnTouchListener(onTouchListener);
                    showAnimation();
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        });
    }

    protected void showAnimation() {
        // Starts the animation on a new thread, and does nothing while loadingAnimation is null.
        new Thread() {
            public void run() {
                if (loadingAnimation != null)
                    loadingAnimation.start();
            }
        }.start();
    }

    protected void hideProgressLayout() {
        // Unlike showProgressLayout, this checks for null before posting, so nothing is queued
        // when there is no overlay.
        if (loadingProgressLayout != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingProgressLayout.setVisibility(View.GONE);
                    getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true for every event, so touches on the overlay never reach the views behind it.
     */
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.debug("onTouch : loginProgressLayout");
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: // 手指放開螢幕
                    Log.debug("onTouch : loginProgressLayout - ACTION_UP");
                    break;
                case MotionEvent.ACTION_DOWN: // 手指壓下螢幕
                    Log.debug("onTouch : loginProgressLayout - ACTION_DOWN");
                    break;
            }
            return true;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the page view on every resume, including after returning from the help page.
        UBMTracker.getInstance(this).recordPageEvent("AndroidScreen_ResetMasterPasswordCfm");
    }

    private final LicenseRestClient authKeyRestClient = new LicenseRestClient();
}
