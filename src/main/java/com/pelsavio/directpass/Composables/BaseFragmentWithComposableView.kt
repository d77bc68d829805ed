/*
 * Gives Compose-based fragments shared defaults over BaseFragment: back pops the activity's
 * fragment back stack, both animation setups return true, and adapter and event setup stay empty.
 */
package com.pelsavio.directpass.Composables

import com.pelsavio.directpass.fragment.BaseFragment
import com.pelsavio.directpass.views.CommonViews

/**
 * A base fragment with composable view to work with compose UI style
 */
abstract class BaseFragmentWithComposableView : BaseFragment() {
    override fun onBackPressed(): Boolean {
        requireActivity().supportFragmentManager.popBackStack()
        return true
    }

    /**
     * A common error dialog
     */
    fun openErrorDialog(errorCode: String) {
        // Builds the dialog from the fragment's activity and the given code, then shows it at
        // once; the third argument is left null.
        val errorDialog = CommonViews.createGeneralErrorDialog(
            activity,
            errorCode,
            null
        )

        errorDialog.show()
    }

    override fun setUpEnterAnimation(): Boolean {
        return true
    }

    override fun setUpExitAnimation(): Boolean {
        return true
    }

    override fun setUpAdapter() {
    }

    override fun setUpEvent() {
    }
}
