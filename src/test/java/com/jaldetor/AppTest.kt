package com.jaldetor

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaldetor.stubs.KeystoreStandIn
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The stand-in server from stubs/, reached through a switchable local relay (for offline runs). */
object StandIn {
    val console = mutableListOf<String>()
    private val open = mutableListOf<Socket>()
    /** While offline, the relay refuses every connection and drops the ones it carried. */
    @Volatile var offline = false
        set(v) { field = v; if (v) synchronized(open) { open.forEach { runCatching { it.close() } }; open.clear() } }
    private var started = false

    fun ensure() {
        if (started) return
        started = true
        val port = ServerSocket(0).use { it.localPort }
        val proc = ProcessBuilder("python3", "stubs/server.py", port.toString()).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { proc.destroy() })
        thread(isDaemon = true) { proc.inputStream.bufferedReader().forEachLine { synchronized(console) { console.add(it) } } }
        val relay = ServerSocket(0)
        thread(isDaemon = true) {
            while (true) {
                val client = relay.accept()
                if (offline) { client.close(); continue }
                thread(isDaemon = true) {
                    try {
                        val server = Socket("127.0.0.1", port)
                        synchronized(open) { open.add(client); open.add(server) }
                        thread(isDaemon = true) { runCatching { server.getInputStream().copyTo(client.getOutputStream()) }; client.close() }
                        runCatching { client.getInputStream().copyTo(server.getOutputStream()) }; server.close()
                    } catch (e: Exception) { client.close() }
                }
            }
        }
        System.setProperty("jaldetor.api", "http://127.0.0.1:${relay.localPort}/api")
        consoleLine(Regex("\\[server] stand-in API"))
    }

    /** The newest console line that matches, waiting for it to be printed. */
    fun consoleLine(re: Regex): MatchResult {
        repeat(200) {
            synchronized(console) { console.lastOrNull { re.containsMatchIn(it) } }?.let { return re.find(it)!! }
            Thread.sleep(25)
        }
        throw AssertionError("the stand-in printed no line like $re")
    }

    fun pairingCode(kind: String) = consoleLine(Regex("pairing code (\\w{8}) for .* \\($kind,")).groupValues[1]
}

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        @BeforeClass @JvmStatic fun device() { KeystoreStandIn.install(); StandIn.ensure() }
    }

    val app get() = RuntimeEnvironment.getApplication()

    @Before fun signedOut() {
        StandIn.offline = false
        SecureStore.clearSession()
        Session.user = null; Session.sub = null; Session.config = null; Session.pcs = emptyList(); Session.pcId = null
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper's clock run on by a tenth of a second while the calls to the stand-in finish. */
    fun tick() { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(25) }

    fun waitUntil(what: String, cond: () -> Boolean) {
        repeat(400) { tick(); if (cond()) return }
        fail("timed out waiting for $what")
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    /** Every visible text under a view, one per line. */
    fun texts(v: View): String = when {
        !v.isShown -> ""
        v is ViewGroup -> (0 until v.childCount).map { texts(v.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString("\n")
        v is TextView -> v.text.toString()
        else -> ""
    }

    /** A visible button under a view whose text starts with the label. */
    fun button(v: View, label: String): View {
        fun find(x: View): View? = when {
            !x.isShown -> null
            x is TextView && x.text.toString().startsWith(label) -> x
            x is ViewGroup -> (0 until x.childCount).firstNotNullOfOrNull { find(x.getChildAt(it)) }
            else -> null
        }
        return find(v) ?: throw AssertionError("no \"$label\" in:\n${texts(v)}")
    }

    private var seq = 0

    /** A new account signed in the way the app signs in: token stored, session user kept. */
    fun signUp(name: String = "user"): JSONObject = runBlocking {
        val id = "$name${System.nanoTime() % 1_000_000_000}${seq++}"
        val res = Api.register(JSONObject().put("username", id).put("email", "$id@mail.example")
            .put("password", "password123").put("display_name", name))
        SecureStore.token = res.optString("token"); Session.user = res.optJSONObject("user"); Session.persistUser()
        res.getJSONObject("user")
    }

    /** Pairs one of the stand-in's PCs (windows, offline or mac) with the code it printed. */
    fun pair(kind: String = "windows") = runBlocking { Api.pair(StandIn.pairingCode(kind)); refreshCore() }
}
