/*
 * Robolectric tests for the lock screen that checks the vault (master) password. setUp signs in on
 * the test server and recreates the local state that sign-in and vault-password creation leave
 * behind. That state is the session in EnvProperty and AccountStatusHelper, the account info, and
 * a master-password table built from PIN with the hint "my dog", held both on the server and
 * locally. launch builds the screen, submit enters a pin and idles a second, and awaitNext polls
 * until a new activity starts. The tests cover unlocking followed by a password change and a
 * settings sync, wrong attempts up to the countdown, biometric unlock, sign-out and legacy
 * migration through the screen's WebView bridge.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.test.core.app.ApplicationProvider;

import com.pelsavio.directpass.NativeMethodPool;
import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.SettingsForceTask;
import com.pelsavio.directpass.TestServer;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.fragment.settings.SettingsFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.CryptoBiometricPrompt;
import com.pelsavio.directpass.helper.FakeAndroidKeyStore;
import com.pelsavio.directpass.helper.VaultPasswordHelper;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.server.ReplacementServer;
import stubs.server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class ValidateMasterPasswordTest {
    /**
     * PIN is the vault password in the table, and in the migration tests it is also the server's
     * legacy pin.
     */
    private static final String PIN = "Vault#Pass1";
    private final Context context = ApplicationProvider.getApplicationContext();
    private ReplacementServer server;
    private ServerState.Account account;
    private String session;
    /**
     * Set by launch; tearDown closes it only when it has been set.
     */
    private ActivityController<ValidateMasterPassword> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.addAccount("ann@example.com", "Secret#1");
        account = server.state.account("ann@example.com");
        JSONObject signin = TestServer.signIn("ann@example.com", "Secret#1");
        // What sign-in and the vault-password creation leave behind.
        session = signin.getString("ci_session");
        // The session goes into the static EnvProperty fields as well as local storage, since both
        // are read by the code under test.
        EnvProperty.CI_SESSION = session;
        EnvProperty.SESSION_KEY = "";
        AccountStatusHelper.setCISession(context, session, false);
        AccountStatusHelper.setLoggedIn(context, true);
        AccountStatusHelper.setAccountInfo(context, "ann@example.com", account.caid);
        // The table is built by the native code from PIN, and the same value is stored on the
        // server and locally, so validation and later changes work on matching data.
        account.masterPasswordTable = NativeMethodPool.CreatePin(PIN, PIN, "my dog", account.caid, "", "");
        account.masterPasswordHint = "my dog";
        AccountStatusHelper.setMPtable(context, account.masterPasswordTable);
        AccountStatusHelper.setMPHint(context, "my dog");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.close();
        }
        TestServer.stop();
    }

    private ValidateMasterPassword launch() {
        controller = Robolectric.buildActivity(ValidateMasterPassword.class).setup();
        return controller.get();
    }

    static void submit(ValidateMasterPassword page, String pin) {
        ((EditText) page.findViewById(R.id.master_password_validate)).setText(pin);
        page.findViewById(R.id.master_password_validate_submit).performClick();
        // Idles the main looper for a second, so the click handling and any short delays have run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String awaitNext(Activity activity) throws InterruptedException {
        TestServer.await(() -> {
            // Each poll advances the paused main looper 100 ms, so delayed navigation can happen
            // while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rightPasswordUnlocksForAChangeAndOpensTheConsoleWhoseSettingsSync() throws Exception {
        // Clears the static table, so the test starts without one held in memory.
        EnvProperty.MASTERPIN_TABLE = null;
        ValidateMasterPassword page = launch();
        submit(page, PIN);

        assertEquals(IDSafeMainConsoleWebView.class.getName(), awaitNext(page));
        // A successful unlock stores the plain pin locally, and the change below relies on it as
        // the old password.
        assertEquals(PIN, AccountStatusHelper.getMasterPin(context));
        assertTrue(page.isFinishing());
        // A vault-password change starts from the unlocked table.
        EnvProperty.OLD_PASSWORD = PIN;
        // changePassword returns true once the change starts, and the upload finishes afterwards.
        assertTrue(VaultPasswordHelper.INSTANCE.changePassword(context, "New#Pass2", ""));
        // Waits until the server's table validates with the new password, which shows the changed
        // table reached the server.
        TestServer.await(() -> CommonUtils.validateMasterPassword(context, account.masterPasswordTable, "New#Pass2", ""));
        // The lock screen is paused and stopped before the console is built, as it would be when
        // the console comes to the front.
        controller.pause().stop();

        // The console's settings entry; there "Sync now" fetches and shows the sync time.
        IDSafeMainConsoleWebView console = Robolectric.buildActivity(IDSafeMainConsoleWebView.class).setup().get();
        shadowOf(console).clickMenuItem(IDSafeMainConsoleWebView.MENU_SETTINGS);
        // The settings menu item starts SettingsActivity, which is built from the very intent the
        // console started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(console).getNextStartedActivity()).setup().get();
        // The settings fragment is hosted in R.id.main_view, and the sync entry is looked up by
        // its key.
        Preference sync = ((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.main_view)).findPreference("pref_sync_now");
        // The summary is empty before any sync has run.
        assertEquals("", sync.getSummary().toString());
        sync.performClick();
        // After the sync finishes, the summary becomes the last-sync label, a space and then the
        // time.
        TestServer.await(() -> sync.getSummary().toString().startsWith(context.getString(R.string.sync_data_last_sync_time) + " "));
    }

    @Test
    public void wrongPasswordShowsTheHintAndTheFifthOpensTheCountdown() throws Exception {
        ValidateMasterPassword page = launch();
        submit(page, "wrong");
        TextView hint = page.findViewById(R.id.hint_view);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // A wrong attempt shows the stored hint prefixed with "Hint: ".
        assertEquals("Hint: my dog", hint.getText().toString());

        // Attempts two to four keep the user on the lock screen, so the fifth wrong attempt in a
        // row is the one that opens the countdown.
        for (int i = 2; i <= 4; i++) {
            submit(page, "wrong");
        }
        assertNull(shadowOf(page).peekNextStartedActivity());
        submit(page, "wrong");
        assertEquals(ValidateMasterPasswordCountDown.class.getName(), awaitNext(page));
        assertTrue(page.isFinishing());
    }

    @Test
    @Config(shadows = CryptoBiometricPrompt.class)
    public void biometricUnlockOpensTheConsole() throws Exception {
        FakeAndroidKeyStore.install();
        Shadow.<ShadowBiometricManager>extract(context.getSystemService(BiometricManager.class)).setCanAuthenticate(true);
        AccountStatusHelper.setMasterPin(context, PIN);
        // With fingerprint mode on, the prompt appears as soon as the screen launches, so the test
        // never taps anything before waiting for it.
        AccountStatusHelper.setFingerprintMode(context, true);
        ValidateMasterPassword page = launch();
        TestServer.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        CryptoBiometricPrompt.succeed();

        assertEquals(IDSafeMainConsoleWebView.class.getName(), awaitNext(page));
    }

    @Test
    public void signOutEndsTheSessionAndOpensTheWelcomePage() throws Exception {
        ValidateMasterPassword page = launch();
        page.findViewById(R.id.account_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The account option opens an alert dialog, and in that dialog the negative button is the
        // sign-out action.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(WelcomePageActivity.class.getName(), awaitNext(page));
        // Sign-out ends the session on the server and resets the local session and table to empty
        // strings.
        assertFalse(server.state.sessions.containsKey(session));
        assertFalse(AccountStatusHelper.isCurrentLoggedIn(context));
        assertEquals("", AccountStatusHelper.getCISession(context));
        assertEquals("", AccountStatusHelper.getMPtable(context));
    }

    /** The lock screen of a legacy account, with the hidden migration page loaded. */
    private ValidateMasterPassword.JSHandler launchMigration() {
        // The server holds a legacy pin, and a successful migration is expected to clear it.
        account.legacyPin = PIN;
        AccountStatusHelper.setNeedMigration(context, "true");
        // An empty table and hint mean the account has no table in the new format yet.
        AccountStatusHelper.setMPtable(context, "");
        AccountStatusHelper.setMPHint(context, "");
        ValidateMasterPassword page = launch();
        // The WebView sits in a private field, so it is read by reflection.
        WebView webview = ReflectionHelpers.getField(page, "webview");
        ShadowWebView shadow = shadowOf(webview);
        assertEquals(BaseClient.url("https://vault-service.example/migration"), shadow.getLastLoadedUrl());
        // Robolectric's WebView does not run page loads, so the client's onPageStarted is called
        // by hand to trigger what the screen does when the migration page starts.
        shadow.getWebViewClient().onPageStarted(webview, shadow.getLastLoadedUrl(), null);
        // The bridge object the screen registered under the name JSHandler, which the page would
        // call to report results.
        return (ValidateMasterPassword.JSHandler) shadow.getJavascriptInterface("JSHandler");
    }

    /** What the page's migration(pin) does: post the pin and hand the answer to the bridge. */
    private void migrate(ValidateMasterPassword.JSHandler bridge, String pin) throws Exception {
        // The pin is entered on the screen first, so the screen has it by the time the bridge
        // reports the answer.
        submit(controller.get(), pin);
        Request request = new Request.Builder().url(BaseClient.url("https://vault-service.example/api/migrate"))
                .header("Cookie", "ci_session=" + session)
                .post(RequestBody.create(new JSONObject().put("pin", pin).toString(), MediaType.get("application/json"))).build();
        JSONObject answer = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
        // A returncode of "0" is reported as migrationSuccess and any other value as
        // migrationError, with the whole JSON answer as the message.
        bridge.PostMessageToNative(answer.getString("returncode").equals("0") ? "migrationSuccess" : "migrationError", answer.toString());
    }

    @Test
    public void migrationRunsTheChainAndUnlocks() throws Exception {
        migrate(launchMigration(), PIN);

        ValidateMasterPassword page = controller.get();
        assertEquals(MigrationPopupActivity.class.getName(), awaitNext(page));
        // On success the server's legacy pin is cleared, the migration flag is reset, a new table
        // is stored and the pin is kept locally.
        assertNull(account.legacyPin);
        assertFalse(AccountStatusHelper.getNeedMigration(context));
        assertFalse(AccountStatusHelper.getMPtable(context).isEmpty());
        assertEquals(PIN, AccountStatusHelper.getMasterPin(context));

        Robolectric.buildActivity(MigrationPopupActivity.class).setup().get().finish();
        // Once the popup has finished, pausing and resuming the lock screen lets it continue on to
        // the console.
        controller.pause().resume();
        assertEquals(IDSafeMainConsoleWebView.class.getName(), awaitNext(page));
    }

    @Test
    public void migratedAccountWithAnExpiredLicenceSignsInAgain() throws Exception {
        // A negative number of remaining days means the account's licence has already run out.
        account.licenseRemainDays = -1;
        // Runs the settings task once before migrating, so the app has fetched the account's
        // settings with the expired licence.
        new SettingsForceTask(context, false, session).execute();
        migrate(launchMigration(), PIN);

        ValidateMasterPassword page = controller.get();
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WelcomePageActivity.class.getName(), next.getComponent().getClassName());
        // The welcome page is opened with EXTRA_SigninDirectly set to true.
        assertTrue(next.getBooleanExtra(WelcomePageActivity.EXTRA_SigninDirectly, false));

        // There the signed-in user is not routed back to the lock screen: accepting signs in again.
        AccountStatusHelper.acceptEula();
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<WelcomePageActivity> welcome = Robolectric.buildActivity(WelcomePageActivity.class, next).setup();
        // Twenty rounds of a 50 ms sleep followed by idling the main looper give background work
        // about a second to post its results before the check below.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(welcome.get()).peekNextStartedActivity());
        welcome.get().findViewById(R.id.welcome_accept_and_continue).performClick();
        // Accepting starts the OpenID authorization for a result, which is the new sign-in.
        assertEquals(OIDAuthHelper.ACTION_AUTHORIZE, shadowOf(welcome.get()).getNextStartedActivityForResult().intent.getAction());
        welcome.close();
    }

    @Test
    public void migrationWithAWrongPasswordShowsTheHint() throws Exception {
        migrate(launchMigration(), "wrong");
        shadowOf(Looper.getMainLooper()).idle();

        TextView hint = controller.get().findViewById(R.id.hint_view);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Hint: my dog", hint.getText().toString());
        // A wrong pin shows the hint on the lock screen and leaves the server's legacy pin in
        // place.
        assertEquals(PIN, account.legacyPin);
    }
}
