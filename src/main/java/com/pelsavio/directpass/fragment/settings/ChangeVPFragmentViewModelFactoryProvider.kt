package com.pelsavio.directpass.fragment.settings

import androidx.lifecycle.ViewModelProvider
import com.pelsavio.directpass.ViewModel.ChangeVPViewModel

/**
 * Always returns ChangeVPViewModel.Factory; the object holds no state.
 */
internal object ChangeVPFragmentViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return ChangeVPViewModel.Factory
    }
}
