/*
 * Wraps a Ktor client to call the server's GraphQL endpoint, plus one plain GET route. The three
 * GraphQL methods send the caller's token and an operation through the graphql extension, and turn
 * a null result into IOException. The client comes from PlatformHttpClient, with JSON
 * serialization added on top.
 */
package com.dranera.api

import com.dranera.api.graphql.graphql
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.get
import io.ktor.client.request.url
import java.io.IOException
import type.CallHistoryInput
import type.UserInput
import unnamed.GetUserInfoQuery
import unnamed.SaveCallHistoryMutation
import unnamed.SyncUserMutation

class DraneraApi(
    private val baseUrl: String
) {
    private val graphqlEndpoint = "$baseUrl/graphql"

    // Takes over the logging setup of the platform client
    private val client = PlatformHttpClient().getClient.config {
        install(JsonFeature) {
            serializer = KotlinxSerializer()
        }
    }

    @Throws(IOException::class)
    suspend fun addCallHistory(token: String, callHistory: List<CallHistoryInput>): SaveCallHistoryMutation.Data {
        return client.graphql(graphqlEndpoint, token, SaveCallHistoryMutation(callHistory))
            ?: throw IOException("No data in the response")
    }

    @Throws(IOException::class)
    suspend fun getUserInfo(token: String): GetUserInfoQuery.Data {
        return client.graphql(graphqlEndpoint, token, GetUserInfoQuery())
            ?: throw IOException("No data in the response")
    }

    @Throws(IOException::class)
    suspend fun syncUser(token: String, userInput: UserInput): SyncUserMutation.Data {
        return client.graphql(graphqlEndpoint, token, SyncUserMutation(userInput))
            ?: throw IOException("No data in the response")
    }

    suspend fun snoozeReminder(token: String, reminders: String): String {
        // The response body is returned as text, since String is the requested result type.
        return client.get {
            url(baseUrl)
            // Ktor's path replaces any path already in baseUrl and puts the token and reminders
            // into the URL as encoded segments.
            url.path("push/snooze", token, reminders)
        }
    }
}
