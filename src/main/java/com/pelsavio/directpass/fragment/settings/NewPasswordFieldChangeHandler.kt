/*
 * Saves every edit to the shared MutableState before calling the callback, so the callback
 * receives the freshly stored text.
 */
package com.pelsavio.directpass.fragment.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class NewPasswordFieldChangeHandler(
    private val onValueChanged: (String) -> Unit,
    private val fieldValue: MutableState<TextFieldValue>
) : (TextFieldValue) -> Unit {
    override fun invoke(newValue: TextFieldValue) {
        fieldValue.value = newValue
        onValueChanged(fieldValue.value.text)
    }
}
