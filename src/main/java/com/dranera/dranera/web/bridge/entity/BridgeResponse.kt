/*
 * Builds the JSON text for bridge replies: success gives result "ok" with optional data, and fail
 * gives "error" with optional message. Both use the default Json, which still writes the unused
 * field as null.
 */
package com.dranera.dranera.web.bridge.entity

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
class BridgeResponse(
    val result: String,
    val message: String?,
    val data: String?
) {
    companion object {
        fun success(data: String? = null): String {
            return Json.encodeToString(BridgeResponse(result = "ok", message = null, data = data))
        }

        fun fail(message: String? = null): String {
            return Json.encodeToString(BridgeResponse(result = "error", message = message, data = null))
        }
    }
}
