/*
 * Dagger component built from a FingerprintModule; it fills a FingerprintCipherHelper with a
 * FingerprintManager, KeyStore, KeyGenerator, KeyPairGenerator, Cipher and Signature. The Builder
 * must receive a module before build(). The constructor then wraps each module factory in
 * DoubleCheck, so each value is made on first use and the same instance goes to every helper this
 * component injects.
 */
package com.pelsavio.directpass.module;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.pelsavio.directpass.helper.FingerprintCipherHelper;
import com.pelsavio.directpass.helper.FingerprintCipherHelper_MembersInjector;

import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import javax.inject.Provider;

public final class DaggerFingerprintComponent implements FingerprintComponent {
    /**
     * Only feeds the FingerprintManager factory; nothing is injected from it directly.
     */
    private Provider<Context> providesContextProvider;

    private Provider<Cipher> providesCipherProvider;

    private Provider<FingerprintManager> providesFingerprintManagerProvider;

    private Provider<KeyGenerator> providesKeyGeneratorProvider;

    private Provider<KeyPairGenerator> providesKeyPairGeneratorProvider;

    private Provider<KeyStore> providesKeyStoreProvider;

    private Provider<Signature> providesSignatureProvider;

    private void initialize(final FingerprintModule fingerprintModuleParam) {
        // The context provider is assigned inside the argument, so the FingerprintManager factory
        // holds the same cached provider and the module's context method runs at most once per
        // component.
        this.providesFingerprintManagerProvider = DoubleCheck
                .provider(FingerprintModule_ProvidesFingerprintManagerFactory.create(fingerprintModuleParam, this.providesContextProvider = DoubleCheck
                        .provider(FingerprintModule_ProvidesContextFactory.create(fingerprintModuleParam))));

        this.providesKeyStoreProvider = DoubleCheck
                .provider(FingerprintModule_ProvidesKeyStoreFactory.create(fingerprintModuleParam));

        this.providesKeyGeneratorProvider = DoubleCheck
                .provider(FingerprintModule_ProvidesKeyGeneratorFactory.create(fingerprintModuleParam));

        this.providesKeyPairGeneratorProvider = DoubleCheck
                .provider(FingerprintModule_ProvidesKeyPairGeneratorFactory.create(fingerprintModuleParam));

        this.providesCipherProvider = DoubleCheck
                .provider(FingerprintModule_ProvidesCipherFactory.create(fingerprintModuleParam));

        this.providesSignatureProvider = DoubleCheck
                .provider(FingerprintModule_ProvidesSignatureFactory.create(fingerprintModuleParam));
    }

    /**
     * Returns the helper only for chaining; inject discards the result.
     */
    @CanIgnoreReturnValue
    private FingerprintCipherHelper injectFingerprintCipherHelper(final FingerprintCipherHelper helperParam) {
        // The first get() on each provider calls the module method and later calls return that
        // object, so two helpers injected by this component share one Cipher, one KeyStore and so
        // on.
        FingerprintCipherHelper_MembersInjector.injectMFingerprintManager(helperParam, this.providesFingerprintManagerProvider.get());
        FingerprintCipherHelper_MembersInjector.injectMKeyStore(helperParam, this.providesKeyStoreProvider.get());
        FingerprintCipherHelper_MembersInjector.injectMKeyGenerator(helperParam, this.providesKeyGeneratorProvider.get());
        FingerprintCipherHelper_MembersInjector.injectMKeyPairGenerator(helperParam, this.providesKeyPairGeneratorProvider.get());
        FingerprintCipherHelper_MembersInjector.injectMCipher(helperParam, this.providesCipherProvider.get());
        FingerprintCipherHelper_MembersInjector.injectMSignature(helperParam, this.providesSignatureProvider.get());
        return helperParam;
    }

    /**
     * Private, so instances come only from Builder.build().
     */
    private DaggerFingerprintComponent(final FingerprintModule fingerprintModuleParam) {
        this.initialize(fingerprintModuleParam);
    }

    /**
     * Required call order: builder().fingerprintModule(module).build().
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(final FingerprintCipherHelper fingerprintCipherHelperParam) {
        this.injectFingerprintCipherHelper(fingerprintCipherHelperParam);
    }
    public static final class Builder {
        private  FingerprintModule fingerprintModuleParam;

        private Builder() {
        }

        public FingerprintComponent build() {
           // Throws if fingerprintModule was never called, so a component cannot exist without its
           // module.
           Preconditions.checkBuilderRequirement(this.fingerprintModuleParam, FingerprintModule.class);
            return new DaggerFingerprintComponent(this.fingerprintModuleParam);
        }

        public  Builder fingerprintModule( final FingerprintModule fingerprintModuleParam) {
            // A null module is rejected here, not at build time.
            this.fingerprintModuleParam = Preconditions.checkNotNull(fingerprintModuleParam);
            return this;
        }
    }
}
