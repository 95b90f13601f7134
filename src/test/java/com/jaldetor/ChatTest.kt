/*
 * Drives MainActivity's chat screen end to end under Robolectric against the local server that
 * AppTest starts. Each test signs up, pairs PCs, launches the activity and then polls the
 * flattened thread text with waitUntil until the server's replies show up. Helpers send drafts
 * through a chosen lane button, answer activity-for-result requests as the system would, and build
 * a two-finger pinch from raw touch events. Tests set StandIn.offline to produce queued sends and
 * live-view stalls, and set Session.sub to the pro tier to get past upgrade gates. AppTest signs
 * out and resets Session before each test, so each test builds the accounts and PCs it needs.
 */
package com.jaldetor

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.speech.RecognizerIntent
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tall screen, so that the whole thread of a test stays in view. */
@Config(qualifiers = "w400dp-h2400dp")
class ChatTest : AppTest() {
    /**
     * Signs up a fresh account and pairs one PC per kind the server prints codes for (windows,
     * offline or mac). It returns only once the draft box is shown, because callers type into it
     * right away.
     */
    private fun chat(vararg kinds: String = arrayOf("windows")): MainActivity {
        signUp("Ko"); kinds.forEach { pair(it) }
        val main = launch(MainActivity::class.java)
        waitUntil("chat") { main.findViewById<View>(R.id.etDraft)?.isShown == true }
        return main
    }

    /**
     * The lane button is clicked before the text is set, so the send uses that lane; the default
     * is the command lane.
     */
    private fun MainActivity.send(text: String, lane: Int = R.id.laneCommand) {
        view<View>(lane).performClick(); view<EditText>(R.id.etDraft).setText(text); view<View>(R.id.btnSend).performClick()
    }

    /**
     * Only rows the RecyclerView has laid out appear in this text, which is why the class asks for
     * a tall screen.
     */
    private fun MainActivity.thread() = texts(view<RecyclerView>(R.id.thread))
    private fun MainActivity.waitThread(part: String) = waitUntil("\"$part\" in the thread") { thread().contains(part) }
    private fun paid() { Session.sub = JSONObject().put("tier", "pro") }
    /**
     * Text of the newest dialog's positive button, which is how tests tell that an upgrade prompt
     * was shown.
     */
    private fun upgradeOffered() = dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).text.toString()

    /** Answers the newest activity started for a result, as the system would. */
    private fun Activity.answer(data: Intent?, code: Int = Activity.RESULT_OK): Intent {
        // Takes the latest request that Robolectric recorded and delivers the result back to the
        // activity. It returns the request's intent so a test can check which action was asked
        // for.
        val started = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(started.intent, code, data)
        return started.intent
    }

    /** Two fingers put on a view and spread apart, sent through its window as the touch screen would. */
    private fun pinchOut(v: View) {
        // Centre of the view in window coordinates, because the events are dispatched from the
        // root view rather than the view itself.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val cx = at[0] + v.width / 2f
        val cy = at[1] + v.height / 2f
        // Pointer ids 0 and 1 stay the same across every event, so the two fingers are tracked as
        // one gesture.
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        var t = 0L
        // Finger 0 sits half pixels left of the centre and finger 1 half pixels right, so a larger
        // half widens the gap. Each event's time moves on by 20 ms.
        fun send(action: Int, fingers: Int, half: Float) {
            val coords = Array(fingers) { i -> MotionEvent.PointerCoords().apply { x = if (i == 0) cx - half else cx + half; y = cy; pressure = 1f; size = 1f } }
            t += 20
            v.rootView.dispatchTouchEvent(MotionEvent.obtain(0, t, action, fingers, props, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
        }
        // Pointer index 1 is packed into the action, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        send(MotionEvent.ACTION_DOWN, 1, 60f)
        send(MotionEvent.ACTION_POINTER_DOWN or second, 2, 60f)
        // Six moves with half = 80, 100, …, 180 spread the gap from 120 px at the second touch to
        // 360 px, three times wider.
        for (half in 80..180 step 20) send(MotionEvent.ACTION_MOVE, 2, half.toFloat())
        send(MotionEvent.ACTION_POINTER_UP or second, 2, 180f)
        send(MotionEvent.ACTION_UP, 1, 180f)
    }

    /**
     * Reads MSCALE_X from the nine matrix values as the image's current zoom level.
     */
    private fun ImageView.zoom() = FloatArray(9).also { imageMatrix.getValues(it) }[android.graphics.Matrix.MSCALE_X]

    /**
     * Seeds a question through the API before launching. A draft typed into one activity must then
     * appear in a second launch, so the draft has to outlive the view that held it.
     */
    @Test fun threadLoadsAndDraftSurvivesRestart() {
        signUp(); runBlocking { Api.send(JSONObject().put("lane", "ask").put("text", "earlier question?")) }
        var main = launch(MainActivity::class.java)
        main.waitThread("You asked: “earlier question?”")
        main.view<EditText>(R.id.etDraft).setText("half written")
        main = launch(MainActivity::class.java)
        assertEquals("half written", main.view<EditText>(R.id.etDraft).text.toString())
    }

    @Test fun askLaneRepliesAndCommandCardRunsToDoneWithProof() {
        val main = chat()
        main.send("how are you", R.id.laneAsk)
        main.waitThread("Jarvis\nYou asked: “how are you”")
        main.send("take a screenshot")
        main.waitThread("Understood — take a screenshot")
        main.waitThread("✓ Done")
        assertTrue(main.thread().contains("Running ●●● Step 1 on Office-PC"))
        // One command uses up one unit of the free allowance, so 20 left becomes 19.
        waitUntil("quota") { main.view<android.widget.Button>(R.id.quotaPill).text == "Free · 19/20 left" }
        val proof = main.view<ImageView>(R.id.cmdProof)
        waitUntil("thumbnail") { proof.drawable != null }
        proof.performClick()
        // The full-size proof is taken to be open once the dialog's custom frame holds an
        // ImageView as its first child.
        waitUntil("full proof") { (dialog()?.findViewById<View>(android.R.id.custom) as? android.view.ViewGroup)?.getChildAt(0) is ImageView }

        main.send("delete temp files")
        main.waitThread("Confirm — Really")
        val list = main.view<RecyclerView>(R.id.thread)
        val cards = list.adapter as ChatAdapter
        // Rebinds the proof's row, first to the done card and then to the awaiting-confirm card. A
        // proof still loading for the done card must not end up in the row once it shows the other
        // card.
        val holder = list.findContainingViewHolder(proof)!!
        cards.bindViewHolder(holder, cards.items.indexOfFirst { it.command?.optString("state") == "done" })
        cards.bindViewHolder(holder, cards.items.indexOfFirst { it.command?.optString("state") == "awaiting_confirm" })
        // Gives any background proof load about half a second (20 × 25 ms) while draining the main
        // looper, so a late result would already have been delivered before the check.
        repeat(20) { Thread.sleep(25); idle() }
        assertNull("a proof for the card this row showed before", (proof.drawable as android.graphics.drawable.BitmapDrawable).bitmap)
    }

    /**
     * Covers confirm, cancel, a clarifying choice, a failure with Retry, a read result and a
     * command finished without a picture. The history is wiped after the first command, so later
     * "✓ Done" counts start from zero.
     */
    @Test fun commandCardStatesAndActions() {
        val main = chat()
        main.send("delete temp files")
        main.waitThread("Confirm — Really: delete temp files?")
        main.view<View>(R.id.btnConfirm).performClick()
        main.waitThread("✓ Done")
        runBlocking { Api.deleteHistory() }

        val m2 = launch(MainActivity::class.java)
        m2.send("shut down now")
        m2.waitThread("Confirm — Really")
        m2.view<View>(R.id.btnCancel).performClick()
        m2.waitThread("ရပ်လိုက်ပါပြီ")
        m2.send("open browser")
        m2.waitThread("Which browser?")
        button(m2.view(R.id.thread), "Edge").performClick()
        // split yields one more piece than there are matches, so size 2 means exactly one done
        // card since the wipe.
        waitUntil("clarified") { m2.thread().split("✓ Done").size == 2 }
        m2.send("make it fail")
        // Expects the same text that Errors.line gives for the app_not_found code.
        m2.waitThread(Errors.line("app_not_found"))
        button(m2.view(R.id.thread), "Retry").performClick()
        // Size 3 means the retried command became the second done card.
        waitUntil("retried") { m2.thread().split("✓ Done").size == 3 }
        m2.send("read the note")
        m2.waitThread("Read on Office-PC: read the note")
        m2.send("quiet cleanup")
        m2.waitThread("ပုံရိပ် မရပါ — အလုပ် ပြီးပါပြီ")
    }

    @Test fun quotaGateOpensUpgradeToPlan() {
        val main = chat()
        // Spends 20 commands straight through the API, the size of the free allowance the pill
        // counts from, so the next send from the screen meets the gate.
        runBlocking { repeat(20) { Api.send(JSONObject().put("lane", "command").put("pc_id", Session.pcId).put("text", "beep $it")) } }
        main.send("one more")
        waitUntil("gate") { dialog()?.isShowing == true }
        assertEquals("Upgrade to Pro", upgradeOffered())
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        // The upgrade button starts MainActivity with tab=plan; launching with that intent must
        // select the plan tab.
        val next = nextStarted()!!
        assertEquals("plan", next.getStringExtra("tab"))
        val plan = launch(MainActivity::class.java, next)
        assertEquals(R.id.nav_plan, plan.view<BottomNavigationView>(R.id.bottomNav).selectedItemId)
    }

    /**
     * While the relay refuses connections, the send is kept as one entry in SecureStore's queue. A
     * fresh launch once back online sends it and leaves the queue as "[]".
     */
    @Test fun offlineSendIsQueuedAndFlushedOnReopen() {
        val main = chat()
        StandIn.offline = true
        main.send("restart printer spooler")
        main.waitThread("ချိတ်ဆက်မှု စောင့်နေပါတယ်…")
        assertEquals(1, org.json.JSONArray(SecureStore.queueJson).length())
        StandIn.offline = false
        val again = launch(MainActivity::class.java)
        again.waitThread("restart printer spooler")
        assertEquals("[]", SecureStore.queueJson)
    }

    /**
     * With no PC paired, the picker opens setup. After pairing windows and then mac, the first PC
     * is selected; picking item 1 switches to the mac. The quota pill switches tabs inside the
     * activity, while Settings starts its own activity.
     */
    @Test fun pcPickerQuotaPillAndSettings() {
        signUp()
        var main = launch(MainActivity::class.java)
        main.view<View>(R.id.pcPick).performClick()
        assertEquals("SetupActivity", nextStarted()!!.component!!.shortClassName.removePrefix("."))
        pair("windows"); pair("mac")
        main = launch(MainActivity::class.java)
        assertEquals("Office-PC ▾", main.view<android.widget.Button>(R.id.pcPick).text.toString())
        main.view<View>(R.id.pcPick).performClick()
        shadowOf(dialog()).clickOnItem(1)
        assertEquals("Studio-Mac ▾", main.view<android.widget.Button>(R.id.pcPick).text.toString())
        main.view<View>(R.id.quotaPill).performClick(); idle()
        assertEquals(R.id.nav_plan, main.view<BottomNavigationView>(R.id.bottomNav).selectedItemId)
        main.view<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_chat; idle()
        main.view<View>(R.id.btnSettings).performClick()
        assertEquals("SettingsActivity", nextStarted()!!.component!!.shortClassName.removePrefix("."))
    }

    /**
     * On the free tier a password login shows one upgrade prompt. After that prompt is dismissed,
     * 60 ticks of 100 ms (six seconds of looper time) must not bring a second prompt for the same
     * waiting command.
     */
    @Test fun securePasswordCardFreeThenPaid() {
        var main = chat()
        main.send("login to mail.example")
        waitUntil("upgrade") { dialog()?.isShowing == true }
        assertEquals("Upgrade to Pro", upgradeOffered())
        val prompt = dialog()!!.apply { dismiss() }
        repeat(60) { tick() }
        // The same dialog object means no new dialog was built.
        assertTrue("one prompt for the waiting command", prompt === dialog())
        paid()
        // After upgrading, a fresh launch shows the password card for the still-waiting command;
        // with Save checked, the vault gains an entry for the command's site.
        main = launch(MainActivity::class.java)
        waitUntil("card") { dialog()?.findViewById<View>(R.id.spTarget) != null }
        val card = dialog()!!
        card.findViewById<EditText>(R.id.spPassword)!!.setText("s3cret")
        card.findViewById<android.widget.CheckBox>(R.id.spSave)!!.isChecked = true
        card.findViewById<View>(R.id.spSend)!!.performClick()
        main.waitThread("Password filled via Secure Card")
        main.waitThread("✓ Done")
        assertEquals("mail.example", runBlocking { Api.vault() }.getJSONArray("entries").getJSONObject(0).getString("site"))
    }

    /**
     * With only the offline PC paired, live view is gated for free users, then for pro users shows
     * a last-seen dialog, and commands are queued. After an online PC is paired, the live screen
     * must report latency, zoom past 1.2 times its fitted scale on a pinch, show a stall line once
     * frames stop, and finish on Back to chat.
     */
    @Test fun liveViewGatesFramesStallZoomAndBack() {
        var main = chat("offline")
        main.view<View>(R.id.btnLive).performClick()
        assertEquals("Upgrade to Pro", upgradeOffered())
        paid()
        main.view<View>(R.id.btnLive).performClick()
        assertTrue(shadowOf(dialog()).message.contains("2 days ago"))
        main.send("ping home")
        main.waitThread("Queued — PC အွန်လိုင်း မရှိသေးပါ")
        // Selects the windows PC that was just paired, which is the last entry in Session.pcs.
        pair("windows"); Session.pcId = Session.pcs.last().optString("id")
        main = launch(MainActivity::class.java); paid()
        main.view<View>(R.id.btnLive).performClick()
        val intent = nextStarted()!!
        assertEquals("Office-PC", intent.getStringExtra("pc_name"))
        val screen = org.robolectric.Robolectric.buildActivity(LiveActivity::class.java, intent).setup()
        val live = screen.get()
        waitUntil("frame") { live.view<android.widget.TextView>(R.id.liveLatency).text.startsWith("Latency ≈") }
        val image = live.view<ImageView>(R.id.liveImage)
        val fit = image.zoom()
        pinchOut(image)
        assertTrue("zoomed in from $fit", image.zoom() > fit * 1.2f)
        StandIn.offline = true
        // Frame requests go over real sockets, so real time has to pass with the relay refusing,
        // not just looper time.
        Thread.sleep(3200)
        waitUntil("stall line") { live.view<View>(R.id.liveStall).isShown }
        assertTrue(live.view<android.widget.TextView>(R.id.liveStall).text.startsWith("Last frame — "))
        live.view<View>(R.id.btnResetZoom).performClick()
        live.view<View>(R.id.btnBackChat).performClick()
        assertTrue(live.isFinishing)
        StandIn.offline = false
        screen.destroy()
        // Waits until fetching the live frame for this PC gives null, which the test takes as the
        // live view having stopped.
        waitUntil("live view stopped") { runBlocking { Api.fetchBitmap(Api.liveFramePath(Session.pcId!!)) } == null }
    }

    /**
     * Switches to Help and back first, so the upload is tested after a tab change. Item 0 of the
     * camera chooser is image capture and item 1 the content picker; the reply repeats the file's
     * size.
     */
    @Test fun cameraHelpUploadsEvenAfterSwitchingTabs() {
        val main = chat()
        main.selectTab("help"); idle(); main.selectTab("chat"); idle()
        main.view<View>(R.id.btnCamera).performClick()
        shadowOf(dialog()).clickOnItem(0)
        val bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, main.answer(Intent().putExtra("data", bmp)).action)
        main.waitThread("Got your photo")
        // The reply is checked only for the length, 321 bytes, not the content.
        val pic = File(app.cacheDir, "pick.jpg").apply { writeBytes(ByteArray(321) { it.toByte() }) }
        main.view<View>(R.id.btnCamera).performClick()
        shadowOf(dialog()).clickOnItem(1)
        assertEquals(Intent.ACTION_GET_CONTENT, main.answer(Intent().setData(Uri.fromFile(pic))).action)
        main.waitThread("Got your photo (321 bytes)")
    }

    /**
     * The mic is gated for free users. For pro users the recognizer's first result fills both the
     * draft box and SecureStore.draft. checkActivities(true) makes Robolectric refuse a start that
     * no activity resolves, so the next tap must give the no-recognizer line.
     */
    @Test fun voiceDictationGatedThenFillsDraftOrSaysNoRecognizer() {
        val main = chat()
        main.view<View>(R.id.btnMic).performClick()
        assertEquals("Upgrade to Pro", upgradeOffered())
        paid()
        main.view<View>(R.id.btnMic).performClick()
        val heard = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("open notepad"))
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, main.answer(heard).action)
        assertEquals("open notepad", main.view<EditText>(R.id.etDraft).text.toString())
        assertEquals("open notepad", SecureStore.draft)
        shadowOf(app).checkActivities(true)
        main.view<View>(R.id.btnMic).performClick()
        main.waitThread("အသံ မကြားရပါ — ပြန်စမ်းကြည့်ပါ")
    }

    /**
     * Without install permission, the first tap opens the unknown-sources settings. Once
     * permission is granted, the download lands in the cache's updates folder and is handed to the
     * installer through the file provider URI. Setting the pending version in md_local to the
     * running version makes the next launch post the update-done line.
     */
    @Test fun updateCardDownloadsThenInstallsAndReportsUpdate() {
        val main = chat()
        assertTrue(main.view<View>(R.id.updateCard).isShown)
        assertTrue(texts(main.view(R.id.updateCard)).contains("Faster command cards and clearer proof pictures.\nVersion 1.1.0"))
        main.view<View>(R.id.btnUpdateNow).performClick()
        waitUntil("settings") { nextStarted()?.action?.also { assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, it) } != null }
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        main.view<View>(R.id.btnUpdateNow).performClick()
        var install: Intent? = null
        waitUntil("installer") { nextStarted()?.also { install = it } != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("content://com.jaldetor.fileprovider/updates/JaldeTor-update.apk", install!!.dataString)
        assertTrue(File(app.cacheDir, "updates/JaldeTor-update.apk").readText().startsWith("stand-in download"))
        val prefs = app.getSharedPreferences("md_local", 0)
        assertEquals("1.1.0", prefs.getString("pending_update_version", null))
        prefs.edit().putString("pending_update_version", BuildConfig.VERSION_NAME).apply()
        launch(MainActivity::class.java).waitThread("Update ပြီးပါပြီ — version 1.0.0")
    }

    /**
     * The Help tab's ask button returns to chat, where a question sent in the auto lane is
     * answered as an ask. The camera help button goes straight to a picker, which is answered with
     * a 77-byte file.
     */
    @Test fun helpAskJarvisAndCameraHelpReachTheChat() {
        val main = chat()
        main.selectTab("help"); idle()
        button(main.view(R.id.listBody), "💬 Ask Jarvis").performClick(); idle()
        main.send("is it on?", R.id.laneAuto)
        main.waitThread("You asked: “is it on?”")
        main.selectTab("help"); idle()
        button(main.view(R.id.listBody), "📷 Camera Help").performClick()
        val pic = File(app.cacheDir, "help.jpg").apply { writeBytes(ByteArray(77)) }
        main.answer(Intent().setData(Uri.fromFile(pic)))
        main.waitThread("Got your photo (77 bytes)")
    }
}
