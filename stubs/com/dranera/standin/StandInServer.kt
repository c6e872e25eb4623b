// Stand-in for the Dranera server, which can't be had here. It answers what the app sends: the
// three GraphQL operations of unnamed/ at /graphql and the reminder snooze at
// /push/snooze/TOKEN/REMINDERS, keeping its state in memory per token.
package com.dranera.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class StandInServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val users = ConcurrentHashMap<String, MutableMap<String, JsonElement>>()
    private val callHistory = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val nextId = AtomicInteger(1)

    /** Each snooze received, as (token, reminders). */
    val snoozes = CopyOnWriteArrayList<Pair<String, String>>()

    val baseUrl: String get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/graphql") { exchange ->
            val answer = graphql(exchange.requestHeaders.getFirst("Authorization"), exchange.requestBody.readBytes().decodeToString())
            respond(exchange, "application/json", answer.toString())
        }
        server.createContext("/push/snooze/") { exchange ->
            val (token, reminders) = exchange.requestURI.path.removePrefix("/push/snooze/").split("/", limit = 2)
            snoozes.add(token to reminders)
            respond(exchange, "text/plain", "Snoozed $reminders")
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun respond(exchange: HttpExchange, type: String, body: String) {
        val bytes = body.encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun graphql(token: String?, body: String): JsonObject {
        val request = Json.parseToJsonElement(body).jsonObject
        val query = request["query"]?.jsonPrimitive?.content.orEmpty()
        // The app sends the variables as a JSON text in a string
        val variables = request["variables"]?.jsonPrimitive?.contentOrNull
            ?.let { Json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())
        val operation = Regex("""^\s*(?:query|mutation)\s+(\w+)""").find(query)?.groupValues?.get(1)
        if (token.isNullOrEmpty()) return error("Not authorised: no token")
        val data = when (operation) {
            "saveCallHistory" -> obj("saveCallHistory" to JsonArray(variables.getValue("items").jsonArray.map {
                obj("__typename" to JsonPrimitive("CallHistoryItemType"), "id" to saveCallHistory(token, it.jsonObject))
            }))
            "syncUser" -> {
                val user = users.getOrPut(token) { ConcurrentHashMap() }
                user.putAll(variables.getValue("user").jsonObject.filterKeys { it in USER_INPUT })
                obj("syncUser" to userFields(user, "telegramId"))
            }
            "getUserInfo" -> obj("user" to (users[token]?.let { user ->
                JsonObject(userFields(user, *USER_INFO) + mapOf(
                    "profile" to JsonObject(empty("ProfileType", PROFILE) + ("company" to JsonObject(empty("CompanyType", COMPANY)))),
                    "connectors" to JsonArray(emptyList()),
                    "devices" to JsonArray(emptyList())
                ))
            } ?: JsonNull))
            else -> return error("Unknown operation: $operation")
        }
        return obj("data" to data)
    }

    /** Stores the item and gives its id; an item whose historyKey is stored already keeps its id. */
    private fun saveCallHistory(token: String, item: JsonObject): JsonElement {
        val items = callHistory.getOrPut(token) { CopyOnWriteArrayList() }
        val key = item["historyKey"]
        synchronized(items) {
            items.firstOrNull { key != null && it["historyKey"] == key }?.let { return it.getValue("id") }
            return JsonPrimitive(nextId.getAndIncrement()).also { items.add(JsonObject(item + ("id" to it))) }
        }
    }

    private fun userFields(user: Map<String, JsonElement>, vararg unset: String) = JsonObject(
        mapOf("__typename" to JsonPrimitive("UserType")) +
            USER_INPUT.associateWith { user[it] ?: if (it == "id") JsonPrimitive(0) else JsonPrimitive("") } +
            empty(null, unset)
    )

    /** The fields that no input sets, with plain empty values of their types. */
    private fun empty(typename: String?, fields: Array<out String>): Map<String, JsonElement> =
        (typename?.let { mapOf("__typename" to JsonPrimitive(it)) } ?: emptyMap()) + fields.associateWith {
            when (it) {
                "emailConfirmed", "phoneNumberConfirmed", "tgSync" -> JsonPrimitive(false)
                "telegramId", "googleSync", "timeShift", "morningShift", "level", "id" -> JsonPrimitive(0)
                "progress", "goal" -> JsonPrimitive(0.0)
                else -> JsonPrimitive("")
            }
        }

    private fun obj(vararg fields: Pair<String, JsonElement>) = JsonObject(mapOf(*fields))

    private fun error(message: String) =
        obj("data" to JsonNull, "errors" to JsonArray(listOf(obj("message" to JsonPrimitive(message)))))

    companion object {
        private val USER_INPUT = listOf("id", "fullName", "email", "phoneNumber")
        private val USER_INFO = arrayOf("emailConfirmed", "phoneNumberConfirmed", "telegramId", "viberId", "tgSync", "googleSync")
        private val PROFILE = arrayOf("footerTab", "language", "country", "timeShift", "morningShift", "gender", "alert", "fbPage", "level", "progress", "goal", "wLHost")
        private val COMPANY = arrayOf("id", "name")
    }
}

/** Serves the stand-in on the port given (8765, the app's base_url, by default) until stopped. */
fun main(args: Array<String>) {
    val server = StandInServer(args.firstOrNull()?.toInt() ?: 8765).start()
    println("Stand-in server at ${server.baseUrl}")
}
