/*
 * Stand-in for the shop's API server (the backend behind ZooAPI), which can't be reached here. It
 * listens on 127.0.0.1 on a free port, keeps accounts, sessions and addresses in memory, and answers
 * countries and cities from stubs/geo.json. Refusals are HTTP errors with the body
 * {"error":{"errorInfo":{"message":"..."}}}.
 */
package com.daldanor.eshop.stubs

import com.daldanor.eshop.api.AddressRequest
import com.daldanor.eshop.api.EmailRequest
import com.daldanor.eshop.api.LoginRequest
import com.daldanor.eshop.api.RegisterRequest
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class ApiServer private constructor(private val server: HttpServer) {

    class Account(val memberId: String, val request: RegisterRequest)

    private class Refusal(val status: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val geo = gson.fromJson(
        ApiServer::class.java.getResourceAsStream("/geo.json")!!.reader(Charsets.UTF_8), JsonObject::class.java)

    /** Accounts by email. */
    val accounts = ConcurrentHashMap<String, Account>()
    /** Open sessions: token to memberId. */
    val sessions = ConcurrentHashMap<String, String>()
    /** Stored addresses by memberId. */
    val addresses = ConcurrentHashMap<String, AddressRequest>()

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val (status, body) = try {
                200 to answer(exchange)
            } catch (refusal: Refusal) {
                refusal.status to mapOf("error" to mapOf("errorInfo" to mapOf("message" to refusal.message)))
            }
            val bytes = gson.toJson(body).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange): Any {
        val path = exchange.requestURI.path.trim('/')
        val body = exchange.requestBody.reader(Charsets.UTF_8).readText()
        return when (path) {
            "register" -> register(gson.fromJson(body, RegisterRequest::class.java))
            "login" -> login(gson.fromJson(body, LoginRequest::class.java))
            "checkEmail" -> mapOf("data" to mapOf("result" to accounts.containsKey(gson.fromJson(body, EmailRequest::class.java).email)))
            "forgottenPassword" -> {
                if (!accounts.containsKey(gson.fromJson(body, EmailRequest::class.java).email))
                    throw Refusal(404, "No account with this email.")
                mapOf("data" to mapOf("success" to 1))
            }
            "address" -> createAddress(gson.fromJson(body, AddressRequest::class.java))
            "logout" -> {
                sessions.remove(exchange.requestHeaders.getFirst("sessionToken") ?: "")
                mapOf("data" to mapOf("success" to 1))
            }
            "countries" -> mapOf("data" to countries().map { mapOf("id" to it.get("id").asString, "name" to it.get("name").asString) })
            "cities" -> cities(query(exchange))
            else -> throw Refusal(404, "Unknown call $path.")
        }
    }

    private fun register(request: RegisterRequest): Any {
        val email = request.email ?: ""
        if (email.isEmpty()) throw Refusal(400, "The email is missing.")
        val account = Account(UUID.randomUUID().toString(), request)
        if (accounts.putIfAbsent(email, account) != null) throw Refusal(409, "An account already exists with this email.")
        return userResponse(account)
    }

    private fun login(request: LoginRequest): Any {
        val account = accounts[request.email ?: ""]
        val known = account != null && when (request.service) {
            "classic" -> account.request.service == "classic" && account.request.password == request.password
            "google" -> account.request.service == "google" && account.request.userIdentifier == request.userIdentifier
            else -> false
        }
        if (!known) throw Refusal(401, "Wrong email or password.")
        return userResponse(account!!)
    }

    private fun userResponse(account: Account): Any {
        val token = UUID.randomUUID().toString()
        sessions[token] = account.memberId
        return mapOf("data" to mapOf("memberId" to account.memberId), "sessionToken" to token)
    }

    private fun createAddress(request: AddressRequest): Any {
        if (accounts.values.none { it.memberId == request.memberId }) throw Refusal(404, "Unknown member.")
        addresses[request.memberId!!] = request
        return mapOf("data" to mapOf("addressId" to UUID.randomUUID().toString()))
    }

    private fun countries() = geo.getAsJsonArray("countries").map { it.asJsonObject }

    /** The names of the country's cities whose postal code starts with the one asked (all of them without one). */
    private fun cities(query: Map<String, String>): Any {
        val country = countries().firstOrNull { it.get("id").asString == query["countryId"] }
            ?: throw Refusal(404, "Unknown country.")
        val postalcode = query["postalcode"] ?: ""
        return mapOf("data" to country.getAsJsonArray("cities").map { it.asJsonObject }
            .filter { it.get("postalcode").asString.startsWith(postalcode) }
            .map { it.get("name").asString })
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    companion object {
        /** Starts a server on 127.0.0.1 on a free port. */
        fun start(): ApiServer {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            return ApiServer(server).also { server.start() }
        }
    }
}
