/*
 * Robolectric tests of the page that confirms a master-password reset. setUp gives the server
 * account a vault-password table, stores the account name where the page reads it, sets USE_COOKIE
 * to false and builds the page. The first test shows a malformed account refused with a toast,
 * then a correct one resetting the table and opening GenerateVPActivity even though the page was
 * stopped while waiting. The second test shows the forgot-password link opening the account site
 * with the display locale.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.TestServer;
import com.pelsavio.directpass.properties.EnvProperty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;
import stubs.server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class ResetMasterPasswordCfmTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private ReplacementServer server;
    private ActivityController<ResetMasterPasswordCfm> controller;
    private ResetMasterPasswordCfm page;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.addAccount("ann@example.com", "Secret#1");
        // A non-null table, so the null read at the end of the first test shows the reset cleared
        // it.
        server.state.account("ann@example.com").masterPasswordTable = "{\"Initiator\":\"old\"}";
        // The signed-in account, as the sign-in keeps it.
        context.getSharedPreferences("ACCOUNT_STATUS", Context.MODE_PRIVATE).edit().putString("ACCOUNT", "ann@example.com").commit();
        EnvProperty.USE_COOKIE = false;
        controller = Robolectric.buildActivity(ResetMasterPasswordCfm.class).setup();
        page = controller.get();
    }

    @After
    public void tearDown() {
        controller.close();
        TestServer.stop();
    }

    @Test
    public void mistypedAccountIsRefusedThenTheResetOpensMasterPasswordCreation() throws Exception {
        EditText accountField = page.findViewById(R.id.reset_master_password_confirm_account_edittext);
        assertEquals("ann@example.com", accountField.getText().toString());
        // A truncated account with the right password is refused.
        accountField.setText("ann@example");
        ((EditText) page.findViewById(R.id.reset_master_password_confirm_pwd_edittext)).setText("Secret#1");
        page.findViewById(R.id.reset_master_password_confirm_confirm_btn).performClick();

        assertEquals(page.getString(R.string.Error_invalid_input_format), ShadowToast.getTextOfLatestToast());
        // The refused attempt leaves USE_COOKIE as setUp set it.
        assertFalse(EnvProperty.USE_COOKIE);

        accountField.setText("ann@example.com");
        page.findViewById(R.id.reset_master_password_confirm_confirm_btn).performClick();
        // The user leaves the app before the answer comes: it is still taken.
        controller.pause().stop();
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        controller.start().resume();
        // No FLAG_NOT_TOUCHABLE remains once the answer is handled, so the page takes touches
        // again.
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(GenerateVPActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        ServerState.Account account = server.state.account("ann@example.com");
        assertNull(account.masterPasswordTable);
    }

    @Test
    public void forgotPasswordLinkOpensTheAccountsPageInTheDisplayLocale() {
        TextView forget = page.findViewById(R.id.reset_master_password_confirm_forget_pwd_txtview);
        Spanned text = (Spanned) forget.getText();
        // Calls the first ClickableSpan of the text directly, as a tap on the link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(forget);

        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Robolectric's default locale appears as LOCALE=en-US after the server's base URL and
        // path.
        assertEquals(server.getBaseUrl() + "/accounts/forgot_password?LOCALE=en-US", view.getDataString());
    }
}
