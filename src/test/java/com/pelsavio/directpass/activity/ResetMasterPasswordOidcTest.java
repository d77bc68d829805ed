/*
 * Robolectric tests for the master-password reset screen, which confirms the user through an
 * OpenID re-authentication. setUp starts the test server and creates an account whose
 * master-password table is set both on the server and locally, then saves tokens fetched for the
 * same credentials. reAuthenticate taps Next, checks the authorize intent, fills in the stub
 * provider page with a password and hands its result back to the screen. The two tests then check
 * each outcome: a correct password clears the table and opens vault-password creation, while a
 * wrong one shows an error and keeps the table.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.pelsavio.directpass.OpenID.MyAccountInfoBean;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.TestServer;
import com.pelsavio.directpass.helper.AccountStatusHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubs.oidc.AuthorizationActivity;
import stubs.server.ReplacementServer;
import stubs.server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class ResetMasterPasswordOidcTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private ServerState.Account account;
    /**
     * Assigned only in reAuthenticate, and tearDown closes it, so every test has to call
     * reAuthenticate first.
     */
    private ActivityController<ResetMasterPasswordOidc> controller;

    @Before
    public void setUp() throws Exception {
        ReplacementServer server = TestServer.start();
        server.addAccount("ann@example.com", "Secret#1");
        account = server.state.account("ann@example.com");
        // A non-null table lets the tests tell the two outcomes apart: reset sets it to null, and
        // a failed attempt leaves it as it is.
        account.masterPasswordTable = "{\"Initiator\":\"old\"}";
        // The local copy matches the server's, and the success test expects it to read back as an
        // empty string afterwards.
        AccountStatusHelper.setMPtable(context, account.masterPasswordTable);
        JSONObject tokens = TestServer.tokens("ann@example.com", "Secret#1");
        // Saves the access and refresh tokens under PWM_ANDROID, so the screen starts from a
        // signed-in state for this account.
        MyAccountInfoBean.save(context, "PWM_ANDROID", tokens.getString("access_token"), tokens.getString("refresh_token"));
    }

    @After
    public void tearDown() {
        controller.close();
        TestServer.stop();
    }

    /** Taps Next and answers the identity provider's re-authentication page with the password. */
    private ResetMasterPasswordOidc reAuthenticate(String password) throws Exception {
        // setup() drives create, start and resume, so the confirm button exists before it is
        // clicked.
        controller = Robolectric.buildActivity(ResetMasterPasswordOidc.class).setup();
        ResetMasterPasswordOidc page = controller.get();
        page.findViewById(R.id.reset_master_password_confirm_btn).performClick();
        Intent authorize = shadowOf(page).getNextStartedActivityForResult().intent;
        // Drains the plain started-activity queue as well, so the later peekNextStartedActivity
        // only sees what the screen starts after the provider answers.
        shadowOf(page).getNextStartedActivity();
        assertEquals("re_auth", authorize.getData().getQueryParameter("action"));
        // The login_hint must be the account's caid, so the provider re-authenticates the same
        // user who is already signed in.
        assertEquals(account.caid, authorize.getData().getQueryParameter("login_hint"));

        AuthorizationActivity provider = Robolectric.buildActivity(AuthorizationActivity.class, new Intent(authorize)).setup().get();
        provider.account.setText("ann@example.com");
        provider.password.setText(password);
        provider.submit.performClick();
        // Submitting on the provider page completes asynchronously; the provider finishes once it
        // has set its result intent, which is read on the next line.
        TestServer.await(provider::isFinishing);
        // Delivers the provider's result to the screen as the answer to the authorize request it
        // started.
        shadowOf(page).receiveResult(authorize, Activity.RESULT_OK, shadowOf(provider).getResultIntent());
        return page;
    }

    @Test
    public void resetWithTheTokenClearsTheMasterPasswordAndOpensVaultPasswordCreation() throws Exception {
        ResetMasterPasswordOidc page = reAuthenticate("Secret#1");
        // The reset runs after the result arrives and not at once, so the test waits until the
        // screen starts its next activity.
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("com.pelsavio.directpass.activity.GenerateVPActivity", next.getComponent().getClassName());
        // The server-side table is cleared to null, while the local copy is expected back as an
        // empty string.
        assertNull(account.masterPasswordTable);
        assertEquals("", AccountStatusHelper.getMPtable(context));
    }

    @Test
    public void failedReAuthenticationShowsTheErrorAndKeepsTheMasterPassword() throws Exception {
        ResetMasterPasswordOidc page = reAuthenticate("wrong");
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Advances the main looper by 500 ms, so delayed UI work such as hiding the progress
        // marker has run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The dialog's message sits in the first child of its custom view, and its text ends with
        // the provider's access_denied error.
        ViewGroup message = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String text = ((TextView) message.getChildAt(0)).getText().toString();
        assertTrue(text, text.endsWith("access_denied"));
        assertEquals(View.GONE, page.findViewById(R.id.marker_progress).getVisibility());
        assertNotNull(account.masterPasswordTable);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
