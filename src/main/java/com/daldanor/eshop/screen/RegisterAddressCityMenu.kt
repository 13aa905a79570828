/*
 * Composable dropdown body that lists every city held by dataStore. Choosing a city writes it into
 * the shared citySelected state and closes the menu by clearing the cityExpanded flag supplied by
 * the caller.
 */
package com.daldanor.eshop.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import com.daldanor.eshop.navigation.dataStore
import com.daldanor.eshop.ui.theme.NunitoSemiBold
import com.daldanor.eshop.ui.theme.ZooGray

/**
 * The caller owns cityExpanded, and this class only ever writes false to it, from an item click.
 */
internal class RegisterAddressCityMenu(
    private val cityExpanded: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(menuScope: ColumnScope) {
        // Items follow the order of dataStore.cities, and an empty list renders a menu with no
        // items.
        for (city in dataStore.cities) {
            DropdownMenuItem(
                text = {
                    Text(
                        city,
                        color = ZooGray,
                        fontSize = getNonScaledSp(15),
                        fontFamily = NunitoSemiBold,
                        textAlign = TextAlign.End,
                    )
                },
                onClick = {
                    citySelected.value = city
                    cityExpanded.value = false
                },
                modifier = Modifier.background(Color.White)
            )
        }
    }
}
