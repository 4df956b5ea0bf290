/*
 * Drives the SDK's own screens under Robolectric: a job calls an SDK or Navigator entry point,
 * opened takes the intent that call started and builds that activity, and the job then clicks
 * views, types text and hands back results as the system would. Progress is checked through
 * Stage.waitFor on view, state or database conditions and reported through the host activity, and
 * step draws the whole window into a PNG under target/example. opened must come after the call
 * that starts its screen, since it reads the started-activity queue. Results of screens opened for
 * a result are read from their shadow after the confirm click.
 */
package com.cysavan.example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaFormat
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cysavan.easyphotos.EasyPhotos
import com.cysavan.easyphotos.models.album.entity.Photo
import com.cysavan.hileiaps.database.entity.MarkEntity
import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.scanner.QRCodeView
import com.cysavan.miriren.R
import com.cysavan.presentation.filebrowser.ui.FilePickerActivity
import com.cysavan.presentation.filebrowser.ui.FileReceiveActivity
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.scanner.ScannerActivity
import com.cysavan.presentation.ui.activity.MultiSelectContactActivity
import com.cysavan.presentation.ui.activity.ContactActivity
import com.cysavan.presentation.ui.activity.RecordListActivity
import com.cysavan.presentation.ui.activity.RecordingActivity
import com.cysavan.presentation.ui.activity.SearchActivity
import com.cysavan.presentation.ui.activity.VideoPlayerActivity
import com.cysavan.presentation.ui.widget.PlayVideoView
import com.cysavan.presentation.ui.widget.dialog.EditChooseDialog
import com.cysavan.presentation.ui.widget.dialog.SaveRecordDialog
import com.cysavan.presentation.ui.widget.dialog.TextTagDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

/**
 * The jobs that run through the SDK's screens: the host makes the SDK's call, the system opens the
 * screen the SDK asked for, and the user taps and types on it. Each step reports what the screen
 * shows and saves a picture of it.
 */
class ScreenJobs(private val stage: Stage) {
    /**
     * Both the report target and the context every SDK entry point here is started from, so the
     * intents they start land in its application's queue.
     */
    private val activity = stage.activity

    /** The screen the SDK asked the system to open last, opened as the system does. */
    fun <T : Activity> opened(type: Class<T>): T {
        // Takes intents off the started-activity queue until one names type; any taken before it
        // are dropped from the queue, and first throws when the queue runs out with no match.
        val started = generateSequence { shadowOf(activity.application).nextStartedActivity }.first { it.component?.className == type.name }
        // The intent is handed to the activity, so its extras reach the screen, and setup runs it
        // through to the resumed state.
        return Robolectric.buildActivity(type, started).setup().get()
    }

    /**
     * findViewsWithText matches views whose text contains the given text, ignoring case; only a
     * match that is also shown counts.
     */
    fun shows(screen: Activity, text: String) = arrayListOf<View>().also {
        screen.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT)
    }.any { it.isShown }

    /**
     * One string per row laid out now (childCount, not the adapter's size): its non-blank texts
     * joined by spaces, for example a row holding "Ann", "" and "Online" gives "Ann Online".
     */
    fun texts(list: RecyclerView) = (0 until list.childCount).map { collect(list.getChildAt(it)).joinToString(" ") }

    /**
     * Walks a row depth first; any TextView, buttons and edit fields among them, gives its text,
     * and other leaf views give nothing.
     */
    private fun collect(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { collect(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A wait whose condition is already met runs first, so whatever Stage.waitFor does on each
     * pass happens before the draw.
     */
    fun step(screen: Activity, name: String) {
        stage.waitFor(name) { true }
        val view = screen.window.decorView
        // createBitmap rejects a zero width or height, so a view not yet laid out still gives a
        // one-pixel picture instead of throwing.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        // A step name is the file name, so repeating a name overwrites the earlier picture.
        val file = File("target/example/screen-$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("example: screen saved to $file")
    }

    /** The contact list (`showContactList`), its search for [name], and a call to the first match. */
    fun contacts(name: String) {
        MiriRenPS.instance.showContactList(activity)
        val contacts = opened(ContactActivity::class.java)
        val rows = contacts.findViewById<RecyclerView>(R.id.rv_contact)
        // Rows are filled in asynchronously; a list with any row counts as loaded.
        stage.waitFor("the contacts") { rows.childCount > 0 }
        activity.report("contacts: " + texts(rows).joinToString(" | "))
        step(contacts, "contacts")
        contacts.findViewById<View>(R.id.tv_search).performClick()
        val search = opened(SearchActivity::class.java)
        search.findViewById<EditText>(R.id.search_et).setText(name)
        val found = search.findViewById<RecyclerView>(R.id.search_contact_rv)
        // The search ends either with a result row or with the screen's no-result label shown.
        stage.waitFor("the search") { found.childCount > 0 || shows(search, search.getString(R.string.label_search_no_result)) }
        step(search, "search")
        if (found.childCount == 0) {
            activity.report("search '$name': ${search.getString(R.string.label_search_no_result)}")
            // No match: the job stops after reporting, without placing a call.
            return
        }
        activity.report("search '$name': " + texts(found).joinToString(" | "))
        // The first row is called; the wait passes once the SDK's state name starts with "Caller".
        found.getChildAt(0).performClick()
        stage.waitFor("the call") { HiLeiPSKit.getState().toString().startsWith("Caller") }
        activity.report("calling ${MiriRenPS.conferenceConfig.beCaller.joinToString { "${it.userID} ${it.name}" }}: ${HiLeiPSKit.getState()}")
    }

    /**
     * Waits for the first fragment of type with a created view and returns that view; findViewById
     * calls in the jobs then search inside the dialog.
     */
    private fun dialog(screen: FragmentActivity, type: Class<out Fragment>): View {
        stage.waitFor(type.simpleName) { screen.supportFragmentManager.fragments.any { type.isInstance(it) && it.view != null } }
        return screen.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()
    }

    /** Opens the recording screen (`openRecordActivity`) on a device with encoders and free space. */
    fun recordingScreen(): RecordingActivity {
        // Both the audio and the video encoder copy each input buffer straight to the output, with
        // 65536-byte buffers, so recording has encoders to open.
        listOf(MediaFormat.MIMETYPE_AUDIO_AAC, MediaFormat.MIMETYPE_VIDEO_AVC).forEach {
            ShadowMediaCodec.addEncoder(it, ShadowMediaCodec.CodecConfig(1 shl 16, 1 shl 16) { input, output -> output.put(input) })
        }
        // The external files folder reports 1048576 blocks, half of them free and available, so
        // the recorder's space check passes.
        ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 1 shl 20, 1 shl 19, 1 shl 19)
        HiLeiPSKit.openRecordActivity(activity)
        val rec = opened(RecordingActivity::class.java)
        // SETUP_STATE is the idle state the recording screen reaches once its camera is set up,
        // and the state a saved recording returns to.
        stage.waitFor("the camera") { rec.mRecordState == RecordingActivity.SETUP_STATE }
        return rec
    }

    /** Records [title] in the first category the host configured, with a quick mark and the text note [note]. */
    fun record(title: String, note: String): RecordingActivity {
        // The host's config holds a single category, so the first row of the category list is that
        // one, and the note is handed to the SDK as well.
        HiLeiPSKit.configRecord(title, arrayListOf("Inspection"), arrayListOf(note))
        val rec = recordingScreen()
        // The record button's first press opens the title and category dialog; recording starts
        // only after its confirm.
        rec.findViewById<View>(R.id.record_button).performClick()
        dialog(rec, EditChooseDialog::class.java).run {
            findViewById<EditText>(R.id.et_choose_title).setText(title)
            findViewById<View>(R.id.cl_category).performClick()
            val categories = findViewById<RecyclerView>(R.id.rv_category)
            stage.waitFor("the categories") { categories.childCount > 0 }
            categories.getChildAt(0).performClick()
            // The confirm follows the category pick, so the record is created with both title and
            // category.
            findViewById<View>(R.id.edit_dialog_confirm).performClick()
        }
        stage.waitFor("recording") { rec.mRecordState == RecordingActivity.RECORDING_STATE }
        step(rec, "recording")
        // A quick mark and a text mark, hence the wait below for exactly two marks on this record.
        rec.findViewById<View>(R.id.quick_mark_btn).performClick()
        rec.findViewById<View>(R.id.text_mark_btn).performClick()
        dialog(rec, TextTagDialog::class.java).run {
            findViewById<EditText>(R.id.ev_choose_content).setText(note)
            findViewById<View>(R.id.tag_dialog_confirm).performClick()
        }
        // inspectRecord must be set by now; the !! throws if the screen made no record.
        stage.waitFor("the marks") { RecordDataUtils.queryMarkListByRecordId(rec.inspectRecord!!.id).size == 2 }
        val record = RecordDataUtils.getRecordById(rec.inspectRecord!!.id)!!
        activity.report("recording ${record.id} '${record.title}' (${record.category}): marks " +
            RecordDataUtils.queryMarkListByRecordId(record.id).joinToString { "${it.type} ${it.description}".trim() })
        step(rec, "marks")
        // The second press of the record button stops the recording and opens the save dialog.
        rec.findViewById<View>(R.id.record_button).performClick()
        dialog(rec, SaveRecordDialog::class.java).findViewById<View>(R.id.save_dialog_confirm).performClick()
        // Saving can take longer, so the wait allows 30 seconds for the screen to return to
        // SETUP_STATE.
        stage.waitFor("the saved recording", 30_000) { rec.mRecordState == RecordingActivity.SETUP_STATE }
        val saved = RecordDataUtils.getRecordById(record.id)!!
        activity.report("saved '${saved.title}': ${saved.duration} s, ${saved.markCount} marks, file ${File(saved.localVideoFilePath).name} (${saved.totalBytes} bytes)")
        step(rec, "saved")
        // Stage.history(title) decides when the upload has reached the record routes.
        stage.waitFor("the upload", 30_000) { stage.history(title) }
        activity.report("uploaded: " + stage.api.recordRoutes.files.joinToString { "${it.name} ${it.size} bytes" })
        rec.findViewById<View>(R.id.img_history).performClick()
        val list = opened(RecordListActivity::class.java)
        // Page 1 of the pager holds the history list; its RecyclerView may not exist until the
        // page is built, so the lambda finds it again on each poll and may return null.
        list.findViewById<ViewPager2>(R.id.viewpager_record).currentItem = 1
        val history = { list.findViewById<RecyclerView?>(R.id.rv_record_history) }
        stage.waitFor("the history") { (history()?.childCount ?: 0) > 0 }
        activity.report("history: " + texts(history()!!).joinToString(" | "))
        step(list, "record-history")
        return rec
    }

    /**
     * A finished recording of [file] titled [title] with a mark [mark]: listed for upload (the recording
     * screen's history button), played with its marks, uploaded from the player, and in the history.
     */
    fun records(file: File, title: String, mark: String) {
        // The recording screen is only the way into the list; the record itself is written
        // straight into the database below.
        val rec = recordingScreen()
        val record = RecordEntity(title = title, category = "Inspection", startTime = "2026-12-16 10:00:00",
            creater = MiriRenPS.currentNo, createrName = MiriRenPS.currentName)
        // createNewRecord may return null; the id then falls back to 0.
        record.id = runBlocking { RecordDataUtils.createNewRecord(record) } ?: 0
        RecordDataUtils.saveRecordFile(record, file.absolutePath)
        // One text mark at tick 3 of the record, which the player lists and which the job taps
        // later.
        runBlocking { RecordDataUtils.insertMark(MarkEntity(markedRecordId = record.id, type = "vr-text", title = title, description = mark, clientTime = "10:00:03", tick = 3)) }
        rec.findViewById<View>(R.id.img_history).performClick()
        val list = opened(RecordListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.rv_record_upload)
        stage.waitFor("the upload list") { rows.childCount > 0 }
        activity.report("to upload: " + texts(rows).joinToString(" | "))
        step(list, "upload-list")
        // Called on the video before its row is tapped, ahead of the player opening it.
        stage.decodable(file)
        rows.getChildAt(0).performClick()
        val player = opened(VideoPlayerActivity::class.java)
        val marks = player.findViewById<RecyclerView>(R.id.rv_marks)
        val video = player.findViewById<PlayVideoView>(R.id.simple_videoView)
        // The player counts as ready once the marks are listed and the video has left
        // STATE_PREPARING, whatever state it lands in.
        stage.waitFor("the marks and the playback") { marks.childCount > 0 && video.currentState != PlayVideoView.STATE_PREPARING }
        activity.report("player on ${file.name}: playing ${video.isPlaying} (state ${video.currentState}), marks: " + texts(marks).joinToString(" | "))
        step(player, "player")
        // The first mark is tapped, then one pass of the wait lets the seek happen before the
        // position is read.
        marks.getChildAt(0).performClick()
        stage.waitFor("the seek") { true }
        activity.report("mark tapped: position ${video.position} ms, playing ${video.isPlaying}")
        step(player, "player-mark")
        // The player's tv_record_delete is the button pressed here; the job then waits up to 30
        // seconds for the player to finish.
        player.findViewById<View>(R.id.tv_record_delete).performClick()
        stage.waitFor("the upload", 30_000) { player.isFinishing }
        // The list screen stays open under the player; its history page is shown and read once the
        // player has finished.
        list.findViewById<ViewPager2>(R.id.viewpager_record).currentItem = 1
        val history = { list.findViewById<RecyclerView?>(R.id.rv_record_history) }
        stage.waitFor("the history") { (history()?.childCount ?: 0) > 0 }
        activity.report("history: " + texts(history()!!).joinToString(" | "))
        step(list, "history")
    }

    /** The QR-code scanner (`navigationToQRCode`): a picture from the album, [image] or a code of [text]. */
    fun scan(image: File?, text: String) {
        // navigatorEngine must be configured; the !! throws when it is null.
        HiLeiPSKit.getSDKConfig().navigatorEngine!!.navigationToQRCode(activity)
        val scanner = opened(ScannerActivity::class.java)
        step(scanner, "scanner")
        scanner.findViewById<View>(R.id.scanner_album).performClick()
        // The album button starts a picker for a result; that request is taken so the result can
        // be delivered to it.
        val pick = shadowOf(scanner).nextStartedActivityForResult
        // Without an image, a QR code of text is drawn 240 by 240, one pixel per module cell,
        // black where the matrix is set, and saved as a JPEG.
        val jpg = image ?: File.createTempFile("qrcode", ".jpg").apply {
            deleteOnExit()
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
            val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
            for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        }
        // The count of toasts shown before the result, so only a toast shown after it counts as
        // the scanner's answer.
        val toasts = ShadowToast.shownToastCount()
        // The picked picture is handed back as the photo picker would: a list of one Photo under
        // EasyPhotos.RESULT_PHOTOS.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, arrayListOf(Photo(Uri.fromFile(jpg), jpg.name))))
        // the screen closes with a decoded text, shows a message, or logs that the picture held no code
        stage.waitFor("the scanner's answer") {
            // Three outcomes end the wait: the scanner finishes, a new toast appears, or the
            // MiriRenPS log holds exactly "onScanQRCodeSuccess:null".
            scanner.isFinishing || ShadowToast.shownToastCount() > toasts || ShadowLog.getLogsForTag("MiriRenPS").any { it.msg == "onScanQRCodeSuccess:null" }
        }
        when {
            // Finishing is checked first, so a screen that both toasts and closes counts as
            // decoded, and that case returns without a picture.
            scanner.isFinishing -> return
            // The message is read from the latest toast's standard message view.
            ShadowToast.shownToastCount() > toasts -> activity.report("${jpg.name}: the scanner says: " +
                ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text)
            else -> activity.report("${jpg.name}: no code, the scanner is still scanning (scan box shown ${scanner.findViewById<QRCodeView>(R.id.zxingView).scanBoxView.isShown})")
        }
        // Reached only when the scanner stayed open, with either a toast or the no-code log.
        step(scanner, "scanner-answer")
    }

    /** The invite screen as the call's detail page opens it: the organisation [org]'s contact [name] picked and handed back. */
    fun invite(org: String, name: String) {
        // Only the current user's number is passed, in the list given to the invite screen.
        Navigator.navigateToInviteContact(activity, arrayListOf(MiriRenPS.currentNo))
        val result = pick(opened(MultiSelectContactActivity::class.java), org, name)
        // The result's extras under "334" and "335" are reported as they are; a null result prints
        // null for both.
        activity.report("invite: ${result?.getStringExtra("334")} ${result?.getStringExtra("335")}")
    }

    /** On the invite screen: the organisation [org]'s contact [name] picked and confirmed; returns the screen's result. */
    fun pick(invite: MultiSelectContactActivity, org: String, name: String): Intent? {
        // A row matches when any view inside it holds text containing the given text, ignoring
        // case; the first match is taken, or null when none is laid out.
        fun row(list: Int, text: String) = invite.findViewById<RecyclerView>(list).run { (0 until childCount).map { getChildAt(it) } }
            .firstOrNull { v -> arrayListOf<View>().also { v.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
        // The organisation tree opens at "Head office", which must be tapped before org is listed
        // below it.
        stage.waitFor("the organisations") { row(R.id.rv_organization, "Head office") != null }
        row(R.id.rv_organization, "Head office")!!.performClick()
        stage.waitFor(org) { row(R.id.rv_organization, org) != null }
        step(invite, "organisations")
        row(R.id.rv_organization, org)!!.performClick()
        stage.waitFor(name) { row(R.id.create_group_rvContacts, name) != null }
        // The contact row is tapped to select it; the screen's confirm then sets the result.
        row(R.id.create_group_rvContacts, name)!!.performClick()
        step(invite, "invite")
        invite.findViewById<View>(R.id.create_group_confirm_tv).performClick()
        // The result intent the screen set on confirm, or null when it set none.
        return shadowOf(invite).resultIntent
    }

    /** The received files ([received] copied into the call's folder) as the call's file button opens them, and the picker. */
    fun files(received: File) {
        // The call's folder may not exist yet, so it is made before the copy; copyTo overwrites an
        // existing file.
        val dir = File(com.cysavan.publiclib.utils.LeiaBoxUtils.getSettingManager().channelDir).apply { mkdirs() }
        received.copyTo(File(dir, received.name), true)
        // The received-files screen lists the call's folder, so the copy above is what it shows.
        Navigator.navigateCallToFileReceive(activity)
        val list = opened(FileReceiveActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.rc_view)
        stage.waitFor("the received files") { rows.childCount > 0 }
        activity.report("received: " + texts(rows).joinToString(" | "))
        step(list, "received")
        // A second copy goes to the root of external storage, which the file picker then lists.
        received.copyTo(File(android.os.Environment.getExternalStorageDirectory(), received.name), true)
        Navigator.navigateToFilePicker(activity)
        val picker = opened(FilePickerActivity::class.java)
        val files = picker.findViewById<RecyclerView>(R.id.rc_view)
        stage.waitFor("the storage") { files.childCount > 0 }
        activity.report("picker: " + texts(files).joinToString(" | "))
        step(picker, "picker")
        // The first row is picked whatever file it is, not necessarily the copied one; the
        // picker's result carries the chosen path under "path".
        files.getChildAt(0).performClick()
        activity.report("picked: ${shadowOf(picker).resultIntent?.getStringExtra("path")}")
    }
}
