/*
 * Adapts FingerprintModule.providesKeyStore() to a Provider<KeyStore>. The static providesKeyStore
 * calls the module on every request and throws a NullPointerException with the shown message if
 * the module yields null.
 */
package com.pelsavio.directpass.module;

import dagger.internal.Preconditions;

import java.security.KeyStore;

import javax.inject.Provider;

public final class FingerprintModule_ProvidesKeyStoreFactory implements Provider<KeyStore> {
    private final FingerprintModule module;

    public FingerprintModule_ProvidesKeyStoreFactory( final FingerprintModule module) {
        this.module = module;
    }

    @Override
    public KeyStore get() {
        // Each get() asks the module again; DaggerFingerprintComponent's DoubleCheck wrapper keeps
        // a single KeyStore per component.
        return providesKeyStore(this.module);
    }

    public static FingerprintModule_ProvidesKeyStoreFactory create(final FingerprintModule moduleParam) {
        return new FingerprintModule_ProvidesKeyStoreFactory(moduleParam);
    }

    public static KeyStore providesKeyStore(final FingerprintModule instanceParam) {
        return Preconditions
                .checkNotNull(instanceParam.providesKeyStore(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
