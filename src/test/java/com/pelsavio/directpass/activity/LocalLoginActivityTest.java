/*
 * Robolectric tests of signing a local-mode user into a cloud account, which moves the local vault
 * to the server. setUp turns local mode on, makes a local vault-password table from LOCAL_PIN, and
 * puts it and the PIN in the stored status and EnvProperty. It then writes one passcard, one note
 * and one vault item, encrypted with CommonUtils.encryptString, to the local vault file. signIn
 * builds LocalLoginActivity and submits the cloud account's credentials without waiting. The tests
 * cover an account that takes the local table and data as they are, the same move interrupted by
 * two-factor sign-in, an account with its own table whose password re-encrypts the data, and an
 * ended trial.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavio.directpass.NativeMethodPool;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.TestServer;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PassCardHelper;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.views.WhatsNewView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubs.server.ReplacementServer;
import stubs.server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class LocalLoginActivityTest {
    private static final String LOCAL_PIN = "Local#pin1";
    private ReplacementServer server;
    /**
     * The server's record of the account, read after the move to see what it received.
     */
    private ServerState.Account cloud;
    private final Context context = ApplicationProvider.getApplicationContext();
    private ActivityController<LocalLoginActivity> controller;
    /**
     * Kept to compare with the table the server ends up with.
     */
    private String localTable;
    private JsonObject localVault;

    /** An unlocked trial user with one passcard, one note and one vault in the local file. */
    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.addAccount("ann@example.com", "Secret#1");
        cloud = server.state.account("ann@example.com");
        // The first test checks that the move turns local mode off again.
        AccountStatusHelper.setLocalMode(context, true);
        // The local table is built from LOCAL_PIN with "local-id" in the place where the cloud
        // tests pass the account's caid.
        localTable = NativeMethodPool.CreatePin(LOCAL_PIN, LOCAL_PIN, "", "local-id", "", "");
        AccountStatusHelper.setMPtable(context, localTable);
        EnvProperty.MASTERPIN_TABLE = localTable;
        EnvProperty.MASTER_PIN = LOCAL_PIN;
        EnvProperty.RUNTIME_GOLDEN_KEY = "";
        JsonObject passcard = new JsonObject();
        passcard.addProperty("ID", "p1");
        // The items are encrypted only after the local table and PIN are set above.
        passcard.addProperty("Account", CommonUtils.encryptString(context, "ann.mail"));
        passcard.addProperty("DisplayName", "Mail");
        // Each payload is '<name> of Mail', so Fields holds 'Fields of Mail', the value the third
        // test opens after the move.
        for (String payload : new String[]{"AccountMeta", "Fields", "AttrEnc"}) {
            JsonObject encrypted = new JsonObject();
            encrypted.addProperty("encrypted", CommonUtils.encryptString(context, payload + " of Mail"));
            passcard.add(payload, encrypted);
        }
        // Attr stays plain JSON; the third test expects it unchanged after re-encryption.
        passcard.add("Attr", JsonParser.parseString("{\"style\":\"blue\"}"));
        JsonObject note = new JsonObject();
        note.addProperty("id", "n1");
        note.addProperty("noteTitle", CommonUtils.encryptString(context, "Door code"));
        note.addProperty("noteBody", CommonUtils.encryptString(context, "1234"));
        JsonObject vault = new JsonObject();
        vault.addProperty("ID", "v1");
        vault.addProperty("Title", CommonUtils.encryptString(context, "Passport"));
        vault.addProperty("Content", CommonUtils.encryptString(context, "X123"));
        localVault = new JsonObject();
        // Each member is a JSON string holding a serialized list, not a nested object.
        localVault.addProperty("Passcards", list(passcard));
        localVault.addProperty("Securenote", list(note));
        localVault.addProperty("Vault", list(vault));
        // The file goes in the app's files directory under the name PassCardHelper gives, as UTF-8
        // JSON.
        Files.write(new File(context.getFilesDir(), PassCardHelper.LOCAL_VAULT_FILE).toPath(),
                localVault.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Wraps one item as a list response, {"returncode":"0","data":[item]}, and returns it
     * serialized.
     */
    private static String list(JsonObject item) {
        JsonObject list = new JsonObject();
        list.addProperty("returncode", "0");
        JsonArray data = new JsonArray();
        data.add(item);
        list.add("data", data);
        return list.toString();
    }

    @After
    public void tearDown() {
        // The check allows for a test that fails before building the page.
        if (controller != null) {
            controller.close();
        }
        TestServer.stop();
    }

    /**
     * Fills in the cloud credentials and taps sign in but does not wait; callers wait for what
     * they expect next.
     */
    private LocalLoginActivity signIn() {
        controller = Robolectric.buildActivity(LocalLoginActivity.class).setup();
        LocalLoginActivity page = controller.get();
        ((EditText) page.findViewById(R.id.login_account_edittext)).setText("ann@example.com");
        ((EditText) page.findViewById(R.id.login_password_edittext)).setText("Secret#1");
        page.findViewById(R.id.login_signin_button).performClick();
        return page;
    }

    @Test
    public void mergeableAccountTakesTheLocalDataAndPasswordAsTheyAre() throws Exception {
        LocalLoginActivity page = signIn();
        // peek waits without taking the intent, so the next line can still read it with
        // getNextStartedActivity.
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);

        assertEquals(IDSafeMainConsoleWebView.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(localTable, cloud.masterPasswordTable);
        // The server's passcards equal the local 'data' array parsed back from its string, so they
        // were uploaded without re-encryption.
        assertEquals(JsonParser.parseString(localVault.get("Passcards").getAsString()).getAsJsonObject().get("data"), cloud.passcards);
        assertEquals(1, cloud.securenotes.size());
        assertEquals(1, cloud.vaults.size());
        assertFalse(AccountStatusHelper.isLocalMode(context));
        assertTrue(AccountStatusHelper.isCurrentLoggedIn(context));
        // The stored session id maps to the cloud account on the server.
        assertEquals(cloud, server.state.sessions.get(AccountStatusHelper.getCISession(context)));
        assertEquals("ann@example.com", AccountStatusHelper.getAccountInfo(context).getAccount());
    }

    @Test
    public void twoFactorPageClosesOnTheCredentialAndTheMoveGoesOn() throws Exception {
        // With a method listed, the server asks for a second factor, so sign-in opens the
        // two-factor page first.
        cloud.mfaMethods.add("email");
        LocalLoginActivity page = signIn();
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LocalLogin2faActivity.class.getName(), next.getComponent().getClassName());
        // The login page is paused and stopped as it would be behind the two-factor page.
        controller.pause().stop();
        ActivityController<LocalLogin2faActivity> twoFactor = Robolectric.buildActivity(LocalLogin2faActivity.class, next).setup();
        // Codes are keyed by the session id, a space and the method, e.g. 'abc email'.
        String key = EnvProperty.CI_SESSION + " email";
        TestServer.await(() -> server.state.mfaCodes.containsKey(key));
        TwoFactorAuthenticationActivityTest.verify(twoFactor.get(), server.state.mfaCodes.get(key));
        TestServer.await(() -> twoFactor.get().isFinishing());
        twoFactor.pause().stop().destroy();
        // Resuming the login page after the two-factor page is destroyed lets the move continue,
        // which the next wait shows.
        controller.start().resume();

        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(IDSafeMainConsoleWebView.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(localTable, cloud.masterPasswordTable);
    }

    @Test
    public void otherAccountGetsTheLocalDataEncryptedUnderItsOwnPassword() throws Exception {
        String cloudTable = NativeMethodPool.CreatePin("Cloud#pin2", "Cloud#pin2", "", cloud.caid, "", "");
        JSONObject table = new JSONObject(cloudTable);
        // Copies five members of a freshly made table and adds Hint 'sky', so the account has its
        // own vault password and the page shows 'Hint: sky'.
        cloud.masterPasswordTable = new JSONObject().put("Initiator", table.get("Initiator")).put("Major", table.get("Major"))
                .put("Auxiliary", table.get("Auxiliary")).put("Signature", table.get("Signature"))
                .put("Identifier", table.get("Identifier")).put("Hint", "sky").toString();
        LocalLoginActivity page = signIn();
        // A vault-password field appears only when the account already has a table of its own.
        TestServer.await(() -> page.findViewById(R.id.local_login_mp_edittext) != null);
        assertEquals("Hint: sky", ((TextView) page.findViewById(R.id.local_login_mp_hint)).getText().toString());
        ((EditText) page.findViewById(R.id.local_login_mp_edittext)).setText("Cloud#pin2");
        page.findViewById(R.id.local_login_mp_ok).performClick();
        // Local mode going off marks the end of the move.
        TestServer.await(() -> !AccountStatusHelper.isLocalMode(context));
        // Runs main-looper tasks due within the next two seconds before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(IDSafeMainConsoleWebView.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The key comes from the cloud table and the cloud password; each item opening with it
        // shows the data was re-encrypted for this account.
        String cloudKey = NativeMethodPool.VaultKey(cloud.masterPasswordTable, "Cloud#pin2");
        JsonObject passcard = cloud.passcards.get(0).getAsJsonObject();
        assertEquals("ann.mail", NativeMethodPool.OpenItem(cloudKey, passcard.get("Account").getAsString()));
        assertEquals("Fields of Mail", NativeMethodPool.OpenItem(cloudKey, passcard.getAsJsonObject("Fields").get("encrypted").getAsString()));
        assertEquals("{\"style\":\"blue\"}", passcard.get("Attr").toString());
        assertEquals("Door code", NativeMethodPool.OpenItem(cloudKey, cloud.securenotes.get(0).getAsJsonObject().get("noteTitle").getAsString()));
        assertEquals("X123", NativeMethodPool.OpenItem(cloudKey, cloud.vaults.get(0).getAsJsonObject().get("Content").getAsString()));
        // The stored vault password is now the cloud account's.
        assertEquals("Cloud#pin2", AccountStatusHelper.getMasterPin(context));
        // The local items the import started from are left as they were (a retry decrypts them again).
        assertEquals("Fields of Mail", NativeMethodPool.OpenItem(NativeMethodPool.VaultKey(localTable, LOCAL_PIN),
                LocalLoginBaseActivity.sRawPasswordList.get(0).getFields().getEncrypted()));
    }

    @Test
    public void endedTrialGetsTheBlockingPage() {
        // The lock screen's check after an unlock: a trial with no due date has ended.
        AccountStatusHelper.checkLocalModeTrialValidity(context);
        // The page is built after the check, so it shows the blocking dialog when it opens.
        controller = Robolectric.buildActivity(LocalLoginActivity.class).setup();

        // The latest dialog is the blocking page, shown as a WhatsNewView.
        WhatsNewView page = (WhatsNewView) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.local_mode_signin_block_notice_title),
                ((TextView) page.findViewById(R.id.dialog_custom_message)).getText().toString());
        // Confirming the dialog finishes the login page.
        page.findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
