package com.pelsavio.directpass.helper;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.pelsavio.directpass.module.DaggerFingerprintComponent;
import com.pelsavio.directpass.module.FingerprintModule;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * The legacy fingerprint path: a key pair in the Android key store whose signature a
 * fingerprint unlocks. Its members are injected by the fingerprint component.
 */
public class FingerprintCipherHelper {
    private static final String KEY_NAME = "directpass_fingerprint";

    FingerprintManager mFingerprintManager;
    KeyStore mKeyStore;
    KeyGenerator mKeyGenerator;
    KeyPairGenerator mKeyPairGenerator;
    Cipher mCipher;
    Signature mSignature;

    public static FingerprintCipherHelper getInstance(Activity activity) {
        FingerprintCipherHelper helper = new FingerprintCipherHelper();
        DaggerFingerprintComponent.builder().fingerprintModule(new FingerprintModule(activity)).build().inject(helper);
        return helper;
    }

    public boolean createKeyPair() {
        try {
            mKeyPairGenerator.initialize(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setUserAuthenticationRequired(true).build());
            mKeyPairGenerator.generateKeyPair();
            return true;
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    /** The signature to unlock with a fingerprint, or null when the key can't be used. */
    public Signature getSignature() {
        try {
            mKeyStore.load(null);
            mSignature.initSign((PrivateKey) mKeyStore.getKey(KEY_NAME, null));
            return mSignature;
        } catch (Exception e) {
            return null;
        }
    }
}
