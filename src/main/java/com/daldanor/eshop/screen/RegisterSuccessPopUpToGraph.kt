/*
 * Navigation option that pops back to the root graph's id, inclusive, which clears the whole back
 * stack before navigating.
 */
package com.daldanor.eshop.screen

import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

internal class RegisterSuccessPopUpToGraph(
    private val navController: NavHostController,
) : (NavOptionsBuilder) -> Unit {

    override fun invoke(navOptions: NavOptionsBuilder) {
        navOptions.popUpTo(navController.graph.id, RegisterSuccessPopUpInclusive)
    }
}
