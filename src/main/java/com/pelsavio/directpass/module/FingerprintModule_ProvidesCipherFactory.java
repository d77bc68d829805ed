/*
 * Adapts FingerprintModule.providesCipher() to a Provider<Cipher>. get() delegates to the static
 * providesCipher, which calls the module each time and throws a NullPointerException with the
 * shown message if the result is null.
 */
package com.pelsavio.directpass.module;

import dagger.internal.Preconditions;

import javax.crypto.Cipher;

import javax.inject.Provider;

public final class FingerprintModule_ProvidesCipherFactory implements Provider<Cipher> {
    private final FingerprintModule module;

    public FingerprintModule_ProvidesCipherFactory( final FingerprintModule module) {
        this.module = module;
    }

    @Override
    public Cipher get() {
        // Nothing is cached here; DaggerFingerprintComponent adds caching by wrapping this factory
        // in DoubleCheck.
        return providesCipher(this.module);
    }

    public static FingerprintModule_ProvidesCipherFactory create(final FingerprintModule moduleParam) {
        return  new FingerprintModule_ProvidesCipherFactory(moduleParam);
    }

    public static Cipher providesCipher(final FingerprintModule instanceParam) {
        return Preconditions
                .checkNotNull(instanceParam.providesCipher(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
