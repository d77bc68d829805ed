/*
 * Each edit replaces the shared MutableState value, then the callback receives that new value's
 * plain text, never the old one.
 */
package com.pelsavio.directpass.fragment.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class InputPasswordHintFieldChangeHandler(
    private val onValueChanged: (String) -> Unit,
    private val fieldValue: MutableState<TextFieldValue>
) : (TextFieldValue) -> Unit {
    override fun invoke(newValue: TextFieldValue) {
        fieldValue.value = newValue
        onValueChanged(fieldValue.value.text)
    }
}
