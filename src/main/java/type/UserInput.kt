/*
 * Carries user fields for a GraphQL input object, using the same pattern. Each Input defaults to
 * absent and is written only when defined.
 */
package type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class UserInput(
		val id: Input<Int> = Input.absent(),
		val fullName: Input<String> = Input.absent(),
		val email: Input<String> = Input.absent(),
		val phoneNumber: Input<String> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller {
    return InputFieldMarshaller {
      // id is written with writeInt. Every other field here is a string.
      if (id.defined) {
        it.writeInt("id", id.value)
      }
      if (fullName.defined) {
        it.writeString("fullName", fullName.value)
      }
      if (email.defined) {
        it.writeString("email", email.value)
      }
      if (phoneNumber.defined) {
        it.writeString("phoneNumber", phoneNumber.value)
      }
    }
  }
}
