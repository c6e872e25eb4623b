package com.dranera.domain

import kotlinx.serialization.Serializable

@Serializable
data class ContactItem(val id: Long, val name: String) {
    val phoneNumbers: MutableList<String> = mutableListOf()
    val emails: MutableList<String> = mutableListOf()
    // Raw contacts of the device's own account have no account type.
    val accounts: MutableList<String?> = mutableListOf()
}
