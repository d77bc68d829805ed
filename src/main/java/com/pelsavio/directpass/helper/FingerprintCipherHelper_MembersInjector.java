/*
 * Static setters that write each injected value straight into a package-private field of
 * FingerprintCipherHelper, so those fields must stay non-private, non-final and in this package. A
 * field left unset stays null: createKeyPair then catches the failure and returns false, and
 * getSignature returns null.
 */
package com.pelsavio.directpass.helper;

import android.hardware.fingerprint.FingerprintManager;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Sets the injected members of a FingerprintCipherHelper.
 */
public final class FingerprintCipherHelper_MembersInjector {
    /**
     * Each setter simply overwrites, so calling one twice keeps the last value.
     */
    public static void injectMFingerprintManager(FingerprintCipherHelper instance, FingerprintManager value) {
        instance.mFingerprintManager = value;
    }

    public static void injectMKeyStore(FingerprintCipherHelper instance, KeyStore value) {
        instance.mKeyStore = value;
    }

    public static void injectMKeyGenerator(FingerprintCipherHelper instance, KeyGenerator value) {
        instance.mKeyGenerator = value;
    }

    public static void injectMKeyPairGenerator(FingerprintCipherHelper instance, KeyPairGenerator value) {
        instance.mKeyPairGenerator = value;
    }

    public static void injectMCipher(FingerprintCipherHelper instance, Cipher value) {
        instance.mCipher = value;
    }

    public static void injectMSignature(FingerprintCipherHelper instance, Signature value) {
        instance.mSignature = value;
    }
}
