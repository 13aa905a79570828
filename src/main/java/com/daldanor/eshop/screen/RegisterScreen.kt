/*
 * Drives a two-step sign-up form whose values live in top-level Compose states, so RegisterScreen,
 * checkInfos and registerAccount share them without passing them around. RegisterScreen resets
 * them from the route on entry and shows the personal step. It switches to the address step only
 * after checkInfos has passed its local checks and the server reports the email free. The address
 * step loads countries, then cities for the chosen country and postal code, through effects keyed
 * on those states. registerAccount then sends the account, keeps the session token, creates the
 * address with the returned memberId, stores the logged-in state and navigates to the root.
 */
package com.daldanor.eshop.screen

import android.content.Context
import android.util.Patterns
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.daldanor.eshop.AppConfig
import com.daldanor.eshop.R
import com.daldanor.eshop.api.API
import com.daldanor.eshop.api.APIDelegate
import com.daldanor.eshop.api.APIException
import com.daldanor.eshop.api.AddressRequest
import com.daldanor.eshop.api.AddressResponse
import com.daldanor.eshop.api.CheckResponse
import com.daldanor.eshop.api.Cities
import com.daldanor.eshop.api.Countries
import com.daldanor.eshop.api.Country
import com.daldanor.eshop.api.EmailRequest
import com.daldanor.eshop.api.RegisterRequest
import com.daldanor.eshop.api.UserResponse
import com.daldanor.eshop.api.enqueue
import com.daldanor.eshop.navigation.Screen
import com.daldanor.eshop.navigation.dataStore
import com.daldanor.eshop.ui.theme.Background
import com.daldanor.eshop.ui.theme.NunitoExtraBold
import com.daldanor.eshop.ui.theme.OmnesBold
import com.daldanor.eshop.ui.theme.White
import com.daldanor.eshop.ui.theme.ZooBlue
import com.daldanor.eshop.ui.theme.ZooGray
import com.daldanor.eshop.ui.theme.ZooOrange
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Top-level state of the registration, read and written by the register parts of this package.
 */
var email = mutableStateOf("")
var password = mutableStateOf("")
var firstname = mutableStateOf("")
var lastname = mutableStateOf("")
var phone = mutableStateOf("")
var service = mutableStateOf("")
var userIdentifier = mutableStateOf("")
var socialToken = mutableStateOf("")
/**
 * Each entry pairs a string resource with the numeric code sent as gender in RegisterRequest.
 */
val genders = listOf(Gender(R.string.gender_man, 1), Gender(R.string.gender_woman, 2), Gender(R.string.gender_miss, 3))
var genderSelected = mutableStateOf<Gender?>(null)
var street = mutableStateOf("")
var citySelected = mutableStateOf("")
var countrySelected = mutableStateOf<Country?>(null)
/**
 * Read by the cities effect: when true, cities are looked up by postal code.
 */
var checkPostalCode = mutableStateOf(false)

// At least 8 characters, with a letter and a digit (register_format_password).
private val passwordFormat = Regex("^(?=.*[A-Za-z])(?=.*[0-9]).{8,}$")

/**
 * Registration in two steps: the personal details, checked before going on, then the address. The
 * route's arguments fill the social fields when the user comes from Google sign-in.
 */
@Composable
fun RegisterScreen(
    navController: NavHostController,
    email: String,
    userIdentifier: String,
    socialToken: String,
    service: String
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // False on the personal step and true on the address step; the title, fields, button, back
    // action and countries effect all follow it.
    val addressStep = remember { mutableStateOf(false) }
    // Remembered in the composition, so confirmPassword, like postalcode below, starts empty on
    // each visit without the reset effect.
    val confirmPassword = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    val showConfirmPassword = remember { mutableStateOf(false) }
    val postalcode = remember { mutableStateOf("") }
    val genderExpanded = remember { mutableStateOf(false) }
    val countryExpanded = remember { mutableStateOf(false) }
    val cityExpanded = remember { mutableStateOf(false) }
    // Starts true, so the city placeholder shows the search text until a lookup returns no city.
    val citiesFound = remember { mutableStateOf(true) }

    // Each visit starts a new registration with the route's values.
    LaunchedEffect(Unit) {
        // The parameters shadow the top-level states of the same names, so those states are
        // reached through the full package path.
        com.daldanor.eshop.screen.email.value = email
        com.daldanor.eshop.screen.userIdentifier.value = userIdentifier
        com.daldanor.eshop.screen.socialToken.value = socialToken
        com.daldanor.eshop.screen.service.value = service
        // These states outlive the composable, so without this reset a previous visit's values
        // would prefill the form.
        listOf(password, firstname, lastname, phone, street, citySelected).forEach { it.value = "" }
        genderSelected.value = null
        countrySelected.value = null
        checkPostalCode.value = false
    }

    // The countries load once the address step shows; the first one is selected.
    LaunchedEffect(addressStep.value) {
        // Runs on every change of addressStep; going back and then forward again refetches the
        // list and reselects the first country, dropping an earlier choice.
        if (addressStep.value) dataStore.api.getCountries("countries/").enqueue(object : APIDelegate<Countries> {
            override fun onSuccess(result: Countries) {
                // A null list is stored as empty, so no country is selected and the cities effect
                // stays idle.
                dataStore.countries = result.data.orEmpty().toMutableList()
                if (dataStore.countries.isNotEmpty()) {
                    countrySelected.value = dataStore.countries[0]
                    // Launched in the composition's scope, so it is cancelled if the screen leaves
                    // before it ends.
                    scope.launch { checkPostalCodeForCountry() }
                }
            }
            override fun onError(exception: APIException) {
                // Delegates run on the main thread because API posts its callbacks there, so the
                // Toast is shown directly.
                Toast.makeText(context, exception.message ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }

    // Where the postal-code rule applies, the cities are those of the postal code once it has 5
    // characters; elsewhere, all the cities of the country.
    LaunchedEffect(countrySelected.value, postalcode.value, checkPostalCode.value) {
        // No request until a country is selected, which is the case until the country list loads.
        val country = countrySelected.value ?: return@LaunchedEffect
        // With the rule on, the postal code "7500" (4 characters) sends nothing and "75001" sends
        // one lookup; each keystroke re-runs this effect.
        if (checkPostalCode.value && postalcode.value.length != 5) return@LaunchedEffect
        // Encoding keeps characters such as a space or & from breaking the query string (a space
        // becomes +); with the rule off the postalcode parameter is sent empty.
        val code = if (checkPostalCode.value) URLEncoder.encode(postalcode.value, "UTF-8") else ""
        dataStore.api.getCities("cities/?countryId=${country.id}&postalcode=$code").enqueue(object : APIDelegate<Cities> {
            override fun onSuccess(result: Cities) {
                // A null list becomes empty, copied into a new ArrayList.
                dataStore.cities = ArrayList(result.data.orEmpty())
                // An empty result switches the city placeholder to the not-found text.
                citiesFound.value = dataStore.cities.isNotEmpty()
                // A city picked for another country or code is dropped, so registerAccount can
                // only send a city from the current list.
                if (citySelected.value !in dataStore.cities) citySelected.value = ""
            }
            override fun onError(exception: APIException) {
                Toast.makeText(context, exception.message ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Background),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Image(
                painter = painterResource(id = R.mipmap.logo_full),
                contentDescription = "Logo",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 40.dp, bottom = 40.dp)
                    .height(80.dp),
                contentScale = ContentScale.FillHeight
            )

            Text(
                text = stringResource(if (addressStep.value) R.string.register_address else R.string.register_infos),
                color = ZooGray,
                fontSize = getNonScaledSp(24),
                fontFamily = OmnesBold,
                textAlign = TextAlign.Start
            )

            Spacer(modifier = Modifier.height(32.dp))

            if (!addressStep.value) {
                Box {
                    RegisterField(genderSelected.value?.let { stringResource(it.name) } ?: "", NoOpStringInput, R.string.profile_gender, readOnly = true)
                    // Drawn over the read-only field, this box takes the tap and opens the menu;
                    // the field only shows the selection.
                    Box(Modifier.matchParentSize().clickable { genderExpanded.value = true })
                    DropdownMenu(expanded = genderExpanded.value, onDismissRequest = GenderMenuDismiss(genderExpanded)) {
                        GenderDropdownItems(genderExpanded)
                    }
                }
                RegisterField(firstname.value, FirstnameInput, R.string.profile_firstname)
                RegisterField(lastname.value, LastnameInput, R.string.profile_lastname)
                RegisterField(phone.value, PhoneInput, R.string.profile_phone, KeyboardType.Phone)
                RegisterField(com.daldanor.eshop.screen.email.value, EmailInput, R.string.login_email, KeyboardType.Email)
                // Password fields appear only for the classic service; other services register
                // with an empty password, which is sent as null.
                if (com.daldanor.eshop.screen.service.value == "classic") {
                    RegisterField(password.value, PasswordInput, R.string.login_password, KeyboardType.Password, visible = showPassword) {
                        IconButton(onClick = TogglePasswordVisibility(showPassword)) { PasswordVisibilityIcon(showPassword) }
                    }
                    // confirmPassword stays local and reaches checkInfos through the button, not
                    // through shared state.
                    RegisterField(confirmPassword.value, { confirmPassword.value = it }, R.string.register_confirm_password, KeyboardType.Password, visible = showConfirmPassword) {
                        IconButton(onClick = ToggleConfirmPasswordVisibility(showConfirmPassword)) { ConfirmPasswordVisibilityIcon(showConfirmPassword) }
                    }
                    Text(
                        text = stringResource(R.string.register_format_password),
                        color = ZooGray,
                        fontSize = getNonScaledSp(13)
                    )
                }
            } else {
                RegisterField(street.value, RegisterAddressStreetChanged, R.string.register_street)
                RegisterField(postalcode.value, { postalcode.value = it }, R.string.register_postalcode, KeyboardType.Number)
                Box {
                    RegisterField(countrySelected.value?.name ?: "", RegisterAddressCountryQueryChanged, R.string.register_country, readOnly = true)
                    Box(Modifier.matchParentSize().clickable { countryExpanded.value = true })
                    // remember builds the menu content once per composition; it is then invoked
                    // with the DropdownMenu's scope.
                    val countryMenu = remember { RegisterAddressCountryMenu(scope, countryExpanded) }
                    DropdownMenu(expanded = countryExpanded.value, onDismissRequest = RegisterAddressCloseCountry(countryExpanded)) {
                        countryMenu(this)
                    }
                }
                Box {
                    RegisterField(citySelected.value, RegisterAddressCityQueryChanged, R.string.register_city, readOnly = true,
                        placeholder = if (citiesFound.value) R.string.gnl_search else R.string.gnl_notfound)
                    Box(Modifier.matchParentSize().clickable { cityExpanded.value = true })
                    val cityMenu = remember { RegisterAddressCityMenu(cityExpanded) }
                    DropdownMenu(expanded = cityExpanded.value, onDismissRequest = RegisterAddressCloseCity(cityExpanded)) {
                        cityMenu(this)
                    }
                }
            }

            Spacer(modifier = Modifier.height(32.dp))

            // On the personal step the button runs checkInfos, whose onValid callback moves to the
            // address step only after the server's email check answers; on the address step it
            // registers.
            Button(
                onClick = {
                    if (!addressStep.value)
                        checkInfos(context, confirmPassword.value) { addressStep.value = true }
                    else
                        registerAccount(navController, context, postalcode.value)
                },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(280.dp)
                    .height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = ZooOrange,
                    contentColor = White
                )
            ) {
                Text(
                    text = stringResource(if (addressStep.value) R.string.btn_register else R.string.btn_next),
                    color = White,
                    fontSize = getNonScaledSp(18),
                    fontFamily = NunitoExtraBold
                )
            }

            Spacer(modifier = Modifier.height(32.dp))

            Text(
                text = stringResource(R.string.btn_back),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = if (addressStep.value) RegisterAddressBackAction(navController) else RegisterInfosBackAction(navController)),
                color = ZooGray,
                fontSize = getNonScaledSp(15),
                fontFamily = NunitoExtraBold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

/**
 * One form row: a transparent text field followed by 16 dp of space. A null visible means the text
 * is never masked; a state holding false masks it until it turns true. The placeholder falls back
 * to the label.
 */
@Composable
private fun RegisterField(
    value: String,
    onValueChange: (String) -> Unit,
    label: Int,
    keyboardType: KeyboardType = KeyboardType.Text,
    readOnly: Boolean = false,
    placeholder: Int = label,
    visible: MutableState<Boolean>? = null,
    trailingIcon: @Composable (() -> Unit)? = null
) {
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        readOnly = readOnly,
        label = { Text(text = stringResource(label)) },
        placeholder = { Text(text = stringResource(placeholder)) },
        trailingIcon = trailingIcon,
        visualTransformation = if (visible == null || visible.value) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = Color.White.copy(alpha = 0f),
            cursorColor = ZooBlue
        )
    )
    Spacer(modifier = Modifier.height(16.dp))
}

/**
 * Shows a string resource as a short Toast; server messages are passed to makeText directly
 * instead.
 */
private fun toast(context: Context, message: Int) =
    Toast.makeText(context, context.getString(message), Toast.LENGTH_SHORT).show()

/**
 * Checks the personal step, each rule with its message, then asks the API whether the email is
 * free before going on.
 */
fun checkInfos(context: Context, confirmPassword: String, onValid: () -> Unit) {
    // Only the classic service needs passwords: they join the required fields, and the format and
    // match checks apply only then.
    val classic = service.value == "classic"
    val fields = listOf(firstname.value, lastname.value, phone.value, email.value) +
        if (classic) listOf(password.value, confirmPassword) else listOf()
    when {
        // The first matching branch wins, so a blank first name reports empty fields even if the
        // email is also malformed; blank includes whitespace only.
        genderSelected.value == null || fields.any { it.isBlank() } -> toast(context, R.string.error_empty_fields)
        !Patterns.EMAIL_ADDRESS.matcher(email.value).matches() -> toast(context, R.string.error_email_format)
        // For example, "abcdefg1" passes, "abcdefgh" fails for lack of a digit, and "abc12" fails
        // for length.
        classic && !passwordFormat.matches(password.value) -> toast(context, R.string.error_password_format)
        classic && password.value != confirmPassword -> toast(context, R.string.error_password_confirmation)
        // Patterns.PHONE accepts digits separated by spaces, dots or dashes, with an optional
        // leading + part; letters fail.
        !Patterns.PHONE.matcher(phone.value).matches() -> toast(context, R.string.error_phone_format)
        else -> dataStore.api.checkEmail("checkEmail/", EmailRequest(email.value)).enqueue(object : APIDelegate<CheckResponse> {
            override fun onSuccess(result: CheckResponse) {
                // Only an explicit true blocks the step; a null data or result counts as a free
                // email and moves on.
                if (result.data?.result == true) toast(context, R.string.gnl_user_exist) else onValid()
            }
            override fun onError(exception: APIException) {
                Toast.makeText(context, exception.message ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }
}

/**
 * Registers the account, then its address; on success the user is logged in and the web shop opens.
 */
fun registerAccount(navController: NavHostController, context: Context, postalcode: String) {
    // Captured once, so the address callback uses the country chosen when the button was tapped.
    val country = countrySelected.value
    // The postal code is only checked for blank here, since its length rule applies to the city
    // lookup; the city must be one the list offered, because the cities effect clears any other.
    if (street.value.isBlank() || postalcode.isBlank() || country == null || citySelected.value.isEmpty()) {
        toast(context, R.string.error_empty_fields)
        return
    }
    // Shared error handler: both request delegates below forward onError to it through Kotlin
    // interface delegation and override only onSuccess. Its own onSuccess does nothing.
    val onError = object : APIDelegate<Any> {
        override fun onSuccess(result: Any) {}
        override fun onError(exception: APIException) {
            Toast.makeText(context, exception.message ?: "", Toast.LENGTH_SHORT).show()
        }
    }
    // Empty password, user identifier and social token are sent as null, so a social sign-up sends
    // no password and a classic one no social fields.
    dataStore.api.register("register/", RegisterRequest(
        email = email.value,
        password = password.value.ifEmpty { null },
        userIdentifier = userIdentifier.value.ifEmpty { null },
        socialToken = socialToken.value.ifEmpty { null },
        service = service.value,
        gender = genderSelected.value?.code,
        firstname = firstname.value,
        lastname = lastname.value,
        phone = phone.value
    )).enqueue(object : APIDelegate<UserResponse> by onError {
        override fun onSuccess(result: UserResponse) {
            // Set before createAddress is sent; the interceptor reads it per request, so the
            // address call already carries the new session.
            API.sessionToken = result.sessionToken
            dataStore.currentUser = result.data
            // An absent data gives an empty memberId, which is still sent with the address.
            val memberId = result.data?.memberId ?: ""
            // The shared states are read when the account reply arrives, not when the button was
            // tapped.
            dataStore.api.createAddress("address/", AddressRequest(memberId, firstname.value, lastname.value,
                street.value, postalcode, citySelected.value, country.id)).enqueue(object : APIDelegate<AddressResponse> by onError {
                override fun onSuccess(result: AddressResponse) {
                    // Saving runs on Dispatchers.Default, outside the screen's lifetime, so
                    // navigation below does not wait for it.
                    GlobalScope.launch(Dispatchers.Default) {
                        saveRegisterState()
                        saveLoggedIn()
                    }
                    dataStore.setContactToEmarsys(context, memberId)
                    dataStore.currentURL = AppConfig.appPreprodRootUrl
                    dataStore.shouldReloadWeb = true
                    navController.navigate(Screen.Root.route, RegisterSuccessPopUpToGraph(navController))
                }
            })
        }
    })
}
