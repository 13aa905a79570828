/*
 * Writes true under IS_LOGGED through dataStore.saveBoolState, and must be called from a
 * coroutine.
 */
package com.daldanor.eshop.screen

import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.navigation.dataStore

suspend fun saveLoggedIn() {
    dataStore.saveBoolState(DataStore.IS_LOGGED, true)
}
