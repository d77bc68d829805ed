package com.pelsavio.directpass.fragment

import android.content.Intent
import android.os.Looper
import android.util.Base64
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.fragment.app.FragmentActivity
import com.pelsavio.directpass.TestServer
import com.pelsavio.directpass.fragment.SharePassword.SharePasswordFragment
import com.pelsavio.directpass.fragment.passcard.PasswordItem
import com.pelsavio.directpass.properties.EnvProperty
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class SharePasswordFragmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = TestServer.stop()

    private fun derive(secret: String, iterations: Int, bits: Int): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(secret.toCharArray(), "TTHE CRY JMR".toByteArray(), iterations, bits)).encoded

    private fun urlBase64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    /** The server keeps the encrypted passcard; the key in the shared link finds and decrypts it. */
    @Test
    fun sharingAPasscardUploadsWhatTheLinksKeyDecrypts() {
        val server = TestServer.start()
        server.addAccount("ann@example.com", "Secret#1")
        server.state.sessions["session-ann"] = server.state.account("ann@example.com")
        EnvProperty.CI_SESSION = "session-ann"
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val passcard = PasswordItem("ann", "https://www.example.co.uk/login", "pw-1", null, "pw-3", null, "1")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, SharePasswordFragment(passcard)).commit()
        shadowOf(Looper.getMainLooper()).idle()

        // The button is below the fold of the test screen: its click action, not a touch.
        compose.onNodeWithText("Share link").performSemanticsAction(SemanticsActions.OnClick)
        val chooser = shadowOf(activity).nextStartedActivity
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val secret = String(Base64.decode(text.substringAfter("share#").substringBefore("\n"), Base64.URL_SAFE))
        TestServer.await { synchronized(server.state) { server.state.shares.isNotEmpty() } }

        val shared = server.state.shares[urlBase64(derive(secret, 12345, 128))]!!
        assertEquals("ann@example.com", shared.get("owner").asString)
        assertEquals(3, shared.get("max_access_count").asInt)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(derive(secret, 54321, 256), "AES"), IvParameterSpec(derive(secret, 10000, 128)))
        val plain = JSONObject(String(cipher.doFinal(Base64.decode(shared.get("enc_data").asString, Base64.URL_SAFE))))
        assertEquals("ann", plain.getString("account"))
        assertEquals("[\"pw-1\",\"pw-3\"]", plain.getJSONArray("password").toString())
        assertEquals("https://www.example.co.uk/login", plain.getString("websiteURL"))
        controller.close()
    }
}
