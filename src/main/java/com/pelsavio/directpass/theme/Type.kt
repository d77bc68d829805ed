/*
 * Defines a Roboto font family from bundled resources and a Material Typography that applies it to
 * eight text styles, and PwmTheme passes this typography to MaterialTheme. Styles not set here
 * keep the Typography constructor's defaults, which do not use fontRoboto. Styles at W400 resolve
 * to roboto_regular, and the W700 titles resolve to roboto_bold_new.
 */
package com.pelsavio.directpass.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.pelsavio.directpass.R

/**
 * Each face is registered under one weight and style, and Compose picks the face that matches a
 * TextStyle's weight. A weight with no exact entry, such as titleMedium's W600, falls back to a
 * nearby listed weight. Only Normal weight has an italic face.
 */
val fontRoboto = FontFamily(
    Font(R.font.roboto_black, FontWeight.ExtraBold),
    Font(R.font.roboto_bold_new, FontWeight.Bold),
    Font(R.font.roboto_regular, FontWeight.Normal),
    Font(R.font.roboto_light, FontWeight.Light),
    Font(R.font.roboto_thin, FontWeight.Thin),
    Font(R.font.roboto_italic, FontWeight.Normal, FontStyle.Italic)
)

// Set of Material typography styles to start with
val pwmTypography =
    Typography(
        titleLarge =
            TextStyle(
                fontSize = 24.sp,
                fontWeight = FontWeight.W700,
                fontFamily = fontRoboto,
                letterSpacing = 0.5.sp,
                lineHeight = 28.13.sp
            ),
        titleMedium =
            TextStyle(
                fontSize = 20.sp,
                fontWeight = FontWeight.W600,
                fontFamily = fontRoboto,
            ),

        titleSmall = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.W700,
            fontFamily = fontRoboto,

            ),

        bodyLarge =
            TextStyle(
                fontSize = 18.sp,
                fontWeight = FontWeight.W400,
                fontFamily = fontRoboto,
            ),
        bodyMedium =
            TextStyle(
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                fontFamily = fontRoboto,
            ),

        bodySmall = TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.W400,
            fontFamily = fontRoboto,
        ),

        labelLarge = TextStyle(
            fontSize = 18.sp,
            fontWeight = FontWeight.W400,
            fontFamily = fontRoboto,
        ),

        labelMedium = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.W400,
            fontFamily = fontRoboto,
        )
    )
