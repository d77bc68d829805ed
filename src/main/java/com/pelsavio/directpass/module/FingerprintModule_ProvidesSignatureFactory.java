/*
 * Adapts FingerprintModule.providesSignature() to a Provider<Signature>. get() passes through the
 * static method, which calls the module each time and throws a NullPointerException with the shown
 * message when it returns null.
 */
package com.pelsavio.directpass.module;

import dagger.internal.Preconditions;

import java.security.Signature;

import javax.inject.Provider;

public final class FingerprintModule_ProvidesSignatureFactory implements Provider<Signature> {
    private final FingerprintModule module;

    public FingerprintModule_ProvidesSignatureFactory( final FingerprintModule module) {
        this.module = module;
    }

    @Override
    public Signature get() {
        // Nothing is stored here; a single Signature per component comes from the DoubleCheck
        // wrapper added in DaggerFingerprintComponent.
        return providesSignature(this.module);
    }

    public static FingerprintModule_ProvidesSignatureFactory create(final FingerprintModule moduleParam) {
        return new FingerprintModule_ProvidesSignatureFactory(moduleParam);
    }

    public static Signature providesSignature(final FingerprintModule instanceParam) {
        return Preconditions
                .checkNotNull(instanceParam.providesSignature(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
