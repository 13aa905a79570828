@file:JvmName("MainActivityKt")

package com.daldanor.eshop

import com.daldanor.eshop.api.DataStore

/**
 * Process-wide; reading it before MainActivity.onCreate assigns it throws
 * UninitializedPropertyAccessException.
 */
lateinit var dataStore: DataStore
