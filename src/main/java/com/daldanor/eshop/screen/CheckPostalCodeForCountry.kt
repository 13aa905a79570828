/*
 * Reads the stored app country once and sets the shared checkPostalCode flag from it and the first
 * loaded country.
 */
package com.daldanor.eshop.screen

import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.navigation.dataStore
import kotlinx.coroutines.flow.first

internal suspend fun checkPostalCodeForCountry() {
    // Postal code check only for the COM store when the first country has id 67
    val appCountry = dataStore.readStringState(DataStore.APP_COUNTRY).first()
    // Both conditions must hold; anything else sets the flag false.
    checkPostalCode.value = (appCountry == "COM" && dataStore.countries[0].id == "67")
}
