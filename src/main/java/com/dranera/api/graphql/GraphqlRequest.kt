/*
 * Serializable request body pairing the query text with variables already marshalled to a string.
 */
package com.dranera.api.graphql

import kotlinx.serialization.Serializable

@Serializable
data class GraphqlRequest(val query: String, val variables: String? = null)
