/*
 * A single shared click handler that ignores every call.
 */
package com.pelsavio.directpass.fragment.settings

internal object TipLinkToFindMyPasswordNoOp : () -> Unit {
    override fun invoke() {
    }
}
