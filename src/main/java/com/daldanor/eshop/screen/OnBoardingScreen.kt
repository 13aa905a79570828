/*
 * Shows a swipeable onboarding pager of items with page dots and a forward button, and ends
 * onboarding by saving a flag and going to the login route. The button advances the pager one page
 * at a time until the last page. On API 33 and above, if notification permission is not yet
 * granted, it first opens an explanatory dialog through the file-level openPushDialog state.
 * Confirming that dialog launches the system permission request, and its result callback then does
 * the same save-and-navigate step as the other paths.
 */
package com.daldanor.eshop.screen

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import com.daldanor.eshop.R
import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.navigation.Screen
import com.daldanor.eshop.navigation.dataStore
import com.daldanor.eshop.ui.theme.NunitoSemiBold
import com.daldanor.eshop.ui.theme.OmnesBold
import com.daldanor.eshop.ui.theme.White
import com.daldanor.eshop.ui.theme.WhiteTrans
import com.daldanor.eshop.ui.theme.ZooBlue
import com.daldanor.eshop.ui.theme.ZooGray
import com.daldanor.eshop.utils.CustomDialog
import kotlinx.coroutines.launch

/**
 * Top-level state, not remembered, so it keeps its value across recompositions and outlives this
 * screen; the finish path sets it to true and the dialog's confirm click sets it back to false.
 */
var openPushDialog: MutableState<Boolean> = mutableStateOf(false)

// Font size that ignores the system font scale
@Composable
fun getNonScaledSp(value: Int): TextUnit {
    // Dividing by fontScale undoes the user's scaling, e.g. value 24 with fontScale 1.3 gives
    // about 18.46 sp, which renders at the size 24 sp would have at scale 1.0.
    val sp = value / LocalDensity.current.fontScale

    return sp.sp
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun OnBoardingScreen(navController: NavHostController) {
    val items = OnBoardingItems.getData()
    val scope = rememberCoroutineScope()
    // The page count is read from the list through a lambda, so the pager always has exactly one
    // page per item.
    val state = rememberPagerState(pageCount = { items.size })
    val context = LocalContext.current
    // The result callback ignores whether the permission was granted, so onboarding completes and
    // navigation to login happens either way.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        scope.launch {
            // The flag is saved before navigating, inside the same coroutine, so both always
            // happen together.
            dataStore.saveBoolState(DataStore.IS_ONBOARDED, true)
            navController.navigate(Screen.Login.route)
        }
    }

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxSize()
                .background(ZooBlue)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Takes 90% of the column height and leaves the rest for the bottom section; `it` is
            // the page index into items.
            HorizontalPager(
                state = state,
                modifier = Modifier
                    .fillMaxHeight(0.9f)
                    .fillMaxWidth()
            ) {
                OnBoardingItem(items[it])
            }
            // Example with 3 items: pages 0 and 1 satisfy currentPage + 1 < 3 and scroll forward,
            // while page 2 fails the test and takes the finish branch.
            BottomSection(items.size, state.currentPage, onButtonClick = {
                if (state.currentPage + 1 < items.size)
                    scope.launch {
                        state.animateScrollToPage(state.currentPage + 1)
                    }
                else {
                    //ON BOARDING IS COMPLETED

                    when {
                        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU),
                        // so only those versions check it.
                        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU -> {
                            when {
                                ContextCompat.checkSelfPermission(
                                    context,
                                    Manifest.permission.POST_NOTIFICATIONS
                                ) == PackageManager.PERMISSION_GRANTED ->
                                    scope.launch {
                                        dataStore.saveBoolState(DataStore.IS_ONBOARDED, true)
                                        navController.navigate(Screen.Login.route)
                                    }

                                else -> {
                                    // Opens the explanatory dialog instead of the system prompt,
                                    // so the user sees the reason before being asked.
                                    openPushDialog.value = true
                                }
                            }
                        }

                        else -> {
                            // Below API 33 no notification permission has to be requested, so
                            // onboarding finishes at once.
                            scope.launch {
                                dataStore.saveBoolState(DataStore.IS_ONBOARDED, true)
                                navController.navigate(Screen.Login.route)
                            }
                        }
                    }
                }
            })
        }
        // Reading the shared state here makes the Box recompose and show or hide the dialog
        // whenever its value changes.
        if (openPushDialog.value) {
            CustomDialog(
                title = stringResource(id = R.string.gnl_push_title),
                message = stringResource(id = R.string.gnl_push_message),
                confirmButton = stringResource(id = R.string.btn_ok),
                cancelButton = "",
                openDialogCustom = openPushDialog,
                onConfirmClick = {
                    openPushDialog.value = false

                    when {
                        // This guard keeps launcher.launch on API 33 and above, the only versions
                        // where this permission is requested at runtime.
                        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU -> {
                            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    }
                })
        }
    }
}

@Composable
fun BottomSection(size: Int, index: Int, onButtonClick: () -> Unit = {}) {
    // The dots and the button share one Box, with the dots aligned to the start and the button
    // aligned to the end.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        Indicators(size, index)
        FloatingActionButton(
            onClick = onButtonClick,
            modifier = Modifier.align(Alignment.CenterEnd),
            backgroundColor = White,
            content = {
                Icon(Icons.Filled.ArrowForward, "")
            }
        )
    }
}

@Composable
fun BoxScope.Indicators(size: Int, index: Int) {
    Row(
        Modifier.align(Alignment.CenterStart),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        repeat(size) {
            Indicator(isSelected = it == index)
        }
    }
}

@Composable
fun Indicator(isSelected: Boolean) {
    // Switching pages animates the width with a bouncy spring, from 10 dp to 25 dp for the
    // selected dot and back for the one it leaves.
    val width = animateDpAsState(
        targetValue = if (isSelected) 25.dp else 10.dp,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy)
    )

    // The fixed 10 dp height and the circle clip make a 10 dp wide dot round and a 25 dp wide dot
    // a pill.
    Box(
        modifier = Modifier
            .height(10.dp)
            .width(width.value)
            .clip(CircleShape)
            .background(if (isSelected) White else WhiteTrans)
    ) {

    }
}

@Composable
fun OnBoardingItem(item: OnBoardingItems) {
    // Page layout with the logo at the top, the item's image, its title and its description;
    // image, title and desc are resource IDs.
    Column(
        Modifier
            .padding(16.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.mipmap.logo_white),
            contentDescription = "Logo",
            modifier = Modifier.height(80.dp),
            contentScale = ContentScale.FillHeight
        )

        // This and the two other weight(1f) spacers split the leftover height equally, spacing the
        // logo, image and text block evenly on any screen height.
        Spacer(Modifier.weight(1f))

        Image(
            painter = painterResource(item.image),
            contentDescription = "Image",
            modifier = Modifier.width(300.dp),
            contentScale = ContentScale.FillHeight
        )

        Spacer(Modifier.weight(1f))

        Text(
            text = stringResource(item.title),
            modifier = Modifier,
            color = White,
            fontSize = getNonScaledSp(24),
            fontFamily = OmnesBold,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(16.dp))

        Text(
            text = stringResource(item.desc),
            modifier = Modifier,
            color = ZooGray,
            fontSize = getNonScaledSp(17),
            fontFamily = NunitoSemiBold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.weight(1f))
    }
}
