/*
 * Backs a content authority with an in-memory SQLite table, so the app's queries run real SQL.
 * register sets the provider up through Robolectric, creates table t with the given untyped
 * columns and inserts each row with bound parameters. Only query reads the table; getType, insert,
 * delete and update return null or zero.
 */
package com.dranera.dranera.web.bridge

import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import org.robolectric.Robolectric

/** A content provider over an in-memory SQLite table, so that the app's selections really filter. */
class TableProvider : ContentProvider() {
    companion object {
        fun register(authority: String, columns: List<String>, vararg rows: List<Any?>) =
            Robolectric.setupContentProvider(TableProvider::class.java, authority).apply {
                db.execSQL("CREATE TABLE t (${columns.joinToString()})")
                // One placeholder per value; the values are bound, so quotes in them need no
                // escaping.
                rows.forEach { db.execSQL("INSERT INTO t VALUES (${it.joinToString { "?" }})", it.toTypedArray()) }
            }
    }

    private val db = SQLiteDatabase.create(null)

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
        db.query("t", projection, selection, selectionArgs, null, null, sortOrder)

    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
