package com.pelsavio.directpass;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key material of the master password (vault password), in Java, with no native library.
 * A master-password table holds:
 * Initiator = PBKDF2 salt, Major = the random vault key wrapped (AES-GCM) under the key derived
 * from the password, Auxiliary = the IV of that wrapping, Signature = HMAC of the password check
 * under the derived key, Identifier = the account id. The vault key stays the same when the
 * password changes, so the vault data stays readable.
 */
public class NativeMethodPool {
    private static final int ITERATIONS = 100000;
    private static final String CHECK = "DirectPass vault password check ";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A new table for pin (which pinAgain must repeat), with the hint, and the account id, the
     * hidden profile and the first secure note encrypted under the new vault key. "" if the two
     * entries differ.
     */
    public static String CreatePin(String pin, String pinAgain, String hint, String accountId, String noteTitle, String noteBody) {
        if (!pin.equals(pinAgain)) {
            return "";
        }
        try {
            byte[] vaultKey = random(32);
            JSONObject table = table(pin, vaultKey, accountId);
            table.put("Hint", hint);
            table.put("passwordInfo", seal(vaultKey, accountId));
            table.put("NoteTitle", seal(vaultKey, noteTitle));
            table.put("NoteBody", seal(vaultKey, noteBody));
            return table.toString();
        } catch (GeneralSecurityException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The table for newPin, keeping the vault key of masterPinTable; "" when oldPassword does not
     * open masterPinTable.
     */
    public static String ChangePin(String masterPinTable, String oldPassword, String newPin, String accountId) {
        byte[] vaultKey = openTable(masterPinTable, oldPassword);
        if (vaultKey == null) {
            return "";
        }
        try {
            JSONObject table = table(newPin, vaultKey, accountId);
            table.put("passwordInfo", seal(vaultKey, accountId));
            return table.toString();
        } catch (GeneralSecurityException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The session key encrypted under the vault key of masterPinTable (Base64), or null when pin
     * does not open the table.
     */
    public static String ValidatePin(String masterPinTable, String pin, String sessionKey) {
        byte[] vaultKey = openTable(masterPinTable, pin);
        if (vaultKey == null) {
            return null;
        }
        try {
            return seal(vaultKey, sessionKey == null ? "" : sessionKey);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject table(String pin, byte[] vaultKey, String accountId) throws GeneralSecurityException, JSONException {
        byte[] salt = random(16);
        byte[] iv = random(12);
        SecretKeySpec kek = derive(pin, salt);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, kek, new GCMParameterSpec(128, iv));
        JSONObject table = new JSONObject();
        table.put("Initiator", b64(salt));
        table.put("Major", b64(cipher.doFinal(vaultKey)));
        table.put("Auxiliary", b64(iv));
        table.put("Signature", b64(check(kek, accountId)));
        table.put("Identifier", accountId);
        return table;
    }

    /** The vault key of the table, or null if pin is not its password (or the table is unusable). */
    private static byte[] openTable(String masterPinTable, String pin) {
        if (masterPinTable == null || masterPinTable.isEmpty() || pin == null) {
            return null;
        }
        try {
            JSONObject table = new JSONObject(masterPinTable);
            SecretKeySpec kek = derive(pin, unb64(table.getString("Initiator")));
            byte[] signature = unb64(table.getString("Signature"));
            if (!MessageDigest.isEqual(signature, check(kek, table.getString("Identifier")))) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, kek, new GCMParameterSpec(128, unb64(table.getString("Auxiliary"))));
            return cipher.doFinal(unb64(table.getString("Major")));
        } catch (JSONException | IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }

    private static SecretKeySpec derive(String pin, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), salt, ITERATIONS, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    private static byte[] check(SecretKeySpec kek, String accountId) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(kek.getEncoded(), "HmacSHA256"));
        return mac.doFinal((CHECK + accountId).getBytes(StandardCharsets.UTF_8));
    }

    /** Base64 of IV + AES-GCM ciphertext of text under key. */
    private static String seal(byte[] key, String text) throws GeneralSecurityException {
        byte[] iv = random(12);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return b64(out);
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static byte[] unb64(String s) {
        return Base64.getDecoder().decode(s);
    }

    /**
     * The vault key of masterPinTable (Base64) when pin opens it, else null: the key under which
     * the vault items are encrypted.
     */
    public static String VaultKey(String masterPinTable, String pin) {
        byte[] vaultKey = openTable(masterPinTable, pin);
        return vaultKey == null ? null : b64(vaultKey);
    }

    /** A vault item's text encrypted under the vault key (as seal); null if the key is unusable. */
    public static String SealItem(String vaultKey, String text) {
        try {
            return seal(unb64(vaultKey), text);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The text of a sealed vault item; null if the key does not open it. */
    public static String OpenItem(String vaultKey, String sealed) {
        try {
            byte[] in = unb64(sealed);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(unb64(vaultKey), "AES"), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
