/*
 * Robolectric tests of the main console activity in the state an unlock leaves, run against a test
 * server started afresh in each setUp. setUp gives one account a session, a vault-password table
 * and two passcards sealed with that table's key on the server. It then sets the EnvProperty
 * fields and the stored account info before building the activity, and tearDown stops the server.
 * The tests sort, search and share a passcard and check the shared record by repeating its key
 * derivations with derive. They also sign out and unlock a second account in the same process, and
 * verify the account's address through the code the server stored.
 */
package com.pelsavio.directpass.activity

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.view.children
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.pelsavio.directpass.NativeMethodPool
import com.pelsavio.directpass.R
import com.pelsavio.directpass.TestServer
import com.pelsavio.directpass.fragment.settings.SettingsFragment
import com.pelsavio.directpass.helper.AccountStatusHelper
import com.pelsavio.directpass.properties.EnvProperty
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.android.controller.ActivityController
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import stubs.server.ReplacementServer
import stubs.server.ServerState
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/** The console as unlock leaves it: the passcard list with sharing, and e-mail verification. */
@RunWith(RobolectricTestRunner::class)
class IDSafeMainConsoleWebViewTest {
    /**
     * An empty compose rule starts no activity of its own: it finds Compose nodes in the
     * activities Robolectric builds here, such as the share page's button.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var server: ReplacementServer
    /**
     * Kept so a test can recreate the activity; console must be read again from it after each
     * recreate, since recreating makes a new instance.
     */
    private lateinit var controller: ActivityController<IDSafeMainConsoleWebView>
    private lateinit var console: IDSafeMainConsoleWebView

    @Before
    fun setUp() {
        server = TestServer.start()
        server.addAccount("ann@example.com", "Secret#1")
        val account = server.state.account("ann@example.com")
        // Maps the session id to the account, so requests carrying that id are answered as this
        // account; the next line puts the same id in CI_SESSION.
        server.state.sessions["session-ann"] = account
        EnvProperty.CI_SESSION = "session-ann"
        // Must come before MASTERPIN_TABLE is set below, because storeVault is what assigns
        // account.masterPasswordTable.
        storeVault(account)
        // What unlock leaves: the table and the vault password.
        AccountStatusHelper.setAccountInfo(context, "ann@example.com", account.caid)
        EnvProperty.MASTER_PIN = PIN
        EnvProperty.MASTERPIN_TABLE = account.masterPasswordTable
        // EnvProperty fields are static and can keep values between tests that share a class
        // loader, so the key is set to empty here explicitly.
        EnvProperty.RUNTIME_GOLDEN_KEY = ""
        // setup() takes the activity through create, start, resume and visible, so the list is
        // attached when the test begins.
        controller = Robolectric.buildActivity(IDSafeMainConsoleWebView::class.java).setup()
        console = controller.get()
    }

    /** The account's vault-password table and two passcards sealed with its key, for "ann.bank" and "ann.mail". */
    private fun storeVault(account: ServerState.Account) {
        // The table is built from PIN and the account's caid, and VaultKey recovers the sealing
        // key from that table and the same PIN; setUp stores the same pair in MASTER_PIN and
        // MASTERPIN_TABLE.
        account.masterPasswordTable = NativeMethodPool.CreatePin(PIN, PIN, "", account.caid, "", "")
        val key = NativeMethodPool.VaultKey(account.masterPasswordTable, PIN)
        // Mail's LastUsed is the larger number, so a most-recent-first sort puts Mail before Bank,
        // as the first test expects after choosing the second sort option.
        for ((name, lastUsed) in listOf("Bank" to "1700000100", "Mail" to "1700000200")) {
            account.passcards.add(JsonObject().apply {
                addProperty("ID", name)
                addProperty("DisplayName", name)
                // The sealed account is the e-mail's part before '@', a dot and the lowercased
                // name, so Bank reads back as '<local part>.bank'.
                addProperty("Account", NativeMethodPool.SealItem(key, account.email.substringBefore("@") + "." + name.lowercase()))
                // Fields holds one sealed value, 'pw-' plus the name; the share test expects it
                // back as a one-element password array.
                add("Fields", JsonObject().apply { addProperty("encrypted", NativeMethodPool.SealItem(key, "pw-$name")) })
                addProperty("Location", "https://${name.lowercase()}.example.com/login")
                addProperty("LastUsed", lastUsed)
            })
        }
    }

    @After
    fun tearDown() = TestServer.stop()

    /**
     * Idles the main looper first so pending adapter updates are laid out, then reads text1 of
     * each row; a row that is not laid out has no view holder and the '!!' throws, so every row
     * must be on screen.
     */
    private fun names(list: RecyclerView): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.requireViewById<TextView>(android.R.id.text1).text.toString()
        }
    }

    /**
     * PBKDF2 with HMAC-SHA256, a fixed salt and the given iteration count and length in bits; the
     * share test derives the share id (12345 iterations, 128 bits), the AES key (54321, 256) and
     * the IV (10000, 128) from one secret.
     */
    private fun derive(secret: String, iterations: Int, bits: Int): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(secret.toCharArray(), "TTHE CRY JMR".toByteArray(), iterations, bits)).encoded

    /** Sorted recently used (kept on the server), searched, and one passcard shared: the server holds what the link decrypts. */
    @Test
    fun listSortsSearchesAndSharesAPasscard() {
        val list = console.requireViewById<RecyclerView>(R.id.list)
        // The passcards arrive from the server asynchronously, so the test waits until both are in
        // the adapter.
        TestServer.await { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Bank", "Mail"), names(list))

        console.requireViewById<View>(R.id.btn_sort).performClick()
        (shadowOf(context as Application).latestPopupWindow.contentView as ListView).performItemClick(null, 1, 1)
        assertEquals(listOf("Mail", "Bank"), names(list))
        // Server threads write server.state, so it is read under its lock.
        TestServer.await { synchronized(server.state) { server.state.settings["ann@example.com"]?.get("sorting")?.asString == "Recently" } }

        val search = console.requireViewById<EditText>(R.id.edit_search)
        search.setText("nothing")
        // A query that matches no passcard shows the empty-result text.
        assertEquals(View.VISIBLE, console.requireViewById<View>(R.id.text_result).visibility)
        // 'BANK' still finds 'Bank', so matching ignores case.
        search.setText("BANK")
        assertEquals(listOf("Bank"), names(list))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Turned, the share page is made again with its passcard.
        controller.recreate()
        // recreate made a new activity instance, so the old reference would point at the destroyed
        // one.
        console = controller.get()
        shadowOf(Looper.getMainLooper()).idle()

        // The button is below the fold of the test screen: its click action, not a touch.
        compose.onNodeWithText("Share link").performSemanticsAction(SemanticsActions.OnClick)
        // The next started activity is a chooser whose EXTRA_INTENT carries the send intent with
        // the shared text.
        val chooser = shadowOf(console).nextStartedActivity
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The secret is the URL-safe Base64 between 'share#' and the first newline of the shared
        // text, decoded to a string.
        val secret = String(Base64.decode(text.substringAfter("share#").substringBefore("\n"), Base64.URL_SAFE))
        TestServer.await { synchronized(server.state) { server.state.shares.isNotEmpty() } }

        // The id is 16 derived bytes in URL-safe Base64 without padding or line wrap: 24
        // characters ending in '==' with padding, 22 without.
        val shareId = Base64.encodeToString(derive(secret, 12345, 128), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val shared = server.state.shares[shareId]!!
        assertEquals("ann@example.com", shared.get("owner").asString)
        assertEquals(3, shared.get("max_access_count").asInt)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The 32-byte key and the 16-byte IV both come from the same secret, so the link alone is
        // enough to decrypt the record.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(derive(secret, 54321, 256), "AES"), IvParameterSpec(derive(secret, 10000, 128)))
        // enc_data is URL-safe Base64 of the ciphertext, and the decrypted bytes are a JSON
        // object.
        val plain = JSONObject(String(cipher.doFinal(Base64.decode(shared.get("enc_data").asString, Base64.URL_SAFE))))
        assertEquals("ann.bank", plain.getString("account"))
        assertEquals("[\"pw-Bank\"]", plain.getJSONArray("password").toString())
        assertEquals("https://bank.example.com/login", plain.getString("websiteURL"))
    }

    /** Signed out in settings, the next account unlocked in the same process reads and shares its own passcards. */
    @Test
    fun nextAccountInTheSameProcessListsAndSharesItsOwnPasscards() {
        TestServer.await { console.requireViewById<RecyclerView>(R.id.list).adapter!!.itemCount == 2 }
        // The settings menu item starts SettingsActivity; the next line builds it from the intent
        // the console started.
        shadowOf(console).clickMenuItem(IDSafeMainConsoleWebView.MENU_SETTINGS)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(console).nextStartedActivity).setup().get()
        (settings.supportFragmentManager.findFragmentById(R.id.main_view) as SettingsFragment)
            .findPreference<Preference>("pref_account_sign_out")!!.performClick()
        // Waiting until settings finishes means the sign-out has completed before the second
        // account is added.
        TestServer.await { settings.isFinishing }

        server.addAccount("bob@example.com", "Secret#2")
        val bob = server.state.account("bob@example.com")
        // The second account's vault is sealed with the same PIN but its own caid, so its table
        // and key differ from the first account's.
        storeVault(bob)
        // The session comes from a real sign-in against the server, then goes into CI_SESSION and
        // the stored account status below as sign-in keeps them.
        EnvProperty.CI_SESSION = TestServer.signIn("bob@example.com", "Secret#2").getString("ci_session")
        AccountStatusHelper.setCISession(context, EnvProperty.CI_SESSION, false)
        AccountStatusHelper.setLoggedIn(context, true)
        AccountStatusHelper.setAccountInfo(context, "bob@example.com", bob.caid)
        AccountStatusHelper.setMPtable(context, bob.masterPasswordTable)
        val lock = Robolectric.buildActivity(ValidateMasterPassword::class.java).setup().get()
        ValidateMasterPasswordTest.submit(lock, PIN)
        // Entering PIN on the lock screen must lead to the console, which is built fresh on the
        // next line.
        assertEquals(IDSafeMainConsoleWebView::class.java.name, ValidateMasterPasswordTest.awaitNext(lock))

        val list = Robolectric.buildActivity(IDSafeMainConsoleWebView::class.java).setup().get().requireViewById<RecyclerView>(R.id.list)
        TestServer.await { list.adapter!!.itemCount == 2 }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // text2 of the first row shows the opened account value, so reading the second account's
        // own value shows its key, not the first account's, is in use.
        assertEquals("bob.bank", row.requireViewById<TextView>(android.R.id.text2).text.toString())
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        compose.onNodeWithText("Share link").performSemanticsAction(SemanticsActions.OnClick)
        // Any share whose owner is the second account counts; shares made by the first test in the
        // same process do not match.
        TestServer.await { synchronized(server.state) { server.state.shares.values.any { it.get("owner").asString == "bob@example.com" } } }
    }

    /** The account's address: the code the server sent verifies it, and the console shows it verified. */
    @Test
    fun verifyingTheAccountsAddressShowsItVerified() {
        // monitor_list holds one Button per address.
        val monitors = console.requireViewById<LinearLayout>(R.id.monitor_list)
        // The account's row (DWMUtils may still list addresses of earlier tests).
        fun row() = monitors.children.map { it as Button }.single { it.text.contains("ann@example.com") }
        assertEquals("Verify ann@example.com", row().text.toString())
        row().performClick()
        val page = Robolectric.buildActivity(VerifyMonitorItemActivity::class.java, shadowOf(console).nextStartedActivity).setup().get()
        page.requireViewById<View>(R.id.btn_send_code).performClick()
        // The verify button appears only once the code is sent, so the test waits for it to exist.
        TestServer.await { page.findViewById<View>(R.id.btn_verify) != null }
        assertTrue((page.requireViewById<TextView>(R.id.title)).text.toString().contains("ann@example.com"))
        // The server keeps the code it sent per address, along with whether it was verified.
        val pin = server.state.monitorPins["ann@example.com"]!!

        page.requireViewById<EditText>(R.id.edittext_pin_code).setText(pin.pin)
        page.requireViewById<View>(R.id.btn_verify).performClick()
        TestServer.await { page.isFinishing }
        assertTrue(pin.verified)
        assertEquals("ann@example.com: verified", row().text.toString())
        // A verified address's button is disabled.
        assertTrue(!row().isEnabled)
    }

    companion object {
        /**
         * Used by setUp, storeVault and the second test's unlock, so both accounts open with the
         * same vault password.
         */
        private const val PIN = "Vault#Pass1"
    }
}
