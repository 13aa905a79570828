/*
 * Saves a successful login to the shared dataStore: the service always, each credential only when
 * it is non-null, and the logged-in flag last.
 */
package com.daldanor.eshop.screen

import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.navigation.dataStore

suspend fun loginOnSuccessCoroutine(
    service: String,
    email: String?,
    password: String?,
    userIdentifier: String?,
    socialToken: String?,
) {
    dataStore.saveStringState(DataStore.CURRENT_SERVICE, service)
    // A null argument skips its write, so any value saved earlier under that key stays.
    if (null != email) {
        dataStore.saveStringState(DataStore.CURRENT_EMAIL, email)
    }
    if (null != password) {
        dataStore.saveStringState(DataStore.CURRENT_PWD, password)
    }
    if (null != userIdentifier) {
        dataStore.saveStringState(DataStore.CURRENT_USER_ID, userIdentifier)
    }
    if (null != socialToken) {
        dataStore.saveStringState(DataStore.CURRENT_SOCIAL_TOKEN, socialToken)
    }
    // Written after the credential writes, so the flag is set only once they have finished.
    dataStore.saveBoolState(DataStore.IS_LOGGED, true)
}
