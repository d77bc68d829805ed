/*
 * Three composable buttons share one layout. Each is a Material3 Button with a transparent
 * container and no content padding, and its Row child paints a gradient brush from ButtonColors,
 * so the gradient fills the rounded shape edge to edge. The Row then holds an optional leading
 * icon, a fixed spacer and a one-line label. The buttons differ only in brush, border, label color
 * and icon tint, and RedButton alone takes an enabled flag that switches its brush and elevation.
 * The caller's modifier is applied twice: once to the Button and again after the Row's background.
 */
package com.pelsavio.directpass.Composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelsavio.directpass.theme.ButtonColors

/**
 * Blue variant; its leading icon is always tinted white whatever colors the vector carries.
 */
@Composable
fun BlueButton(
    modifier: Modifier = Modifier,
    leadingIconVec: ImageVector? = null,
    text: String,
    onClick: () -> Unit
) {
    // A transparent container color and empty PaddingValues let the Row's brush show instead of
    // the default solid fill and its inset.
    Button(
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(Color.Transparent),
        shape = RoundedCornerShape(10),
        elevation = ButtonDefaults.elevatedButtonElevation(defaultElevation = 6.dp, pressedElevation = 8.dp, disabledElevation = 0.dp),
        onClick = { onClick() },
        border = ButtonColors.borderForBlueButton,
        contentPadding = PaddingValues()) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier.background(brush = ButtonColors.blueBrushNormal).then(modifier)) {
            leadingIconVec?.let {
                Icon(
                    tint = Color.White,
                    imageVector = leadingIconVec,
                    contentDescription = null,
                    modifier = Modifier.size(ButtonDefaults.IconSize)
                )
            }
            // The spacer is emitted even when leadingIconVec is null, so a label without an icon
            // still sits IconSpacing off centre.
            Spacer(modifier = Modifier.size(ButtonDefaults.IconSpacing))
            Text(
                text = text,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = ButtonColors.onBlueButton
            )
        }
    }
}

/**
 * Gray variant with the same layout as BlueButton but gray brush, border and label color.
 */
@Composable
fun GrayButton(
    modifier: Modifier = Modifier,
    leadingIconVec: ImageVector? = null,
    text: String,
    onClick: () -> Unit
) {
    Button(
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(Color.Transparent),
        shape = RoundedCornerShape(10),
        elevation = ButtonDefaults.elevatedButtonElevation(defaultElevation = 6.dp, pressedElevation = 8.dp, disabledElevation = 0.dp),
        onClick = { onClick() },
        border = ButtonColors.borderForGrayButton,
        contentPadding = PaddingValues()
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier.background(brush = ButtonColors.grayBrushNormal).then(modifier)
        ) {
            leadingIconVec?.let {
                Icon(
                    tint = Color.Unspecified,
                    imageVector = leadingIconVec,
                    contentDescription = null,
                    modifier = Modifier.size(ButtonDefaults.IconSize)
                )
            }
            Spacer(modifier = Modifier.size(ButtonDefaults.IconSpacing))
            Text(
                text = text,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = ButtonColors.onGrayButton
            )
        }
    }
}

/**
 * Red variant, and the only one whose look and click depend on an enabled flag.
 */
@Composable
fun RedButton(
    modifier: Modifier = Modifier,
    leadingIconVec: ImageVector? = null,
    text: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Button(
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(Color.Transparent),
        shape = RoundedCornerShape(10),
        elevation =
            if (enabled)
                ButtonDefaults.elevatedButtonElevation(defaultElevation = 6.dp, pressedElevation = 8.dp)
            else
                ButtonDefaults.elevatedButtonElevation(),
        enabled = enabled,
        onClick = {  if (enabled) { onClick() } },
        border = ButtonColors.borderForRedButton,
        contentPadding = PaddingValues()
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier.background(brush = if (enabled) ButtonColors.redBrushNormal else ButtonColors.redBrushDisabled).then(modifier)
        ) {
            leadingIconVec?.let {
                // No tint is passed, so the Icon falls back to its default tint from the current
                // content color.
                Icon(
                    imageVector = leadingIconVec,
                    contentDescription = null,
                    modifier = Modifier.size(ButtonDefaults.IconSize)
                )
            }
            Spacer(modifier = Modifier.size(ButtonDefaults.IconSpacing))
            Text(
                text = text,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = ButtonColors.onRedButton
            )
        }
    }
}
