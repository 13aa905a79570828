/*
 * Defines three composable label lambdas with a RowScope receiver, the shape of a Material Button
 * content slot, for library, take-photo and cancel buttons. Each shows a localized string in
 * NunitoExtraBold at getNonScaledSp(15); the first two are White. Because each is a top-level val,
 * every caller shares one lambda instance.
 */
package com.daldanor.eshop.utils

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldanor.eshop.R
import com.daldanor.eshop.screen.getNonScaledSp
import com.daldanor.eshop.ui.theme.NunitoExtraBold
import com.daldanor.eshop.ui.theme.White
import com.daldanor.eshop.ui.theme.ZooGray

/**
 * Styled the same as takePhotoButtonText; only the string resource differs.
 */
internal val libraryButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.btn_library),
        color = White,
        fontSize = getNonScaledSp(15),
        fontFamily = NunitoExtraBold
    )
}

internal val takePhotoButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.btn_take_photo),
        color = White,
        fontSize = getNonScaledSp(15),
        fontFamily = NunitoExtraBold
    )
}

/**
 * Cancel is drawn in ZooGray, unlike the White labels of the two action buttons.
 */
internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.btn_cancel),
        color = ZooGray,
        fontSize = getNonScaledSp(15),
        fontFamily = NunitoExtraBold
    )
}
