/*
 * Returns the fragment it was built with, unchanged, on every call.
 */
package com.pelsavio.directpass.fragment.settings

import androidx.fragment.app.Fragment

class ViewModelsFragmentProducer(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
