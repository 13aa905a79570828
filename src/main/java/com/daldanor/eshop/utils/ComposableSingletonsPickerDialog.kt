package com.daldanor.eshop.utils

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldanor.eshop.R
import com.daldanor.eshop.screen.nonScaledSp
import com.daldanor.eshop.ui.theme.nunitoExtraBold
import com.daldanor.eshop.ui.theme.white
import com.daldanor.eshop.ui.theme.zooGray

/**
 * Top-level values, so each composition reuses one lambda instance; each fills a button's RowScope
 * content slot with a label.
 */
internal val lambda_1: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.btn_library),
        color = white,
        fontSize = 15.nonScaledSp,
        fontFamily = nunitoExtraBold
    )
}

internal val lambda_2: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.btn_take_photo),
        color = white,
        fontSize = 15.nonScaledSp,
        fontFamily = nunitoExtraBold
    )
}

/**
 * Cancel is drawn in zooGray, unlike the white labels of the two action buttons.
 */
internal val lambda_3: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.btn_cancel),
        color = zooGray,
        fontSize = 15.nonScaledSp,
        fontFamily = nunitoExtraBold
    )
}
