/*
 * Closed set of navigation destinations, where each singleton object passes its own fixed route
 * string to the shared base constructor.
 */
package com.daldanor.eshop.navigation

sealed class Screen(val route: String) {
    object Splash : Screen("splash_screen")
    object OnBoarding : Screen("onboarding_screen")
    object Root : Screen("root_screen")
    object Login : Screen("login_screen")
    object Register : Screen("register_screen")
    object Forgot : Screen("forgot_screen")
}
