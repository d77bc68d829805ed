/*
 * Passes each call to the given producer, so the owner is fetched again every time and never
 * cached here.
 */
package com.pelsavio.directpass.fragment.settings

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelsStoreOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
