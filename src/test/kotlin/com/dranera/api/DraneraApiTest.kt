package com.dranera.api

import android.util.Log
import com.apollographql.apollo.api.Input
import com.dranera.dranera.HostRunner
import com.dranera.standin.StandInServer
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog
import type.CallHistoryInput
import type.UserInput

@RunWith(HostRunner::class)
class DraneraApiTest {
    private val server = StandInServer().start()
    private val api = DraneraApi(server.baseUrl)

    @After
    fun stop() = server.stop()

    @Test
    fun syncedUserIsReadBack() = runBlocking {
        assertNull(api.getUserInfo("token-1").user)

        val synced = api.syncUser("token-1", UserInput(id = Input.fromNullable(7), fullName = Input.fromNullable("Ann Lee"), email = Input.fromNullable("ann@example.org")))
        assertEquals("Ann Lee", synced.syncUser?.fullName)

        val user = api.getUserInfo("token-1").user!!
        assertEquals(listOf(7, "Ann Lee", "ann@example.org", ""), listOf(user.id, user.fullName, user.email, user.phoneNumber))
        assertNull(api.getUserInfo("token-2").user)
    }

    @Test
    fun savedCallHistoryAnswersIdsAndKeepsThemPerHistoryKey() = runBlocking {
        fun call(key: String) = CallHistoryInput(
            phoneNumber = Input.fromNullable("+15550001"), callType = Input.fromNullable("incoming"),
            historyKey = Input.fromNullable(key), duration = Input.fromNullable(42),
            start = Input.fromNullable("2026-12-01T10:00:00.000Z")
        )
        val first = api.addCallHistory("token-1", listOf(call("a"), call("b"))).saveCallHistory!!.map { it!!.id }
        assertNotEquals(first[0], first[1])
        val again = api.addCallHistory("token-1", listOf(call("b"))).saveCallHistory!!.map { it!!.id }
        assertEquals(listOf(first[1]), again)
    }

    @Test
    fun requestWithoutTokenFails() {
        assertThrows(IOException::class.java) { runBlocking { api.getUserInfo("") } }
    }

    @Test
    fun requestsAreLoggedOnlyWhenTheTagIsLoggable() = runBlocking {
        api.getUserInfo("token-1")
        assertTrue(ShadowLog.getLogsForTag("DraneraApi").isEmpty())

        ShadowLog.setLoggable("DraneraApi", Log.DEBUG)
        DraneraApi(server.baseUrl).getUserInfo("token-1")
        assertTrue(ShadowLog.getLogsForTag("DraneraApi").any { "/graphql" in it.msg })
    }

    @Test
    fun snoozeReachesTheServer() = runBlocking {
        assertEquals("Snoozed 12;13", api.snoozeReminder("token-1", "12;13"))
        assertEquals(listOf("token-1" to "12;13"), server.snoozes)
    }
}
