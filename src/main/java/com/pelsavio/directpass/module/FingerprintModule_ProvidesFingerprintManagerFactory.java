/*
 * Adapts FingerprintModule.providesFingerprintManager(Context) to a Provider<FingerprintManager>,
 * taking the Context from a second provider. The static method calls the module and throws a
 * NullPointerException with the shown message if the module returns null.
 */
package com.pelsavio.directpass.module;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FingerprintModule_ProvidesFingerprintManagerFactory implements Provider<FingerprintManager> {
    private final FingerprintModule module;

    private final Provider<Context> contextProvider;

    public FingerprintModule_ProvidesFingerprintManagerFactory( final FingerprintModule module,  final Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public FingerprintManager get() {
        // In DaggerFingerprintComponent the context provider passed in is the DoubleCheck-wrapped
        // one, so every get() here receives the same Context; this factory itself caches nothing.
        return providesFingerprintManager(this.module, this.contextProvider.get());
    }

    public static FingerprintModule_ProvidesFingerprintManagerFactory create(final FingerprintModule moduleParam,
             final Provider<Context> contextProviderParam) {
        return new FingerprintModule_ProvidesFingerprintManagerFactory(moduleParam, contextProviderParam);
    }

    public static FingerprintManager providesFingerprintManager(final FingerprintModule instanceParam,
             final Context contextParam) {
        return Preconditions.checkNotNull(instanceParam.providesFingerprintManager(contextParam),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
