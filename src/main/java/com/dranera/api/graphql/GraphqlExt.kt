/*
 * Posts an Apollo operation as JSON to a GraphQL endpoint with a token header, then parses the
 * response text through that same operation and returns its data, which may be null.
 */
package com.dranera.api.graphql

import com.apollographql.apollo.api.Operation
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import okio.ByteString.Companion.encodeUtf8

suspend fun <T> HttpClient.graphql(
    graphqlEndpoint: String,
    token: String,
    operation: Operation<*, T, *>
): T? = post<HttpResponse> {
    url(graphqlEndpoint)
    // The token is sent unchanged, so any scheme prefix must already be part of it.
    authorization(token)
    contentType(ContentType.Application.Json)
    body = GraphqlRequest(operation.queryDocument(), operation.variables().marshal())
}.readText().encodeUtf8().let { operation.parse(it).data }

fun HttpRequestBuilder.authorization(token: String) {
    headers.append(HttpHeaders.Authorization, token)
}
