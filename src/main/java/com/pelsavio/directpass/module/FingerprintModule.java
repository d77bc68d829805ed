/*
 * Builds the key-store objects of the fingerprint path, and each provides method returns a new
 * instance from the platform provider. Lookup failures surface as IllegalStateException, so
 * callers need no checked-exception handling. The KeyStore returned must still be loaded before
 * its entries can be read.
 */
package com.pelsavio.directpass.module;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyProperties;

import com.pelsavio.directpass.helper.FingerprintCipherHelper;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * The objects of the legacy fingerprint path, from the Android key store.
 */
public class FingerprintModule {
    private static final String KEY_STORE = "AndroidKeyStore";
    /**
     * Given at construction and handed out by providesContext; providesFingerprintManager uses its
     * own argument instead.
     */
    private final Context mContext;

    public FingerprintModule(Context context) {
        mContext = context;
    }

    public Context providesContext() {
        return mContext;
    }

    public FingerprintManager providesFingerprintManager(Context context) {
        // getSystemService returns null when the service is unavailable, so callers must allow for
        // a null manager.
        return context.getSystemService(FingerprintManager.class);
    }

    public KeyStore providesKeyStore() {
        try {
            return KeyStore.getInstance(KEY_STORE);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public KeyGenerator providesKeyGenerator() {
        try {
            // Keys from this generator live in the Android key store; the generator must be
            // initialised with a key spec before generateKey.
            return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public KeyPairGenerator providesKeyPairGenerator() {
        try {
            return KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEY_STORE);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public Cipher providesCipher() {
        try {
            // Requests AES/CBC/PKCS7Padding; the key must be generated allowing this block mode
            // and padding, or Cipher.init fails.
            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public Signature providesSignature() {
        try {
            // Works with EC keys, such as the pairs from providesKeyPairGenerator.
            return Signature.getInstance("SHA256withECDSA");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public FingerprintCipherHelper providesFingerprintCipherHelper(Activity activity) {
        return FingerprintCipherHelper.getInstance(activity);
    }
}
