/*
 * Robolectric tests for the screen that offers biometric unlock. Before each test, setUp installs
 * a fake Android keystore, makes BiometricManager report that authentication is possible, and
 * stores account info and a master pin. The CryptoBiometricPrompt shadow stands in for the prompt
 * so that a test can make it succeed. The three cases each end on the main console: allow then
 * succeed, allow then time out, and skip. Only the successful prompt turns fingerprint mode on and
 * leaves an encrypted package for the account's caid. next polls the main looper until the screen
 * starts an activity and returns that activity's class name.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.TestServer;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.BiometricsHelper;
import com.pelsavio.directpass.helper.CryptoBiometricPrompt;
import com.pelsavio.directpass.helper.FakeAndroidKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CryptoBiometricPrompt.class)
public class SetupFingerPrintActivityTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        // Installed before any activity is built, so keys the screen creates go into the fake
        // keystore.
        FakeAndroidKeyStore.install();
        // Without this the shadowed BiometricManager would not report that authentication is
        // possible, and the prompt path could not be reached.
        Shadow.<ShadowBiometricManager>extract(context.getSystemService(BiometricManager.class)).setCanAuthenticate(true);
        // caid1 is the id under which the success test later looks up the encrypted package.
        AccountStatusHelper.setAccountInfo(context, "ann@example.com", "caid1");
        // The master pin stored here is the secret that a successful prompt is expected to
        // encrypt.
        AccountStatusHelper.setMasterPin(context, "Vault#Pass1");
    }

    private static String next(SetupFingerPrintActivity page) throws InterruptedException {
        TestServer.await(() -> {
            // The main looper is paused under Robolectric, so each poll advances it 100 ms to let
            // posted callbacks and delayed navigation run; without this no activity would ever
            // appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(page).peekNextStartedActivity() != null;
        });
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void allowStoresThePasswordForBiometricUnlockAndOpensTheConsole() throws Exception {
        SetupFingerPrintActivity page = Robolectric.buildActivity(SetupFingerPrintActivity.class).setup().get();
        page.findViewById(R.id.setup_fp_ok_btn).performClick();
        // The prompt is shown asynchronously after the tap, so the test waits for a current prompt
        // before completing it.
        TestServer.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        CryptoBiometricPrompt.succeed();

        assertEquals(IDSafeMainConsoleWebView.class.getName(), next(page));
        assertTrue(AccountStatusHelper.getFingerprintMode(context));
        assertFalse(new BiometricsHelper(page).getEncryptedPackage("caid1").isEmpty());
    }

    @Test
    public void promptThatTimesOutLeavesBiometricUnlockOffAndOpensTheConsole() throws Exception {
        SetupFingerPrintActivity page = Robolectric.buildActivity(SetupFingerPrintActivity.class).setup().get();
        page.findViewById(R.id.setup_fp_ok_btn).performClick();
        TestServer.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // Ends the current session with BIOMETRIC_ERROR_TIMEOUT, the error a prompt reports when
        // it times out.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT, "Timed out");

        assertEquals(IDSafeMainConsoleWebView.class.getName(), next(page));
        assertFalse(AccountStatusHelper.getFingerprintMode(context));
    }

    @Test
    public void skipLeavesBiometricUnlockOffAndOpensTheConsole() throws Exception {
        // Fingerprint mode is switched on first, so the assertion shows that skip actively turns
        // it off rather than leaving a false default.
        AccountStatusHelper.setFingerprintMode(context, true);
        SetupFingerPrintActivity page = Robolectric.buildActivity(SetupFingerPrintActivity.class).setup().get();
        page.findViewById(R.id.setup_fp_cancel_btn).performClick();

        assertEquals(IDSafeMainConsoleWebView.class.getName(), next(page));
        assertFalse(AccountStatusHelper.getFingerprintMode(context));
        assertTrue(page.isFinishing());
    }
}
