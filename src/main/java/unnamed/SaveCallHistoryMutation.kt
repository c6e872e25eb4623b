/*
 * Defines a GraphQL mutation that sends a list of call history inputs as the items variable and
 * reads back each saved entry's __typename and integer id. SaveCallHistoryMutation supplies the
 * query text, the operation name, the id and the variables. It hands request building to
 * OperationRequestBodyComposer and response parsing to SimpleOperationResponseParser, which uses
 * responseFieldMapper to build Data. Data then builds each SaveCallHistory from a nested reader.
 * The marshallers run the other way and write the variables or the response objects out field by
 * field.
 */
package unnamed

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import type.CallHistoryInput

data class SaveCallHistoryMutation(
  val items: List<CallHistoryInput?>
) : Mutation<SaveCallHistoryMutation.Data, SaveCallHistoryMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["items"] = items
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      // A null element yields value?.marshaller() == null, which is passed to writeObject rather
      // than skipped. Each element of items therefore gets exactly one writeObject call.
      it.writeList("items") { listItemWriter ->
        items.forEach { value -> listItemWriter.writeObject(value?.marshaller()) }
      }
    }
  }

  /**
   * Drops null entries while keeping order, so [a, null, b] becomes [a, b].
   */
  fun itemsFilterNotNull(): List<CallHistoryInput> = items.filterNotNull()

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
    Data(it)
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer and delegates to the BufferedSource overload. The two
   * overloads without adapters below pass ScalarTypeAdapters.DEFAULT into the same chain.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> =
      parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> =
      parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * This overload and the no-argument one always send the full query document with automatic
   * persisted queries off. Only the three-argument overload lets the caller change either flag.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
          operation = this,
          autoPersistQueries = false,
          withQueryDocument = true,
          scalarTypeAdapters = scalarTypeAdapters
      )

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(
          operation = this,
          autoPersistQueries = false,
          withQueryDocument = true,
          scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
      )

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString =
      OperationRequestBodyComposer.compose(
          operation = this,
          autoPersistQueries = autoPersistQueries,
          withQueryDocument = withQueryDocument,
          scalarTypeAdapters = scalarTypeAdapters
      )

  override fun operationId(): String = OPERATION_ID

  override fun wrapData(data: Data?): Data? = data

  data class SaveCallHistory(
    val __typename: String = "CallHistoryItemType",
    val id: Int
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      // The indices must follow the order of RESPONSE_FIELDS below: 0 is __typename and 1 is id.
      // Reordering the array without changing these lines would write values under the wrong
      // fields.
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeInt(RESPONSE_FIELDS[1], id)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString(
          responseName = "__typename",
          fieldName = "__typename",
          arguments = null,
          optional = false,
          conditions = null
        ),
        ResponseField.forInt(
          responseName = "id",
          fieldName = "id",
          arguments = null,
          optional = false,
          conditions = null
        )
      )

      /**
       * The !! makes parsing throw if the reader returns null for either field, which matches both
       * fields being declared with optional = false.
       */
      operator fun invoke(reader: ResponseReader): SaveCallHistory = 
        SaveCallHistory(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readInt(RESPONSE_FIELDS[1])!!
        )

      fun Mapper(): ResponseFieldMapper<SaveCallHistory> = ResponseFieldMapper {
        this(it)
      }
    }
  }

  data class Data(
    val saveCallHistory: List<SaveCallHistory?>?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      // When saveCallHistory is null, the lambda's value?.forEach writes no items. A null element
      // inside the list is passed to writeObject as null.
      it.writeList(RESPONSE_FIELDS[0], saveCallHistory) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
      }
    }

    fun saveCallHistoryFilterNotNull(): List<SaveCallHistory>? = saveCallHistory?.filterNotNull()

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forList(
          responseName = "saveCallHistory",
          fieldName = "saveCallHistory",
          arguments = mapOf(
            "items" to mapOf(
              "kind" to "Variable",
              "variableName" to "items"
            )
          ),
          optional = true,
          conditions = null
        )
      )

      operator fun invoke(reader: ResponseReader): Data = 
        Data(
          saveCallHistory = reader.readList(RESPONSE_FIELDS[0]) {
            // Each list element is read as an object, and its fields are handed to
            // SaveCallHistory's invoke through a nested reader.
            it.readObject<SaveCallHistory> { itemReader ->
              SaveCallHistory(itemReader)
            }
          }
        )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
        this(it)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "3b8d8c3595f1bcc236fad4440d5bcada90b80ba63b29ffb3fc75186a96306001"

    /**
     * The query text is minified once, when the companion object is initialized. ${'$'} puts a
     * literal $ into the raw string so that $items is not read as a Kotlin template. trimMargin
     * strips the leading | markers.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        """
        |mutation saveCallHistory(${'$'}items: [CallHistoryInput]!) {
        |  saveCallHistory(items: ${'$'}items) {
        |    __typename
        |    id
        |  }
        |}
        """.trimMargin()
    )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "saveCallHistory"
    }
  }
}
