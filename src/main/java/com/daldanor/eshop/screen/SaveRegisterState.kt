/*
 * Copies the shared registration fields into the data store under one key per field, saving them
 * in sequence as suspending calls.
 */
package com.daldanor.eshop.screen

import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.navigation.dataStore

internal suspend fun saveRegisterState() {
    // Empty values are skipped, so a blank field never overwrites a value already stored under its
    // key.
    if (service.value.isNotEmpty()) {
        dataStore.saveStringState(DataStore.CURRENT_SERVICE, service.value)
    }

    if (email.value.isNotEmpty()) {
        dataStore.saveStringState(DataStore.CURRENT_EMAIL, email.value)
    }

    if (password.value.isNotEmpty()) {
        dataStore.saveStringState(DataStore.CURRENT_PWD, password.value)
    }

    if (userIdentifier.value.isNotEmpty()) {
        dataStore.saveStringState(DataStore.CURRENT_USER_ID, userIdentifier.value)
    }

    // The social token is saved apart from the password; either may be missing.
    if (socialToken.value.isNotEmpty()) {
        dataStore.saveStringState(DataStore.CURRENT_SOCIAL_TOKEN, socialToken.value)
    }
}
