/*
 * Adapts FingerprintModule.providesKeyPairGenerator() to a Provider<KeyPairGenerator>. get()
 * delegates to the static method, which invokes the module each time and turns a null result into
 * a NullPointerException carrying the shown message.
 */
package com.pelsavio.directpass.module;

import dagger.internal.Preconditions;

import java.security.KeyPairGenerator;

import javax.inject.Provider;

public final class FingerprintModule_ProvidesKeyPairGeneratorFactory implements Provider<KeyPairGenerator> {
    private final FingerprintModule module;

    public FingerprintModule_ProvidesKeyPairGeneratorFactory( final FingerprintModule module) {
        this.module = module;
    }

    @Override
    public KeyPairGenerator get() {
        // No caching at this level; the component wraps this factory in DoubleCheck so the
        // generator is built once per component.
        return providesKeyPairGenerator(this.module);
    }

    public static FingerprintModule_ProvidesKeyPairGeneratorFactory create(final FingerprintModule moduleParam) {
        return new FingerprintModule_ProvidesKeyPairGeneratorFactory(moduleParam);
    }

    public static KeyPairGenerator providesKeyPairGenerator(final FingerprintModule instanceParam) {
        return Preconditions
                .checkNotNull(instanceParam.providesKeyPairGenerator(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
