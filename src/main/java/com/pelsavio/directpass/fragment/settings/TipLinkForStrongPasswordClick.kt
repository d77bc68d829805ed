/*
 * Forwards each click to the wrapped callback and adds nothing of its own.
 */
package com.pelsavio.directpass.fragment.settings

internal class TipLinkForStrongPasswordClick(
    private val onClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
