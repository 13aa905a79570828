/*
 * Tests the parts behind the screens. These are PushService's hand-off to the Emarsys SDK, the
 * enqueue extension that turns Retrofit calls into APIDelegate callbacks, and DataStore's
 * defaults. The API tests build a real Retrofit client against a local MockWebServer or a closed
 * port. served starts a server with one queued response and calls call, then shuts the server down
 * in finally, whatever happens. call makes one login request and blocks until the delegate
 * reports.
 */
package com.daldanor.eshop

import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.daldanor.eshop.api.APIDelegate
import com.daldanor.eshop.api.APIError
import com.daldanor.eshop.api.APIException
import com.daldanor.eshop.api.DataStore
import com.daldanor.eshop.api.UserResponse
import com.daldanor.eshop.api.ZooAPI
import com.daldanor.eshop.api.enqueue
import com.daldanor.eshop.utils.PushService
import com.emarsys.Emarsys
import com.emarsys.service.EmarsysFirebaseMessagingServiceUtils
import com.google.firebase.messaging.RemoteMessage
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Push messages, API results, stored preferences. */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    @Test
    fun pushServiceHandsTokensAndMessagesToTheMessagingSdk() {
        // buildService(...).create() runs onCreate, so the service is in its started state before
        // the callbacks run.
        val service = Robolectric.buildService(PushService::class.java).create().get()
        service.onNewToken("token-7")
        assertEquals("token-7", Emarsys.push.token)
        val message = RemoteMessage(Bundle().apply { putString("title", "Sale") })
        service.onMessageReceived(message)
        // assertSame proves the same message object is handed on.
        assertSame(message, EmarsysFirebaseMessagingServiceUtils.messages.last())
    }

    /** What enqueue hands the delegate: the result, or the APIException. */
    private fun call(baseUrl: String): Any {
        // The one-second read timeout makes an unanswered request fail fast, well inside the
        // ten-second wait below.
        val client = OkHttpClient.Builder().readTimeout(1, TimeUnit.SECONDS).build()
        // The callback executor runs the delegate on OkHttp's thread instead of the Android main
        // looper, so the future can complete while the test thread blocks on get.
        val api = Retrofit.Builder().baseUrl(baseUrl).client(client).callbackExecutor { it.run() }
            .addConverterFactory(GsonConverterFactory.create()).build().create(ZooAPI::class.java)
        // Both callbacks complete the same future, so the type of the result tells success from
        // error.
        val outcome = CompletableFuture<Any>()
        api.login("login/", com.daldanor.eshop.api.LoginRequest("ana@shop.test", "secret123")).enqueue(object : APIDelegate<UserResponse> {
            override fun onSuccess(result: UserResponse) { outcome.complete(result) }
            override fun onError(exception: APIException) { outcome.complete(exception) }
        })
        // The bounded get fails the test instead of hanging if neither callback fires.
        return outcome.get(10, TimeUnit.SECONDS)
    }

    private fun served(response: MockResponse): Any {
        val server = MockWebServer()
        server.enqueue(response)
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        try { return call(server.url("/").toString()) } finally { server.shutdown() }
    }

    @Test
    fun bodiesBecomeResultsOrServerErrors() {
        val user = served(MockResponse().setBody("""{"data":{"memberId":"m-1"},"sessionToken":"t-1"}""")) as UserResponse
        assertEquals("m-1" to "t-1", user.data?.memberId to user.sessionToken)

        // A 401 whose body has errorInfo.message becomes STANDARD_ERROR carrying that message,
        // while a 500 with a non-JSON body becomes INVALID_RESPONSE.
        val standard = served(MockResponse().setResponseCode(401).setBody("""{"error":{"errorInfo":{"message":"m"}}}""")) as APIException
        assertEquals(APIError.STANDARD_ERROR to "m", standard.type to standard.message)

        val invalid = served(MockResponse().setResponseCode(500).setBody("<html>oops</html>")) as APIException
        assertEquals(APIError.INVALID_RESPONSE, invalid.type)
    }

    @Test
    fun transportFailuresBecomeTimeoutOrNoInternet() {
        // NO_RESPONSE accepts the request and never answers, so the one-second read timeout fires.
        val timeout = served(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)) as APIException
        assertEquals(APIError.REQUEST_TIMEOUT, timeout.type)

        // A socket bound to port 0 and closed by use leaves a port that nothing listens on, so the
        // connection is refused.
        val closedPort = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val refused = call("http://127.0.0.1:$closedPort/") as APIException
        assertEquals(APIError.NO_INTERNET, refused.type)
    }

    @Test
    fun preferencesHaveDefaultsAndKeepWhatIsSaved() = runBlocking {
        // Called for its effect only; the server it returns is not used here.
        StandIn.freshStart()
        val store = DataStore(ApplicationProvider.getApplicationContext())
        // Unsaved keys read as language "fr", country "COM" and empty strings for email and social
        // token, and every flag reads false.
        assertEquals(listOf("fr", "COM", "", ""), listOf(DataStore.APP_LANGUAGE, DataStore.APP_COUNTRY, DataStore.CURRENT_EMAIL,
            DataStore.CURRENT_SOCIAL_TOKEN).map { store.readStringState(it).first() })
        assertEquals(listOf(false, false, false), listOf(DataStore.IS_ONBOARDED, DataStore.IS_LOGGED, DataStore.IS_PUSHED)
            .map { store.readBoolState(it).first() })

        store.saveStringState(DataStore.APP_COUNTRY, "BE")
        store.saveStringState(DataStore.CURRENT_USER_ID, "g-42")
        store.saveBoolState(DataStore.IS_PUSHED, true)
        assertEquals("BE" to "g-42", store.readStringState(DataStore.APP_COUNTRY).first() to store.readStringState(DataStore.CURRENT_USER_ID).first())
        // Saving IS_PUSHED leaves IS_LOGGED at its default false.
        assertEquals(listOf(false, true), listOf(DataStore.IS_LOGGED, DataStore.IS_PUSHED).map { store.readBoolState(it).first() })
    }
}
