/*
 * Supplies CreationExtras for ViewModel creation, using the caller's producer when it yields a
 * value and otherwise falling back to the activity's defaults.
 */
package com.pelsavio.directpass.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class GenerateVPActivityCreationExtras(
    private val extrasProducer: Function0<CreationExtras?>?, private val activity: ComponentActivity
) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        val savedCreationExtras = extrasProducer?.invoke()
        // Both a null producer and a producer that returns null fall through to the activity
        // defaults.
        if (savedCreationExtras != null) {
            return savedCreationExtras
        }
        return activity.defaultViewModelCreationExtras
    }
}
