/*
 * Exercises the LeiaBoxEngine singleton against a local ApiServer through its message callback,
 * which delivers an integer code and a byte buffer. Messages are queued and read with next and
 * nextState, which skip other codes, so the order of unrelated messages does not matter. The call
 * test adds a second account through EngineClient in its own directory. It follows a call from
 * incoming, through accept and a synced stroke, to hangup, checking both sides. start and stop
 * surround each test with initialize, callback registration, logout and server shutdown.
 */
package com.miriren.common.enginer

import com.miriren.common.entity.MessageCallback
import com.miriren.common.entity.proto.EntityOuterClass.Entity
import com.miriren.common.entity.proto.Enums
import com.miriren.common.entity.proto.Sync.CSync
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.engine.EngineClient
import standin.server.ApiServer
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LeiaBoxEngineTest {

    private val server = ApiServer().start()
    private val engine = LeiaBoxEngine.getInstance()
    private val dir = RuntimeEnvironment.getApplication().filesDir
    /**
     * A blocking queue lets callbacks add from any thread while the test thread waits on poll with
     * a timeout.
     */
    private val messages = LinkedBlockingQueue<Pair<Int, ByteArray?>>()
    private val callback = MessageCallback { code, data -> messages.add(code to data.buffer) }

    @Before
    fun start() {
        engine.initialize(dir.path, Enums.DeviceType.ANDROIDOS, "test device", "15", "1.0")
        engine.settingManager().setServerConfigInfo(Enums.ProtocolType.forNumber(0), "127.0.0.1", server.port.toString())
        engine.addMessageCallback(callback)
    }

    @After
    fun stop() {
        engine.accountManager().logout()
        engine.removeMessageCallback(callback)
        server.stop()
    }

    /** Waits for the next message with this code, passing over others; returns its buffer. */
    private fun LinkedBlockingQueue<Pair<Int, ByteArray?>>.next(code: Int): ByteArray? {
        while (true) {
            // If no message arrives within 10 s, poll gives null and the test fails with the code
            // it was waiting for.
            val (got, buffer) = poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no message $code")
            if (got == code) return buffer
        }
    }

    private fun LinkedBlockingQueue<Pair<Int, ByteArray?>>.nextState(vararg states: Int): Entity.SessionStateInfo {
        while (true) {
            // Code 60 carries a SessionStateInfo. In the call test, state 2 follows the incoming
            // call, 4 the accept and 5 the hangup. Callers include 5 in every wait, so a closed
            // session ends the wait and the assertion then shows the real state.
            val info = Entity.SessionStateInfo.parseFrom(next(60))
            if (info.sessionState in states) return info
        }
    }

    @Test
    fun loginReportsFailureForBadPasswordThenSuccess() {
        engine.accountManager().login("13800001001", "wrong")
        // A wrong password yields code 2, and a good one yields code 1 below.
        messages.next(2)
        engine.accountManager().login("13800001001", "alice123")
        messages.next(1)
        assertEquals("1001", engine.accountManager().userInfo.userID)
    }

    @Test
    fun callIsAcceptedThenSyncAndHangupReachTheOtherMember() {
        engine.accountManager().login("13800001001", "alice123")
        messages.next(1)
        // Code 51 follows connectIM for each side before the call is placed.
        engine.imManager().connectIM(true)
        messages.next(51)
        val bobMessages = LinkedBlockingQueue<Pair<Int, ByteArray?>>()
        // The second client keeps its files in its own "bob" directory, apart from the engine's.
        val bob = EngineClient(File(dir, "bob"), 1) { code, buffer, _ -> bobMessages.add(code to buffer) }
        bob.setServer(0, "127.0.0.1", server.port.toString())
        bob.login("13800001002", "bob123")
        bobMessages.next(1)
        bob.connectIM(true)
        bobMessages.next(51)

        // The session ID that the caller gets back must match the one in the callee's state 2
        // message.
        val sessionId = bob.call(arrayOf("1001"), "")
        val incoming = messages.nextState(2, 5)
        assertEquals(2, incoming.sessionState)
        assertEquals(sessionId, incoming.sessionId)
        val session = engine.callManager().getSessionById(sessionId)
        assertEquals(Enums.CallType.INCOMING, session.callType)
        assertEquals("1002", session.callerId)

        engine.callManager().accept(sessionId, false)
        assertEquals(4, messages.nextState(4, 5).sessionState)
        assertEquals(4, bobMessages.nextState(4, 5).sessionState)
        val users = engine.callManager().curCallSession.channelUserData.channelUserArrayList
        // The caller 1002 is listed first; the local account 1001 comes second and is marked as
        // self.
        assertEquals(listOf("1002" to false, "1001" to true), users.map { it.userID to it.isSelf })

        val stroke = CSync.DrawDataWebNotify.newBuilder().setControlUserId("1001").setNumber(1).addPosX(0.5f).addPosY(0.25f).build()
        engine.callManager().curCallSession.draw(stroke)
        // The stroke reaches the other member as code 300, equal field for field.
        assertEquals(stroke, CSync.DrawDataWebNotify.parseFrom(bobMessages.next(300)))

        engine.callManager().hangup(sessionId)
        // Code 63 tells the other member which user left: 1001.
        assertEquals("1001", Entity.SessionUserStateInfo.parseFrom(bobMessages.next(63)).userInfo.userID)
        val closed = bobMessages.nextState(4, 5)
        assertEquals(5 to 20, closed.sessionState to closed.closeReason)
        assertEquals(5, messages.nextState(4, 5).sessionState)
        // After it closes, the session can still be looked up by its ID.
        assertNotNull(engine.callManager().getSessionById(sessionId))
        bob.close()
    }
}
