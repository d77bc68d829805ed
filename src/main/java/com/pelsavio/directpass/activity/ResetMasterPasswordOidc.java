/*
 * Runs a master-password reset that first re-authenticates the user through OIDC and then hands
 * the new access token to a portal reset task. onCreate registers this activity on the EventBus,
 * builds the screen, registers activityResultLauncher and derives preparedCaid from the stored
 * access token. Pressing confirm builds a login hint from preparedCaid and starts the OIDC flow,
 * whose intent is launched through activityResultLauncher. Its result callback parses the response
 * and passes the token to doPortalResetMasterPassword. The task's outcome comes back as a
 * RetrofitHttpEvent on the main thread, where code 1242 starts vault-password generation and 1243
 * shows an error.
 */
package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.auth0.android.jwt.JWT;
import com.pelsavio.directpass.OpenID.MyAccountInfoBean;
import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.OpenID.OIDLoginHint;
import com.pelsavio.directpass.OpenID.OIDTokenUtils;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.ResetMasterPasswordWithTokenTask;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActionBarUtils;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.views.CommonViews;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ResetMasterPasswordOidc extends BaseActivity {
    private final String CLASS_TAG = this.getClass().getSimpleName();

    private Button mConfirmBtn = null;

    private Button mCancelBtn = null;

    private ScrollView scrollView = null;

    /**
     * Empty means the confirm click asks for a fresh sign-in. Otherwise it holds the CAID from a
     * still-valid stored access token, and the click asks to re-authenticate that account. Only
     * prepareCaid sets it, once per onCreate.
     */
    private String preparedCaid = "";
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(ResetMasterPasswordOidc.class), "[Auth][Reset] ");

    /**
     * Registered in onCreate, because AndroidX only accepts registerForActivityResult before the
     * activity is started. performOidcReAuth launches the OIDC intent through it, and its callback
     * is where the reset continues.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the confirm button is handled, and any other view id is ignored. The hint
            // choice depends on prepareCaid having run in onCreate first.
            if (v.getId() == R.id.reset_master_password_confirm_btn) {
                Log.debug("Press [Next] confirmation button to reset");
                OIDLoginHint loginHint = new OIDLoginHint();

                //Set Login Parameters
                if(TextUtils.isEmpty(preparedCaid)) {
                    loginHint.setAllowAction("sign_in");
                } else {
                    loginHint.setAllowActionToReAuth(preparedCaid);
                }

                Log.debug("call to performOidcAuthentication()");
                performOidcReAuth(loginHint);
            }
        }
    };

    /**
     * Hides the default action bar title and shows a custom view inflated from custom_actionbar
     * instead. Only the confirm button gets the click listener.
     */
    private void initSubView() {
        setContentView(R.layout.reset_master_password);
        setTitle(R.string.reset_master_password_title);

        View actionBarView = ((LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.custom_actionbar, null);

        TextView title = actionBarView.findViewById(R.id.title);
        title.setText(R.string.title_reset);

        new ActionBarUtils.Builder(getSupportActionBar())
                .setDisplayShowHomeEnabled(false).setDisplayShowTitleEnabled(false)
                .setDisplayShowCustomEnabled(true).setCustomView(actionBarView).build();

        mConfirmBtn = (Button) findViewById(R.id.reset_master_password_confirm_btn);
        mConfirmBtn.setOnClickListener(clickListener);
    }

    /**
     * Reads the account info stored under "PWM_ANDROID" and decodes its access token as a JWT. The
     * CAID is kept only when the token is present and OIDTokenUtils does not report it as about to
     * expire. A missing or near-expiry token leaves preparedCaid empty, so the user must sign in
     * again.
     */
    private void prepareCaid() {
        Log.debug("Prepare the CAID.Signature");
        MyAccountInfoBean accountInfo = MyAccountInfoBean.load(this, "PWM_ANDROID");
        String accessToken = accountInfo.getAccessToken();

        if (!TextUtils.isEmpty(accessToken)) {
            JWT jwt = new JWT(accessToken);

            if (OIDTokenUtils.isTokenGoingToExpire(jwt)) {
                Log.warn("Invalid access_token given while querying account info, do SIGN_IN");

                preparedCaid = "";
            } else {
                Log.info("User can do re-auth");
                preparedCaid = OIDTokenUtils.getCAID(jwt);
            }
        } else {
            Log.debug("Cannot get access token, do SIGN_IN");
            preparedCaid = "";
        }
    }

    /**
     * Closes the screen with the same right-slide transition that onBackPressed uses.
     */
    public void onActionBarHomeIndicator(View v) {
        this.finish();
        this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.info("onCreate() called");

        Log.debug("register eventbus");
        // The isRegistered check matters because EventBus throws when the same subscriber is
        // registered twice. Registering before the layout exists lets HTTP events reach this
        // activity as soon as it is created.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        super.onCreate(savedInstanceState);

        this.setDefaultOrientation(this);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.initSubView();

        tc("reset_master_pin", "PageView");

        // On RESULT_OK the returned intent goes to parseReAuthResponse. Because
        // dontCheckAccountByCredential returns true, the token arrives through onGotAccessToken,
        // which starts the portal reset. The progress bar stays up on that path until
        // onRetrofitHttpEvent hides it.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.info("onActivityResult: " + result.toString());
                        if (result.getResultCode() == RESULT_OK) {
                            Log.debug("resultCode==RESULT_OK");
                            Intent intent = result.getData();
                            OIDAuthHelper.getInstance().parseReAuthResponse(ResetMasterPasswordOidc.this, intent, new OIDAuthHelper.OnAuthCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.info("onSuccess");
                                }

                                @Override
                                public boolean dontCheckAccountByCredential() {
                                    Log.info("useCustomAction: go to onGotAccessToken()");
                                    return true;
                                }

                                @Override
                                public void onGotAccessToken(String token) {
                                    Log.info("onGotAccessToken: get token");
                                    Log.print_sensitive_data("token=" + token);
                                    Log.debug("doPortalResetLogin() called");
                                    doPortalResetMasterPassword(token);
                                }

                                // A parse failure hides the progress bar and shows the helper's
                                // message in an error box.
                                @Override
                                public void onFailure(String errorMessage) {
                                    Log.error(errorMessage);
                                    hideProgressLayout();
                                    showInternalErrorMsgSafe(ResetMasterPasswordOidc.this, errorMessage);
                                }
                            });
                        } else {
                            Log.error("onActivityResult: something wrong");
                            hideProgressLayout();
                        }
                    }
                });

        // The CAID is computed once here, so a token that changes while the screen is open is not
        // picked up until the activity is recreated.
        prepareCaid();

        // Remove OIDC Lib cache data for next operation.
        OIDAuthHelper.getInstance().endSession(this);
    }

    /**
     * The task runs asynchronously and returns nothing here. Its success or failure is delivered
     * later as a RetrofitHttpEvent to onRetrofitHttpEvent.
     */
    private void doPortalResetMasterPassword(String accessToken) {
        Log.info("Call to doPortalResetMasterPassword()");

        new ResetMasterPasswordWithTokenTask(
                this,
                true,
                EnvProperty.CI_SESSION,
                accessToken
        ).executeAsync();
    }

    @Override
    protected void onDestroy() {
        Log.info("onDestroy() called");

        Log.debug("unregister eventbus");
        // Unregistering stops the bus from holding and calling this destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        UBMTracker.getInstance(this).recordPageEvent("AndroidScreen_ResetMasterPassword");
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the progress bar and dialogs can be
     * changed directly. Event codes other than 1242 and 1243 are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        Log.info(this.getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);

        switch (event.what) {
        // The log names this code as the reset-OK message. The reset-in-progress flag is set
        // before generateVaultPassword runs, and the left-slide transition applies to the screen
        // that call opens. After that, the trial check runs and the repositories are closed.
        case 1242:
            AccountStatusHelper.setResetMasterPinInProgress(this, true);

            Log.info("Received reset OK message, launch GenerateVPActivity.");

            CommonUtils.generateVaultPassword(this);

            this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            hideProgressLayout();

            Log.debug("Call to checkLocalModeTrialValidity()");
            AccountStatusHelper.checkLocalModeTrialValidity(this);

            // close current repository
            Log.debug("Call to DWMHelper.getInstance().closeRepositories()");
            DWMHelper.getInstance().closeRepositories(this);
            break;
        // The log names this code as the failure message. The event's numeric errorCode becomes
        // the message text, and the incomplete reset is left as it is.
        case 1243:
            Log.error("Received failure message, just show an error message and ignore incomplete actions.");
            showInternalErrorMsgSafe(ResetMasterPasswordOidc.this, String.valueOf(event.errorCode));
            hideProgressLayout();
            break;
        }
    }

    @Override
    protected void onStart() {
        Log.info("onStart() called");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.info("onStop() called");
        super.onStop();
    }

    /**
     * Returns early with a no-connectivity dialog when offline. Otherwise the progress bar shows
     * and the auth result comes back through activityResultLauncher, and only that callback acts
     * on a token (or hides the bar again). The callbacks here only log.
     */
    protected void performOidcReAuth(OIDLoginHint loginHint) {
        Log.info("performOidcReAuth() called");

        if (!DeviceUtils.isNetworkConnected(this)) {
            CommonViews.createNoConnectivityDialog(this, null).show();
            return;
        }

        tc("IAM_reauth", "PageView");
        showProgressBar();

        Log.debug("Call to OIDAuthHelper.getInstance().authenticateWithCallback()");
        OIDAuthHelper.getInstance().authenticateWithCallback(this, loginHint, new OIDAuthHelper.OnAuthCallback() {
            @Override
            public void onSuccess() {
                Log.info("onSuccess() called");
            }

            @Override
            public void onGotAccessToken(String token) {
                Log.info("onGotAccessToken() called: token is");
                Log.print_sensitive_data(token);
            }

            @Override
            public void onFailure(String msg) {
                Log.error("onFailure() called: " + msg);
            }

            @Override
            public void launchActivityForResult(Intent intent) {
                Log.info("launchActivityForResult() called");
                Log.info("call to activityResultLauncher.launch()");
                activityResultLauncher.launch(intent);
            }
        });
    }

    /**
     * Every path that ends the flow comes through here: a parse failure, a non-OK result, and both
     * HTTP outcomes.
     */
    protected void hideProgressLayout() {
        this.dismissProgressBar(500);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Callers in this class pass this activity as the host for the error box.
     */
    protected void showInternalErrorMsgSafe(AppCompatActivity activity, String msg) {
        OIDAuthHelper.showErrorMsgBox(activity, msg);
    }

    protected void showProgressLayout() {
        this.showProgressBar();
    }
}
