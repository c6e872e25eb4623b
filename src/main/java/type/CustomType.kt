package type

import com.apollographql.apollo.api.ScalarType

enum class CustomType : ScalarType {
  /**
   * The schema's Date scalar, sent as it is given (an ISO 8601 text).
   */
  DATE {
    override fun typeName(): String = "Date"

    override fun className(): String = "kotlin.Any"
  }
}
