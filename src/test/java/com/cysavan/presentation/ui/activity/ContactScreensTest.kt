/*
 * Exercises the contact screens, signed in as alice. The contact list's search must start a call
 * to a tapped result. The invite screen must walk organisation rows down to a department and
 * return the picked contact as its result. Each screen is built from the intent its start left on
 * the application. Its controller is kept in screens, so release can pause, stop and destroy them
 * newest first before the stage is released. Waits poll the views until the expected text is
 * shown. One test runs its own ApiServer on an enlarged copy of the users file.
 */
package com.cysavan.presentation.ui.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.example.ExampleApp
import com.cysavan.example.Stage
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.SearchAdapter
import com.google.gson.JsonParser
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.server.ApiServer
import java.io.File
import java.time.Duration

/** The contact screens against the stand-in server, signed in as alice. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class ContactScreensTest {
    private val stage = Stage.open().apply { systemSetup() }
    /**
     * Controllers of every screen opened through opened, in opening order.
     */
    private val screens = ArrayList<org.robolectric.android.controller.ActivityController<out Activity>>()

    /** The system ends the screens the test opened (a finishing one left open stays the SDK's current screen). */
    @After
    fun release() {
        // Newest first. runCatching keeps a screen that throws while ending from stopping the
        // others or stage.release.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        stage.release()
    }

    /** The screen the SDK asked the system to open last, as the system opens it. */
    private fun <T : Activity> opened(type: Class<T>): T {
        val started = generateSequence { shadowOf(stage.activity.application).nextStartedActivity }.first { it.component?.className == type.name }
        return Robolectric.buildActivity(type, started).also { screens.add(it) }.setup().get()
    }

    /**
     * True if any view under view whose text contains text, ignoring case, is shown. Views that
     * are hidden, or inside a hidden parent, do not count.
     */
    private fun shows(view: View, text: String) = arrayListOf<View>().also {
        view.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT)
    }.any { it.isShown }

    /** Opens the contact list as the host does, then its search, and types [text]. */
    private fun search(text: String): SearchActivity {
        stage.jobs.start("alice", "alice123")
        MiriRenPS.instance.showContactList(stage.activity)
        val contacts = opened(ContactActivity::class.java)
        // Both names must be shown before the search opens, so the list has loaded.
        stage.waitFor("the contacts") { shows(contacts.window.decorView, "Bob") && shows(contacts.window.decorView, "Carol") }
        contacts.findViewById<View>(R.id.tv_search).performClick()
        val search = opened(SearchActivity::class.java)
        // Only the text is set; no button is pressed, and the callers then wait on the result
        // list.
        search.findViewById<EditText>(R.id.search_et).setText(text)
        return search
    }

    @Test
    fun theContactListSearchesAContactByNameAndTappingCallsIt() {
        val search = search("bob")
        val list = search.findViewById<RecyclerView>(R.id.search_contact_rv)
        // An item count alone is not enough, because the first row must also be laid out before it
        // can be clicked.
        stage.waitFor("the search") { list.adapter!!.itemCount > 0 && list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(listOf("Bob"), (list.adapter as SearchAdapter).data.map { it.name })
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Any state other than MainRunning means the tap started a call; the caller list must then
        // hold Bob's ID, 1002, alone.
        stage.waitFor("the call") { HiLeiPSKit.getState() != PSState.MainRunning }
        assertEquals("1002", MiriRenPS.conferenceConfig.beCaller.single().userID)
    }

    @Test
    fun aSearchWithoutMatchesShowsItsMessage() {
        val search = search("nobody")
        stage.waitFor("the message") { shows(search.window.decorView, "No results") }
    }

    /** Opens the invite screen as the call's detail page does, and there the support desk of the head office. */
    private fun supportDesk(): MultiSelectContactActivity {
        stage.jobs.start("alice", "alice123")
        Navigator.navigateToInviteContact(stage.activity, arrayListOf("1001"))
        val invite = opened(MultiSelectContactActivity::class.java)
        // Each level appears only after its parent row is tapped, so every row is waited for
        // before it is clicked.
        stage.waitFor("the organisations") { row(invite, R.id.rv_organization, "Head office") != null }
        row(invite, R.id.rv_organization, "Head office")!!.performClick()
        stage.waitFor("its departments") { row(invite, R.id.rv_organization, "Support desk") != null }
        row(invite, R.id.rv_organization, "Support desk")!!.performClick()
        return invite
    }

    /** The shown row of [list] on [screen] that shows [text]. */
    private fun row(screen: Activity, list: Int, text: String) =
        screen.findViewById<RecyclerView>(list).run { (0 until childCount).map { getChildAt(it) } }.firstOrNull { shows(it, text) }

    @Test
    fun inviteDuringACallPicksContactsAndHandsThemToTheCall() {
        val invite = supportDesk()
        stage.waitFor("the contacts") { row(invite, R.id.create_group_rvContacts, "Bob") != null }
        row(invite, R.id.create_group_rvContacts, "Bob")!!.performClick()
        invite.findViewById<View>(R.id.create_group_confirm_tv).performClick()
        // Confirm finishes the screen with RESULT_OK, carrying Bob's ID and name in the extras
        // keyed 334 and 335.
        assertEquals(Activity.RESULT_OK, shadowOf(invite).resultCode)
        assertEquals("1002 Bob", shadowOf(invite).resultIntent.run { "${getStringExtra("334")} ${getStringExtra("335")}" })
    }

    /** More matches than a page: the footer offers no next page, as the next one would be of the unfiltered list. */
    @Test
    fun aFilteredInviteListStaysFilteredAtItsEnd() {
        // The directory copy gains 25 users cloned from the second entry, numbered 2001 to 2025
        // and named Tech 1 to Tech 25, so the tech filter matches more than a page.
        val data = JsonParser.parseString(File("stubs/data/users.json").readText()).asJsonObject
        val users = data.getAsJsonArray("users")
        (1..25).forEach { n -> users.add(users[1].deepCopy().asJsonObject.apply { addProperty("no", "${2000 + n}"); addProperty("name", "Tech $n") }) }
        val file = File.createTempFile("directory", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        // A separate server on that copy, which setServerAddress points the SDK at; finally stops
        // it whatever the outcome.
        val server = ApiServer(file).start()
        try {
            HiLeiPSKit.setServerAddress("127.0.0.1", server.port.toString(), false, server.port.toString())
            val invite = supportDesk()
            val contacts = invite.findViewById<RecyclerView>(R.id.create_group_rvContacts)
            // A page of 20 rows, and the footer.
            stage.waitFor("the contacts") { contacts.adapter!!.itemCount == 21 && row(invite, R.id.create_group_rvContacts, "Bob") != null }
            invite.findViewById<EditText>(R.id.et_search).setText("tech")
            // Once Bob's row is gone, the filtered rows have replaced the first page.
            stage.waitFor("the matches") { row(invite, R.id.create_group_rvContacts, "Bob") == null }
            // The user scrolls to the end of the list.
            contacts.smoothScrollToPosition(contacts.adapter!!.itemCount - 1)
            // Advances the main looper by two seconds, so the smooth scroll runs and any load at
            // the end can start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // Scrolls to the last position again on each poll, since added rows would move the
            // end; the footer's text shows when no next page is offered.
            stage.waitFor("the list's end") { contacts.scrollToPosition(contacts.adapter!!.itemCount - 1); shows(contacts, "No more data") }
            // Still 20 rows and the footer, so no further page was appended.
            assertEquals(21, contacts.adapter!!.itemCount)
        } finally {
            server.stop()
        }
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() = Stage.startServers()

        @JvmStatic
        @AfterClass
        fun stopServers() = Stage.stopServers()
    }
}
