/*
 * Shows a modal prompt with a title, a message, a confirm button and an optional cancel label.
 * CustomDialog puts CustomDialogUI inside a Compose Dialog, and both share the caller's
 * openDialogCustom flag. Dismissing the window or tapping the cancel label sets that flag to
 * false. This has a visible effect only where the caller reads the flag to decide whether to
 * compose CustomDialog at all.
 */
package com.daldanor.eshop.utils

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.daldanor.eshop.screen.getNonScaledSp
import com.daldanor.eshop.ui.theme.NunitoBold
import com.daldanor.eshop.ui.theme.NunitoExtraBold
import com.daldanor.eshop.ui.theme.OmnesBold
import com.daldanor.eshop.ui.theme.White
import com.daldanor.eshop.ui.theme.ZooGray
import com.daldanor.eshop.ui.theme.ZooGreen
import com.daldanor.eshop.ui.theme.ZooMedGray
import com.daldanor.eshop.ui.theme.ZooOrange

@Composable
fun CustomDialog(title: String, message: String, confirmButton: String, cancelButton: String, openDialogCustom : MutableState<Boolean>,onConfirmClick: ()->Unit={}){
    // A back press or a tap outside the card calls onDismissRequest, which only clears the shared
    // flag and hides nothing by itself.
    Dialog(onDismissRequest = { openDialogCustom.value =false}) {
        CustomDialogUI(title = title, message = message, confirmButton = confirmButton,
            cancelButton=cancelButton, openDialogCustom = openDialogCustom, onConfirmClick = onConfirmClick )
    }
}

@Composable
fun CustomDialogUI(
    modifier: Modifier = Modifier,
    title: String,
    message:String,
    confirmButton: String,
    cancelButton: String,
    openDialogCustom: MutableState<Boolean>,
    onConfirmClick: () -> Unit = {}
) {

    Card(
        shape = RoundedCornerShape(8.dp),
        elevation=8.dp
    ) {
        // The caller's modifier reaches only this outer column, not the padded inner column that
        // holds the content.
        Column(modifier=modifier){
            // With 32dp padding on each side around the 280dp-wide controls, the content asks for
            // at least 280 + 2×32 = 344dp of width.
            Column(modifier = Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally){
                Text(text = title, color = ZooOrange, fontSize = getNonScaledSp(24), fontFamily = OmnesBold, textAlign = TextAlign.Center)
                Spacer(Modifier.height(32.dp))
                Text(text=message, color = ZooMedGray, fontSize = getNonScaledSp(15), fontFamily = NunitoBold, textAlign = TextAlign.Center)
                Spacer(Modifier.height(32.dp))
                // Confirm runs only onConfirmClick and never touches openDialogCustom, so the
                // dialog stays open unless the callback clears the flag.
                Button(onClick=onConfirmClick, modifier=Modifier
                    .width(280.dp)
                    .height(48.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor= ZooGreen,
                        contentColor= White)) {
                    Text(text=confirmButton, color = White,fontSize = getNonScaledSp(15),fontFamily= NunitoExtraBold)
                }
                // This spacer is drawn even when the cancel label is empty, so the card then ends
                // with 32dp of spacer plus 32dp of padding.
                Spacer(Modifier.height(32.dp))
                // The cancel option is only shown when a label is given
                if(cancelButton.length>0) {
                    Text(text=cancelButton, color = ZooGray, fontSize = getNonScaledSp(15),fontFamily = NunitoExtraBold, textAlign = TextAlign.Center,
                        modifier=Modifier
                            .width(280.dp)
                            .height(48.dp)
                            .clickable {
                                // Has the same effect as onDismissRequest above, so cancelling and
                                // dismissing close the dialog the same way.
                                openDialogCustom.value = false
                            })
                }
            }
        }
    }
}
