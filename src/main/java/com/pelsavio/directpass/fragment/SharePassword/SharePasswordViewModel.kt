/*
 * Turns a selected password entry into JSON and encrypts it with AES-CBC. The key and IV come from
 * PBKDF2-HMAC-SHA256, run on a fresh random 32-character secret. The view model then exposes the
 * URL-safe Base64 ciphertext, the secret and a derived identifier. selectPasscard must run before
 * getSharedPassword, the encryption path or getFavIconStyle, or the lateinit access throws. The
 * account, URL and password getters return fields that only getSharedPassword fills in, so they
 * stay empty until encryption has run at least once.
 */
package com.pelsavio.directpass.fragment.SharePassword

import android.util.Base64

import androidx.lifecycle.ViewModel

import com.pelsavio.directpass.fragment.passcard.PasswordItem
import com.pelsavio.directpass.misc.MyLogger

import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

import kotlin.random.asKotlinRandom

import org.json.JSONArray
import org.json.JSONObject
import org.slf4j.LoggerFactory

class SharePasswordViewModel : ViewModel() {

    private val Log               = MyLogger(LoggerFactory.getLogger(SharePasswordViewModel::class.java), "[ViewModel][SharePassword] ")

    private var secretKey         = ""
    private var secretKeyBase64   = ""
    private var dataUUIDBase64    = ""
    private lateinit var encKey: ByteArray
    private lateinit var aesInitialVector: ByteArray

    private lateinit var selectedPasscard: PasswordItem
    private var account = ""
    private var url = ""
    private var pwd = ""
    private var pwd2 = ""
    private var pwd3 = ""
    private var pwd4 = ""

    private lateinit var encDataBase64: String

    private val saltString          = "TTHE CRY JMR"
    private val dataIterationCount  = 12345
    private val enckeyIterationCount= 54321
    private val ivIterationCount    = 10000

    private fun aesEncryptSharedPassword()
    {
        // The secret must be generated first because all three derivations read secretKey. They
        // share the password and salt, so their outputs differ only through the iteration counts
        // and lengths.
        generateSecretKey()
        deriveDataUuidBase64()
        deriveEncKey()
        deriveAesInitialVector()

        var jsonPwd = getSharedPassword().toString()
        encDataBase64 = getAesEncryptString(jsonPwd, encKey, aesInitialVector)

    }

    private fun deriveAesInitialVector() {
        // A 128-bit request yields 16 bytes, which matches the AES block size that the CBC IV must
        // have.
        val spec = PBEKeySpec(secretKey.toCharArray(), saltString.toByteArray(), ivIterationCount, 128)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")

        aesInitialVector = factory.generateSecret(spec).encoded
    }

    private fun deriveEncKey() {
        // A 256-bit request gives a 32-byte key, so the cipher runs as AES-256.
        val spec = PBEKeySpec(secretKey.toCharArray(), saltString.toByteArray(), enckeyIterationCount, 256)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")

        encKey = factory.generateSecret(spec).encoded
    }

    private fun deriveDataUuidBase64() {
        val spec = PBEKeySpec(secretKey.toCharArray(), saltString.toByteArray(), dataIterationCount, 128)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        // The 16 derived bytes encode to 22 Base64 characters when padding is dropped.
        dataUUIDBase64 = Base64.encodeToString(factory.generateSecret(spec).encoded, Base64.NO_PADDING or Base64.NO_WRAP)

        dataUUIDBase64 = escapeBase64(dataUUIDBase64)
    }

    fun genAesEncryptedPasswordBase64(): String
    {
        aesEncryptSharedPassword()
        return encDataBase64
    }

    fun getSecretKeyBase64(): String
    {
        // Runs the whole encryption only when no secret exists yet. Later calls return the cached
        // secret. Calling genAesEncryptedPasswordBase64 again replaces the secret and the
        // ciphertext together.
        if (secretKeyBase64.isBlank())
        {
            genAesEncryptedPasswordBase64()
        }
        return secretKeyBase64

    }

    fun getSharedPassword(): JSONObject
    {
        account = selectedPasscard.account
        url     = selectedPasscard.url
        pwd     = selectedPasscard.value?:""
        pwd2    = selectedPasscard.value2?:""
        pwd3    = selectedPasscard.value3?:""
        pwd4    = selectedPasscard.value4?:""

        // Result: {"account": ..., "password": [...], "websiteURL": ...}
        var shareItem = JSONObject()
        var pwdArray = JSONArray()
        // Blank slots are skipped rather than kept as gaps. For example, pwd "a", pwd2 blank and
        // pwd3 "c" give ["a","c"].
        if (!pwd.isBlank()) pwdArray.put(pwd)
        if (!pwd2.isBlank()) pwdArray.put(pwd2)
        if (!pwd3.isBlank()) pwdArray.put(pwd3)
        if (!pwd4.isBlank()) pwdArray.put(pwd4)

        shareItem.put("account", account)

        // When all four passwords are blank the array becomes [""], so "password" is never an
        // empty array.
        if (pwdArray.length() == 0) pwdArray.put("") //keep the password array non-empty

        shareItem.put("password", pwdArray)   //JSONArray
        shareItem.put("websiteURL", url)

        return shareItem
    }

    fun getSharedPasswordAccount(): String
    {
        return account
    }

    fun getSharedPasswordPasswords(): String
    {
        // pwd is used even when blank. For example, pwd "" and pwd2 "x" give " / x".
        var pwds = pwd
        if (!pwd2.isBlank()) pwds += " / " + pwd2
        if (!pwd3.isBlank()) pwds += " / " + pwd3
        if (!pwd4.isBlank()) pwds += " / " + pwd4

        return pwds
    }

    fun getSharedPasswordSiteUrl(): String
    {
        return url
    }

    fun getDataUuidBase64(): String
    {
        return dataUUIDBase64
    }

    fun getFavIconStyle(): String {
        return selectedPasscard.style?:""
    }

    fun selectPasscard(item: PasswordItem) {
        selectedPasscard = item
    }

    fun genAccessCode(): String
    {
        // nextInt(900000) yields 0..899999, and adding 100000 gives 100000..999999, so the code is
        // always six digits.
        return SecureRandom().nextInt(900000).plus(100000).toString()
    }

    /**
     * Maps "+" and "/" to "-" and "_", the URL-safe Base64 alphabet. Padding is already removed by
     * NO_PADDING at each call site.
     */
    private fun escapeBase64(value: String) = value.replace("+", "-").replace("/", "_")

    private fun generateSecretKey()
    {
        val charPool : List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        val random = SecureRandom().asKotlinRandom()
        // Makes 32 draws from a pool of 62 letters and digits.
        secretKey = List(32) { charPool.random(random) }.joinToString("")
        // The 32 ASCII bytes encode to 43 Base64 characters without padding.
        secretKeyBase64 = Base64.encodeToString(secretKey.toByteArray(), Base64.NO_PADDING or Base64.NO_WRAP)
        secretKeyBase64 = escapeBase64(secretKeyBase64)
    }

    private fun getAesEncryptString(plainText: String, encKey: ByteArray, aesInitialVector: ByteArray?): String
    {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(encKey, "AES"), IvParameterSpec(aesInitialVector))
        // Kotlin's toByteArray encodes as UTF-8. PKCS5 padding rounds the output up to the next
        // multiple of 16 bytes, so a 40-byte JSON becomes 48 bytes of ciphertext.
        val encryptedData = cipher.doFinal(plainText.toByteArray())

        val base64encryptedData = Base64.encodeToString(encryptedData, Base64.NO_PADDING or Base64.NO_WRAP)
        return escapeBase64(base64encryptedData)
    }
}
