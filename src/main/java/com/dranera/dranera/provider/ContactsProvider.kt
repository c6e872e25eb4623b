/*
 * Reads the device's contacts after asking for READ_CONTACTS and returns one ContactItem per
 * person. getContacts asks for the permission on the calling activity. If it is granted,
 * getContacts runs queryContacts on Dispatchers.Default so the query stays off the main thread.
 * queryContacts walks every Data row except one excluded MIME type and folds each row's email,
 * phone or account type into a shared list of items. Only items that collected a phone number are
 * returned.
 */
package com.dranera.dranera.provider

import android.Manifest
import android.content.Context
import android.provider.ContactsContract
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.dranera.domain.ContactItem
import com.eazypermissions.common.model.PermissionResult.PermissionDenied
import com.eazypermissions.common.model.PermissionResult.PermissionDeniedPermanently
import com.eazypermissions.common.model.PermissionResult.PermissionGranted
import com.eazypermissions.common.model.PermissionResult.ShowRational
import com.eazypermissions.coroutinespermission.PermissionManager
import java.util.LinkedList
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ContactsProvider {
    /**
     * Bound to the single ? in the query's selection, so only rows of exactly this MIME type are
     * skipped.
     */
    private val mime_viber_out: String = "vnd.android.cursor.item/vnd.com.viber.voip.viber_out_call_none_viber"

    suspend fun getContacts(activity: AppCompatActivity): List<ContactItem> {
        // Every outcome except a grant gives an empty list, so callers cannot tell a denial from
        // an address book with no phone numbers. The request code is random, from 0 to 254.
        return when (PermissionManager.requestPermissions(
            activity,
            Random.nextInt(255),
            Manifest.permission.READ_CONTACTS
        )) {
            is PermissionGranted -> withContext(Dispatchers.Default) { queryContacts(activity) }
            is PermissionDenied -> emptyList()
            is PermissionDeniedPermanently -> emptyList()
            is ShowRational -> emptyList()
        }
    }

    private fun queryContacts(context: Context): List<ContactItem> {
        val now = System.currentTimeMillis()
        val contacts = LinkedList<ContactItem>()
        val projection_data = arrayOf(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.DATA1,
            ContactsContract.RawContacts.ACCOUNT_TYPE,
            ContactsContract.RawContacts.ACCOUNT_NAME
        )

        val args = arrayOf(
            mime_viber_out
        )

        val cursor = context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            projection_data,
            "${ContactsContract.Data.MIMETYPE} not in (?)",
            args,
            null
        ) ?: return emptyList()

        while (cursor.moveToNext()) {
            //col - contact id = 1
            val contact_id =
                cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID))

            //col - display name = 2
            val display_name =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME))

            //col - mime data type = 0
            val mime_data_type =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))

            //col - data 1 (could be address, phone etc)   = 3
            val mime_data_value =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1))

            // Rows with a null or blank display name are dropped before lookup, so their data
            // never reaches any contact.
            if(display_name.isNullOrBlank()) continue

            // Lookup falls back from id to name, so different ids with the same name merge. For
            // example, a phone row for id 5 'Ann' and an email row for id 9 'Ann' both land on the
            // item for id 5. Each lookup scans the list linearly.
            val contact = contacts.firstOrNull { it.id == contact_id }
                ?: contacts.firstOrNull { it.name == display_name }
                ?: ContactItem(contact_id, display_name).also {
                    contacts.add(it)
                }

            when (mime_data_type) {
                // Emails and phones are de-duplicated by exact string equality, so the same number
                // written two ways is stored twice.
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
                    //Email
                    if(mime_data_value !in contact.emails) {
                        contact.emails.add(mime_data_value)
                    }
                }

                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                    //Phone
                    if(mime_data_value !in contact.phoneNumbers) {
                        contact.phoneNumbers.add(mime_data_value)
                    }
                }

                else -> {
                    //Account category - like whatsapp, viber, any arbitrary phone app etc
                    val account_type =
                        cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE))

                    // Any other MIME type, such as a name or messenger row, only adds its row's
                    // account type, once per contact.
                    if(account_type !in contact.accounts) {
                        contact.accounts.add(account_type)
                    }
                }
            }

        }

        Log.d(
            "ContactsProvider",
            "Contact export takes ${System.currentTimeMillis() - now} milliseconds"
        )

        cursor.close()

        // Contacts without a phone number are discarded here, even if they gathered emails or
        // accounts.
        return contacts.filter { it.phoneNumbers.isNotEmpty() }
    }
}
