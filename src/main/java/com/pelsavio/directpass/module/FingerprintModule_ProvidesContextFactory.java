/*
 * Adapts FingerprintModule.providesContext() to a Provider<Context>. Both get() and the static
 * method call the module every time and throw a NullPointerException with the shown message if it
 * returns null.
 */
package com.pelsavio.directpass.module;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FingerprintModule_ProvidesContextFactory implements Provider<Context> {
    private final FingerprintModule module;

    public FingerprintModule_ProvidesContextFactory( final FingerprintModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        // Every call reaches the module anew; the component's DoubleCheck wrapper is what turns
        // the context into a single shared instance.
        return providesContext(this.module);
    }

    public static FingerprintModule_ProvidesContextFactory create(final FingerprintModule moduleParam) {
        return new FingerprintModule_ProvidesContextFactory(moduleParam);
    }

    public static Context providesContext(final FingerprintModule instanceParam) {
        return Preconditions
                .checkNotNull(instanceParam.providesContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
