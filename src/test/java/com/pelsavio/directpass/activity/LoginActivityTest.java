/*
 * Robolectric tests of the sign-in page against a test server whose first account has SMS and
 * e-mail as second factors and a phone number. signIn types the credentials, taps sign in and
 * returns the intent of the page that opens next. The tests check the two-factor page and its
 * config, direct sign-in for an account without a second factor, the error an empty reCAPTCHA
 * token brings, and a setup page that opens in a browser only outside local mode. Every page built
 * by launch is recorded in pages and closed in tearDown before the server stops.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaCheckAccountResponse;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaUtils;
import com.pelsavio.directpass.TestServer;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.sso.SsoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ReplacementServer server;
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Each controller launch builds, closed in tearDown.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.addAccount("ann@example.com", "Secret#1");
        server.state.account("ann@example.com").mfaMethods.addAll(Arrays.asList("sms", "email"));
        server.state.account("ann@example.com").mfaPhone = "+1 555 0100";
    }

    @After
    public void tearDown() {
        pages.forEach(ActivityController::close);
        TestServer.stop();
    }

    private LoginActivity launch() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        pages.add(controller);
        return controller.get();
    }

    /** Types account and password on the sign-in page and taps sign in: the page it opens next. */
    static Intent signIn(LoginActivity page, String account, String password) throws InterruptedException {
        ((EditText) page.findViewById(R.id.login_account_edittext)).setText(account);
        ((EditText) page.findViewById(R.id.login_password_edittext)).setText(password);
        page.findViewById(R.id.login_signin_button).performClick();
        // peek waits without taking the intent; getNextStartedActivity then takes it.
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void accountCheckOpensTheTwoFactorPageWithTheConfig() throws Exception {
        Intent next = signIn(launch(), "ann@example.com", "Secret#1");

        assertEquals(TwoFactorAuthenticationActivity.class.getName(), next.getComponent().getClassName());
        MfaCheckAccountResponse.DataBean.MfaConfig config =
                (MfaCheckAccountResponse.DataBean.MfaConfig) next.getSerializableExtra(MfaUtils.EXTRA_MFA_CONFIG);
        assertEquals(Arrays.asList("sms", "email"), config.getMfaMethod());
        assertEquals("+1 555 0100", config.getSmsPhoneNumber());
        // The reCAPTCHA stand-in's token passed the server's check, which opened a session awaiting 2FA.
        assertTrue(EnvProperty.Set_Cookie_STR.startsWith("ci_session=" + EnvProperty.CI_SESSION));
        assertNull(server.state.sessions.get(EnvProperty.CI_SESSION));
    }

    @Test
    public void accountWithoutTwoFactorSignsInDirectly() throws Exception {
        server.addAccount("bob@example.com", "Secret#2");
        Intent next = signIn(launch(), "bob@example.com", "Secret#2");

        assertEquals("com.pelsavio.directpass.activity.GenerateVPActivity", next.getComponent().getClassName());
        // The stored session id maps to the second account on the server.
        assertEquals("bob@example.com", server.state.sessions.get(AccountStatusHelper.getCISession(context)).email);
        String clientToken = SsoUtils.getClientToken(context);
        // The client token kept on the device matches a credential the server recorded for the
        // second account.
        assertTrue(server.state.credentials.values().stream().anyMatch(c -> c.clientToken.equals(clientToken) && c.account.email.equals("bob@example.com")));
    }

    @Test
    public void checkWithoutReCaptchaTokenShowsTheReCaptchaError() throws Exception {
        LoginActivity page = launch();
        // An empty fourth argument means no reCAPTCHA token.
        MfaUtils.checkAccount(page, "ann@example.com", "Secret#1", "");
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.login_dialog_signin_err_message_title), shadowOf(dialog).getTitle().toString());
        // The dialog's message is read from the first child of its view.
        String text = ((TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getText().toString();
        assertTrue(text, text.contains("Code: 96000001."));
    }

    @Test
    public void setupPageOpensInTheBrowserExceptInLocalMode() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        // Registers an activity that handles http VIEW intents in the test's package manager, so
        // the setup page's link resolves to it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, filter);
        LoginActivity page = launch();

        MfaUtils.start2faSetupPage(page, "settings");
        // The setup page URL is the server's base URL plus the MFA profile path.
        assertEquals(server.getBaseUrl() + "/account-portal/profile/mfa", shadowOf(page).getNextStartedActivity().getDataString());

        AccountStatusHelper.setLocalMode(context, true);
        MfaUtils.start2faSetupPage(page, "settings");
        // In local mode no activity is started, so nothing is left to read.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
