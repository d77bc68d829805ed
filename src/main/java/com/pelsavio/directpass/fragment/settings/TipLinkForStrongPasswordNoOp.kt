/*
 * A stateless singleton click handler whose invoke does nothing.
 */
package com.pelsavio.directpass.fragment.settings

internal object TipLinkForStrongPasswordNoOp : () -> Unit {
    override fun invoke() {
    }
}
