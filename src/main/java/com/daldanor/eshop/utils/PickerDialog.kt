/*
 * Shows a modal dialog that offers three choices: pick a photo from the gallery, take a new photo,
 * or cancel. PickerDialog wraps PickerDialogUI in a Compose Dialog and links dismissal to the
 * caller's openDialogPicker state. The three click callbacks pass straight through to the matching
 * buttons. None of the buttons changes openDialogPicker, so a callback that should close the
 * dialog must set that state to false itself.
 */
package com.daldanor.eshop.utils

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.daldanor.eshop.R
import com.daldanor.eshop.screen.getNonScaledSp
import com.daldanor.eshop.ui.theme.OmnesBold
import com.daldanor.eshop.ui.theme.White
import com.daldanor.eshop.ui.theme.ZooGreen
import com.daldanor.eshop.ui.theme.ZooOrange

/**
 * This never reads openDialogPicker, so the dialog is on screen whenever this composable is
 * composed, and the caller controls visibility by choosing when to call it.
 */
@Composable
fun PickerDialog(
    openDialogPicker: MutableState<Boolean>,
    onGalleryClick: () -> Unit = {},
    onPhotoClick: () -> Unit = {},
    onCancelClick: () -> Unit = {}
) {
    // A back press or a tap outside the card only clears the flag and runs none of the button
    // callbacks, so onCancelClick does not fire on this kind of dismissal.
    Dialog(onDismissRequest = { openDialogPicker.value = false }) {
        PickerDialogUI(
            onGalleryClick = onGalleryClick,
            onPhotoClick = onPhotoClick,
            onCancelClick = onCancelClick
        )
    }
}

/**
 * Holds no state of its own, and every callback defaults to a no-op, so a button left without a
 * callback shows but does nothing when pressed.
 */
@Composable
fun PickerDialogUI(
    modifier: Modifier = Modifier,
    onGalleryClick: () -> Unit = {},
    onPhotoClick: () -> Unit = {},
    onCancelClick: () -> Unit = {}
) {
    Card(
        shape = RoundedCornerShape(8.dp),
        elevation = 8.dp
    ) {
        // The caller's modifier applies only to this outer column, while the inner column always
        // keeps its fixed 32dp padding.
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier.padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.gnl_choose_photo),
                    color = ZooOrange,
                    fontSize = getNonScaledSp(24),
                    fontFamily = OmnesBold,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(32.dp))
                // A 24dp corner radius on a 48dp-tall button is half its height, so the ends form
                // full semicircles.
                Button(
                    onClick = onGalleryClick,
                    modifier = Modifier
                        .width(280.dp)
                        .height(48.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = ZooGreen,
                        contentColor = White
                    ),
                ) {
                    // Passes the Button content's RowScope receiver on to the helper that draws
                    // the label.
                    libraryButtonText(this)
                }
                Spacer(Modifier.height(32.dp))
                Button(
                    onClick = onPhotoClick,
                    modifier = Modifier
                        .width(280.dp)
                        .height(48.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = ZooGreen,
                        contentColor = White
                    ),
                ) {
                    takePhotoButtonText(this)
                }
                Spacer(Modifier.height(32.dp))
                // The zero-width transparent border and transparent background leave only the
                // label visible, so cancel reads as a text action below the two filled buttons.
                OutlinedButton(
                    onClick = onCancelClick,
                    modifier = Modifier
                        .width(280.dp)
                        .height(48.dp),
                    border = BorderStroke(0.dp, Color.Transparent),
                    colors = ButtonDefaults.outlinedButtonColors(
                        backgroundColor = Color.Transparent,
                        contentColor = White
                    )
                ) {
                    cancelButtonText(this)
                }
            }
        }
    }
}
