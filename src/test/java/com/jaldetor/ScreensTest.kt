/*
 * Exercises the screens outside the chat thread against the local test server: MainActivity's pcs,
 * plan and help tabs opened through the tab extra, plus the PC detail, settings, vault and About
 * activities. Each test reads the screen by flattening view trees with texts, clicks buttons found
 * by label prefix, and answers dialogs with their positive or negative buttons. Failed requests
 * are produced by setting StandIn.offline; the test then expects the offline toast with the screen
 * left open, and retries once online. Sign-out paths are checked against the server by replaying
 * the old token and expecting 401.
 */
package com.jaldetor

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Same tall screen as the chat tests, so each screen's list fits in view while texts and button
 * skip hidden views.
 */
@Config(qualifiers = "w400dp-h2400dp")
class ScreensTest : AppTest() {
    /**
     * Opens MainActivity on the tab named by the extra, for example pcs, plan or help.
     */
    private fun main(tab: String) = launch(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("tab", tab))
    private fun MainActivity.body() = view<View>(R.id.listBody)
    private fun startedName() = nextStarted()?.component?.shortClassName?.removePrefix(".")
    /**
     * The dialog's whole window, custom views included, for text and button searches.
     */
    private fun dialogView() = dialog()!!.window!!.decorView
    private fun clickDialog(which: Int) { dialog()!!.getButton(which).performClick(); idle() }
    /**
     * A request failed for lack of a connection once the latest toast equals the app's offline
     * line.
     */
    private fun waitOfflineToast() = waitUntil("the offline line") { ShadowToast.getTextOfLatestToast() == Errors.line("offline") }

    @Test fun pcsListDetailRenameCommandPermissionsAndDisconnect() {
        signUp()
        var m = main("pcs")
        // With no PC paired, the primary button starts setup. With one PC paired, the same button
        // shows the upgrade prompt instead.
        waitUntil("refreshed empty list") { Session.config != null && texts(m.body()).contains("PC မချိတ်ရသေးပါ") }
        m.view<View>(R.id.listPrimary).performClick()
        assertEquals("SetupActivity", startedName())
        pair("mac")
        m = main("pcs")
        waitUntil("row") { texts(m.body()).contains("🟢 Studio-Mac\nOnline · just now · v1.4.2") }
        m.view<View>(R.id.listPrimary).performClick()
        assertEquals("Upgrade to Pro", dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        button(m.body(), "🟢 Studio-Mac").performClick()
        // Launches the detail screen with the exact intent that the row click started.
        val d = launch(PcDetailActivity::class.java, nextStarted())
        assertEquals("Studio-Mac", d.view<TextView>(R.id.pcName).text.toString())
        assertTrue(d.view<TextView>(R.id.pcMeta).text.endsWith(" · Agent v1.4.2"))
        val perms = texts(d.view(R.id.permCard))
        // Each permission shows either a granted mark or an open-setting button, and both must
        // have a width, meaning they were laid out.
        assertTrue(perms, perms.contains("Accessibility\n✓ Granted") && perms.contains("Screen Recording\nOpen This Setting"))
        assertTrue(button(d.view(R.id.permCard), "✓ Granted").width > 0)
        button(d.view(R.id.permCard), "Open This Setting").apply { assertTrue(width > 0) }.performClick()
        // The open-setting button's intent points at the screen-capture privacy pane, checked by
        // the end of its data URI.
        assertTrue(nextStarted()!!.dataString!!.endsWith("Privacy_ScreenCapture"))

        // The saved name is expected without the spaces around it: " Mac Mini " becomes "Mac
        // Mini", in the detail title and in the PC list.
        d.view<EditText>(R.id.etRename).setText(" Mac Mini ")
        d.view<View>(R.id.btnSaveName).performClick()
        waitUntil("renamed") { d.view<TextView>(R.id.pcName).text == "Mac Mini" }
        assertTrue(texts(main("pcs").body()).contains("🟢 Mac Mini"))
        d.view<View>(R.id.btnLive).performClick()
        assertEquals("Upgrade to Pro", dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        // Command makes this PC Session.pcId, starts chat on the chat tab and finishes the detail
        // screen.
        d.view<View>(R.id.btnCommand).performClick()
        val chat = nextStarted()!!
        assertEquals("chat", chat.getStringExtra("tab"))
        assertEquals(Session.pcs[0].getString("id"), Session.pcId)
        assertTrue(d.isFinishing)

        val d2 = launch(PcDetailActivity::class.java, Intent(app, PcDetailActivity::class.java).putExtra("pc_id", Session.pcId))
        // Disconnect is first tried offline: the toast shows and the screen stays. Online, the
        // screen finishes and Session.pcs ends up empty.
        StandIn.offline = true
        d2.view<View>(R.id.btnRevoke).performClick()
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        waitOfflineToast()
        assertFalse(d2.isFinishing)
        StandIn.offline = false
        d2.view<View>(R.id.btnRevoke).performClick()
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil("gone") { d2.isFinishing }
        assertTrue(Session.pcs.isEmpty())
    }

    @Test fun planCardsPaymentSheetReceiptsAndRefusals() {
        // Another account submits TX-OTHER first, so that reference is already taken on the server
        // before the test user signs up.
        signUp("other"); runBlocking { Api.submitReceipt(mapOf("plan" to "pro", "txn_ref" to "TX-OTHER"), null) }
        signUp(); runBlocking { refreshCore() }
        val m = main("plan")
        waitUntil("plan") { texts(m.body()).contains("Receipt History") }
        // Free is the current tier, so its card has no Choose button.
        assertTrue(texts(m.body()).startsWith("Free\nTesting"))
        assertFalse(texts(m.body()).contains("Choose Free"))
        button(m.body(), "Choose Pro").performClick(); idle()
        var sheet = texts(dialogView())
        // The payment sheet lists the accounts and the 9,900 amount from the server config.
        assertTrue(sheet, sheet.contains("KPay — 09 000 000 001 (JaldeTor Test)\nWave — 09 000 000 002 (JaldeTor Test)\nAmount — 9,900 ကျပ်"))
        // Collects the dialog's EditTexts depth-first; index 0 is the transaction reference field.
        fun fields() = (dialogView() as android.view.ViewGroup).let { root ->
            val out = mutableListOf<EditText>()
            fun walk(v: View) { if (v is EditText) out.add(v) else if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
            walk(root); out
        }
        fields()[0].setText("TX-1")
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil("thank you") { dialog()?.let { shadowOf(it).message?.startsWith("Receipt ရပါပြီ") } == true }
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil("history") { texts(m.body()).contains("No receipt screenshot was attached") }
        // The first receipt was sent without a screenshot and comes back rejected in the history.
        assertTrue(texts(m.body()).contains("· pro · 9,900 ကျပ် · rejected"))

        button(m.body(), "Choose Pro").performClick(); idle()
        fields()[0].setText("TX-1")
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        // Reusing TX-1 is caught before any request: the duplicate line is checked right after the
        // click, with no waiting.
        assertTrue(texts(dialogView()).contains("ဒီ ref ကို တင်ပြီးသားပါ"))
        fields()[0].setText("TX-OTHER")
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        // TX-OTHER is known only to the server, so the same line arrives after a 409 answer, and
        // the dialog must stay open.
        waitUntil("409 line") { texts(dialogView()).contains("ဒီ ref ကို တင်ပြီးသားပါ") && dialog()!!.isShowing }
        button(dialogView(), "Receipt Screenshot").performClick()
        val pic = File(app.cacheDir, "slip.jpg").apply { writeBytes(ByteArray(99)) }
        // Answers the screenshot picker with a 99-byte file; the button label then gains a check
        // mark.
        val started = shadowOf(m).nextStartedActivityForResult
        shadowOf(m).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pic)))
        assertTrue(texts(dialogView()).contains("Receipt Screenshot ✓"))
        fields()[0].setText("TX-2")
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil("thank you") { dialog()?.let { shadowOf(it).message?.startsWith("Receipt ရပါပြီ") } == true }
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        // With a screenshot attached, the receipt stays pending instead of being rejected.
        waitUntil("pending") { texts(m.body()).contains("Receipt စစ်ဆေးနေဆဲပါ") }

        // Sets payment to JSON null in a copy of the config. The sheet then shows the
        // not-configured line and only a Close button.
        Session.config = JSONObject(Session.config.toString()).put("payment", JSONObject.NULL)
        button(m.body(), "Choose Max").performClick()
        assertTrue(texts(dialogView()).contains("ငွေလွှဲ အချက်အလက် မသတ်မှတ်ရသေးပါ"))
        assertEquals("Close", dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        assertFalse(dialog()!!.getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
    }

    @Test fun helpFaqSupportAboutAndSettings() {
        val m = main("help")
        // Each FAQ answer toggles on every tap. With no config, the support row shows a default
        // address, and a support_contact in the config replaces it.
        val faq = button(m.body(), "PC ပိတ်ထားရင် ရလား?")
        assertFalse(texts(m.body()).contains("PC ပွင့်ပြီး အင်တာနက်"))
        faq.performClick(); assertTrue(texts(m.body()).contains("PC ပွင့်ပြီး အင်တာနက်"))
        faq.performClick(); assertFalse(texts(m.body()).contains("PC ပွင့်ပြီး အင်တာနက်"))
        assertTrue(texts(m.body()).contains("Support\nhelp@contact.example"))
        Session.config = JSONObject().put("support_contact", "support@jaldetor.example")
        val m2 = main("help")
        assertTrue(texts(m2.body()).contains("Support\nsupport@jaldetor.example"))
        button(m2.body(), "About / Your Protection").performClick()
        assertEquals("AboutActivity", startedName())
        button(m2.body(), "Settings").performClick()
        assertEquals("SettingsActivity", startedName())
    }

    @Test fun aboutShowsNameVersionAndProtections() {
        val about = texts(launch(AboutActivity::class.java).window.decorView)
        // The title comes first, then the app name, the version as "name (code)" and the
        // protection heading.
        assertTrue(about, about.startsWith("About\nJaldeTor\nVersion 1.0.0 (1)\nYour Protection"))
        assertTrue(about.contains("Only the phone of the account that paired a PC can command it."))
        assertTrue(about.contains("wait for your confirmation on the phone"))
    }

    /**
     * The vault is gated until the tier is pro and starts empty. An entry created through the API
     * can be deleted only online. Animation and history settings take effect through their
     * dialogs.
     */
    @Test fun settingsProfileVaultAnimationsHistoryAndAbout() {
        signUp("Zaw"); runBlocking { refreshCore() }
        var s = launch(SettingsActivity::class.java)
        val body = s.view<View>(R.id.simpleBody)
        assertTrue(texts(body).startsWith("Zaw\n${Session.user!!.getString("email")}\nPlan: Free"))
        button(body, "Password Vault").performClick()
        assertEquals("Upgrade to Pro", dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        Session.sub = JSONObject().put("tier", "pro")
        button(body, "Password Vault").performClick()
        val empty = launch(VaultActivity::class.java, nextStarted())
        waitUntil("empty vault") { texts(empty.window.decorView).contains("သိမ်းထားတာ မရှိသေးပါ") }

        pair()
        // Creates the vault entry through the API: a login command to shop.example on the paired
        // PC, answered with a password and the save flag.
        runBlocking {
            val id = Api.send(JSONObject().put("lane", "command").put("pc_id", Session.pcId).put("text", "login to shop.example"))
                .getJSONObject("message").getJSONObject("command").getString("id")
            Api.command(id); Api.command(id); Api.securePassword(id, "pw", true, "shop.example")
        }
        val vault = launch(VaultActivity::class.java)
        waitUntil("entry") { texts(vault.window.decorView).contains("shop.example · Office-PC") }
        StandIn.offline = true
        button(vault.window.decorView, "Delete").performClick()
        waitOfflineToast()
        assertTrue(texts(vault.window.decorView).contains("shop.example"))
        StandIn.offline = false
        button(vault.window.decorView, "Delete").apply { assertTrue(width > 0) }.performClick()
        waitUntil("deleted") { !texts(vault.window.decorView).contains("shop.example") }
        assertEquals(0, runBlocking { Api.vault() }.getJSONArray("entries").length())

        button(body, "About the App").performClick()
        assertEquals("AboutActivity", startedName())
        button(body, "Animations: auto").performClick()
        // Choice index 2 is saved as reduced, as the relaunched label shows.
        shadowOf(dialog()).clickOnItem(2)
        s = launch(SettingsActivity::class.java)
        button(s.view(R.id.simpleBody), "Animations: reduced")

        button(s.view(R.id.simpleBody), "Delete Chat History").performClick()
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        // Polls the server until no messages are left.
        waitUntil("history gone") { runBlocking { Api.messages() }.getJSONArray("messages").length() == 0 }
    }

    /**
     * Signs out through the given Settings button and checks that the app lands on login with the
     * token and user cleared. It then puts the old token back to prove the server rejects it with
     * 401, and clears it again.
     */
    private fun signOutWith(label: String, confirm: Boolean): JSONObject {
        val user = signUp()
        val token = SecureStore.token
        val s = launch(SettingsActivity::class.java)
        button(s.view(R.id.simpleBody), label).performClick()
        if (confirm) clickDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil("login screen") { startedName() == "LoginActivity" }
        assertTrue(s.isFinishing)
        assertNull(SecureStore.token); assertNull(Session.user)
        SecureStore.token = token
        assertEquals(401, runCatching { runBlocking { Api.me() } }.exceptionOrNull().let { (it as ApiException).status })
        SecureStore.token = null
        return user
    }

    /**
     * Offline, both server-side actions show the offline toast, leave Settings open and keep the
     * token. Online, all three actions end at login, and the deleted account can no longer log in
     * (401).
     */
    @Test fun signOutSignOutEverywhereAndDeleteAccountEndAtLogin() {
        signUp()
        val kept = launch(SettingsActivity::class.java)
        StandIn.offline = true
        for ((label, confirm) in listOf("Sign Out Everywhere" to false, "Delete Account" to true)) {
            ShadowToast.reset()
            button(kept.view(R.id.simpleBody), label).performClick()
            if (confirm) clickDialog(AlertDialog.BUTTON_POSITIVE)
            waitOfflineToast()
            assertFalse(label, kept.isFinishing); assertNotNull(SecureStore.token)
        }
        StandIn.offline = false
        signOutWith("Sign Out", false)
        signOutWith("Sign Out Everywhere", false)
        val gone = signOutWith("Delete Account", true)
        val login = runCatching { runBlocking { Api.login(gone.getString("username"), "password123") } }
        assertEquals(401, (login.exceptionOrNull() as ApiException).status)
    }
}
