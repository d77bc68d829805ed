package com.pelsavio.directpass.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.OpenID.OIDLoginHint;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.ReadDeviceStatusTask;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.ResponseUtils;
import com.pelsavio.directpass.views.CommonViews;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Cloud sign-in base: OIDC sign-in and sign-up, the progress overlay, the sign-in error dialogs
 * and the routing after the device-status answer (1170/1171) that its pages start, past the
 * account's user data (1150/1151) for the lock screen.
 */
public class CustomBaseLoginActivity extends BaseActivity {
    public static final int DIALOG_UNABLE_TO_CONN_INTERNET = 5;
    public static final int DIALOG_NO_CONNECTIVITY = 6;
    public static final int DIALOG_GENERAL_ERROR = 8;

    protected RelativeLayout mLoginProgressLayout;
    protected String mLatestErrorCode = "";

    protected final OIDAuthHelper.OnAuthCallback mAuthCallback = new OIDAuthHelper.OnAuthCallback() {
        @Override
        public void onSuccess() {
            Log.info("signed in, waiting for the device status");
        }

        @Override
        public void onFailure(String errorCode) {
            hideProgressBartSafe();
            showInternalErrorMsgSafe(CustomBaseLoginActivity.this, errorCode);
        }

        @Override
        public void onGotAccessToken(String token) {
        }
    };

    /** Registered before the page starts its first task, so no answer comes too early. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** A page that stopped listening to open another (the sign-on chooser) listens again on its return. */
    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void performOidcSignIn() {
        performOidcAuthentication("sign_in");
    }

    public void performOidcSignUp() {
        performOidcAuthentication("sign_up");
    }

    private void performOidcAuthentication(String action) {
        OIDLoginHint loginHint = new OIDLoginHint();
        loginHint.setAllowAction(action);
        OIDAuthHelper.getInstance().authenticateWithCallback(this, loginHint, mAuthCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OIDAuthHelper.REQUEST_CODE_AUTH && resultCode == RESULT_OK) {
            showProgressLayout();
            OIDAuthHelper.getInstance().parseReAuthResponse(this, data, mAuthCallback);
        }
    }

    public void hideProgressBartSafe() {
        runOnUiThread(this::hideProgressLayout);
    }

    public void showInternalErrorMsgSafe(AppCompatActivity activity, String msg) {
        runOnUiThread(() -> {
            if (!activity.isFinishing()) {
                OIDAuthHelper.showErrorMsgBox(activity, msg);
            }
        });
    }

    protected void showProgressLayout() {
        if (mLoginProgressLayout != null) {
            mLoginProgressLayout.setVisibility(View.VISIBLE);
        } else {
            showProgressBar();
        }
    }

    protected void hideProgressLayout() {
        if (mLoginProgressLayout != null) {
            mLoginProgressLayout.setVisibility(View.GONE);
        } else {
            dismissProgressBar(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        // A local-mode user's vault password and data are on the device: whatever the device
        // status says, it unlocks there, still signed in and with its own table.
        if ((event.what == 1170 || event.what == 1171) && AccountStatusHelper.isLocalMode(this)) {
            hideProgressLayout();
            startActivity(new Intent(this, ValidateMasterPassword.class));
            finish();
            return;
        }
        switch (event.what) {
            case 1170: {
                JSONObject data = (JSONObject) event.obj;
                AccountStatusHelper.setLoggedIn(this, true);
                AccountStatusHelper.setAccountInfo(this, data.optString("account"), data.optString("caid"));
                AccountStatusHelper.setNeedMigration(this, data.optString("need_migration", "false"));
                // A vault password already made is unlocked on the lock screen, against the
                // account's master-password record (1150); otherwise one is created first.
                if (data.optBoolean("has_masterpassword")) {
                    new UserDataTask(this, false, EnvProperty.CI_SESSION).executeAsync();
                    break;
                }
                hideProgressLayout();
                startActivity(new Intent(this, GenerateVPActivity.class));
                finish();
                break;
            }
            case 1150:
                hideProgressLayout();
                ResponseUtils.processMasterpasswordBean(this, ((UserDataResponse.DataBean) event.obj).getMasterpassword(), true);
                startActivity(new Intent(this, ValidateMasterPassword.class));
                finish();
                break;
            case 1400:
                // The credential is made: the session the account check opened is the sign-in's.
                // It is stored as OIDAuthHelper stores one, and the device status routes on.
                AccountStatusHelper.setCISession(this, EnvProperty.CI_SESSION, false);
                AccountStatusHelper.setLoggedIn(this, true);
                AccountStatusHelper.setLocalMode(this, false);
                new ReadDeviceStatusTask(this, new TowerRetrofit().getBaseAPI(), EnvProperty.CI_SESSION).executeAsync();
                break;
            case 1151:
            case 1171:
                hideProgressLayout();
                if (event.errorCode == 94010001) {
                    // The server no longer knows the session: the user signs in again.
                    EnvProperty.CI_SESSION = "";
                    AccountStatusHelper.forceClearCISession(this);
                    AccountStatusHelper.setLoggedIn(this, false);
                }
                mLatestErrorCode = String.valueOf(event.errorCode);
                showDialog(event.errorCode == 49010005 ? DIALOG_UNABLE_TO_CONN_INTERNET : DIALOG_GENERAL_ERROR);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_UNABLE_TO_CONN_INTERNET:
                return CommonViews.createUnableToConnectInternetDialog(this, null);
            case DIALOG_NO_CONNECTIVITY:
                return CommonViews.createNoConnectivityDialog(this, null);
            case DIALOG_GENERAL_ERROR:
                return CommonViews.createGeneralErrorDialog(this, mLatestErrorCode, null);
            case DIALOG_SIGN_IN_FAIL:
                return new AlertDialog.Builder(this).setTitle(R.string.login_dialog_signin_err_message_title)
                        .setMessage(R.string.login_dialog_signin_err_message_description)
                        .setPositiveButton(R.string.common_ok, null).create();
            case DIALOG_SERVER_ERROR:
                return CommonViews.createServerErrorDialog(this, null);
            case DIALOG_VOA_ERROR:
                return CommonViews.createGeneralErrorDialog(this, "95000630", null);
            case DIALOG_TOWER_IOEXCEPTION:
                // The vault server's I/O failed: the app starts again.
                return CommonViews.createServerErrorDialog(this, (dialog, which) ->
                        TrendApplication.restartApplication(this, getApplicationContext()));
            default:
                return super.onCreateDialog(id);
        }
    }

    public static final int DIALOG_SIGN_IN_FAIL = 32;
    public static final int DIALOG_SERVER_ERROR = 34;
    public static final int DIALOG_VOA_ERROR = 35;
    public static final int DIALOG_TOWER_IOEXCEPTION = 36;

    /**
     * Where the user goes on leaving a sign-in page: the two-factor page (3) cleared the task, so
     * the welcome page opens again.
     */
    public void checkWhichPage(int page) {
        if (page == 3) {
            startActivity(new Intent(this, WelcomePageActivity.class));
        }
    }
}
