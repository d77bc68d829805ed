/*
 * Robolectric tests for the two-factor page that follows sign-in, for an account with SMS and
 * email methods. openTwoFactorPage signs in through LoginActivityTest.signIn and builds the
 * two-factor page from the intent that sign-in returns. It keeps every controller in pages so
 * tearDown can close them. sentCode waits until the server has recorded a code for the current
 * session and method. verify types a code and taps verify. The tests cover a correct code, a wrong
 * code, switching to email, a resend that comes too soon and the back key.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.pelsavio.directpass.R;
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
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class TwoFactorAuthenticationActivityTest {
    private ReplacementServer server;
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Holds both the login and the two-factor controllers for each test, so tearDown can close all
     * of them before stopping the server.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.addAccount("ann@example.com", "Secret#1");
        // The tests expect an SMS code to be sent without any choice, and email to be reachable
        // through the method chooser.
        server.state.account("ann@example.com").mfaMethods.addAll(Arrays.asList("sms", "email"));
        // Gives the SMS method a phone number on the account.
        server.state.account("ann@example.com").mfaPhone = "+1 555 0100";
    }

    @After
    public void tearDown() {
        pages.forEach(ActivityController::close);
        TestServer.stop();
    }

    /** Signs in on the sign-in page and opens the two-factor page it leads to. */
    private TwoFactorAuthenticationActivity openTwoFactorPage() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        pages.add(login);
        // signIn returns the intent that the login page started next, and the two-factor page is
        // built from it.
        Intent next = LoginActivityTest.signIn(login.get(), "ann@example.com", "Secret#1");
        ActivityController<TwoFactorAuthenticationActivity> page = Robolectric.buildActivity(TwoFactorAuthenticationActivity.class, next).setup();
        pages.add(page);
        return page.get();
    }

    private String sentCode(String method) throws InterruptedException {
        // The server keys mfaCodes by session and method joined with a space; for example, session
        // abc and method sms give the key "abc sms".
        String key = EnvProperty.CI_SESSION + " " + method;
        // The code is sent in the background after the page opens, so this waits for the server to
        // record it.
        TestServer.await(() -> server.state.mfaCodes.containsKey(key));
        return server.state.mfaCodes.get(key);
    }

    /**
     * Package-private and static so that other tests in this package can enter a code on the same
     * page.
     */
    static void verify(TwoFactorAuthenticationActivity page, String code) {
        ((EditText) page.findViewById(R.id.input_2fa_verification_code)).setText(code);
        page.findViewById(R.id.btn_2fa_verify_code).performClick();
    }

    @Test
    public void sentCodeVerifiesAndSignsIn() throws Exception {
        TwoFactorAuthenticationActivity page = openTwoFactorPage();
        verify(page, sentCode("sms"));

        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("com.pelsavio.directpass.activity.GenerateVPActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // A correct code binds the session to the account's email on the server and stores the
        // same session locally.
        assertEquals("ann@example.com", server.state.sessions.get(EnvProperty.CI_SESSION).email);
        assertEquals(EnvProperty.CI_SESSION, AccountStatusHelper.getCISession(context));
        assertTrue(AccountStatusHelper.isCurrentLoggedIn(context));
        String clientToken = SsoUtils.getClientToken(context);
        // The client token kept on the device must match one of the credentials the server issued.
        assertTrue(server.state.credentials.values().stream().anyMatch(c -> c.clientToken.equals(clientToken)));
    }

    @Test
    public void wrongCodeIsRefusedWithItsErrorText() throws Exception {
        TwoFactorAuthenticationActivity page = openTwoFactorPage();
        String code = sentCode("sms");
        // Picks a code that cannot equal the sent one: "000001" when the server sent "000000",
        // otherwise "000000".
        verify(page, code.equals("000000") ? "000001" : "000000");

        TextView error = page.findViewById(R.id.text_2fa_error_msg);
        TestServer.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.two_fa_error_wrong_code), error.getText().toString());
        // No session is recorded for a refused code, and the page stays open so the user can try
        // again.
        assertNull(server.state.sessions.get(EnvProperty.CI_SESSION));
        assertFalse(page.isFinishing());
    }

    @Test
    public void anotherMethodIsChosenAndItsCodeSent() throws Exception {
        TwoFactorAuthenticationActivity page = openTwoFactorPage();
        // Waits for the first SMS code, so the switch happens after the initial send.
        sentCode("sms");
        TextView bar = page.findViewById(R.id.btn_2fa_actionbar_resend_or_choose_another_method);
        // The bar text is a Spanned with clickable links: index 0 is used as resend in
        // resendTooSoonIsThrottled, and index 1 opens the method chooser here.
        ClickableSpan[] links = ((Spanned) bar.getText()).getSpans(0, bar.getText().length(), ClickableSpan.class);
        links[1].onClick(bar);

        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.btn_2fa_method_email).performClick();
        chooser.findViewById(R.id.btn_2fa_method_continue).performClick();

        // Waiting for an email code for the same session shows that continuing in the chooser sent
        // a new code by email.
        sentCode("email");
        String description = ((TextView) page.findViewById(R.id.text_2fa_desc)).getText().toString();
        assertEquals(context.getString(R.string.two_fa_email_desc, "ann@example.com"), description);
        // The chooser is dismissed once a method has been chosen and continued.
        assertFalse(chooser.isShowing());
    }

    @Test
    public void resendTooSoonIsThrottled() throws Exception {
        TwoFactorAuthenticationActivity page = openTwoFactorPage();
        String code = sentCode("sms");
        TextView bar = page.findViewById(R.id.btn_2fa_actionbar_resend_or_choose_another_method);
        ((Spanned) bar.getText()).getSpans(0, bar.getText().length(), ClickableSpan.class)[0].onClick(bar);

        // The resend comes right after the first send, so the page shows its try-again-later
        // message.
        TestServer.await(() -> page.findViewById(R.id.text_2fa_try_again_later).getVisibility() == View.VISIBLE);
        // The stored SMS code has not changed, so the throttled resend issued no new code.
        assertEquals(code, server.state.mfaCodes.get(EnvProperty.CI_SESSION + " sms"));
    }

    @Test
    public void backKeyLeavesForTheWelcomePageOnce() throws Exception {
        TwoFactorAuthenticationActivity page = openTwoFactorPage();
        // Down and up are both dispatched, as a real key press would be; the asserts then check
        // that exactly one welcome page start results.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertEquals(WelcomePageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(page.isFinishing());
    }
}
