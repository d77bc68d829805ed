package com.pelsavio.directpass.fragment.settings

import androidx.fragment.app.Fragment

/**
 * Returns the same fragment it was built with on every call.
 */
class ViewModelsFragmentProducer(
    private val thisViewModels: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment {
        return thisViewModels
    }
}
