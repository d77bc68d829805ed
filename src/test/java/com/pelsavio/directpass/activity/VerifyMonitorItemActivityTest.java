/*
 * Robolectric tests for the page that verifies an email address for monitoring with a PIN code.
 * setUp starts the server and registers the session session-ann for the account directly, without
 * signing in, and puts it in EnvProperty.CI_SESSION. sendCodeTo opens the page with the address as
 * an extra and taps send. codePage then waits for the code entry view and returns the server's
 * record for the address. errorDialogText reads the message of the latest alert dialog. The tests
 * cover a malformed address, a wrong code and a code tried after the try limit is reached.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.TestServer;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.properties.EnvProperty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.ReplacementServer;
import stubs.server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class VerifyMonitorItemActivityTest {
    /**
     * The address is in mixed case, while the server stores pins under the lowercased address, as
     * the lookup in codePage shows.
     */
    private static final String EMAIL = "Ann.Monitor@example.com";
    private final Context context = ApplicationProvider.getApplicationContext();
    private ReplacementServer server;
    private ActivityController<VerifyMonitorItemActivity> controller;
    /**
     * The page built by the latest sendCodeTo, which the helpers below read from.
     */
    private VerifyMonitorItemActivity page;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.addAccount("ann@example.com", "Secret#1");
        server.state.sessions.put("session-ann", server.state.account("ann@example.com"));
        EnvProperty.CI_SESSION = "session-ann";
    }

    @After
    public void tearDown() {
        controller.close();
        TestServer.stop();
    }

    /** Opens the page for the address and taps "Send PIN code". */
    private void sendCodeTo(String email) {
        Intent intent = new Intent(context, VerifyMonitorItemActivity.class).putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_VALUE, email);
        controller = Robolectric.buildActivity(VerifyMonitorItemActivity.class, intent).setup();
        page = controller.get();
        page.findViewById(R.id.btn_send_code).performClick();
    }

    /** Sends a code to EMAIL, waits for the code page and returns the code the server sent. */
    private ServerState.MonitorPin codePage() throws Exception {
        sendCodeTo(EMAIL);
        // btn_verify is null until the code entry views exist, so its presence shows that the send
        // succeeded.
        TestServer.await(() -> page.findViewById(R.id.btn_verify) != null);
        return server.state.monitorPins.get(EMAIL.toLowerCase());
    }

    private void verify(String code) {
        ((EditText) page.findViewById(R.id.edittext_pin_code)).setText(code);
        page.findViewById(R.id.btn_verify).performClick();
    }

    private String errorDialogText() throws Exception {
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message text sits in the first child of the dialog's custom view.
        return ((TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void aMalformedAddressIsRefused() throws Exception {
        sendCodeTo("ann.monitor@");
        // The message ends with the server's error code, no pin was recorded, the code page never
        // appeared and the loading layout is hidden again.
        assertTrue(errorDialogText().endsWith("94010002"));
        assertTrue(server.state.monitorPins.isEmpty());
        assertNull(page.findViewById(R.id.btn_verify));
        assertEquals(View.GONE, page.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void aWrongCodeShowsTheErrorText() throws Exception {
        ServerState.MonitorPin pin = codePage();
        // Picks a code that cannot equal the sent one: "111111" when the pin is "000000",
        // otherwise "000000".
        verify(pin.pin.equals("000000") ? "111111" : "000000");
        TextView error = page.findViewById(R.id.txt_error_msg);
        TestServer.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.dwm_verify_monitor_item_verify_fail_error_msg), error.getText().toString());
        // The server counts exactly one failure and leaves the pin unverified.
        assertEquals(1, pin.failures);
        assertFalse(pin.verified);
    }

    @Test
    public void afterTooManyTriesEvenTheRightCodeIsRefused() throws Exception {
        ServerState.MonitorPin pin = codePage();
        // Setting failures to MAX_TRIES makes the next attempt exceed the limit, so even the
        // correct pin is refused.
        pin.failures = ServerState.MonitorPin.MAX_TRIES;
        verify(pin.pin);
        assertTrue(errorDialogText().endsWith("49030004"));
        assertFalse(pin.verified);
        // No JWT token is stored after a refused verification.
        assertEquals("", DWMHelper.getInstance().getJWTToken(context));
    }
}
