/*
 * Builds the app's navigation host, mapping each Screen route to its screen composable and passing
 * the same NavHostController to each screen so they can navigate among themselves. On every
 * composition it first assigns the global dataStore from the current Android context, then builds
 * the host. The register route takes four optional query arguments, which are read from the back
 * stack entry with defaults and handed to RegisterScreen.
 */
package com.daldanor.eshop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.screen.ForgotScreen
import com.daldanor.eshop.screen.LoginScreen
import com.daldanor.eshop.screen.OnBoardingScreen
import com.daldanor.eshop.screen.RegisterScreen
import com.daldanor.eshop.screen.RootScreen
import com.daldanor.eshop.screen.SplashScreen

/**
 * Reading this before DaldanorNavGraph first composes throws UninitializedPropertyAccessException.
 */
lateinit var dataStore : DataStore

/**
 * The host opens on the splash route unless a caller passes another start route.
 */
@Composable
fun DaldanorNavGraph(
    navController: NavHostController,
    startDestination: String = Screen.Splash.route
) {
    // This runs before NavHost, so every screen below can read dataStore without an initialization
    // error; a recomposition replaces it with a new instance.
    dataStore = DataStore(LocalContext.current)
    NavHost(
        navController,
        startDestination = startDestination
    ) {

        composable(Screen.Splash.route) {
            SplashScreen(navController)
        }

        composable(Screen.OnBoarding.route) {
            OnBoardingScreen(navController)
        }

        composable(Screen.Login.route) {
            LoginScreen(navController = navController)
        }

        composable(Screen.Forgot.route) {
            ForgotScreen(navController)
        }

        // Query-style arguments are optional: navigating to the register route plus "?email=x"
        // gives email "x", empty userIdentifier and socialToken, and service "classic".
        composable(Screen.Register.route + "?email={email}&userIdentifier={userIdentifier}&socialToken={socialToken}&service={service}",
            arguments = listOf(
                navArgument("email") {
                    type = NavType.StringType
                    defaultValue = ""
                },
                navArgument("userIdentifier") {
                    type = NavType.StringType
                    defaultValue = ""
                },
                navArgument("socialToken") {
                    type = NavType.StringType
                    defaultValue = ""
                },
                navArgument("service") {
                    type = NavType.StringType
                    defaultValue = "classic"
                },
            )
        ) {
            // The fallbacks repeat the declared defaults in case the entry has no arguments
            // bundle.
            val email = it.arguments?.getString("email") ?: ""
            val userIdentifier = it.arguments?.getString("userIdentifier") ?: ""
            val socialToken = it.arguments?.getString("socialToken") ?: ""
            val service = it.arguments?.getString("service") ?: "classic"

            RegisterScreen(navController, email, userIdentifier, socialToken, service)
        }

        composable(Screen.Root.route) {
            RootScreen(navController)
        }
    }
}
