/*
 * Drives the welcome page under Robolectric against a local test server that is started fresh
 * before each test. The tests cover first-run consent, sign-in and sign-up through the
 * identity-provider stub, legal links, returning users reaching their lock screen, the
 * single-sign-on chooser and a stale session. Pages are launched through open, which records their
 * controllers in pages so that tearDown closes them, deletes the shared token rows and stops the
 * server. Asynchronous work is waited on with TestServer.await, and awaitNextActivity lets tests
 * see the first explicit activity a page starts. Server sessions and accounts are read back
 * through server.state.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.pelsavio.directpass.NativeMethodPool;
import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.TestServer;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.sso.SsoUtils;
import com.pelsavio.directpass.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.oidc.AuthorizationActivity;
import stubs.server.ReplacementServer;
import stubs.server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class WelcomePageActivityTest {
    private ReplacementServer server;
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server holding one known account, and the sign-in tests reuse its
        // address and password to obtain tokens and sessions.
        server = TestServer.start();
        server.addAccount("ann@example.com", "Secret#1");
    }

    @After
    public void tearDown() {
        // Closes every activity opened through open, then deletes all rows under SsoUtils.TOKENS,
        // because a null selection matches every row; this includes the row the chooser test
        // inserts.
        pages.forEach(ActivityController::close);
        context.getContentResolver().delete(SsoUtils.TOKENS, null, null);
        TestServer.stop();
    }

    /**
     * Controllers of every page opened through open, in launch order, so pages.get(0) is the first
     * page a test launched.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    private WelcomePageActivity launch() {
        return open(WelcomePageActivity.class, null);
    }

    private <T extends Activity> T open(Class<T> page, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so the returned
        // page is already showing; a null intent lets Robolectric build a default one for the
        // class.
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        pages.add(controller);
        return controller.get();
    }

    /** The next activity the page starts, past the notification-permission request. */
    private static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        // Polls until the peeked intent names a component. An intent without a component is popped
        // so the next poll sees the one behind it, while an explicit intent is only peeked, so the
        // final getNextStartedActivity returns it.
        TestServer.await(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(activity).getNextStartedActivity();
            }
            return next != null && next.getComponent() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunAcceptStoresConsentAndOffersSignIn() {
        WelcomePageActivity page = launch();
        // On a first run, accepting must record the EULA both in AccountStatusHelper and in the
        // page's own preference, clear the first-launch flag and reveal the sign-in/create-account
        // view.
        page.findViewById(R.id.welcome_accept_and_continue).performClick();

        assertTrue(AccountStatusHelper.eulaAccepted());
        assertTrue(page.getPrefValue("EULA_ACCEPTED"));
        assertFalse(CommonUtils.isFirstTimeLaunched(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.signin_createaccount_view).getVisibility());

        page.findViewById(R.id.signin_createaccount_button).performClick();
        // Sign-in is started for a result, so it is read from the for-result queue; the authorize
        // URI's action parameter is sign_in here and sign_up for the create-account link.
        Intent authorize = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(OIDAuthHelper.ACTION_AUTHORIZE, authorize.getAction());
        assertEquals("sign_in", authorize.getData().getQueryParameter("action"));
    }

    @Test
    public void bufferedTokenSignsInAutomatically() throws Exception {
        // A real refresh token from the server is buffered in the OID_AUTO_SIGNIN_BUF preferences,
        // and commit writes it synchronously so the page can see it when it launches.
        String refreshToken = TestServer.tokens("ann@example.com", "Secret#1").getString("refresh_token");
        context.getSharedPreferences("OID_AUTO_SIGNIN_BUF", Context.MODE_PRIVATE).edit()
                .putString("account", "ann@example.com").putString("token", refreshToken).commit();
        WelcomePageActivity page = launch();
        page.findViewById(R.id.welcome_accept_and_continue).performClick();

        Intent next = awaitNextActivity(page);
        assertEquals("com.pelsavio.directpass.activity.GenerateVPActivity", next.getComponent().getClassName());
        // The server's session under EnvProperty.CI_SESSION must belong to the buffered account,
        // the same session must be stored locally, and the buffer must be empty afterwards.
        assertEquals("ann@example.com", server.state.sessions.get(EnvProperty.CI_SESSION).email);
        assertEquals(EnvProperty.CI_SESSION, AccountStatusHelper.getCISession(context));
        assertTrue(context.getSharedPreferences("OID_AUTO_SIGNIN_BUF", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void newAccountIsCreatedAtTheIdentityProviderAndSignedIn() throws Exception {
        WelcomePageActivity page = launch();
        page.findViewById(R.id.welcome_accept_and_continue).performClick();
        page.findViewById(R.id.create_account_link).performClick();
        Intent authorize = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("sign_up", authorize.getData().getQueryParameter("action"));

        // The identity-provider stub runs on a copy of the authorize intent; once it is finishing,
        // its result intent is handed to the welcome page as the RESULT_OK answer to the original
        // request.
        AuthorizationActivity provider = Robolectric.buildActivity(AuthorizationActivity.class, new Intent(authorize)).setup().get();
        provider.account.setText("new@example.com");
        provider.password.setText("Fresh#22");
        provider.submit.performClick();
        TestServer.await(provider::isFinishing);
        shadowOf(page).receiveResult(authorize, Activity.RESULT_OK, shadowOf(provider).getResultIntent());

        Intent next = awaitNextActivity(page);
        assertEquals("com.pelsavio.directpass.activity.GenerateVPActivity", next.getComponent().getClassName());
        assertNotNull(server.state.account("new@example.com"));
        assertTrue(AccountStatusHelper.isCurrentLoggedIn(context));
    }

    @Test
    public void legalLinksOpenTheBrowserWithTheLocale() {
        // Registers an activity that resolves https VIEW intents in the default category, so the
        // page's link clicks resolve to something to start.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, filter);
        WelcomePageActivity page = launch();

        // Ids and expected URLs are paired by index, and each URL carries locale=en-US, the locale
        // Robolectric runs with by default.
        int[] links = {R.id.welcome_license_agreement, R.id.welcome_privacy_notice, R.id.welcome_dcn};
        String[] urls = {"https://legal.example/eula?locale=en-US", "https://legal.example/privacy?locale=en-US",
                "https://legal.example/dcn?locale=en-US"};
        for (int i = 0; i < links.length; i++) {
            page.findViewById(links[i]).performClick();
            Intent view = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
    }

    /**
     * Puts the app in a signed-in state before launch: EULA accepted, logged in, and the given
     * session stored; the trial test passes an empty session.
     */
    private WelcomePageActivity launchSignedIn(String ciSession) {
        AccountStatusHelper.acceptEula();
        AccountStatusHelper.setLoggedIn(context, true);
        AccountStatusHelper.setCISession(context, ciSession, false);
        return launch();
    }

    @Test
    public void returningUserUnlocksWithTheVaultPasswordTheServerHolds() throws Exception {
        JSONObject signin = TestServer.signIn("ann@example.com", "Secret#1");
        ServerState.Account ann = server.state.account("ann@example.com");
        // Gives the server account a vault-password table built natively from the password, its
        // confirmation, the hint "my dog" and the account's caid; the lock screen later checks
        // typed passwords against it.
        ann.masterPasswordTable = NativeMethodPool.CreatePin("Vault#Pass1", "Vault#Pass1", "my dog", ann.caid, "", "");

        WelcomePageActivity page = launchSignedIn(signin.getString("ci_session"));
        Intent next = awaitNextActivity(page);
        assertEquals(ValidateMasterPassword.class.getName(), next.getComponent().getClassName());
        ValidateMasterPassword lock = open(ValidateMasterPassword.class, next);
        // A wrong password comes first, so the hint set above must appear; the right password then
        // leads to the main console.
        ValidateMasterPasswordTest.submit(lock, "Vault#Pass");
        assertEquals("Hint: my dog", ((TextView) lock.findViewById(R.id.hint_view)).getText().toString());
        ValidateMasterPasswordTest.submit(lock, "Vault#Pass1");
        assertEquals(IDSafeMainConsoleWebView.class.getName(), ValidateMasterPasswordTest.awaitNext(lock));
    }

    @Test
    public void returningTrialUserReachesItsLockScreenStillSignedIn() throws Exception {
        // In local mode the table is kept on the device, and the test checks that both the login
        // flag and the stored table are unchanged when the lock screen is reached.
        AccountStatusHelper.setLocalMode(context, true);
        String localTable = NativeMethodPool.CreatePin("Local#pin1", "Local#pin1", "", "local-id", "", "");
        AccountStatusHelper.setMPtable(context, localTable);
        WelcomePageActivity page = launchSignedIn("");
        assertEquals(ValidateMasterPassword.class.getName(), awaitNextActivity(page).getComponent().getClassName());
        assertTrue(AccountStatusHelper.isCurrentLoggedIn(context));
        assertEquals(localTable, AccountStatusHelper.getMPtable(context));
    }

    @Test
    public void signOnChooserSignsInWithAnotherAppsAccount() throws Exception {
        // One token row, shaped like another app's published account, gives the chooser an entry
        // to offer.
        ContentValues row = new ContentValues();
        row.put(SsoUtils.COLUMN_APP_ID, "1");
        row.put(SsoUtils.COLUMN_ACCOUNT, "ann@example.com");
        row.put(SsoUtils.COLUMN_TOKEN, TestServer.tokens("ann@example.com", "Secret#1").getString("refresh_token"));
        context.getContentResolver().insert(SsoUtils.TOKENS, row);
        AccountStatusHelper.acceptEula();
        // The EULA is accepted and the first launch recorded beforehand, so the page goes straight
        // to showing the sign-in button.
        CommonUtils.setFirstTimeLaunched(context);
        WelcomePageActivity page = launch();
        page.findViewById(R.id.signin_createaccount_button).performClick();
        Intent chooser = awaitNextActivity(page);
        assertEquals(SsoLoginActivity.class.getName(), chooser.getComponent().getClassName());

        SsoLoginActivity sso = open(SsoLoginActivity.class, chooser);
        // The chooser builds its buttons in code: the first child of the content view holds one
        // button per account, so index 0 is the row inserted above.
        ViewGroup chooserButtons = (ViewGroup) ((ViewGroup) sso.findViewById(android.R.id.content)).getChildAt(0);
        Button account = (Button) chooserButtons.getChildAt(0);
        assertEquals("ann@example.com", account.getText().toString());
        account.performClick();
        assertEquals(GenerateVPActivity.class.getName(), awaitNextActivity(sso).getComponent().getClassName());
        assertEquals("ann@example.com", server.state.sessions.get(EnvProperty.CI_SESSION).email);
        // Back on the welcome page, a later sign-in's answer reaches it again.
        pages.get(0).pause().resume();
        assertTrue(EventBus.getDefault().isRegistered(page));
    }

    @Test
    public void unknownSessionIsClearedAndReported() throws Exception {
        WelcomePageActivity page = launchSignedIn("stale-session");
        // The server does not know stale-session, so the page clears the stored session; the wait
        // ends once it is empty.
        TestServer.await(() -> AccountStatusHelper.getCISession(context).isEmpty());

        ViewGroup message = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String text = ((TextView) message.getChildAt(0)).getText().toString();
        // The alert's first child holds the message, and the full text is passed as the assertion
        // message so a missing code suffix shows what appeared instead.
        assertTrue(text, text.endsWith("94010001"));
        assertFalse(AccountStatusHelper.isCurrentLoggedIn(context));
        assertEquals("", AccountStatusHelper.getCISession(context));
        // The page reports the error and signs out, but stays open.
        assertFalse(page.isFinishing());
    }
}
