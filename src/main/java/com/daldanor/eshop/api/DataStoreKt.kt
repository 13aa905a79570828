@file:JvmName("DataStoreKt")

package com.daldanor.eshop.api

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

const val ZOO_DATASTORE = "zoo_datastore"

/**
 * The delegate keeps one store per process for this name; open no second store with the same name.
 */
internal val Context.dataStore: DataStore<Preferences>
            by preferencesDataStore(name = ZOO_DATASTORE)
