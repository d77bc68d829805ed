/*
 * Tests the vault-password settings page, and the view and change pages it opens, hosted in
 * SettingsActivity against the test server. setUp signs in, stores the session and account, and
 * sets old as the local password. openManagePage sets whether biometrics can authenticate, builds
 * the activity and adds the page to main_view. Biometric tests use the CryptoBiometricPrompt
 * shadow and a fake key store, and passPrompt waits for a prompt before making it succeed. The
 * type helper addresses Compose text fields by index, which the tests use as current, new,
 * confirmation and hint.
 */
package com.pelsavio.directpass.fragment.settings

import android.app.Application
import android.content.ClipboardManager
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.widget.ImageButton
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.pelsavio.directpass.R
import com.pelsavio.directpass.TestServer
import com.pelsavio.directpass.activity.SettingsActivity
import com.pelsavio.directpass.helper.AccountStatusHelper
import com.pelsavio.directpass.helper.CryptoBiometricPrompt
import com.pelsavio.directpass.helper.FakeAndroidKeyStore
import com.pelsavio.directpass.helper.VaultPasswordHelper
import com.pelsavio.directpass.properties.EnvProperty
import com.pelsavio.directpass.utils.CommonUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast
import org.greenrobot.eventbus.EventBus
import com.pelsavio.directpass.event.RetrofitHttpEvent
import stubs.server.ReplacementServer

/** The vault-password settings pages in their host, SettingsActivity, on a screen they fit. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ManageMyVPFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * old is the password stored in setUp and pushed to the server by createAtServer; new is the
     * password a change must leave behind.
     */
    private val old = "Tuna-Rock-77"
    private val new = "Blue-Kite-42"
    private lateinit var server: ReplacementServer
    private lateinit var activity: SettingsActivity
    private var controller: ActivityController<SettingsActivity>? = null

    @Before
    fun setUp() {
        server = TestServer.start()
        server.addAccount("ann@example.com", "Secret#1")
        val signin = TestServer.signIn("ann@example.com", "Secret#1")
        EnvProperty.CI_SESSION = signin.getString("ci_session")
        AccountStatusHelper.setAccountInfo(context, "ann@example.com", signin.getJSONObject("data").getString("caid"))
        AccountStatusHelper.setMasterPin(context, old)
    }

    @After
    fun tearDown() {
        controller?.close()
        TestServer.stop()
    }

    private fun openManagePage(biometrics: Boolean) {
        // Biometric availability is set before the activity is built, so the value is already in
        // place when the page is created.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(biometrics)
        controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        activity = controller!!.get()
        activity.supportFragmentManager.beginTransaction().add(R.id.main_view, ManageMyVPFragment()).commit()
        // Runs the pending commit so the page's views exist before the test touches them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun passPrompt() {
        // The prompt appears asynchronously, and success can only be delivered once the shadow
        // holds a current prompt.
        TestServer.await { ShadowBiometricPrompt.getCurrentPrompt() != null }
        CryptoBiometricPrompt.succeed()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the fragment now in main_view, which tells the tests which page is on top; the !!
     * makes a missing fragment fail immediately.
     */
    private fun top() = activity.supportFragmentManager.findFragmentById(R.id.main_view)!!

    /** The vault password the server's table takes, as the app has it after sign-in. */
    private fun createAtServer() {
        // The table is cleared first, so the wait below ends only after applyVaultPassword has
        // produced a new one.
        EnvProperty.MASTERPIN_TABLE = null
        VaultPasswordHelper.applyVaultPassword(context, old)
        TestServer.await { EnvProperty.MASTERPIN_TABLE != null }
    }

    /**
     * The server's stored table for the signed-in account, read after a change.
     */
    private fun table() = server.state.account("ann@example.com").masterPasswordTable

    private fun type(field: Int, text: String) =
        compose.onAllNodes(hasSetTextAction())[field].performTextReplacement(text)

    @Test
    @Config(shadows = [CryptoBiometricPrompt::class])
    fun rowsOpenTheViewAndChangePages() {
        FakeAndroidKeyStore.install()
        openManagePage(biometrics = true)
        compose.onNodeWithText("Turn on").performClick()
        passPrompt()
        TestServer.await {
            // Each poll advances the main looper by 100 ms, so delayed callbacks after the prompt
            // can run before fingerprint mode is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            AccountStatusHelper.getFingerprintMode(context)
        }

        compose.onNodeWithText("View vault password").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(top() is ViewVPFragment)
        top().requireView().findViewById<ImageButton>(R.id.btn_back)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        compose.onNodeWithText("Change vault password").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Biometrics passed, so the change page starts at the new password, also once turned.
        assertTrue((top() as ChangeVPFragment).withBioVerified)
        // recreate replaces the activity, so activity must be read again from the controller
        // before top() is used.
        controller!!.recreate()
        activity = controller!!.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((top() as ChangeVPFragment).withBioVerified)
    }

    @Test
    @Config(shadows = [CryptoBiometricPrompt::class])
    fun viewShowsTheStoredPasswordAfterThePromptAndCopiesIt() {
        FakeAndroidKeyStore.install()
        AccountStatusHelper.setFingerprintMode(context, true)
        openManagePage(biometrics = true)
        // Fingerprint mode is already on here, so an OK dialog comes before the prompt.
        compose.onNodeWithText("OK").performClick()
        passPrompt()
        compose.onNodeWithText("View vault password").performClick()

        compose.onNodeWithText(old).assertExists()
        compose.onNodeWithText("Copy").performClick()
        // The first item of the copied clip must carry the stored password.
        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(old, clip.getItemAt(0).text.toString())
    }

    @Test
    fun changeChecksEachStepAndChangesThePasswordAtTheServer() {
        createAtServer()
        openManagePage(biometrics = false)
        compose.onNodeWithText("Change vault password").performClick()
        val done = compose.onNodeWithText("Done")

        // One character short of old, so the current-password check fails and Done stays disabled.
        type(0, "Tuna-Rock-7")
        compose.onNodeWithText("The current vault password is not correct.").assertExists()
        done.assertIsNotEnabled()
        type(0, old)
        // Three samples give the three strength labels: password1 weak, Sunny-Day7 fair, and new
        // strong.
        type(1, "password1")
        compose.onNodeWithText("Weak password").assertExists()
        type(1, "Sunny-Day7")
        compose.onNodeWithText("Fair password").assertExists()
        type(1, new)
        compose.onNodeWithText("Strong password").assertExists()
        // A confirmation that differs only by a trailing "!" must bring up the mismatch message.
        type(2, "$new!")
        compose.onNodeWithText("The passwords do not match").assertExists()
        done.assertIsNotEnabled()
        type(2, new)
        done.assertIsEnabled()
        type(3, new)
        // A hint equal to the new password is refused and disables Done again.
        compose.onNodeWithText("The hint must not be the password.").assertExists()
        done.assertIsNotEnabled()
        type(3, "kite")
        // 24 characters, over the hint's cap of 20: not taken.
        type(3, "kite-over-the-cap-of-20!")
        // Refused at the server (an ended session): the page stays, and a later user-data answer
        // is not taken for this change.
        val session = EnvProperty.CI_SESSION
        // The stored session is swapped for an unknown one so the change request fails; the toast
        // count taken before the click lets the wait detect the failure toast.
        EnvProperty.CI_SESSION = "ended"
        val toasts = ShadowToast.shownToastCount()
        done.assertIsEnabled().performClick()
        TestServer.await { ShadowToast.shownToastCount() > toasts }
        EventBus.getDefault().post(RetrofitHttpEvent(1150, null))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(top() is ChangeVPFragment)
        // The real session is restored and Done is pressed again with every field still filled.
        EnvProperty.CI_SESSION = session
        done.performClick()

        // Waits until the local password is new and the change page has closed.
        TestServer.await { AccountStatusHelper.getMasterPin(context) == new && top() !is ChangeVPFragment }
        assertTrue(CommonUtils.validateMasterPassword(context, table(), new, ""))
        assertFalse(CommonUtils.validateMasterPassword(context, table(), old, ""))
        // The server table is JSON with a Hint field, and it must hold kite, the last hint before
        // the over-cap one.
        assertEquals("kite", JSONObject(table()).getString("Hint"))
    }

    @Test
    fun localModeChangeValidatesTheNewPasswordAgainstTheNewTable() {
        // The same change made in local mode must leave a table that accepts the new password.
        AccountStatusHelper.setLocalMode(context, true)
        createAtServer()
        openManagePage(biometrics = false)
        compose.onNodeWithText("Change vault password").performClick()
        type(0, old)
        type(1, new)
        type(2, new)
        compose.onNodeWithText("Done").performClick()

        TestServer.await { AccountStatusHelper.getMasterPin(context) == new && top() !is ChangeVPFragment }
        assertTrue(CommonUtils.validateMasterPassword(context, table(), new, ""))
    }
}
