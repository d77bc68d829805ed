/*
 * Runs the welcome screen that leads a user from EULA acceptance into sign-in. onCreate builds the
 * layout, wires the agreement links and sets global environment values. If the EULA was accepted
 * before and the intent did not ask for direct sign-in, it checks the stored sign-in state and
 * starts a device status read. The accept button records acceptance, then tries a token exchange:
 * first with a buffered auto sign-in token, and on first launch with a stored SSO token. Otherwise
 * it either goes straight to OIDC sign-in or crossfades from the welcome view to the
 * sign-in/create-account view. The views and the crossfade duration are set once in
 * setupPageElements, and later methods rely on them.
 */
package com.pelsavio.directpass.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.appsflyer.AppsFlyerLib;
import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.OpenID.OIDSsoTokenBean;
import com.pelsavio.directpass.OpenID.OIDTokenUtils;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.ReadDeviceStatusTask;
import com.pelsavio.directpass.RetrofitTask.account.AccountService;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.firebase.FcmPushNotification;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.FTEPrefHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.sso.SsoUtils;
import com.pelsavio.directpass.tracker.AnalyticsReceiver;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.UrlUtils;
import com.pelsavio.directpass.views.CommonViews;

import java.util.List;
import java.util.Objects;

import org.slf4j.LoggerFactory;

import org.greenrobot.eventbus.EventBus;

public class WelcomePageActivity extends CustomBaseLoginActivity implements View.OnClickListener {

    /**
     * Every message from this logger is prefixed with "[Welcome] ".
     */
    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(WelcomePageActivity.class), "[Welcome] ");
    /**
     * Name of the private SharedPreferences file that setPrefValue and getPrefValue share;
     * acceptEula stores EULA_ACCEPTED in it.
     */
    public static final String WELCOME_EVENT_PREF = "WELCOME_EVENT_PREF";
    /**
     * Dialog id built by onCreateDialog; every other id is passed to the superclass.
     */
    public static final int DIALOG_NO_CONNECTIVITY = 6;
    /**
     * Set from the intent in onCreate. When true, onCreate skips the sign-in state check and
     * nonFirstTimeFlow goes straight to OIDC sign-in.
     */
    boolean signinDirectly = false;
    /**
     * Intent extra key for signinDirectly; when the extra is absent, the flag stays false.
     */
    public static String EXTRA_SigninDirectly = "SigninDirectly";

    /**
     * Starts GONE in setupPageElements and is faded in only by crossfade.
     */
    private View signinCreateAccountView;
    private View welcomeView;
    /**
     * Platform medium animation time, read in setupPageElements and used for both fades in
     * crossfade.
     */
    private int crossfadeAnimationDuration;

    /**
     * Receives clicks for the views registered with this listener in setupPageElements; an
     * unexpected id only logs a warning.
     */
    @Override
    public void onClick(final View v) {
        int vid = v.getId();

        if (vid == R.id.welcome_accept_and_continue) {
            acceptAndContinue();
        } else if (vid == R.id.welcome_page_mask) {
            // Tapping the gray mask behind the auth panel dismisses the panel without starting any
            // flow.
            hideAutheticationPanel();
        } else if (vid == R.id.welcome_auth_panel_start_trial_button) {
            authenticate(R.id.welcome_auth_panel_start_trial_button);
        } else if (vid == R.id.welcome_auth_panel_signin_button) {
            authenticate(R.id.welcome_auth_panel_signin_button);
        } else {
            Log.warn("Supposed not to click unknown button");
        }
    }

    /**
     * The sign-in flow is launched first, and the panel is hidden 500 ms later, so it slides away
     * after the flow has started.
     */
    private void authenticate(int vid) {
        chooseSigninFlow(vid == R.id.welcome_auth_panel_start_trial_button);

        CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
                hideAutheticationPanel();
            }
        }, 500);
    }

    /**
     * Records acceptance, then picks a sign-in path: buffered token, then stored SSO token on
     * first launch, then nonFirstTimeFlow.
     */
    private void acceptAndContinue() {
        // The launch is recorded on the next line, so this value must be read first to capture the
        // state from before this tap.
        boolean isFirstTime = CommonUtils.isFirstTimeLaunched(WelcomePageActivity.this);
        CommonUtils.setFirstTimeLaunched(WelcomePageActivity.this);
        acceptEula();

        // The buffered token is read and then cleared, so it is used at most once. A non-empty one
        // wins over the first-launch logic and returns early.
        OIDSsoTokenBean token = OIDTokenUtils.getRemoteTokenFromAutoSignInBuf(this);
        OIDTokenUtils.clearRemoteTokenFromAutoSignInBuf(this);

        if (!token.isEmpty()) {
            showProgressBar();
            OIDAuthHelper.exchangeTokenAndSignIn(this, token, new OIDAuthHelper.OnAuthCallback() {
                @Override
                public void onSuccess() {
                    // onGotAccessToken is left empty; only the progress bar and failures are
                    // handled here.
                    hideProgressBartSafe();
                }

                @Override
                public void onFailure(String errorCode) {
                    // On failure, the error code is logged and also shown to the user after the
                    // progress bar is hidden.
                    WelcomePageActivity.Log.error(errorCode);
                    hideProgressBartSafe();
                    showInternalErrorMsgSafe(WelcomePageActivity.this, errorCode);
                }

                @Override
                public void onGotAccessToken(String token) {}
            });
            return;
        }

        // Reaching here means the buffered token was empty, because a non-empty one returned
        // above.
        if (isFirstTime) {
            if (token.isEmpty()) {
                // The first non-empty SSO token for this app id is used; for example, the list
                // [empty, A, B] yields A. An empty list, or one holding only empty tokens, leaves
                // token empty and leads to nonFirstTimeFlow.
                List<OIDSsoTokenBean> tokenList = SsoUtils.getAllTokens(this, SsoUtils.APP_ID);
                if (tokenList.size() > 0) {
                    for (OIDSsoTokenBean t: tokenList) {
                        if (!t.isEmpty()) {
                            token = t;
                            break;
                        }
                    }
                }
            }

            if (token.isEmpty()) {
                nonFirstTimeFlow();
            } else {
                showProgressBar();
                OIDAuthHelper.exchangeTokenAndSignIn(this, token, new OIDAuthHelper.OnAuthCallback() {
                    @Override
                    public void onSuccess() {
                        hideProgressBartSafe();
                    }

                    @Override
                    public void onFailure(String errorCode) {
                        WelcomePageActivity.Log.error(errorCode);
                        hideProgressBartSafe();
                        showInternalErrorMsgSafe(WelcomePageActivity.this, errorCode);
                    }

                    @Override
                    public void onGotAccessToken(String token) {}
                });
            }
        } else {
            // Returning users without a buffered token skip the stored SSO token lookup.
            nonFirstTimeFlow();
        }
    }

    /**
     * Removes the mask, then slides the panel down by its own height over 500 ms. The panel
     * becomes INVISIBLE only when the animation ends, so it keeps its layout space.
     */
    private void hideAutheticationPanel() {
        deGrayoutWholePage();
        final View authPanel = findViewById(R.id.welcome_auth_panel);
        // Moves along Y from 0 to the panel height; a 600 px tall panel ends 600 px lower, out of
        // view.
        TranslateAnimation displaceAnimation = new TranslateAnimation(0, 0, 0, authPanel.getHeight());
        displaceAnimation.setDuration(500);
        displaceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                authPanel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        authPanel.startAnimation(displaceAnimation);
    }

    private void hide(View v, int duration) {
    }

    private void show(View v, int duration) {
    }

    /**
     * Setting the mask to GONE takes it out of layout, so it no longer catches clicks.
     */
    private void deGrayoutWholePage() {
        View mask = findViewById(R.id.welcome_page_mask);
        hide(mask, 500);
        mask.setVisibility(View.GONE);
    }

    /**
     * A VISIBLE mask catches taps, which onClick routes to hideAutheticationPanel.
     */
    private void grayoutWholePage() {
        View mask = findViewById(R.id.welcome_page_mask);
        show(mask, 500);
        mask.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between the two paths used when no token exchange happens: direct OIDC sign-in, or
     * the crossfade that offers sign-in or account creation.
     */
    private void nonFirstTimeFlow() {
        Log.info("nonFirstTimeFlow() called");
        if (signinDirectly) {
            Log.debug("Sign In Directly.");
            performOidcSignIn();
        } else {
            Log.debug("Sign In or Create Account...");
            crossfade();
        }
    }

    /**
     * Synchronous check for an SSO token under this app id; chooseSigninFlow uses it to pick SSO
     * over IAM sign-in.
     */
    private boolean isSsoAvailable() {
        return SsoUtils.isTokenExistSync(this, SsoUtils.APP_ID);
    }

    /**
     * Stops this activity's EventBus subscription, when it has one, before opening
     * SsoLoginActivity with resId as the "action_id" extra.
     */
    private void performSso(int resId) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        Intent intent = new Intent(this, SsoLoginActivity.class);
        intent.putExtra("action_id", resId);
        startActivity(intent);
    }

    /**
     * AppsFlyer is started on every call. The try-now path picks an action id by local-mode
     * support (global first, then JP, else plain sign-in). The sign-in path uses SSO when a token
     * exists and otherwise uses OIDC.
     */
    private void chooseSigninFlow(boolean isEnableTryNow) {
        int resId;
        AppsFlyerLib.getInstance().start(this.getApplication());

        if (isEnableTryNow) {
            if (AccountStatusHelper.globalLocalModeSupported()) {
                resId = R.id.login_singin_btn;
            } else if (AccountStatusHelper.jpLocalModeSupported()) {
                resId = R.id.welcome_jp_create_local_mode_btn;
            } else {
                resId = R.id.welcome_sign_in_now;
            }

            tc("welcome_page", "welcome_try_now");
            performSso(resId);
        } else { // Sign in now
            // Local mode is switched off before any branch, including the offline return below.
            AccountStatusHelper.setLocalMode(this, false);

            if (isSsoAvailable()) {
                // Only the SSO sign-in path checks connectivity; the try-now path launches SSO
                // without it.
                if (!DeviceUtils.isNetworkConnected(this)) {
                    CommonViews.createNoConnectivityDialog(this, null).show();
                    return;
                }

                tc("welcome_page", "welcome_login");
                performSso(R.id.welcome_sign_in_now);
            } else {
                Log.debug("Sign in via IAM...");
                performOidcSignIn();
            }
        }
    }

    /**
     * setupPageElements sets the layout, so it must run before setupAgreementLinks and the
     * debug_label lookup, which find views in that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountService.queryMultiAccountInfo(this);
        signinDirectly = getIntent().getBooleanExtra(EXTRA_SigninDirectly, false);
        EnvProperty.IsDwmAlertDeepLinkGoThruWelcomePage = true;
        setDefaultOrientation(this);
        setupPageElements();
        setupAgreementLinks();
        tc("accept_eula_popup", "PageView");

        // Notification permission is requested only on Android 13 (TIRAMISU) and later, where
        // posting notifications needs a runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CommonUtils.acquireNotificationPermission(this);
        }

        EnvProperty.IS_POST_USECOOKIE = false;
        EnvProperty.VID = AnalyticsReceiver.getVID(this);
        // The domain taken from this fixed URL is stored both in EnvProperty and through
        // AccountStatusHelper.
        EnvProperty.DP_3_5_DOMAIN = UrlUtils.getDomainName("https://pwm35.vault.example");
        AccountStatusHelper.setDomain(this, EnvProperty.DP_3_5_DOMAIN);

        findViewById(R.id.debug_label).setVisibility(View.GONE);
        // Only users who accepted the EULA earlier get the sign-in state check; first-run users
        // reach sign-in through acceptAndContinue, as do those sent to sign in again.
        if (AccountStatusHelper.eulaAccepted() && !signinDirectly) {
            checkUserSignInState();
        }
    }

    /**
     * Hides the action bar again on each resume. It also clears FLAG_NOT_TOUCHABLE, so the window
     * accepts touches again. requireNonNull throws if the theme provides no action bar.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ActionBar supportActionBar = getSupportActionBar();
        Objects.requireNonNull(supportActionBar);
        supportActionBar.hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    protected void onDestroy() {
        Log.debug("");
        super.onDestroy();
    }

    /**
     * Uses the managed-dialog API: id DIALOG_NO_CONNECTIVITY gets an alert whose OK button only
     * dismisses it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_NO_CONNECTIVITY:
                String title = getResources().getString(R.string.login_dialog_no_wifi_conn_message_title);
                String message = getResources().getString(R.string.login_dialog_no_wifi_conn_message_description);
                dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Fades the sign-in view in and the welcome view out at the same time. It needs the views and
     * duration set by setupPageElements.
     */
    private void crossfade() {

        // Set the content view to 0% opacity but visible, so that it is visible
        // (but fully transparent) during the animation.
        signinCreateAccountView.setAlpha(0f);
        signinCreateAccountView.setVisibility(View.VISIBLE);

        // Animate the content view to 100% opacity, and clear any animation
        // listener set on the view.
        signinCreateAccountView.animate().alpha(1f).setDuration(
                crossfadeAnimationDuration).setListener(null);

        // Animate the welcome view to 0% opacity. After the animation ends,
        // set its visibility to GONE.
        welcomeView.animate().alpha(0f).setDuration(crossfadeAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        welcomeView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Records EULA and GDPR acceptance and turns anonymous feedback on. It restarts FCM in
     * terminate-then-initialize order, stores EULA_ACCEPTED and logs the acceptance events.
     */
    private void acceptEula() {
        AccountStatusHelper.acceptEula();
        AccountStatusHelper.acceptGDPR();
        AccountStatusHelper.setAnonymousfeedback(getApplicationContext(), Boolean.TRUE);
        FcmPushNotification.getInstance().fcmTerminate();
        FcmPushNotification.getInstance().fcmInitialize();
        setPrefValue("EULA_ACCEPTED", true);
        FcmAnalytics.logEvent("accept_dcn", null);
        tc("accept_eula_popup", "accept_eula");
    }

    /**
     * Returns early if the layout lacks the agreement text; the other views are then used without
     * null checks. Each link checks connectivity, appends the display locale to a URL string
     * resource, and opens the result in a viewer.
     */
    private void setupAgreementLinks() {
        final TextView agreementLink = (TextView) findViewById(R.id.local_welcome_lic_agreement_text);
        if (agreementLink == null) {
            return;
        }
        final WelcomePageActivity activity = this;
        final View eulaView = findViewById(R.id.welcome_license_agreement);
        final View privacyView = findViewById(R.id.welcome_privacy_notice);
        final View additionalDcnView = findViewById(R.id.welcome_additional_dcn_for_jp);
        final View dcnView = findViewById(R.id.welcome_dcn);
        final String locale = CommonUtils.getDispLocale(getApplicationContext());

        eulaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DeviceUtils.isNetworkConnected(activity)) {
                    CommonViews.createNoConnectivityDialog(activity, null).show();
                    return;
                }

                String uriStrEULA = getString(R.string.gr_link_eula) + locale;
                Log.debug("uriStrEULA: " + uriStrEULA);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStrEULA));
                // The resolveActivity check skips startActivity when nothing can handle
                // ACTION_VIEW, which would otherwise throw ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DeviceUtils.isNetworkConnected(activity)) {
                    CommonViews.createNoConnectivityDialog(activity, null).show();
                    return;
                }

                String uriStrPrivacy = getString(R.string.gr_link_privacy) + locale;
                Log.debug("uriStrPrivacy: " + uriStrPrivacy);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStrPrivacy));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        dcnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DeviceUtils.isNetworkConnected(activity)) {
                    CommonViews.createNoConnectivityDialog(activity, null).show();
                    return;
                }

                String uriStrDCN = getString(R.string.gr_link_gdpr_dcn) + locale;
                Log.debug("uriStrDCN: " + uriStrDCN);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStrDCN));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        // The JP-specific DCN link is hidden whatever the locale.
        additionalDcnView.setVisibility(View.GONE);
    }

    /**
     * commit writes synchronously on the calling thread and blocks it until the value is
     * persisted, unlike apply.
     */
    public void setPrefValue(String settingName, boolean isEnter ) {
        SharedPreferences pref = getSharedPreferences( WELCOME_EVENT_PREF, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(settingName, isEnter);
        editor.commit();
    }

    /**
     * Returns false when the key was never written; the result is a boxed Boolean.
     */
    public Boolean getPrefValue(String settingName) {
        SharedPreferences pref = getSharedPreferences( WELCOME_EVENT_PREF, Context.MODE_PRIVATE );
        return pref.getBoolean(settingName,false);
    }

    /**
     * A logged-in user outside local mode gets a device status read only when a CI session exists.
     * A missing session is recorded as a non-fatal error. Users who are not logged in just see the
     * page with the progress hidden.
     */
    private void checkUserSignInState() {
        if (AccountStatusHelper.isCurrentLoggedIn(this)) {
            Log.info("user has logged in ....");
            EnvProperty.CI_SESSION = AccountStatusHelper.getCISession(getApplicationContext());
            if (!AccountStatusHelper.isLocalMode(this)) {
                if (!TextUtils.isEmpty(EnvProperty.CI_SESSION)) {
                    new ReadDeviceStatusTask(this, (new TowerRetrofit()).getBaseAPI(), EnvProperty.CI_SESSION).executeAsync();
                } else {
                    Log.error("User has logged in.. but the CI_Session is null.");

                    CommonUtils.recordNonFatalException("User has logged in, but the CI_Session is null.");

                    hideProgressLayout();
                    FTEPrefHelper.sendFirstAcceptAnonymousFeedbackGA(this);
                }
            } else {
                boolean isLocalMode = AccountStatusHelper.isLocalMode(this);
                boolean isImportingData = AccountStatusHelper.isImportingData(this);

                Log.debug("local-mode: " + isLocalMode + ", importing-data: " + isImportingData);

                // When local mode is resuming a data import, the CI session is cleared first. The
                // status read below then starts with an empty session.
                if (isLocalMode && isImportingData) {
                    Log.debug("To reset ci_session for resuming local mode sign-in");
                    EnvProperty.CI_SESSION = "";
                    AccountStatusHelper.forceClearCISession(getApplicationContext());
                }

                new ReadDeviceStatusTask(this, (new TowerRetrofit()).getBaseAPI(), EnvProperty.CI_SESSION).executeAsync();
            }
        } else {
            Log.info("Local Mode ...");
            hideProgressLayout();
            FTEPrefHelper.sendFirstAcceptAnonymousFeedbackGA(this);
        }
    }


    /**
     * Grays the page, then slides the panel up from one panel-height below into place over 300 ms.
     */
    private void showAutheticationPanel() {
        tc("welcome_page", "PageView");
        grayoutWholePage();
        final View authPanel = findViewById(R.id.welcome_auth_panel);
        authPanel.setVisibility(View.VISIBLE);
        // The Y offset runs from the panel height to 0; a 600 px panel starts 600 px lower and
        // rises into place.
        TranslateAnimation displaceAnimation = new TranslateAnimation(0, 0, authPanel.getHeight(), 0);
        displaceAnimation.setDuration(300);
        authPanel.startAnimation(displaceAnimation);
    }

    /**
     * Inflates the layout and wires every listener. The sign-in/create-account view starts GONE
     * until crossfade shows it.
     */
    private void setupPageElements() {
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.hide();

        setContentView(R.layout.welcome_page_for_v58);

        signinCreateAccountView = findViewById(R.id.signin_createaccount_view);
        welcomeView = findViewById(R.id.welcome_view);
        signinCreateAccountView.setVisibility(View.GONE);
        crossfadeAnimationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        Button signinCreateAccountButton = (Button) findViewById(R.id.signin_createaccount_button);
        signinCreateAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button always takes the sign-in path, never try-now.
                chooseSigninFlow(false);
            }
        });

        TextView createAccountLink = (TextView) findViewById(R.id.create_account_link);
        createAccountLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performOidcSignUp();
            }
        });

        // Binds the progress bar field that the shared progress helpers use.
        mProgressBar = findViewById(R.id.marker_progress);
        dismissProgressBar(100);

        TextView titleView = (TextView) findViewById(R.id.welcome_page_title);
        TextView descriptionView = (TextView) findViewById(R.id.welcome_page_description);
        titleView.setText(R.string.welcome_page_title_us);
        descriptionView.setText(R.string.welcome_page_description_us);

        ImageView welcomeImageView = (ImageView) findViewById(R.id.welcome_image);
        welcomeImageView.setImageResource(R.drawable.img_welcome);

        Button acceptButton = ((Button) findViewById(R.id.welcome_accept_and_continue));
        acceptButton.setOnClickListener(this);

        // The trial button keeps its click listener but is hidden, along with its spacer.
        TextView startTrialButton = ((TextView) findViewById(R.id.welcome_auth_panel_start_trial_button));
        startTrialButton.setOnClickListener(this);
        startTrialButton.setVisibility(View.GONE);

        View startTrialSpacer = findViewById(R.id.welcome_autrh_panel_spacer);
        // Guarded because findViewById returns null when the layout has no such spacer.
        if (startTrialSpacer != null) {
            startTrialSpacer.setVisibility(View.GONE);
        }

        Button signinButton = ((Button) findViewById(R.id.welcome_auth_panel_signin_button));
        signinButton.setOnClickListener(this);
        // 0xFFFFFFFF is opaque white text on the red selector background.
        signinButton.setTextColor(0xFFFFFFFF);
        signinButton.setBackground(getResources().getDrawable(R.drawable.btn_red_selector));

        View mask = findViewById(R.id.welcome_page_mask);
        mask.setOnClickListener(this);
    }
}
