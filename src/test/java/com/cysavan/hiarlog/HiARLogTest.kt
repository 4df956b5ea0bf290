/*
 * Robolectric test of the event log's keep-and-upload cycle against a local ApiServer. An event is
 * stored while the server refuses the key. It is then sent and its row deleted once a key the
 * server accepts is configured. Rows are read straight from the Room database.
 */
package com.cysavan.hiarlog

import org.robolectric.RuntimeEnvironment
import com.cysavan.hiarlog.db.EventRoomDatabase
import com.cysavan.hiarlog.db.entity.EventEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.ApiServer

@RunWith(RobolectricTestRunner::class)
class HiARLogTest {

    /**
     * A new server per test instance, stopped after each test.
     */
    private val server = ApiServer().start()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /**
     * Points the logger at the local server; the appKey decides whether the server accepts the
     * uploads.
     */
    private fun config(appKey: String) = LogConfig(appKey, "demo-secret").apply {
        ip = "http://127.0.0.1"
        port = server.port.toString()
    }

    private fun rows() = runBlocking {
        EventRoomDatabase.getDatabase(context)!!.eventDao().getLatestEventData(0)!!
    }

    /**
     * Polls every 50 ms for up to 10 s and returns quietly on timeout, so the asserts that follow
     * do the checking.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    @Test
    fun eventsAreKeptWhileRefusedThenUploadedAndDeleted() {
        val dao = EventRoomDatabase.getDatabase(context)!!.eventDao()
        // 31 days back: 31*24*3600*1000 = 2,678,400,000 ms, past Int range, so 31L keeps the
        // product a Long.
        val old = EventEntity().apply { created_at = System.currentTimeMillis() - 31L * 24 * 3600 * 1000 }
        runBlocking { dao.insert(old) }

        HiARLog.instance.initWith(context, config("unknown-key"))
        HiARLog.instance.updateUserInfo("1001", "Alice")
        HiARLog.instance.addEvent(mapOf("event" to "call_start", "callee" to "bob"))
        // Only the new event is left once the old row is dropped.
        waitFor { rows().size == 1 }
        // Gives the refused upload time to happen before checking that nothing reached the server.
        Thread.sleep(1500)
        assertEquals(0, server.events.size)
        val kept = rows()
        assertEquals("the old row is dropped, the refused one kept", 1, kept.size)
        assertEquals("1001", kept[0].user_id)

        HiARLog.instance.initWith(context, config("demo-key"))
        // Waits for both the server receipt and the deleted row, so the upload and the cleanup
        // both happened.
        waitFor { server.events.size == 1 && rows().isEmpty() }
        assertEquals(1, server.events.size)
        assertEquals("call_start", server.events[0].getAsJsonObject("log")["event"].asString)
        assertEquals("Alice", server.events[0]["user_name"].asString)
        assertTrue(rows().isEmpty())
    }
}
