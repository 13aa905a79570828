/*
 * Defines the app's fixed color constants as ARGB hex, where the top byte is alpha: 0xFF is opaque
 * and 0x80 about half transparent.
 */
package com.daldanor.eshop.ui.theme

import androidx.compose.ui.graphics.Color

val White = Color(0xFFFFFFFF)
val WhiteTrans = Color(0x80FFFFFF)
val ZooBlue = Color(0xFF71C5E8)
val ZooBlueWeb = Color(0xFF64BEEA)
val ZooBlueTrans = Color(0x8071C5E8)
val ZooOrange = Color(0xFFF18A00)
val ZooGreen = Color(0xFF78B342)
val ZooGray = Color(0xFF545859)
val ZooMedGray = Color(0xFF888888)
val ZooLightGray = Color(0xFFD1D1D1)
val Background = Color(0xFFFAFAFA)
/**
 * Half-transparent black, with the same alpha as the Trans colors.
 */
val BlackGround = Color(0x80000000)
val Shadow = Color(0x80D1D1D1)
