/*
 * Adapts FingerprintModule.providesKeyGenerator() to a Provider<KeyGenerator>. get() goes through
 * the static method, which calls the module and throws a NullPointerException with the shown
 * message on a null result.
 */
package com.pelsavio.directpass.module;

import dagger.internal.Preconditions;

import javax.crypto.KeyGenerator;

import javax.inject.Provider;

public final class FingerprintModule_ProvidesKeyGeneratorFactory implements Provider<KeyGenerator>  {
    private final FingerprintModule module;

    public FingerprintModule_ProvidesKeyGeneratorFactory( final FingerprintModule module) {
        this.module = module;
    }

    @Override
    public KeyGenerator get() {
        // Each call creates through the module again; reuse comes only from the DoubleCheck
        // wrapper in DaggerFingerprintComponent.
        return providesKeyGenerator(this.module);
    }

    public static FingerprintModule_ProvidesKeyGeneratorFactory create(final FingerprintModule moduleParam) {
        return new FingerprintModule_ProvidesKeyGeneratorFactory(moduleParam);
    }

    public static KeyGenerator providesKeyGenerator(final FingerprintModule instanceParam) {
        return Preconditions
                .checkNotNull(instanceParam.providesKeyGenerator(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
