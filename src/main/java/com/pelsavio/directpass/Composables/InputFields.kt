/*
 * Provides four Compose input widgets: a read-only dropdown that reports the chosen item's index,
 * and three outlined text fields. Each text field keeps its own TextFieldValue in remembered local
 * state and passes each accepted edit to onTextChanged. All three share one pattern: a length
 * check in onValueChange that drops any edit longer than maxLength, and an unfocused border that
 * turns from light gray to blue once the text is non-empty. The state lives inside each composable
 * and none of them takes a value parameter, so callers only see changes through the callbacks and
 * cannot set or clear the text from outside.
 */
package com.pelsavio.directpass.Composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize

/**
 * Shows a value in a read-only field with an arrow icon. Tapping the arrow opens a menu as wide as
 * the field. Choosing an item closes the menu, shows that label and calls onSelect with the
 * label's position in valueList.
 */
@Composable
fun DropdownMenuReadonly(currentValue: String, valueList: ArrayList<String>, onSelect: (Int) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    // Because this is remember without currentValue as a key, it is seeded from currentValue only
    // on first composition. A different currentValue passed later does not replace the shown
    // label.
    var selected by remember { mutableStateOf(currentValue) }
    // This holds the field's measured size in pixels. It is Size.Zero until the field is first
    // laid out, and it is updated on every reposition.
    var textFieldSize by remember { mutableStateOf(Size.Zero)}

    // The arrow points up while the menu is open and down while it is closed.
    val icon = if (expanded)
        Icons.Outlined.KeyboardArrowUp
    else
        Icons.Outlined.KeyboardArrowDown

    Column(modifier = Modifier.padding(vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
        ) {
        // readOnly stops typing, so selected changes only through a menu click. Only the icon is
        // clickable, not the whole field.
        OutlinedTextField(
            value = selected,
            onValueChange = { selected = it },
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { coordinates ->
                    textFieldSize = coordinates.size.toSize()
                },
            readOnly = true,
            trailingIcon = {
                Icon(icon, "contentDescription",
                    Modifier.clickable { expanded = !expanded })
            }
        )
        // The width converts the stored pixel width to dp with the current density. For example,
        // 1080 px at density 3 gives a 360 dp menu that matches the field.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .width(with(LocalDensity.current){textFieldSize.width.toDp()})
        ) {
            valueList.forEach { label ->
                val labelStyle = if (label == selected)
                    MaterialTheme.typography.bodyLarge.copy(color = Color.Black, fontWeight = FontWeight.Bold)
                else
                    MaterialTheme.typography.bodyLarge.copy(color = Color.DarkGray, fontWeight = FontWeight.Normal)

                // indexOf returns the first match. With duplicate labels, the index of the first
                // copy is reported even if a later copy was tapped. The label always comes from
                // valueList, so the result is never -1.
                DropdownMenuItem(
                    text = {
                        Text(text = label, modifier = Modifier.padding(2.dp), style = labelStyle)
                    },
                    onClick = {
                        expanded = false
                        selected = label
                        onSelect(valueList.indexOf(selected))
                    }
                )
            }
        }
    }
}

/**
 * A masked password field with a leading icon, a label and a trailing eye button that toggles
 * masking. maxLength defaults to 48. passwordVisible uses rememberSaveable and survives activity
 * recreation, but the text uses plain remember and starts empty again.
 */
@Composable
fun PasswordFieldWithLeadingIcon(
    leadingIconVec: ImageVector,
    leadingIconDesc: String,
    placeholderText:String,
    maxLength: Int = 48,
    onTextChanged: (TextFieldValue) -> Unit
) {
    var textFieldValue by remember { mutableStateOf(TextFieldValue("")) }
    var passwordVisible by rememberSaveable { mutableStateOf(false) }
    val modifier = Modifier.padding(horizontal = 20.dp).fillMaxWidth()
    val mKeyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Password
    )
    // The transformation only changes what is drawn. onTextChanged still receives the real
    // characters.
    val visualTransformation = if (passwordVisible) VisualTransformation.None
    else PasswordVisualTransformation()
    val mShape = RoundedCornerShape(10)
    // Colors are rebuilt on each recomposition, so the unfocused border turns blue as soon as the
    // first character is accepted.
    val mColors = OutlinedTextFieldDefaults.colors(
        focusedBorderColor = Color(0xFF275EFE),
        unfocusedBorderColor = if (textFieldValue.text.isEmpty()) Color.LightGray else Color(
            0xFF275EFE
        ),
        focusedPlaceholderColor = Color(0xFFBBC1E1), unfocusedPlaceholderColor = Color(0xFFBBC1E1)
    )
    // Edits longer than maxLength are neither stored nor passed on, so the field keeps its previous text.
    OutlinedTextField(
        value = textFieldValue,
        onValueChange = { updateTo ->
            if (updateTo.text.length<=maxLength) {
                // Over-long input is rejected whole, not truncated. With maxLength 48, pasting 10
                // characters into 45 gives 55, so the paste is dropped and the field stays at 45.
                textFieldValue = updateTo
                onTextChanged(updateTo)
            }
        },
        modifier = modifier,
        label = { Text(placeholderText) },
        placeholder = { Text(placeholderText) },
        leadingIcon = {
            Icon(
                imageVector = leadingIconVec,
                contentDescription = leadingIconDesc
            )
        },
        trailingIcon = {
            val image = if (passwordVisible)
                Icons.Outlined.Visibility
            else Icons.Outlined.VisibilityOff

            // Please provide localized description for accessibility services
            val description = if (passwordVisible) "Hide password" else "Show password"

            IconButton(onClick = { passwordVisible = !passwordVisible }) {
                // The open-eye icon appears while the text is visible, paired with the "Hide
                // password" description for the action the button will take.
                Icon(imageVector = image, description)
            }
        },
        visualTransformation = visualTransformation,
        keyboardOptions = mKeyboardOptions,
        singleLine = true,
        shape = mShape,
        colors = mColors
    )
}

/**
 * A plain text field with no icon and no horizontal padding that fills the available width. It has
 * a white container in both focus states, and single-line mode is chosen by the caller. maxLength
 * has no default and must be supplied.
 */
@Composable
fun TextFieldNormal(
    placeholderText:String = "",
    maxLength: Int,
    singleLine: Boolean = true,
    onTextChanged: (TextFieldValue) -> Unit
) {
    var textFieldValue by remember { mutableStateOf(TextFieldValue("")) }
    val modifier = Modifier.fillMaxWidth()
    val mKeyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Text
    )
    val mShape = RoundedCornerShape(10)
    val mColors = OutlinedTextFieldDefaults.colors(
        focusedBorderColor = Color(0xFF275EFE),
        unfocusedBorderColor = if (textFieldValue.text.isEmpty()) Color.LightGray else Color(
            0xFF275EFE
        ),
        focusedPlaceholderColor = Color(0xFFBBC1E1), unfocusedPlaceholderColor = Color(0xFFBBC1E1),
        focusedContainerColor = Color.White, unfocusedContainerColor = Color.White
    )
    // Same length rule: text over maxLength is neither shown nor passed to onTextChanged.
    OutlinedTextField(
        value = textFieldValue,
        onValueChange = { updateTo ->
            if (updateTo.text.length<=maxLength) {
                // With maxLength 0, only empty text passes the check, so every typed character is
                // dropped.
                textFieldValue = updateTo
                onTextChanged(updateTo)
            }
        },
        modifier = modifier,
        placeholder = { Text(placeholderText) },
        singleLine = singleLine,
        keyboardOptions = mKeyboardOptions,
        shape = mShape,
        colors = mColors
    )
}



/**
 * Like the password field without masking, the toggle or a floating label. It uses the standard
 * text keyboard, and maxLength must be supplied.
 */
@Composable
fun TextFieldWithLeadingIcon(
    leadingIconVec: ImageVector,
    leadingIconDesc: String,
    placeholderText:String,
    maxLength: Int,
    onTextChanged: (TextFieldValue) -> Unit
) {
    var textFieldValue by remember { mutableStateOf(TextFieldValue("")) }
    val modifier = Modifier.padding(horizontal = 20.dp).fillMaxWidth()
    val mKeyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Text
    )
    val mShape = RoundedCornerShape(10)
    val mColors = OutlinedTextFieldDefaults.colors(
        focusedBorderColor = Color(0xFF275EFE),
        unfocusedBorderColor = if (textFieldValue.text.isEmpty()) Color.LightGray else Color(
            0xFF275EFE
        ),
        focusedPlaceholderColor = Color(0xFFBBC1E1), unfocusedPlaceholderColor = Color(0xFFBBC1E1)
    )
    // Same length rule: text over maxLength is neither shown nor passed to onTextChanged.
    OutlinedTextField(
        value = textFieldValue,
        onValueChange = { updateTo ->
            if (updateTo.text.length<=maxLength) {
                // onValueChange also fires for cursor or selection moves, so onTextChanged can be
                // called with unchanged text but a new selection.
                textFieldValue = updateTo
                onTextChanged(updateTo)
            }
        },
        modifier = modifier,
        placeholder = { Text(placeholderText) },
        leadingIcon = {
            Icon(
                imageVector = leadingIconVec,
                contentDescription = leadingIconDesc
            )
        },
        singleLine = true,
        keyboardOptions = mKeyboardOptions,
        shape = mShape,
        colors = mColors
    )
}
