package com.pelsavio.directpass.fragment.settings

import androidx.lifecycle.ViewModelProvider
import com.pelsavio.directpass.ViewModel.ChangeVPViewModel

/**
 * Always returns ChangeVPViewModel.factory; the object holds no state.
 */
internal object ChangeVPFragmentViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return ChangeVPViewModel.factory
    }
}
