/*
 * Fills a dropdown menu with one white-backed item for each entry in genders, labelled from its
 * string resource and sized through getNonScaledSp(15). Picking an item records it as the selected
 * gender and closes the menu through the expanded flag the caller passes in.
 */
package com.daldanor.eshop.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.daldanor.eshop.ui.theme.NunitoSemiBold
import com.daldanor.eshop.ui.theme.ZooGray

@Composable
fun ColumnScope.GenderDropdownItems(genderExpanded: MutableState<Boolean>) {
    // Each item's click handler is remembered, keyed on its gender and the flag, so recompositions
    // reuse the same lambda instead of building a new one.
    genders.forEach { gender ->
        DropdownMenuItem(
            text = {
                Text(
                    text = stringResource(id = gender.name),
                    color = ZooGray,
                    fontSize = getNonScaledSp(15),
                    fontFamily = NunitoSemiBold,
                    textAlign = TextAlign.End
                )
            },
            onClick = remember(gender, genderExpanded) {
                {
                    // The choice is written first, so it is already set when the menu closes.
                    genderSelected.value = gender
                    // Clearing the flag closes the menu, so one click both selects and dismisses.
                    genderExpanded.value = false
                }
            },
            modifier = Modifier.background(color = Color.White)
        )
    }
}
