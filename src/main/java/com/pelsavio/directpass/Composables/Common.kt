/*
 * Holds shared Compose building blocks for loading and dialog screens. loadingContent and
 * CircularProgressBar each draw a spinner, the latter inside a Dialog the user cannot dismiss.
 * CustomDialogUI lays out a card with an optional tinted image, a centered title and description,
 * and a colored button row. YesNoCustomDialog forwards every argument to it and adds null defaults
 * for the image and cancel text. Neither dialog layout opens a window itself, so a caller has to
 * host it.
 */
package com.pelsavio.directpass.Composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.UiComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.pelsavio.directpass.theme.dialogButtonColor
import com.pelsavio.directpass.theme.onDialogButtonColor

/**
 * Loading content: a black rounded box with a light gray circular progress indicator in its center.
 */
public val loadingContent : @Composable @UiComposable () -> Unit = {
    Box(
        modifier = Modifier
            .size(150.dp)
            .background(color = Color.Black, shape = RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // The 80 dp spinner with its 8 dp stroke sits centered in the 150 dp box, leaving (150 -
        // 80) / 2 = 35 dp of black on each side.
        CircularProgressIndicator(
            modifier = Modifier.size(80.dp),
            color = Color.LightGray,
            strokeWidth = 8.dp,
        )
    }
}


/**
 * Shows an indeterminate spinner in a 100 dp white circle inside a Dialog. The empty
 * onDismissRequest and both dismiss flags set to false mean back presses and outside taps leave it
 * open, so it closes only when the caller stops composing it.
 */
@Composable
fun CircularProgressBar() {
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .size(100.dp)
                .background(Color.White, shape = CircleShape)
        ) {
            CircularProgressIndicator(
                color = onDialogButtonColor
            )
        }
    }
}

/**
 * Draws only the dialog body, while the caller decides when to show it and what each button does.
 * The modifier parameter applies to the inner Column, not to the Card, which always keeps its own
 * fixed padding.
 */
@Composable
fun CustomDialogUI(
    modifier: Modifier = Modifier,
    topImagePainter: Painter?,
    title: String,
    description: String,
    okButtonText: String,
    cancelButtonText: String?,
    onOK: (() -> Unit)?,
    onCancel: (() -> Unit)?
) {
    Card(
        modifier = Modifier.padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 10.dp),
        shape = RoundedCornerShape(10.dp),
        elevation = CardDefaults.elevatedCardElevation()
    ) {

        Column(
            modifier = modifier
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // With no painter, the image and its 35 dp top padding are skipped, so the title moves
            // up.
            topImagePainter?.let {

                Image(
                    painter = topImagePainter,
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(dialogButtonColor),
                    modifier = Modifier
                        .padding(top = 35.dp)
                        .height(70.dp)
                        .fillMaxWidth()
                )

            }

            Column(
                modifier = Modifier
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // The title is cut to three lines with an ellipsis, but the description below has
                // no line limit and makes the dialog taller.
                Text(
                    title,
                    modifier = Modifier
                        .padding(top = 5.dp)
                        .fillMaxWidth(),
                    color = onDialogButtonColor,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    style = MaterialTheme.typography.titleMedium,
                )
                // This Spacer has no size of its own, and its vertical padding alone gives it 20
                // dp of height.
                Spacer(modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp))

                Text(
                    text = description,
                    modifier = Modifier
                        .padding(start = 25.dp, top = 10.dp, end = 25.dp)
                        .fillMaxWidth(),
                    color = onDialogButtonColor,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // SpaceAround centers a lone OK button and spreads a cancel and OK pair evenly across
            // the row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp)
                    .background(dialogButtonColor),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {

                // The cancel button appears only when cancelButtonText is non-null, even if
                // onCancel is set. With text but a null onCancel, it renders but taps do nothing.
                cancelButtonText?.let {
                    TextButton(
                        onClick = {
                            onCancel?.let { it() }
                        }
                    ) {

                        Text(
                            it,
                            modifier = Modifier
                                .padding(top = 5.dp, bottom = 5.dp),
                            color = onDialogButtonColor,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }


                // The OK button always renders, and a null onOK makes its taps do nothing. Closing
                // the dialog is left to the callback.
                TextButton(
                    onClick = {
                        onOK?.let { it() }
                    }
                ) {
                    // OK uses ExtraBold against cancel's Medium, which is the only style
                    // difference between the two buttons.
                    Text(
                        okButtonText,
                        modifier = Modifier
                            .padding(top = 5.dp, bottom = 5.dp),
                        color = onDialogButtonColor,
                        fontWeight = FontWeight.ExtraBold
                    )
                }

            }
        }
    }

}




/**
 * Passes each argument through unchanged, and only its defaults differ, so callers can leave out
 * the image and the cancel button.
 */
@Composable
fun YesNoCustomDialog(
    modifier: Modifier = Modifier,
    topImagePainter: Painter? = null,
    title: String,
    description: String,
    okButtonText: String,
    cancelButtonText: String? = null,
    onOK: (() -> Unit)?,
    onCancel: (() -> Unit)?
) {
    CustomDialogUI(
        modifier = modifier,
        topImagePainter = topImagePainter,
        title = title,
        description = description,
        onOK = onOK,
        onCancel = onCancel,
        okButtonText = okButtonText,
        cancelButtonText = cancelButtonText
    )
}
