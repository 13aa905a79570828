/*
 * Loads bundled font resources as single-font families and builds the Material typography for the
 * theme, overriding only body1 and leaving the other styles at their defaults.
 */
package com.daldanor.eshop.ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.daldanor.eshop.R

/**
 * Each family wraps one font file, so asking it for another weight does not select a different
 * file.
 */
val OmnesBold = FontFamily(
    Font(R.font.omnes_bold)
)
val NunitoBold = FontFamily(
    Font(R.font.nunito_bold)
)
val NunitoSemiBold = FontFamily(
    Font(R.font.nunito_semi_bold)
)
val NunitoSemiBoldItalic = FontFamily(
    Font(R.font.nunito_semi_bold_italic)
)
val NunitoExtraBold = FontFamily(
    Font(R.font.nunito_extra_bold)
)

// Set of Material typography styles to start with
val Typography = Typography(
    body1 = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp
    )
)
