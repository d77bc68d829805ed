/*
 * Turns each colour getter's number from ColorKt back into a Compose Color and passes ShapeKt's
 * shapes on unchanged, so Kotlin code can use them as top-level values.
 */
package com.pelsavio.directpass.theme

import androidx.compose.ui.graphics.Color

// The Kotlin names of the values that ColorKt.java and ShapeKt.java hold.
val red200 = Color(ColorKt.getRed200().toULong())
/**
 * toULong supplies the unsigned packed value that the Color constructor takes.
 */
val red300 = Color(ColorKt.getRed300().toULong())
val red700 = Color(ColorKt.getRed700().toULong())
val red800 = Color(ColorKt.getRed800().toULong())
val red900 = Color(ColorKt.getRed900().toULong())
val dialogButtonColor = Color(ColorKt.getDialogButtonColor().toULong())
val onDialogButtonColor = Color(ColorKt.getOnDialogButtonColor().toULong())
val COLOR_RED = Color(ColorKt.getCOLOR_RED().toULong())
val COLOR_GREEN = Color(ColorKt.getCOLOR_GREEN().toULong())
val COLOR_ORANGE = Color(ColorKt.getCOLOR_ORANGE().toULong())
val pwmShapes = ShapeKt.getPwmShapes()
