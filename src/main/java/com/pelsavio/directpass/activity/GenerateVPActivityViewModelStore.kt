/*
 * Returns the activity's ViewModelStore on each call, exposed as a zero-argument function.
 */
package com.pelsavio.directpass.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class GenerateVPActivityViewModelStore(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
