/*
 * Holds shared button styling as companion-object values, so callers read
 * ButtonColors.redBrushNormal and the like without an instance. Each brush is a two-stop vertical
 * gradient from its first listed color at the top to its second at the bottom.
 */
package com.pelsavio.directpass.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class ButtonColors {
    companion object {
        val redBrushNormal = Brush.verticalGradient(
            listOf(
                Color(0xFFEC0008), Color(0xFFD40007)
            )
        )

        /**
         * Uses the same color channels as redBrushNormal but lowers the alpha byte from FF to 88,
         * so the gradient draws partly transparent.
         */
        val redBrushDisabled = Brush.verticalGradient(
            listOf(

                Color(0x88EC0008), Color(0x88D40007)
            )
        )

        val blueBrushNormal = Brush.verticalGradient(listOf(Color(0xFF0074E8), Color(0xFF006BD6)))

        val grayBrushNormal = Brush.verticalGradient(listOf(Color(0xFFFAFAFA), Color(0xFFF2F2F2)))

        val blueColorNormal = Color(0xFF006BD6)

        val blueColorDisabled = Color(0xFF2E96FF)

        val onBlueButton = Color.White
        val onRedButton = Color.White
        val onGrayButton = Color.Black

        val borderForGrayButton = BorderStroke(1.dp, Color(0xFF8E8E8E))
        val borderForBlueButton = BorderStroke(1.dp, Color(0xFF2E96FF))
        val borderForRedButton = BorderStroke(1.dp, Color(0xFFED0008))
    }
}
