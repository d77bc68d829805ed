/*
 * Returns the activity's default ViewModelProvider.Factory on every invocation, exposed as a
 * zero-argument function.
 */
package com.pelsavio.directpass.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class GenerateVPActivityViewModelFactory(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
