/*
 * Adapts FingerprintModule.providesFingerprintCipherHelper(Activity) to a Provider, pairing the
 * module with a provider of the Activity the helper is built from. A null result from the module
 * raises a NullPointerException with the shown message instead of being passed on.
 */
package com.pelsavio.directpass.module;

import android.app.Activity;

import com.pelsavio.directpass.helper.FingerprintCipherHelper;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FingerprintModule_ProvidesFingerprintCipherHelperFactory implements Provider<FingerprintCipherHelper> {
    private final FingerprintModule module;

    private final Provider<Activity> activityProvider;

    public FingerprintModule_ProvidesFingerprintCipherHelperFactory( final FingerprintModule module,  final Provider<Activity> activityProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
    }

    @Override
    public FingerprintCipherHelper get() {
        // The Activity is pulled from activityProvider on every get(), so each call builds a
        // helper from whatever that provider returns at that moment, and nothing is cached here.
        return providesFingerprintCipherHelper(this.module, this.activityProvider.get());
    }

    public static FingerprintModule_ProvidesFingerprintCipherHelperFactory create(
            final FingerprintModule moduleParam,  final Provider<Activity> activityProviderParam
    ) {
        return new FingerprintModule_ProvidesFingerprintCipherHelperFactory(moduleParam, activityProviderParam);
    }

    public static FingerprintCipherHelper providesFingerprintCipherHelper(
            final FingerprintModule instanceParam,
             final Activity activityParam
    ) {
        return Preconditions.checkNotNull(instanceParam.providesFingerprintCipherHelper(activityParam),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
