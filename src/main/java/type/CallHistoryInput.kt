/*
 * Carries the call-history fields of a GraphQL input object and writes them through Apollo's field
 * marshaller. Every field defaults to Input.absent(), and the marshaller writes only fields whose
 * defined flag is set, so unset fields are left out of the request.
 */
package type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class CallHistoryInput(
		val phoneNumber: Input<String> = Input.absent(),
		val callType: Input<String> = Input.absent(),
		val historyKey: Input<String> = Input.absent(),
		val duration: Input<Int> = Input.absent(),
		val start: Input<Any> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller {
    return InputFieldMarshaller {
      if (phoneNumber.defined) {
        it.writeString("phoneNumber", phoneNumber.value)
      }
      if (callType.defined) {
        it.writeString("callType", callType.value)
      }
      if (historyKey.defined) {
        it.writeString("historyKey", historyKey.value)
      }
      if (duration.defined) {
        it.writeInt("duration", duration.value)
      }
      // start is typed Any and goes through writeCustom with CustomType.DATE, so the custom-scalar
      // handling decides its encoding rather than a plain string or int write.
      if (start.defined) {
        it.writeCustom("start", CustomType.DATE, start.value)
      }
    }
  }
}
