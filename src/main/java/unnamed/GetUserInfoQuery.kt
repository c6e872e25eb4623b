/*
 * Describes a GraphQL query with no variables that fetches the current user, along with the user's
 * profile, the profile's company, the connectors and the device list, for the Apollo Android
 * runtime. The outer class supplies the query text, name and id. It builds request bodies through
 * OperationRequestBodyComposer and turns response bytes into Data through
 * SimpleOperationResponseParser, which reads with Data.Mapper(). Reading goes top-down: Data
 * invokes User, User invokes Profile and Connector, and Profile invokes Company. Each of these
 * reads fields by index from its own private RESPONSE_FIELDS array. Each marshaller() walks the
 * same array in the same order to write an object back out, so the array order, the reader indices
 * and the writer indices must stay in step.
 */
package unnamed

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Data serves as both the raw and the wrapped type parameter, which is why wrapData can return its
 * input unchanged. The variables type is plain Operation.Variables because the query text declares
 * no arguments.
 */
class GetUserInfoQuery : Query<GetUserInfoQuery.Data, GetUserInfoQuery.Data, Operation.Variables> {

    /**
     * Returns the shared empty variables object. If an argument is added to the query text, this
     * method also needs a real Variables implementation.
     */
    override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun name() = OPERATION_NAME

    /**
     * Parsing starts here. The response parser hands the top-level reader to this mapper, and
     * everything below Data is read through nested invoke calls.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = Data.Mapper()

    /**
     * All parse overloads end here. For example, parse(bytes) becomes parse(bytes, DEFAULT), which
     * wraps the bytes in an okio Buffer and comes back through this overload.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters) =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    override fun parse(
        byteString: ByteString,
        scalarTypeAdapters: ScalarTypeAdapters
    ): Response<Data> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    /**
     * Uses ScalarTypeAdapters.DEFAULT. Call the two-argument overload to parse with a different
     * set of adapters.
     */
    override fun parse(source: BufferedSource) =
        parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString) =
        parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * With autoPersistQueries false and withQueryDocument true, the composed body carries the full
     * minified QUERY_DOCUMENT text.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = false,
            withQueryDocument = true,
            scalarTypeAdapters = scalarTypeAdapters
        )

    /**
     * Builds the same body as the overload above but with ScalarTypeAdapters.DEFAULT. Keep the two
     * flag values matched between the two overloads if either changes.
     */
    override fun composeRequestBody(): ByteString =
        OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = false,
            withQueryDocument = true,
            scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
        )

    /**
     * In this overload the caller picks both flags; the other two overloads fix them at false and
     * true.
     */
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

    override fun operationId() = OPERATION_ID

    /**
     * Identity mapping, which is valid only because the raw and wrapped data types are both Data.
     */
    override fun wrapData(data: Data?): Data? = data

    companion object {

        /**
         * Built once when the companion is initialized; minify removes the formatting whitespace
         * from the readable text below. The field names and nesting here must match the
         * RESPONSE_FIELDS arrays of the nested classes, because the reader looks up response keys
         * by those names.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            "query getUserInfo {\n" +
                    "  user {\n" +
                    "    __typename\n" +
                    "    id\n" +
                    "    fullName\n" +
                    "    email\n" +
                    "    emailConfirmed\n" +
                    "    phoneNumber\n" +
                    "    phoneNumberConfirmed\n" +
                    "    telegramId\n" +
                    "    viberId\n" +
                    "    tgSync\n" +
                    "    googleSync\n" +
                    "    profile {\n" +
                    "      __typename\n" +
                    "      footerTab\n" +
                    "      language\n" +
                    "      country\n" +
                    "      company {\n" +
                    "        __typename\n" +
                    "        id\n" +
                    "        name\n" +
                    "      }\n" +
                    "      timeShift\n" +
                    "      morningShift\n" +
                    "      gender\n" +
                    "      alert\n" +
                    "      fbPage\n" +
                    "      level\n" +
                    "      progress\n" +
                    "      goal\n" +
                    "      wLHost\n" +
                    "    }\n" +
                    "    connectors {\n" +
                    "      __typename\n" +
                    "      id\n" +
                    "      name\n" +
                    "      type\n" +
                    "      provider\n" +
                    "      key\n" +
                    "      login\n" +
                    "      token\n" +
                    "      alphaName\n" +
                    "      url\n" +
                    "    }\n" +
                    "    devices\n" +
                    "  }\n" +
                    "}"
        )

        /**
         * Returned as is by operationId(). Nothing in this class recomputes it, so editing
         * QUERY_DOCUMENT leaves this value unchanged.
         */
        const val OPERATION_ID =
            "80ea6a45a4ced31a27232bfb5ffaee9068af00bfe27534851f607579056e9728"

        /**
         * Anonymous OperationName whose name() matches the operation name written at the top of
         * QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "getUserInfo"
        }
    }

    /**
     * All three fields are marked non-optional, and invoke enforces that with !!, so a null id or
     * name throws NullPointerException while parsing. The __typename default applies only when
     * code builds a Company directly; parsing always passes the value read from the response.
     */
    data class Company(
        val __typename: String = "CompanyType",
        val id: Int,
        val name: String
    ) {
        /**
         * Writes indices 0 to 2 in the same order that invoke reads them. The returned marshaller
         * does nothing until a caller runs it with a ResponseWriter.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeInt(RESPONSE_FIELDS[1], id)
                writer.writeString(RESPONSE_FIELDS[2], name)
            }
        }

        companion object {

            /**
             * Positions matter, because invoke and marshaller address entries by index; inserting
             * a field means shifting the indices in both. The fourth argument is the optional
             * flag, and it is false for all three entries.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forInt("id", "id", null, false, null),
                ResponseField.forString("name", "name", null, false, null)
            )

            /**
             * Reads each field from the reader for this nested object. The !! turns a null from
             * the reader into a NullPointerException thrown out of this call.
             */
            operator fun invoke(responseReader: ResponseReader): Company {
                return Company(
                    __typename = responseReader.readString(RESPONSE_FIELDS[0])!!,
                    id = responseReader.readInt(RESPONSE_FIELDS[1])!!,
                    name = responseReader.readString(RESPONSE_FIELDS[2])!!
                )
            }

            /**
             * Used where Apollo asks for a mapper object instead of calling invoke directly. Each
             * call creates a new anonymous instance.
             */
            fun Mapper() = object : ResponseFieldMapper<Company> {
                override fun map(responseReader: ResponseReader) = invoke(responseReader)
            }
        }
    }

    /**
     * Every scalar field is required and read with !!, but company is optional, so a null company
     * in the response yields company = null instead of an exception. progress and goal are
     * Doubles, and level, timeShift and morningShift are Ints, matching the forDouble and forInt
     * entries.
     */
    data class Profile(
        val __typename: String = "ProfileType",
        val footerTab: String,
        val language: String,
        val country: String,
        val company: Company?,
        val timeShift: Int,
        val morningShift: Int,
        val gender: String,
        val alert: String,
        val fbPage: String,
        val level: Int,
        val progress: Double,
        val goal: Double,
        val wLHost: String
    ) {
        /**
         * Makes fourteen writes for fourteen entries, indices 0 to 13. When company is null,
         * writeObject receives a null marshaller for index 4.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeString(RESPONSE_FIELDS[1], footerTab)
                writer.writeString(RESPONSE_FIELDS[2], language)
                writer.writeString(RESPONSE_FIELDS[3], country)
                writer.writeObject(RESPONSE_FIELDS[4], company?.marshaller())
                writer.writeInt(RESPONSE_FIELDS[5], timeShift)
                writer.writeInt(RESPONSE_FIELDS[6], morningShift)
                writer.writeString(RESPONSE_FIELDS[7], gender)
                writer.writeString(RESPONSE_FIELDS[8], alert)
                writer.writeString(RESPONSE_FIELDS[9], fbPage)
                writer.writeInt(RESPONSE_FIELDS[10], level)
                writer.writeDouble(RESPONSE_FIELDS[11], progress)
                writer.writeDouble(RESPONSE_FIELDS[12], goal)
                writer.writeString(RESPONSE_FIELDS[13], wLHost)

            }
        }

        companion object {

            /**
             * Index 4 (company) is the only entry marked optional, which matches the only nullable
             * property.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("footerTab", "footerTab", null, false, null),
                ResponseField.forString("language", "language", null, false, null),
                ResponseField.forString("country", "country", null, false, null),
                ResponseField.forObject("company", "company", null, true, null),
                ResponseField.forInt("timeShift", "timeShift", null, false, null),
                ResponseField.forInt("morningShift", "morningShift", null, false, null),
                ResponseField.forString("gender", "gender", null, false, null),
                ResponseField.forString("alert", "alert", null, false, null),
                ResponseField.forString("fbPage", "fbPage", null, false, null),
                ResponseField.forInt("level", "level", null, false, null),
                ResponseField.forDouble("progress", "progress", null, false, null),
                ResponseField.forDouble("goal", "goal", null, false, null),
                ResponseField.forString("wLHost", "wLHost", null, false, null)
            )

            /**
             * company is read through readObject with a block that calls Company.invoke on the
             * nested reader, so Company's own index layout applies inside it. For example, a null
             * company gives Profile(company = null, ...), while a null language throws at the !!.
             */
            operator fun invoke(responseReader: ResponseReader): Profile {
                return Profile(
                    __typename = responseReader.readString(RESPONSE_FIELDS[0])!!,
                    footerTab = responseReader.readString(RESPONSE_FIELDS[1])!!,
                    language = responseReader.readString(RESPONSE_FIELDS[2])!!,
                    country = responseReader.readString(RESPONSE_FIELDS[3])!!,
                    company = responseReader.readObject<Company>(RESPONSE_FIELDS[4]) { responseReaderObject -> Company(responseReaderObject) },
                    timeShift = responseReader.readInt(RESPONSE_FIELDS[5])!!,
                    morningShift = responseReader.readInt(RESPONSE_FIELDS[6])!!,
                    gender = responseReader.readString(RESPONSE_FIELDS[7])!!,
                    alert = responseReader.readString(RESPONSE_FIELDS[8])!!,
                    fbPage = responseReader.readString(RESPONSE_FIELDS[9])!!,
                    level = responseReader.readInt(RESPONSE_FIELDS[10])!!,
                    progress = responseReader.readDouble(RESPONSE_FIELDS[11])!!,
                    goal = responseReader.readDouble(RESPONSE_FIELDS[12])!!,
                    wLHost = responseReader.readString(RESPONSE_FIELDS[13])!!
                )
            }

            fun Mapper() = object : ResponseFieldMapper<Profile> {
                override fun map(responseReader: ResponseReader) = invoke(responseReader)
            }
        }
    }

    /**
     * Unlike the other types, every field except __typename is optional and nullable. A connector
     * that carries only __typename therefore parses into an object whose other nine properties are
     * all null.
     */
    data class Connector(
        val __typename: String = "ConnectorType",
        val id: Int?,
        val name: String?,
        val type: String?,
        val provider: String?,
        val key: String?,
        val login: String?,
        val token: String?,
        val alphaName: String?,
        val url: String?
    ) {
        /**
         * Passes the nullable values straight to the writer, which matches the optional flags in
         * RESPONSE_FIELDS.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeInt(RESPONSE_FIELDS[1], id)
                writer.writeString(RESPONSE_FIELDS[2], name)
                writer.writeString(RESPONSE_FIELDS[3], type)
                writer.writeString(RESPONSE_FIELDS[4], provider)
                writer.writeString(RESPONSE_FIELDS[5], key)
                writer.writeString(RESPONSE_FIELDS[6], login)
                writer.writeString(RESPONSE_FIELDS[7], token)
                writer.writeString(RESPONSE_FIELDS[8], alphaName)
                writer.writeString(RESPONSE_FIELDS[9], url)

            }
        }

        companion object {

            /**
             * Only __typename at index 0 is required; indices 1 to 9 all have the optional flag
             * set to true.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forInt("id", "id", null, true, null),
                ResponseField.forString("name", "name", null, true, null),
                ResponseField.forString("type", "type", null, true, null),
                ResponseField.forString("provider", "provider", null, true, null),
                ResponseField.forString("key", "key", null, true, null),
                ResponseField.forString("login", "login", null, true, null),
                ResponseField.forString("token", "token", null, true, null),
                ResponseField.forString("alphaName", "alphaName", null, true, null),
                ResponseField.forString("url", "url", null, true, null)
            )

            /**
             * A null __typename still throws at the !!, but every other field is assigned as read,
             * nulls included.
             */
            operator fun invoke(responseReader: ResponseReader): Connector {
                return Connector(
                    __typename = responseReader.readString(RESPONSE_FIELDS[0])!!,
                    id = responseReader.readInt(RESPONSE_FIELDS[1]),
                    name = responseReader.readString(RESPONSE_FIELDS[2]),
                    type = responseReader.readString(RESPONSE_FIELDS[3]),
                    provider = responseReader.readString(RESPONSE_FIELDS[4]),
                    key = responseReader.readString(RESPONSE_FIELDS[5]),
                    login = responseReader.readString(RESPONSE_FIELDS[6]),
                    token = responseReader.readString(RESPONSE_FIELDS[7]),
                    alphaName = responseReader.readString(RESPONSE_FIELDS[8]),
                    url = responseReader.readString(RESPONSE_FIELDS[9])
                )
            }

            fun Mapper() = object : ResponseFieldMapper<Connector> {
                override fun map(responseReader: ResponseReader) = invoke(responseReader)
            }
        }
    }

    /**
     * The scalar fields are required and read with !!. profile, connectors and devices are
     * nullable, and the two lists are nullable at two levels: the list itself and each element.
     * For example, connectors [null, {…}] gives a two-element list whose first entry is null.
     */
    data class User(
        val __typename: String = "UserType",
        val id: Int,
        val fullName: String,
        val email: String,
        val emailConfirmed: Boolean,
        val phoneNumber: String,
        val phoneNumberConfirmed: Boolean,
        val telegramId: Int,
        val viberId: String,
        val tgSync: Boolean,
        val googleSync: Int,
        val profile: Profile?,
        val connectors: List<Connector?>?,
        val devices: List<String?>?
    ) {
        /**
         * Connectors are written one by one through each Connector's marshaller, and a null
         * element passes a null marshaller. Devices are written as plain strings. The ?. guards
         * skip the element loop when a whole list is null.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeInt(RESPONSE_FIELDS[1], id)
                writer.writeString(RESPONSE_FIELDS[2], fullName)
                writer.writeString(RESPONSE_FIELDS[3], email)
                writer.writeBoolean(RESPONSE_FIELDS[4], emailConfirmed)
                writer.writeString(RESPONSE_FIELDS[5], phoneNumber)
                writer.writeBoolean(RESPONSE_FIELDS[6], phoneNumberConfirmed)
                writer.writeInt(RESPONSE_FIELDS[7], telegramId)
                writer.writeString(RESPONSE_FIELDS[8], viberId)
                writer.writeBoolean(RESPONSE_FIELDS[9], tgSync)
                writer.writeInt(RESPONSE_FIELDS[10], googleSync)
                writer.writeObject(RESPONSE_FIELDS[11], profile?.marshaller())
                writer.writeList(RESPONSE_FIELDS[12], connectors) { list, listItemWriter ->
                    list?.forEach { element -> listItemWriter.writeObject(element?.marshaller()) }
                }
                writer.writeList(RESPONSE_FIELDS[13], devices) { list, listItemWriter ->
                    list?.forEach { element -> listItemWriter.writeString(element) }
                }
            }
        }

        /**
         * Drops null elements but keeps a null list as null: connectors = null returns null, while
         * [null, c] returns [c].
         */
        fun connectorsFilterNotNull(): List<Connector>? = connectors?.filterNotNull()


        /**
         * Follows the same rule as connectorsFilterNotNull: devices = null stays null, and ["a",
         * null] becomes ["a"].
         */
        fun devicesFilterNotNull(): List<String>? = devices?.filterNotNull()

        companion object {

            // Indices 11 to 13 are the only optional entries, matching the three nullable
            // properties. The list entries carry no element type; that comes from the readList and
            // writeList blocks instead.
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forInt("id", "id", null, false, null),
                ResponseField.forString("fullName", "fullName", null, false, null),
                ResponseField.forString("email", "email", null, false, null),
                ResponseField.forBoolean("emailConfirmed", "emailConfirmed", null, false, null),
                ResponseField.forString("phoneNumber", "phoneNumber", null, false, null),
                ResponseField.forBoolean("phoneNumberConfirmed", "phoneNumberConfirmed", null, false, null),
                ResponseField.forInt("telegramId", "telegramId", null, false, null),
                ResponseField.forString("viberId", "viberId", null, false, null),
                ResponseField.forBoolean("tgSync", "tgSync", null, false, null),
                ResponseField.forInt("googleSync", "googleSync", null, false, null),
                ResponseField.forObject("profile", "profile", null, true, null),
                ResponseField.forList("connectors", "connectors", null, true, null),
                ResponseField.forList("devices", "devices", null, true, null)
            )

            // readList calls its block once per element with an item reader. For connectors the
            // block reads a nested object and hands it to Connector.invoke; for devices it reads a
            // plain string.
            operator fun invoke(responseReader: ResponseReader): User {
                return User(
                    __typename = responseReader.readString(RESPONSE_FIELDS[0])!!,
                    id = responseReader.readInt(RESPONSE_FIELDS[1])!!,
                    fullName = responseReader.readString(RESPONSE_FIELDS[2])!!,
                    email = responseReader.readString(RESPONSE_FIELDS[3])!!,
                    emailConfirmed = responseReader.readBoolean(RESPONSE_FIELDS[4])!!,
                    phoneNumber = responseReader.readString(RESPONSE_FIELDS[5])!!,
                    phoneNumberConfirmed = responseReader.readBoolean(RESPONSE_FIELDS[6])!!,
                    telegramId = responseReader.readInt(RESPONSE_FIELDS[7])!!,
                    viberId = responseReader.readString(RESPONSE_FIELDS[8])!!,
                    tgSync = responseReader.readBoolean(RESPONSE_FIELDS[9])!!,
                    googleSync = responseReader.readInt(RESPONSE_FIELDS[10])!!,
                    profile = responseReader.readObject<Profile>(RESPONSE_FIELDS[11]) { responseReaderObject -> Profile(responseReaderObject) },
                    connectors = responseReader.readList(RESPONSE_FIELDS[12]) { reader -> reader.readObject { responseReaderObject -> Connector(responseReaderObject) } },
                    devices = responseReader.readList(RESPONSE_FIELDS[13]) { reader -> reader.readString() }
                )
            }

            fun Mapper() = object : ResponseFieldMapper<User> {
                override fun map(responseReader: ResponseReader) = invoke(responseReader)
            }
        }
    }

    /**
     * Root of the parsed result. user is optional, so a response whose user is null yields
     * Data(user = null), and callers have to handle that case.
     */
    data class Data(
        val user: User?
    ) : Operation.Data {
        /**
         * Hands the user subtree to User.marshaller, or passes null to writeObject when user is
         * null.
         */
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer -> writer.writeObject(RESPONSE_FIELDS[0], user?.marshaller()) }
        }

        companion object {

            /**
             * Holds a single entry: the top-level user field, marked optional.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject("user", "user", null, true, null)
            )

            /**
             * Called through the mapper returned by responseFieldMapper(). It starts the chain
             * Data → User → Profile and Connector → Company.
             */
            operator fun invoke(responseReader: ResponseReader): Data {
                return Data(
                    user = responseReader.readObject<User>(RESPONSE_FIELDS[0]) { responseReaderObject -> User(responseReaderObject) }
                )
            }

            fun Mapper() = object : ResponseFieldMapper<Data> {
                override fun map(responseReader: ResponseReader) = invoke(responseReader)
            }
        }
    }
}
