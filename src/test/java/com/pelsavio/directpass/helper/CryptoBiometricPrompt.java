package com.pelsavio.directpass.helper;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;

/**
 * Robolectric's biometric prompt, plus a success that hands back the crypto object the prompt was
 * given, as a device does (Robolectric's own success passes none, so nothing can be encrypted).
 */
@Implements(BiometricPrompt.class)
public class CryptoBiometricPrompt extends ShadowBiometricPrompt {
    private static BiometricPrompt.CryptoObject crypto;
    private static Executor executor;
    private static BiometricPrompt.AuthenticationCallback callback;

    @Implementation
    @Override
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor, BiometricPrompt.AuthenticationCallback callback) {
        CryptoBiometricPrompt.crypto = crypto;
        CryptoBiometricPrompt.executor = executor;
        CryptoBiometricPrompt.callback = callback;
        super.authenticate(crypto, cancel, executor, callback);
    }

    /** The user's biometric is accepted for the current prompt. */
    public static void succeed() {
        BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                from(BiometricPrompt.CryptoObject.class, crypto), from(int.class, 2));
        executor.execute(() -> callback.onAuthenticationSucceeded(result));
    }
}
