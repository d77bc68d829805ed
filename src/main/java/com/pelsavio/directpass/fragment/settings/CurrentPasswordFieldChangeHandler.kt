/*
 * Writes each edit into the shared MutableState first, then sends its text to the callback, so the
 * field and the listener stay in step.
 */
package com.pelsavio.directpass.fragment.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class CurrentPasswordFieldChangeHandler(
    private val onValueChanged: (String) -> Unit,
    private val fieldValue: MutableState<TextFieldValue>
) : (TextFieldValue) -> Unit {
    override fun invoke(newValue: TextFieldValue) {
        fieldValue.value = newValue
        onValueChanged(fieldValue.value.text)
    }
}
