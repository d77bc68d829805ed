/*
 * Exercises the settings list inside SettingsActivity against the test server: which rows show for
 * cloud and local accounts, what each tapped row starts or changes, the biometric and screenshot
 * switches, the data-leak switch with its link, and the licence rows. setUp turns screen capture
 * off, resets the biometric prompt shadow and installs a fake key store before any list opens;
 * tearDown closes the activity and stops the server. open closes any earlier activity, builds a
 * new one and reads the list from main_view, so tests call it again after changing account state.
 * Rows are found by preference key.
 */
package com.pelsavio.directpass.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Looper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import java.time.Duration;
import android.view.WindowManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.TestServer;
import com.pelsavio.directpass.activity.LocalLoginActivity;
import com.pelsavio.directpass.activity.OnlineHelpActivity;
import com.pelsavio.directpass.activity.SettingsActivity;
import com.pelsavio.directpass.activity.ValidateMasterPassword;
import com.pelsavio.directpass.activity.WelcomePageActivity;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.FakeAndroidKeyStore;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReplacementServer;

/** The settings list in its host, SettingsActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application context = ApplicationProvider.getApplicationContext();
    private ReplacementServer server;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Each test starts with screen capture off, and the screenshot test expects FLAG_SECURE to
        // be set at first.
        EnvProperty.ENABLE_SCREEN_CAPTURE = false;
        // Clears any prompt left by another test, so waits on getCurrentPrompt see only this
        // test's prompt.
        ShadowBiometricPrompt.reset();
        // Goldfinger looks for the key store as soon as the list checks for biometrics.
        FakeAndroidKeyStore.install();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.close();
        }
        TestServer.stop();
        ShadowBiometricPrompt.reset();
    }

    /**
     * Signs in at the server and copies the session, account and caid into local state, marking
     * the user as logged in so the list builds its cloud rows.
     */
    private void signInCloud() throws Exception {
        server.addAccount("ann@example.com", "Secret#1");
        JSONObject signin = TestServer.signIn("ann@example.com", "Secret#1");
        EnvProperty.CI_SESSION = signin.getString("ci_session");
        AccountStatusHelper.setCISession(context, EnvProperty.CI_SESSION, false);
        AccountStatusHelper.setAccountInfo(context, "ann@example.com", signin.getJSONObject("data").getString("caid"));
        AccountStatusHelper.setLoggedIn(context, true);
    }

    private void open() {
        if (controller != null) {
            controller.close();
        }
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        // The list is the fragment SettingsActivity places in main_view when created; the cast
        // fails if another fragment is there.
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_view);
    }

    private CustomTwoLinePreference row(String key) {
        // findPreference is generic, so the result takes the row type of the return; an unknown
        // key gives null.
        return fragment.findPreference(key);
    }

    private boolean shown(String key) {
        Preference preference = fragment.findPreference(key);
        // A row counts as shown only if it exists and is visible, so absent and hidden rows both
        // read false.
        return preference != null && preference.isVisible();
    }

    private void tap(String key) {
        row(key).performClick();
        // Idling lets any fragment transaction or posted work from the click run before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Pops the next intent started from any part of the app, activities included.
        return shadowOf(context).getNextStartedActivity();
    }

    /**
     * A minimal resolvable activity, registered below for specific URLs so that their VIEW intents
     * resolve to a browser.
     */
    private static ResolveInfo browser() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.browser";
        info.activityInfo.name = "Browser";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "org.example.browser";
        return info;
    }

    private void storeLicence(String json) {
        // Gson accepts the unquoted keys and single-quoted values the tests use, and the parsed
        // bean is stored as the account's settings.
        AccountStatusHelper.setSettingsBean(context, new Gson().fromJson(json, UserDataResponse.DataBean.SettingsBean.class));
    }

    @Test
    public void listShowsTheRowsOfACloudAndOfALocalAccount() throws Exception {
        signInCloud();
        open();
        // A cloud account shows the email, 2FA and sign-out rows, and no sign-in row.
        assertTrue(shown("pref_account_email") && shown("pref_manage_2fa") && shown("pref_account_sign_out"));
        assertFalse(shown("pref_account_sign_in"));
        assertTrue(row("pref_account_email").getSummary().toString().contains("ann@example.com"));
        assertTrue(shown("change_master_pwd") && shown("pref_lock_now") && shown("pref_sync_now") && shown("pref_help"));

        // Logs out and switches to local mode, then reopens the list so it is rebuilt for a local
        // account.
        AccountStatusHelper.logout(context);
        AccountStatusHelper.setLocalMode(context, true);
        open();
        assertTrue(shown("pref_account_sign_in"));
        assertFalse(shown("pref_account_email") || shown("pref_manage_2fa") || shown("pref_account_sign_out") || shown("pref_sync_now"));
        tap("pref_account_sign_in");
        assertEquals(LocalLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tappedRowsReachWhatTheHostHolds() throws Exception {
        signInCloud();
        open();
        tap("change_master_pwd");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_view) instanceof ManageMyVPFragment);
        // Returns to the list before more rows are tapped.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // A browser for the account portal's 2FA page.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(BaseClient.url("https://account-portal.example/profile/mfa"))), browser());
        // The URL goes through BaseClient.url both in the registration and in the assertion, so
        // the two always match each other.
        tap("pref_manage_2fa");
        Intent twoFa = nextStarted();
        assertEquals(BaseClient.url("https://account-portal.example/profile/mfa"), twoFa.getDataString());

        tap("pref_help");
        Intent help = nextStarted();
        assertEquals(OnlineHelpActivity.class.getName(), help.getComponent().getClassName());
        // Help opens the in-app help page with a URL that starts with the gr_link_ikb base.
        assertTrue(help.getStringExtra("IKB_HELP_URL").startsWith(context.getString(R.string.gr_link_ikb)));

        // The EULA link is the base link with the display locale appended, and a browser is
        // registered for exactly that URL.
        String eula = context.getString(R.string.gr_link_eula) + CommonUtils.getDispLocale(activity);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(eula)), browser());
        tap("pref_license");
        assertEquals(eula, nextStarted().getDataString());

        tap("pref_account_sign_out");
        // Sign-out must end the server session and the local login, then finish the activity and
        // start the welcome page.
        TestServer.await(() -> server.state.sessions.isEmpty() && !AccountStatusHelper.isCurrentLoggedIn(context));
        TestServer.await(() -> activity.isFinishing());
        assertEquals(WelcomePageActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A new activity replaces the finished one; lock-now starts the lock screen and finishes
        // the settings page.
        open();
        tap("pref_lock_now");
        assertEquals(ValidateMasterPassword.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void biometricSwitchTurnsOnAndOffAfterThePromptAndMarksALockout() throws Exception {
        // Without biometrics there is no row; enrolled while the list is open, a refresh keeps it away.
        ShadowBiometricManager biometrics = Shadow.extract(context.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        signInCloud();
        open();
        assertFalse(shown("pref_fingerprint"));
        biometrics.setCanAuthenticate(true);
        // The refresh broadcast is limited to this package, and the row must stay hidden after it;
        // it appears only once the list is reopened.
        context.sendBroadcast(new Intent(SettingsFragment.REFRESH).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown("pref_fingerprint"));
        open();
        // The preference key read below to see whether the lockout was recorded.
        String requireBio = ManageMyVPFragment.keyRequireBioAuth;

        tap("pref_fingerprint");
        TestServer.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // A lockout error: the test waits for the key to be set and expects the switch to stay
        // off.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        TestServer.await(() -> {
            // Each poll idles 100 ms so delayed callbacks from the prompt can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return AccountStatusHelper.myPref(context).read(requireBio, false);
        });
        assertFalse(row("pref_fingerprint").isSwitchChecked());

        tap("pref_fingerprint");
        TestServer.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // A successful prompt must turn on both the switch and fingerprint mode.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return row("pref_fingerprint").isSwitchChecked() && AccountStatusHelper.getFingerprintMode(context);
        });

        // Off asks first; the prompt follows the confirmation.
        tap("pref_fingerprint");
        // Presses the confirm button of the newest dialog to continue the off path.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        TestServer.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !row("pref_fingerprint").isSwitchChecked() && !AccountStatusHelper.getFingerprintMode(context);
        });
    }

    @Test
    public void allowScreenshotsSwitchTogglesFlagSecureAndSurvivesARestart() throws Exception {
        signInCloud();
        open();
        // The bitwise and isolates FLAG_SECURE: it equals the flag when set and 0 when cleared.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        tap("pref_allow_screenshots");
        assertTrue(AccountStatusHelper.getAllowScreenshots(context));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // A restart: the flag starts from its default and the app loads the stored choice.
        EnvProperty.ENABLE_SCREEN_CAPTURE = false;
        // Reruns Application.onCreate on the same instance, and the next activity must start
        // without FLAG_SECURE.
        context.onCreate();
        open();
        assertTrue(AccountStatusHelper.getAllowScreenshots(context) && row("pref_allow_screenshots").isSwitchChecked());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        tap("pref_allow_screenshots");
        assertFalse(AccountStatusHelper.getAllowScreenshots(context) || row("pref_allow_screenshots").isSwitchChecked());
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void dataLeakSwitchAndItsLearnMoreLink() throws Exception {
        signInCloud();
        open();
        DataLeakCheckingPreference dataLeak = fragment.findPreference("pref_dataleak_checking");
        // Data-leak checking starts on, and one tap must turn off both the switch and the DWMUtils
        // setting.
        assertTrue(dataLeak.isSwitchChecked());
        tap("pref_dataleak_checking");
        assertFalse(dataLeak.isSwitchChecked() || DWMUtils.getInstance(context).isDataLeakageCheckingEnabled());

        RecyclerView list = fragment.getListView();
        // The adapter implements PreferencePositionCallback, which gives the row's position by
        // key; scrolling there and idling binds the row so its view holder exists.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("pref_dataleak_checking");
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The Learn more view sits inside the row's own layout, so it is reached through the bound
        // item view.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pref_learn_more).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith(context.getString(R.string.gr_link_dwm_learn_more)));
    }

    @Test
    public void licenceRowsOfAPaidAnExpiredAndATrialLicence() throws Exception {
        signInCloud();
        // The first bean carries a service ID, yearly auto-renew and a SKU; the list must show the
        // yearly title, hide the purchase row and show subscription management.
        storeLicence("{subscription_info: {license_type: 1, expires: '2030/01/31', remain_days: '300'},"
                + " user_license: {license_info: {serviceID: 'RETAIL_FULL', autoRenew: 'true', autoRenewPeriod: 'yearly', skuName: 'directpass_yearly'}}}");
        open();
        assertEquals("Yearly Subscription", row("pref_account_license_type").getTitle().toString());
        assertFalse(shown("pref_account_purchase_option"));
        assertTrue(shown("pref_account_manage_subscription"));

        // Negative remain_days with type 2 must show Expired, a summary with the expiry date and
        // Buy Now, with no subscription management.
        storeLicence("{subscription_info: {license_type: 2, expires: '2024/01/31', remain_days: '-10'}}");
        open();
        assertEquals("Expired", row("pref_account_license_type").getTitle().toString());
        assertEquals("Valid until: 2024/01/31", row("pref_account_license_type").getSummary().toString());
        assertEquals("Buy Now", row("pref_account_purchase_option").getTitle().toString());
        assertFalse(shown("pref_account_manage_subscription"));

        AccountStatusHelper.logout(context);
        AccountStatusHelper.setLocalMode(context, true);
        // A local account gets a trial due date written directly into ACCOUNT_STATUS, and its
        // summary is checked only for the leading "Valid until: 20".
        context.getSharedPreferences("ACCOUNT_STATUS", Context.MODE_PRIVATE).edit().putLong("TRIAL_DUE_DATE", 1893456000000L).apply();
        open();
        assertEquals("Trial", row("pref_account_license_type").getTitle().toString());
        assertTrue(row("pref_account_license_type").getSummary().toString().startsWith("Valid until: 20"));
        // In local mode the purchase row shows the local-mode buy-now message.
        assertEquals(context.getString(R.string.account_buynow_msg_localmode), row("pref_account_purchase_option").getSummary().toString());
    }
}
