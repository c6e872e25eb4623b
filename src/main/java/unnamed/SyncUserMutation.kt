/*
 * Wraps one GraphQL mutation that sends a single UserInput and reads back the synced user's fields
 * through the Apollo runtime. To build a request, the composeRequestBody overloads pass this
 * operation to OperationRequestBodyComposer, which combines the minified QUERY_DOCUMENT with the
 * variables marshaller. To read a response, every parse overload ends in
 * SimpleOperationResponseParser, which uses responseFieldMapper to build Data and then the nested
 * SyncUser, reading fields in RESPONSE_FIELDS order. The marshaller methods write the same fields
 * back in that order, so each RESPONSE_FIELDS array is shared by reading and writing.
 */
package unnamed

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import type.UserInput

data class SyncUserMutation (
	val user: UserInput
) : Mutation<SyncUserMutation.Data, SyncUserMutation.Data, Operation.Variables> {
  override fun operationId(): String {
    return OPERATION_ID
  }

  override fun queryDocument(): String {
    return QUERY_DOCUMENT
  }

  override fun name(): OperationName {
    return OPERATION_NAME
  }

  /**
   * Data is both the raw and the wrapped type, so no conversion is needed.
   */
  override fun wrapData(data: SyncUserMutation.Data?): SyncUserMutation.Data? {
    return data
  }

  override fun variables(): Operation.Variables {
    return variables
  }

  override fun responseFieldMapper(): ResponseFieldMapper<SyncUserMutation.Data> {
    return Data.Mapper()
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<SyncUserMutation.Data> {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  }

  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<SyncUserMutation.Data> {
    // The bytes are copied into a Buffer so that the BufferedSource overload does the actual
    // parsing; the two overloads without adapters pass ScalarTypeAdapters.DEFAULT.
    return parse(Buffer().write(byteString), scalarTypeAdapters)
  }

  override fun parse(source: BufferedSource): Response<SyncUserMutation.Data> {
    return parse(source, ScalarTypeAdapters.DEFAULT)
  }

  override fun parse(byteString: ByteString): Response<SyncUserMutation.Data> {
    return parse(byteString, ScalarTypeAdapters.DEFAULT)
  }

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
    // The positional false and true turn off automatic persisted queries and include the full
    // query text, the same choice as the no-argument overload below.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  }

  override fun composeRequestBody(): ByteString {
    return OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
    )
  }

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString {
    // Lets callers choose the two flags that the other overloads fix.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries,
        withQueryDocument, scalarTypeAdapters)
  }

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["user"] = user
      return result
    }

    override fun marshaller(): InputFieldMarshaller {
      return object : InputFieldMarshaller {
        override fun marshal(writer: InputFieldWriter) {
          // The key "user" must match $user in QUERY_DOCUMENT and the variableName in
          // Data.RESPONSE_FIELDS; otherwise the argument would not bind.
          writer.writeObject("user", user.marshaller())
        }
      }
    }

  }

  data class Data (
	val syncUser: SyncUser?
  ) : Operation.Data {
	override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeObject(RESPONSE_FIELDS[0], syncUser?.marshaller())
      }
    }

    companion object {
      /**
       * The argument map binds the field's user argument to the operation variable named user. The
       * true flag marks syncUser as nullable.
       */
      val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("syncUser", "syncUser", mapOf<String, Any>("user" to
              mapOf<String, Any>("kind" to "Variable", "variableName" to "user")), true, null)
      )

      operator fun invoke(reader: ResponseReader): SyncUserMutation.Data {
        // The lambda receives a nested reader that is positioned on the syncUser object; if the
        // response has null there, syncUser is null.
        return Data(
            syncUser = reader.readObject<SyncUser>(RESPONSE_FIELDS[0]) { reader ->
              SyncUser(reader)
            })
      }

      fun Mapper(): ResponseFieldMapper<SyncUserMutation.Data> {
        return object : ResponseFieldMapper<SyncUserMutation.Data> {
          override fun map(responseReader: ResponseReader): SyncUserMutation.Data {
            return invoke(responseReader)
          }
        }
      }
    }
  }

  /**
   * The "UserType" default applies only when the class is constructed directly; invoke always uses
   * the value read from the response.
   */
  data class SyncUser (
	val __typename: String = "UserType",
    val id: Int,
    val fullName: String,
    val phoneNumber: String,
    val email: String,
    val telegramId: Int
  ) {
	fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeInt(RESPONSE_FIELDS[1], id)
        writer.writeString(RESPONSE_FIELDS[2], fullName)
        writer.writeString(RESPONSE_FIELDS[3], phoneNumber)
        writer.writeString(RESPONSE_FIELDS[4], email)
        writer.writeInt(RESPONSE_FIELDS[5], telegramId)
      }
    }

    companion object {
      /**
       * All six fields are declared non-null (the false flag), and invoke relies on that with its
       * !! reads.
       */
      val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("id", "id", null, false, null),
        ResponseField.forString("fullName", "fullName", null, false, null),
        ResponseField.forString("phoneNumber", "phoneNumber", null, false, null),
        ResponseField.forString("email", "email", null, false, null),
        ResponseField.forInt("telegramId", "telegramId", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): SyncUserMutation.SyncUser {
        return SyncUser(
            __typename = reader.readString(RESPONSE_FIELDS[0])!!,
            id = reader.readInt(RESPONSE_FIELDS[1])!!,
            fullName = reader.readString(RESPONSE_FIELDS[2])!!,
            phoneNumber = reader.readString(RESPONSE_FIELDS[3])!!,
            email = reader.readString(RESPONSE_FIELDS[4])!!,
            telegramId = reader.readInt(RESPONSE_FIELDS[5])!!
        )
      }

      fun Mapper(): ResponseFieldMapper<SyncUserMutation.SyncUser> {
        return object : ResponseFieldMapper<SyncUserMutation.SyncUser> {
          override fun map(responseReader: ResponseReader): SyncUserMutation.SyncUser {
            return invoke(responseReader)
          }
        }
      }
    }
  }

  companion object {
    /**
     * Returned as is by operationId.
     */
    const val OPERATION_ID: String =
        "c50a0a61f0b59f959e89e72f1b1ff32bffc9070af2fd031805be6a7f98cdabcd"

    /**
     * trimMargin strips the leading | margins before minify compacts the whitespace; ${'$'} puts a
     * literal $ for GraphQL variable syntax into the Kotlin string.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
    |mutation syncUser(${'$'}user: UserInput!) {
    |  syncUser(user: ${'$'}user) {
    |    __typename
    |    id
    |    fullName
    |    phoneNumber
    |    email
    |    telegramId
    |  }
    |}
    """.trimMargin()
    )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String {
        // Matches the operation name declared in QUERY_DOCUMENT.
        return "syncUser"
      }
    }
  }
}
