/*
 * Drives the sign-in and setup screens under Robolectric as a user would: it types into fields,
 * clicks buttons, then checks the visible text and which activity the app starts next. Several
 * tests follow one account across screens, from LoginActivity or CreateAccountActivity through
 * SetupActivity to MainActivity. Codes and links the app sends out are read back from lines
 * matched by StandIn.consoleLine. The tests then enter either the real value or one chosen to
 * differ from it.
 */
package com.jaldetor

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SignInTest : AppTest() {
    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = view<EditText>(id).setText(s)
    private fun Activity.click(id: Int) = view<View>(id).performClick()
    /**
     * Gives the short class name of the next started activity without its leading dot, so
     * ".SetupActivity" becomes "SetupActivity". It gives null when nextStarted yields no intent or
     * no component.
     */
    private fun routedTo(): String? = nextStarted()?.component?.shortClassName?.removePrefix(".")

    private fun fillBoxes(boxes: LinearLayout, code: String) {
        // Only EditText children count as boxes, so other views in the row do not shift the index.
        // The code's i-th character goes into the i-th box. A code longer than the boxes throws
        // IndexOutOfBoundsException, and a shorter one leaves the later boxes as they were.
        val edits = (0 until boxes.childCount).map { boxes.getChildAt(it) }.filterIsInstance<EditText>()
        code.forEachIndexed { i, c -> edits[i].setText(c.toString()) }
    }

    /** Opens the verification link the stand-in printed, as the user would from their mail. */
    private fun verifyEmail(email: String) {
        // Takes the first token without whitespace after "verify <email>: " and fetches that URL.
        // The email is escaped so that its dots match literally.
        URL(StandIn.consoleLine(Regex("verify ${Regex.escape(email)}: (\\S+)")).groupValues[1]).readText()
        // Runs refreshCore on the test thread and blocks until it ends, only after the link has
        // been fetched.
        runBlocking { refreshCore() }
    }

    @Test fun launcherWithoutTokenShowsLoginForm() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher activity is resolved from the manifest rather than named directly, so the
        // test fails if the launcher entry points at another activity.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val login = Robolectric.buildActivity(cls, intent).setup().get()
        assertEquals(LoginActivity::class.java, login.javaClass)
        assertTrue(login.view<View>(R.id.etUsername).isShown && login.view<View>(R.id.etPassword).isShown)
        assertEquals("Log In", login.view<Button>(R.id.btnLogin).text.toString())
    }

    @Test fun storedTokenRefreshesThenRoutesToSetupOrMain() {
        signUp()
        // The user is cleared but the token stored by signUp is kept, so reaching SetupActivity
        // with Session.user set again comes from the stored token alone.
        Session.user = null
        launch(LoginActivity::class.java)
        // The assertion runs on the first route that appears, so a route to any other screen fails
        // there.
        waitUntil("route") { routedTo()?.also { assertEquals("SetupActivity", it) } != null }
        assertTrue(Session.user != null)
        pair()
        launch(LoginActivity::class.java)
        waitUntil("route") { routedTo()?.also { assertEquals("MainActivity", it) } != null }
    }

    @Test fun passwordLoginAndWrongPassword() {
        val user = signUp()
        SecureStore.clearSession()
        val a = launch(LoginActivity::class.java)
        // The username is padded with spaces, so the later successful login needs them trimmed.
        a.type(R.id.etUsername, " ${user.getString("username")} "); a.type(R.id.etPassword, "wrong-pass")
        a.click(R.id.btnLogin)
        waitUntil("error") { a.view<View>(R.id.loginError).isShown }
        assertTrue(a.text(R.id.loginError).endsWith("Username or password is incorrect"))
        // After the failed attempt the button must be enabled again so the user can retry.
        assertTrue(a.view<Button>(R.id.btnLogin).isEnabled)
        a.type(R.id.etPassword, "password123"); a.click(R.id.btnLogin)
        waitUntil("route") { routedTo() == "SetupActivity" }
        assertEquals("Log In", a.view<Button>(R.id.btnLogin).text.toString())
        assertTrue(SecureStore.token!!.isNotEmpty())
    }

    @Test fun createAccountRulesDuplicatesAndWelcome() {
        val taken = signUp()
        SecureStore.clearSession()
        val a = launch(CreateAccountActivity::class.java)
        // A three-character password shows the hint. The create click then fails with the
        // minimum-length line and leaves the button enabled. Ten characters hide the hint again.
        a.type(R.id.etPassword, "abc")
        assertTrue(a.view<View>(R.id.passHint).isShown)
        a.click(R.id.btnCreate)
        assertEquals("စကားဝှက် အနည်းဆုံး ၈ လုံး ရှိရပါမယ်", a.text(R.id.createError))
        assertTrue(a.view<Button>(R.id.btnCreate).isEnabled)
        a.type(R.id.etPassword, "longenough")
        assertFalse(a.view<View>(R.id.passHint).isShown)

        // nanoTime modulo 100000000 keeps at most eight digits: 123456789012345 gives 89012345, so
        // the name is new89012345.
        val id = "new${System.nanoTime() % 100000000}"
        // The existing user's email is reused with a new username first, then the username with a
        // new email. Each case expects its own error line.
        a.type(R.id.etName, "Aye"); a.type(R.id.etUsername, id); a.type(R.id.etEmail, taken.getString("email"))
        a.click(R.id.btnCreate)
        waitUntil("email line") { a.text(R.id.createError).contains("အီးမေးလ်") }
        a.type(R.id.etUsername, taken.getString("username")); a.type(R.id.etEmail, "$id@mail.example")
        a.click(R.id.btnCreate)
        waitUntil("username line") { a.text(R.id.createError).contains("Username") }

        a.type(R.id.etUsername, id); a.click(R.id.btnCreate)
        waitUntil("route") { routedTo() == "SetupActivity" }
        assertEquals(id, Session.user!!.getString("username"))
        val main = launch(MainActivity::class.java)
        idle()
        // MainActivity's view tree must contain the greeting with the display name typed above.
        assertTrue(texts(main.window.decorView).contains("Jarvis\nမင်္ဂလာပါ, Aye"))
    }

    @Test fun forgotPasswordShowsDoneLine() {
        val a = launch(ForgotActivity::class.java)
        a.type(R.id.etEmail, "someone@mail.example"); a.click(R.id.btnSend)
        waitUntil("done line") { a.view<View>(R.id.doneLine).isShown }
        StandIn.consoleLine(Regex("reset requested for someone@mail.example"))
    }

    @Test fun phoneCodeSignIn() {
        val a = launch(LoginActivity::class.java)
        a.click(R.id.btnPhone)
        assertTrue(a.view<View>(R.id.phoneForm).isShown && !a.view<View>(R.id.passwordForm).isShown)
        // nanoTime modulo 10000000 adds up to seven digits after +9599, so runs rarely share a
        // number.
        val phone = "+9599${System.nanoTime() % 10000000}"
        a.type(R.id.etPhone, phone); a.click(R.id.btnSendCode)
        waitUntil("code step") { a.view<View>(R.id.phoneStep2).isShown }
        assertTrue(a.view<View>(R.id.phoneTestChip).isShown)
        assertTrue(a.text(R.id.phoneSentLine).startsWith("Test mode"))
        assertFalse(a.view<Button>(R.id.btnResend).isEnabled)
        // The main looper's clock advances 61 seconds without real waiting. Resend must then be
        // enabled while the countdown still starts with 8:, so the code outlives the resend delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(a.view<Button>(R.id.btnResend).isEnabled)
        assertTrue(a.text(R.id.phoneCountdown).startsWith("Code သက်တမ်း: 8:"))

        val code = StandIn.consoleLine(Regex("phone code for ${Regex.escape(phone)}: (\\d{6})")).groupValues[1]
        val boxes = a.view<LinearLayout>(R.id.phoneBoxes)
        assertEquals(6, boxes.childCount)
        // Picks a six-digit guess certain to differ from the real code: 111111 when the code is
        // 000000, else 000000.
        fillBoxes(boxes, if (code == "000000") "111111" else "000000")
        a.click(R.id.btnVerifyPhone)
        waitUntil("code error") { a.text(R.id.phoneCodeError).endsWith("That code is wrong or expired - check it and try again") }
        fillBoxes(boxes, code); a.click(R.id.btnVerifyPhone)
        waitUntil("route") { routedTo() == "SetupActivity" }
    }

    @Test fun googleAndFacebookShowNotConfigured() {
        val login = launch(LoginActivity::class.java)
        // Google clicks are followed by idle() and Facebook clicks are not, so the Facebook line
        // is expected at once.
        login.click(R.id.btnGoogle); idle()
        assertTrue(login.text(R.id.loginError).startsWith("Google sign-in is not configured yet"))
        login.click(R.id.btnFacebook)
        assertTrue(login.text(R.id.loginError).startsWith("Facebook sign-in is not configured yet"))
        val create = launch(CreateAccountActivity::class.java)
        create.click(R.id.btnFacebook)
        assertTrue(create.text(R.id.createError).startsWith("Facebook sign-in is not configured yet"))
        create.click(R.id.btnGoogle); idle()
        assertTrue(create.text(R.id.createError).startsWith("Google sign-in is not configured yet"))
    }

    @Test fun setupVerifiesDownloadsAndPairsByTypedCode() {
        val user = signUp("Mya")
        runBlocking { refreshCore() }
        var s = launch(SetupActivity::class.java)
        assertEquals("မင်္ဂလာပါ, Mya", s.text(R.id.greet))
        assertTrue(s.view<View>(R.id.verifyStep).isShown && !s.view<View>(R.id.scanStep).isShown)
        s.click(R.id.btnResend)
        assertEquals("Sent ✓", s.view<Button>(R.id.btnResend).text.toString())
        verifyEmail(user.getString("email"))

        // A fresh SetupActivity launched after verification must open on the scan step.
        s = launch(SetupActivity::class.java)
        assertTrue(s.view<View>(R.id.scanStep).isShown)
        s.click(R.id.btnDownload)
        val url = Session.config!!.getString("windows_download_url")
        // Download must start an intent whose data is the config's windows_download_url, and Copy
        // link must put the same text on the clipboard.
        assertEquals(url, nextStarted()!!.dataString)
        s.click(R.id.btnCopyLink)
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(url, clip.primaryClip!!.getItemAt(0).text.toString())

        s.click(R.id.btnTyped)
        val boxes = s.view<LinearLayout>(R.id.codeBoxes)
        // Three characters, with the other boxes left as they are, must give the wrong-code line
        // at once, with no waiting.
        fillBoxes(boxes, "ABC"); s.click(R.id.btnPair)
        assertEquals("Code မှားပါတယ် — ပြန်စစ်ပြီး ထပ်ရိုက်ပါ", s.text(R.id.codeMsg))
        val code = StandIn.pairingCode("windows")
        // The real code is entered in lower case, so pairing must not depend on letter case.
        fillBoxes(boxes, code.lowercase()); s.click(R.id.btnPair)
        waitUntil("connected") { s.view<View>(R.id.btnStart).isShown }
        assertEquals("✓ Connected! Office-PC", s.text(R.id.waitLine))
        s.click(R.id.btnStart)
        assertEquals("MainActivity", routedTo())
        assertTrue(s.isFinishing)
    }

    @Test fun setupPairingErrorsAndLockout() {
        signUp(); verifyEmail(Session.user!!.getString("email"))
        val s = launch(SetupActivity::class.java)
        s.click(R.id.btnTyped)
        val boxes = s.view<LinearLayout>(R.id.codeBoxes)
        val used = StandIn.pairingCode("mac")
        // The code is spent through Api.pair before the screen submits it, so the screen must show
        // the expired line.
        runBlocking { Api.pair(used) }
        fillBoxes(boxes, used); s.click(R.id.btnPair)
        waitUntil("expired line") { s.text(R.id.codeMsg).startsWith("Code သက်တမ်း ကုန်သွားပါပြီ") }
        StandIn.offline = true
        fillBoxes(boxes, "ZZZZZZZZ"); s.click(R.id.btnPair)
        waitUntil("offline line") { s.text(R.id.codeMsg) == Errors.line("offline") }
        StandIn.offline = false
        // The boxes still hold ZZZZZZZZ from the offline try. The message is cleared before each
        // click so each check sees the line from that attempt.
        repeat(8) {
            s.view<TextView>(R.id.codeMsg).text = ""
            s.click(R.id.btnPair)
            waitUntil("wrong line") { s.text(R.id.codeMsg) == "Code မှားပါတယ် — ပြန်စစ်ပြီး ထပ်ရိုက်ပါ" }
        }
        // After those eight wrong tries, even a valid code gets the wait line at once, on both
        // codeMsg and scanMsg.
        fillBoxes(boxes, StandIn.pairingCode("windows")); s.click(R.id.btnPair)
        assertTrue(s.text(R.id.codeMsg).startsWith("ခဏ စောင့်ပေးပါ"))
        assertEquals(s.text(R.id.codeMsg), s.text(R.id.scanMsg))
    }

    @Test fun setupPairsByScannedQr() {
        signUp(); verifyEmail(Session.user!!.getString("email"))
        val s = launch(SetupActivity::class.java)
        s.click(R.id.btnScan)
        val started = shadowOf(s).nextStartedActivityForResult
        // Scan must start the barcode scanner's CaptureActivity for a result.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", started.intent.component!!.className)
        val code = StandIn.pairingCode("offline")
        // The result carries a leading space and a trailing newline, so the screen must trim it
        // before pairing.
        val result = Intent().putExtra("SCAN_RESULT", " $code\n")
        shadowOf(s).receiveResult(started.intent, Activity.RESULT_OK, result)
        waitUntil("connected") { s.view<View>(R.id.btnStart).isShown }
        assertEquals("✓ Connected! Home-PC", s.text(R.id.waitLine))
    }
}
