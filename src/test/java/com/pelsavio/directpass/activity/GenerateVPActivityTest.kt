/*
 * Tests the vault-password page after a sign-in made directly against the replacement server. The
 * generated password is read from the activity's view model, buttons are clicked through the
 * Compose rule, and results are checked in the server's account state, the clipboard, MediaStore,
 * preferences and the biometric store. awaitNext polls the main looper through TestServer.await
 * until the activity has started another one. Biometric availability is set on the shadow
 * BiometricManager before each launch; the biometric tests also install a fake Android key store
 * and drive the prompt through its shadow.
 */
package com.pelsavio.directpass.activity

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.ContentUris
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.pelsavio.directpass.NativeMethodPool
import com.pelsavio.directpass.R
import com.pelsavio.directpass.TestServer
import com.pelsavio.directpass.ViewModel.GenerateVPViewModel
import com.pelsavio.directpass.helper.AccountStatusHelper
import com.pelsavio.directpass.helper.BiometricsHelper
import com.pelsavio.directpass.helper.CryptoBiometricPrompt
import com.pelsavio.directpass.helper.FakeAndroidKeyStore
import com.pelsavio.directpass.properties.EnvProperty
import com.pelsavio.directpass.utils.CommonUtils
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import stubs.server.ReplacementServer

@RunWith(RobolectricTestRunner::class)
class GenerateVPActivityTest {
    /**
     * An empty compose rule does not launch anything itself; it finds the Compose content of the
     * activity that Robolectric builds.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: ReplacementServer
    private lateinit var caid: String
    private var controller: ActivityController<GenerateVPActivity>? = null

    @Before
    fun setUp() {
        server = TestServer.start()
        // A newly added account has no master-password table on the server, which the
        // cancelled-setup test relies on.
        server.addAccount("ann@example.com", "Secret#1")
        val signin = TestServer.signIn("ann@example.com", "Secret#1")
        // What the sign-in leaves behind (CustomBaseLoginActivity at 1170): session and account.
        caid = signin.getJSONObject("data").getString("caid")
        EnvProperty.CI_SESSION = signin.getString("ci_session")
        // The biometric test looks up the encrypted package under this same caid.
        AccountStatusHelper.setAccountInfo(context, "ann@example.com", caid)
    }

    @After
    fun tearDown() {
        controller?.close()
        TestServer.stop()
    }

    private fun launch(biometrics: Boolean): GenerateVPActivity {
        // Set before setup, so the activity sees this availability from its first lifecycle step.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(biometrics)
        controller = Robolectric.buildActivity(GenerateVPActivity::class.java).setup()
        return controller!!.get()
    }

    /**
     * ViewModelProvider on the activity returns the instance already in its store, so this is the
     * password the page itself shows.
     */
    private fun password(activity: GenerateVPActivity) =
        ViewModelProvider(activity)[GenerateVPViewModel::class.java].generatedVaultPassword

    /** The page the activity opened next, once the server has answered. */
    private fun awaitNext(activity: GenerateVPActivity): String {
        TestServer.await { shadowOf(activity).peekNextStartedActivity() != null }
        // peek leaves the intent queued, so a later nextStartedActivity call can still take it, as
        // the first test does.
        return shadowOf(activity).peekNextStartedActivity().component!!.className
    }

    /**
     * Stays null until the page stores a table for the account.
     */
    private fun table() = server.state.account("ann@example.com").masterPasswordTable

    @Test
    fun justUnlockCreatesTheVaultPasswordAndOpensTheVault() {
        val activity = launch(biometrics = false)
        val vp = password(activity)
        compose.onNodeWithText("Open your vault").performClick()
        compose.onNodeWithText("Just unlock").performClick()

        assertEquals(IDSafeMainConsoleWebView::class.java.name, awaitNext(activity))
        // Validating against the server's copy shows that the page uploaded a table built from the
        // displayed password.
        assertTrue(CommonUtils.validateMasterPassword(context, table(), vp, ""))
        assertFalse(CommonUtils.validateMasterPassword(context, table(), vp + "x", ""))
        val note = server.state.account("ann@example.com").securenotes[0].asJsonObject
        // The preloaded note's title is stored encrypted under the vault key derived from the
        // table and the password; opening it must give the localised preset title.
        assertEquals(context.getString(R.string.preload_secure_note_title), NativeMethodPool.OpenItem(NativeMethodPool.VaultKey(table(), vp), note["noteTitle"].asString))
        // Without biometrics the password is kept in preferences, and fingerprint mode stays off.
        assertEquals(vp, AccountStatusHelper.getMasterPin(context))
        assertFalse(AccountStatusHelper.getFingerprintMode(context))

        // The console is built from the exact intent the page sent, so any extras it carries reach
        // the console as they would in the app.
        val console = Robolectric.buildActivity(IDSafeMainConsoleWebView::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("My vault", console.title)
        console.finish()
    }

    @Test
    fun copyPutsThePasswordOnTheClipboard() {
        val activity = launch(biometrics = false)
        compose.onNodeWithText("Open your vault").performClick()
        compose.onNodeWithText("Copy").performClick()

        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(password(activity), clip.getItemAt(0).text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp")
    fun screenshotIsSavedAsJpegUnderPicturesAndTheVaultOpens() {
        // Granted first, so saving the image to shared storage is not blocked by a permission
        // request.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = launch(biometrics = false)
        compose.onNodeWithText("Open your vault").performClick()
        compose.onNodeWithText("Take a screenshot").performClick()
        compose.onNodeWithText("OK").performClick()
        // The screenshot page opens, is turned (made again), then takes its picture a second later.
        shadowOf(Looper.getMainLooper()).idle()
        controller!!.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Reads from the recreated activity, which is the one current after recreate.
        assertEquals(IDSafeMainConsoleWebView::class.java.name, awaitNext(controller!!.get()))
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.query(images, arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH), null, null, null)!!.use { row ->
            assertTrue(row.moveToFirst())
            // Columns come back in projection order: 0 is the id, 1 the display name and 2 the
            // relative path.
            assertTrue(row.getString(1), row.getString(1).matches(Regex("VP-.*\\.jpg")))
            assertTrue(row.getString(2), row.getString(2).startsWith("Pictures"))
            val bytes = context.contentResolver.openInputStream(ContentUris.withAppendedId(images, row.getLong(0)))!!.use { it.readBytes() }
            // A JPEG stream starts with the bytes FF D8, so this checks the file's content and not
            // only its name.
            assertEquals(0xFF.toByte(), bytes[0])
            assertEquals(0xD8.toByte(), bytes[1])
        }
    }

    @Test
    @Config(shadows = [CryptoBiometricPrompt::class])
    fun biometricSetupKeepsThePasswordAndOpensTheVault() {
        // Installed before launch, so the keys created during biometric setup live in the fake
        // store.
        FakeAndroidKeyStore.install()
        val activity = launch(biometrics = true)
        val vp = password(activity)
        compose.onNodeWithText("Open your vault").performClick()
        // The prompt appears only after the page's own steps, so the test polls for it instead of
        // expecting it at once.
        TestServer.await { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // CryptoBiometricPrompt, the shadow configured on this test, completes the open prompt
        // with success.
        CryptoBiometricPrompt.succeed()

        assertEquals(IDSafeMainConsoleWebView::class.java.name, awaitNext(activity))
        assertTrue(CommonUtils.validateMasterPassword(context, table(), vp, ""))
        assertEquals(vp, AccountStatusHelper.getMasterPin(context))
        // A non-empty encrypted package under the account's caid shows that the password was
        // stored behind the biometric key.
        assertTrue(BiometricsHelper(activity).getEncryptedPackage(caid).isNotEmpty())
    }

    @Test
    fun cancelledBiometricSetupGoesToTheSavePage() {
        FakeAndroidKeyStore.install()
        launch(biometrics = true)
        compose.onNodeWithText("Open your vault").performClick()
        TestServer.await { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // A user cancel arrives through the error callback, with the user-cancelled code.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")

        // Polled because the page offering Just unlock comes back only after the error callback
        // has run.
        TestServer.await { compose.onAllNodesWithText("Just unlock").fetchSemanticsNodes().isNotEmpty() }
        // No table reaches the server when biometric setup is cancelled.
        assertNull(table())
    }
}
