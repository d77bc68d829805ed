/*
 * Stores each edit in the shared MutableState, then passes the plain text to the callback. The
 * text is read back after the assignment, so the listener gets the new value.
 */
package com.pelsavio.directpass.fragment.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ConfirmNewPasswordFieldChangeHandler(
    private val onValueChanged: (String) -> Unit,
    private val fieldValue: MutableState<TextFieldValue>
) : (TextFieldValue) -> Unit {
    override fun invoke(newValue: TextFieldValue) {
        fieldValue.value = newValue
        onValueChanged(fieldValue.value.text)
    }
}
