package com.pelsavio.directpass.module;

import com.pelsavio.directpass.helper.FingerprintCipherHelper;

/**
 * Injects the fingerprint providers of a FingerprintModule into a FingerprintCipherHelper.
 */
public interface FingerprintComponent {
    void inject(FingerprintCipherHelper helper);
}
