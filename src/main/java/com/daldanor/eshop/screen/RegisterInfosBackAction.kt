/*
 * Callable that goes back by popping the top destination off the navigation back stack.
 */
package com.daldanor.eshop.screen

import androidx.navigation.NavHostController

internal class RegisterInfosBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() { navController.popBackStack() }
}
