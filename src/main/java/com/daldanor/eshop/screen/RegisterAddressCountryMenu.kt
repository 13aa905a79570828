/*
 * Composable dropdown body that lists every country from dataStore by name, with an empty label
 * when a name is null. Choosing a country stores it in the shared countrySelected state and closes
 * the menu. It then starts a coroutine on the supplied scope that sets checkPostalCode from the
 * stored app country setting together with the chosen country's id.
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
import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.navigation.dataStore
import com.daldanor.eshop.ui.theme.NunitoSemiBold
import com.daldanor.eshop.ui.theme.ZooGray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The postal check is launched on this scope rather than in composition, so it keeps running after
 * the menu closes while the scope stays active.
 */
internal class RegisterAddressCountryMenu(
    private val scope: CoroutineScope,
    private val countryExpanded: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(menuScope: ColumnScope) {
        for (country in dataStore.countries) {
            DropdownMenuItem(
                text = {
                    Text(
                        country.name ?: "",
                        color = ZooGray,
                        fontSize = getNonScaledSp(15),
                        fontFamily = NunitoSemiBold,
                        textAlign = TextAlign.End,
                    )
                },
                onClick = {
                    countrySelected.value = country
                    countryExpanded.value = false
                    // Postal code check only applies to country id "67" on the "COM" store
                    scope.launch {
                        // Because first() reads only the current stored value, each click sets
                        // checkPostalCode exactly once. A store value "COM" with country id "67"
                        // gives true, and every other pair gives false.
                        checkPostalCode.value =
                            dataStore.readStringState(DataStore.APP_COUNTRY).first() == "COM" &&
                                country.id == "67"
                    }
                },
                modifier = Modifier.background(Color.White)
            )
        }
    }
}
