/*
 * Runs the chat screen: it loads recent messages into a RecyclerView through ChatAdapter, sends
 * typed, dictated or photographed input through Api, and appends local lines for the user's text
 * and for system notices. Each text send carries the selected lane and the current PC id from
 * Session. A send that fails as offline is stored in SecureStore.queueJson and replayed by
 * flushQueue the next time the view is created. Messages whose command is not in a terminal state
 * are polled on a main-thread Handler, which updates the card, refreshes the header on done and
 * opens the secure password dialog when the command waits for one.
 */
package com.jaldetor

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaldetor.databinding.DialogSecurePasswordBinding
import com.jaldetor.databinding.FragmentChatBinding
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** The chat main screen. Lanes (auto/command/ask), inline
 *  CommandCards via polling, secure-password card, photo/camera input,
 *  voice dictation (my-MM), camera help, and the offline outgoing queue. */
class ChatFragment : Fragment() {
    /**
     * Set only between onCreateView and onDestroyView; b unwraps it with !!, so a read after
     * onDestroyView nulls it throws.
     */
    private var _b: FragmentChatBinding? = null
    private val b get() = _b!!
    private lateinit var adapter: ChatAdapter
    /**
     * Main-looper Handler that schedules poll ticks; onDestroyView removes all its callbacks at
     * once.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Command ids being polled right now; add doubles as the duplicate check in pollCommand, and
     * removing an id stops that loop at its next reschedule check.
     */
    private val polling = mutableSetOf<String>()
    /**
     * Lane put into every text send unless sendText gets an override; the lane buttons set it to
     * "auto", "command" or "ask".
     */
    private var lane = "auto"
    /**
     * Id of the command whose password card is open, or whose upgrade prompt was shown, so
     * repeated awaiting_password ticks do not reopen it.
     */
    private var secureCardFor: String? = null

    // ---- pickers ----
    private val pickPhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { sendPhoto(it) }
    }
    /**
     * The camera result is a small in-memory Bitmap; null means the user backed out, and nothing
     * is sent.
     */
    private val takePhoto = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp ->
        bmp ?: return@registerForActivityResult
        // A timestamped name in the cache dir gives each capture its own file, with the same
        // naming that sendPhoto uses.
        val f = File(requireContext().cacheDir, "camera-help-${System.currentTimeMillis()}.jpg")
        // Writes JPEG at quality 85; use closes the stream before uploadPhoto reads the file.
        FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        uploadPhoto(f)
    }
    private val voice = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
        if (res.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // Only the first entry of EXTRA_RESULTS is taken; a missing or empty list leaves the draft
        // untouched.
        val text = res.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        if (!text.isNullOrEmpty()) {
            // Dictated text replaces the whole draft and is not sent until the user taps Send.
            b.etDraft.setText(text)
            SecureStore.draft = text
        }
    }

    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        _b = FragmentChatBinding.inflate(i, c, false)
        return b.root
    }

    override fun onViewCreated(v: View, s: Bundle?) {
        // The adapter's callbacks route card buttons to commandAction and proof taps to
        // showFullProof.
        adapter = ChatAdapter(
            lifecycleScope,
            onAction = { action, item, choice -> commandAction(action, item, choice) },
            onProofTap = { url -> showFullProof(url) },
        )
        b.thread.layoutManager = LinearLayoutManager(requireContext())
        b.thread.adapter = adapter
        renderHead()
        loadMessages()
        checkUpdateCard()

        // first-run welcome
        val prefs = requireContext().getSharedPreferences("md_local", Context.MODE_PRIVATE)
        // The flag is cleared before the welcome is added, so the welcome appears only once per
        // sign-up.
        if (prefs.getBoolean("just_signed_up", false)) {
            prefs.edit().putBoolean("just_signed_up", false).apply()
            // The greeting name prefers a non-empty display_name, then username, then an empty
            // string when there is no user.
            val who = Session.user?.optString("display_name")?.ifEmpty { null }
                ?: Session.user?.optString("username") ?: ""
            val welcome = JSONObject().put("author", "jarvis").put("body",
                "\u1019\u1004\u103a\u1039\u1002\u101c\u102c\u1015\u102b, $who \u2014 \u1000\u103b\u103d\u1014\u103a\u1010\u1031\u102c\u103a Jarvis \u1015\u102b\u104b \u101e\u1004\u1037\u103a AI \u1000 \u1021\u1001\u102f\u1015\u1032 \u1021\u1006\u1004\u103a\u101e\u1004\u1037\u103a \u1016\u103c\u1005\u103a\u1015\u102b\u1015\u103c\u102e\u104b \u1019\u1031\u1038\u1001\u103d\u1014\u103a\u1038\u1010\u103d\u1031 \u1001\u102f\u1015\u1032 \u1019\u1031\u1038\u101c\u102d\u102f\u1037\u101b\u1015\u102b\u1010\u101a\u103a \u2014 PC \u1001\u103b\u102d\u1010\u103a\u1010\u102c\u1000\u102d\u102f \u1014\u1031\u102c\u1000\u103a\u1019\u103e \u1021\u1031\u1038\u1021\u1031\u1038 \u101c\u102f\u1015\u103a\u101c\u102d\u102f\u1037\u101b\u1015\u102b\u1010\u101a\u103a\u104b")
            // The welcome exists only in the adapter; it is never sent through Api.
            addLocal(welcome)
        }

        // composer
        b.etDraft.setText(SecureStore.draft)
        // Every edit is saved to SecureStore.draft, which is restored into the field just above,
        // so unsent text survives leaving the screen.
        b.etDraft.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                SecureStore.draft = s?.toString() ?: ""
            }

            override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
            override fun onTextChanged(s: CharSequence?, st: Int, b2: Int, c: Int) {}
        })
        // Whitespace-only input sends nothing; the draft is cleared in both the field and
        // SecureStore before the send starts.
        b.btnSend.setOnClickListener {
            val t = b.etDraft.text.toString().trim()
            if (t.isEmpty()) return@setOnClickListener
            b.etDraft.text.clear()
            SecureStore.draft = ""
            sendText(t)
        }
        b.laneAuto.setOnClickListener { setLane("auto") }
        b.laneCommand.setOnClickListener { setLane("command") }
        b.laneAsk.setOnClickListener { setLane("ask") }
        // The starting lane can come from the "lane" argument, otherwise auto.
        setLane(arguments?.getString("lane") ?: "auto")

        b.pcPick.setOnClickListener {
            // With no PCs known, opens SetupActivity instead of the picker.
            if (Session.pcs.isEmpty()) {
                startActivity(Intent(requireContext(), SetupActivity::class.java)); return@setOnClickListener
            }
            // Labels keep the order of Session.pcs, so the tapped index picks the matching PC, and
            // the header is redrawn with its name.
            val labels = Session.pcs.map { (if (it.optBoolean("online")) "🟢 " else "⚪ ") + it.optString("name") }
            AlertDialog.Builder(requireContext()).setTitle("Choose PC")
                .setItems(labels.toTypedArray()) { _, idx ->
                    Session.pcId = Session.pcs[idx].optString("id"); renderHead()
                }.show()
        }
        // Switches to the plan tab only when hosted by MainActivity; otherwise the tap does
        // nothing.
        b.quotaPill.setOnClickListener {
            (activity as? MainActivity)?.selectTab("plan")
        }
        b.btnSettings.setOnClickListener {
            startActivity(Intent(requireContext(), SettingsActivity::class.java))
        }
        // Live view needs a current PC, a paid tier and an online PC, checked in that order; an
        // offline PC shows last_seen_text or a dash.
        b.btnLive.setOnClickListener {
            val pc = Session.curPc() ?: return@setOnClickListener
            if (!Session.isPaid()) { upgradePrompt(requireActivity(), "Pro"); return@setOnClickListener }
            if (!pc.optBoolean("online")) {
                AlertDialog.Builder(requireContext())
                    .setMessage("PC \u1021\u103d\u1014\u103a\u101c\u102d\u102f\u1004\u103a\u1038 \u1019\u101b\u103e\u102d\u101e\u1031\u1038\u1015\u102b \u2014 \u1014\u1031\u102c\u1000\u103a\u1006\u102f\u1036\u1038 \u1019\u103c\u1004\u103a\u101b\u1010\u102c: " + pc.optString("last_seen_text", "—"))
                    .setPositiveButton("OK", null).show()
                return@setOnClickListener
            }
            startActivity(Intent(requireContext(), LiveActivity::class.java)
                .putExtra("pc_id", pc.optString("id"))
                .putExtra("pc_name", pc.optString("name")))
        }
        b.btnCamera.setOnClickListener {
            // Item 0 takes a camera preview photo; item 1 opens the picker for any image type.
            AlertDialog.Builder(requireContext()).setTitle("Camera Help")
                .setItems(arrayOf("Take Photo", "Choose Photo")) { _, which ->
                    if (which == 0) takePhoto.launch(null) else pickPhoto.launch("image/*")
                }.show()
        }
        b.btnMic.setOnClickListener {
            // Voice command is a Pro feature — Free sees the upgrade wall.
            if (!Session.isPaid()) { upgradePrompt(requireActivity(), "Pro"); return@setOnClickListener }
            // Asks for free-form recognition with the my-MM language tag.
            val i = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, "my-MM")
            }
            // launch throws when no app can handle the intent; the user then gets a system line
            // instead of a crash.
            try { voice.launch(i) } catch (e: Exception) {
                addLocal(JSONObject().put("author", "system").put("body", "\u1021\u101e\u1036 \u1019\u1000\u103c\u102c\u1038\u101b\u1015\u102b \u2014 \u1015\u103c\u1014\u103a\u1005\u1019\u103a\u1038\u1000\u103c\u100a\u1037\u103a\u1015\u102b"))
            }
        }

        // Replays queued offline sends every time the view is created.
        flushQueue()
        // A "photo" argument holds a Uri string and is sent as though the user had picked it.
        arguments?.getString("photo")?.let { sendPhoto(Uri.parse(it)) }
    }

    // ---- lanes ----
    private fun setLane(l: String) {
        lane = l
        // The selected lane gets the first color and the others the second; a value outside the
        // three names highlights none but is still sent.
        fun paint(tv: android.widget.TextView, on: Boolean) =
            tv.setTextColor(if (on) 0xFF1B74E4.toInt() else 0xFF65676B.toInt())
        paint(b.laneAuto, l == "auto"); paint(b.laneCommand, l == "command"); paint(b.laneAsk, l == "ask")
    }

    private fun renderHead() {
        val pc = Session.curPc()
        b.pcPick.text = (pc?.optString("name") ?: "No PC") + " ▾"
        val sub = Session.sub
        val quota = sub?.optJSONObject("quota")
        val tier = Session.tier()
        // Free with a commands_limit shows what is left, clamped at zero: limit 20, used 23 gives
        // max(0, -3) and "Free · 0/20 left". Any other case shows only the tier name.
        b.quotaPill.text = when {
            tier == "free" && quota != null && quota.has("commands_limit") ->
                "Free · ${max(0, quota.optInt("commands_limit") - quota.optInt("commands_used"))}/${quota.optInt("commands_limit")} left"
            else -> when (tier) { "max" -> "Max"; "pro" -> "Pro"; else -> "Free" }
        }
    }

    private fun checkUpdateCard() {
        // With no newer version it returns at once, leaving the card as the layout set it.
        val newer = UpdateHelper.newerVersionAvailable() ?: return
        b.updateCard.visibility = View.VISIBLE
        b.updateWhatsNew.text = "${UpdateHelper.whatsNew()}\nVersion $newer"
        b.btnUpdateNow.setOnClickListener {
            lifecycleScope.launch {
                // The callback shows the progress bar and disables the button while the download
                // runs, so a second tap cannot start another.
                UpdateHelper.downloadAndInstall(requireActivity()) { on ->
                    b.updateProgress.visibility = if (on) View.VISIBLE else View.GONE
                    b.btnUpdateNow.isEnabled = !on
                }
            }
        }
    }

    // ---- messages ----
    fun addSystemLine(text: String) {
        addLocal(JSONObject().put("author", "system").put("body", text))
    }

    /**
     * Appends one item, notifies only that row and scrolls to the bottom.
     */
    fun addLocal(msg: JSONObject) {
        adapter.items.add(ChatItem(msg))
        adapter.notifyItemInserted(adapter.items.size - 1)
        b.thread.scrollToPosition(adapter.items.size - 1)
    }

    /**
     * Fetches the latest 60 messages; an empty result or any failure leaves the current items,
     * including local lines, as they are.
     */
    fun loadMessages() {
        lifecycleScope.launch {
            try {
                val r = Api.messages(60)
                val arr = r.optJSONArray("messages") ?: JSONArray()
                val items = (0 until arr.length()).map { ChatItem(arr.getJSONObject(it)) }
                if (items.isNotEmpty()) {
                    adapter.setItems(items)
                    b.thread.scrollToPosition(items.size - 1)
                    // Starts polling every command not yet done, failed or cancelled; ids already
                    // polled are skipped inside pollCommand.
                    items.forEach { it.command?.let { c -> if (c.optString("state") !in TERMINAL) pollCommand(c.optString("id")) } }
                }
            } catch (_: Exception) {}
        }
    }

    // ---- sending (text + offline queue) ----
    private fun clientId(): String =
        "c" + System.currentTimeMillis().toString(36) + (0..9999).random().toString(36)

    /** laneOverride: sends this message in the given lane instead of the
     *  currently selected one, without changing the selected lane. */
    fun sendText(text: String, laneOverride: String? = null) {
        val pc = Session.curPc()
        // client_id is "c" plus the epoch milliseconds and a random 0..9999, both in base 36 (at
        // most "7pr" for the random part); the body is built once, so a queued copy replays with
        // the same id.
        val body = JSONObject()
            .put("client_id", clientId())
            .put("lane", laneOverride ?: lane)
            .put("pc_id", pc?.optString("id") ?: JSONObject.NULL)
            .put("text", text)
        lifecycleScope.launch {
            try {
                val r = Api.send(body)
                val msg = r.optJSONObject("message") ?: r
                // A reply with a command adds the user line carrying that command, so the adapter
                // can draw its card, then starts polling; otherwise the user line, any non-empty
                // jarvis reply, then a reload.
                if (msg.has("command")) {
                    addLocal(JSONObject().put("author", "user").put("body", text)
                        .put("command", msg.optJSONObject("command")))
                    pollCommand(msg.optJSONObject("command")?.optString("id") ?: "")
                } else {
                    addLocal(JSONObject().put("author", "user").put("body", text))
                    if (msg.optString("author") == "jarvis" && msg.optString("body").isNotEmpty()) addLocal(msg)
                    loadMessages()
                }
            } catch (e: ApiException) {
                // Status 402 or a gate field opens the upgrade prompt for gate_tier, or Pro when
                // it is missing, and adds no line.
                if (e.status == 402 || e.data?.has("gate") == true) {
                    val tier = e.data?.optString("gate_tier")?.ifEmpty { null } ?: "Pro"
                    upgradePrompt(requireActivity(), tier)
                } else if (e.kind == "offline") {
                    val q = JSONArray(SecureStore.queueJson)
                    q.put(body)
                    SecureStore.queueJson = q.toString()
                    addLocal(JSONObject().put("author", "user").put("body", text))
                    addLocal(JSONObject().put("author", "system").put("body", "\u1001\u103b\u102d\u1010\u103a\u1006\u1000\u103a\u1019\u103e\u102f \u1005\u1031\u102c\u1004\u1037\u103a\u1014\u1031\u1015\u102b\u1010\u101a\u103a\u2026"))
                } else {
                    addLocal(JSONObject().put("author", "user").put("body", text))
                    addLocal(JSONObject().put("author", "system").put("body", Errors.line(e.kind)))
                }
            } catch (_: Exception) {
                // Errors other than ApiException show only the generic line, without echoing the
                // text.
                addLocal(JSONObject().put("author", "system").put("body", Errors.line("generic")))
            }
        }
    }

    private fun flushQueue() {
        // A queue that fails to parse counts as empty.
        val q = try { JSONArray(SecureStore.queueJson) } catch (e: Exception) { JSONArray() }
        if (q.length() == 0) return
        // The queue is emptied before sending, and each failed item is appended back after
        // rereading the stored queue, so sent items are not repeated and sends queued meanwhile
        // are kept.
        SecureStore.queueJson = "[]"
        lifecycleScope.launch {
            for (i in 0 until q.length()) {
                // Items are sent one at a time, in order; a failure of any kind puts that item
                // back.
                try { Api.send(q.getJSONObject(i)) }
                catch (e: Exception) {
                    val again = JSONArray(SecureStore.queueJson); again.put(q.getJSONObject(i))
                    SecureStore.queueJson = again.toString()
                }
            }
            // Reloads once after every item has been tried.
            loadMessages()
        }
    }

    // ---- command status (polling) ----
    private val TERMINAL = listOf("done", "failed", "cancelled")

    fun pollCommand(id: String) {
        // Empty ids are ignored, and add returns false for an id already polled, so a second call
        // never starts a second loop.
        if (id.isEmpty() || !polling.add(id)) return
        // Each tick fetches the state once and schedules the next tick itself.
        fun tick() {
            lifecycleScope.launch {
                var continueLoop = true
                try {
                    val r = Api.command(id)
                    val c = r.optJSONObject("command") ?: r
                    adapter.updateCommand(c)
                    val state = c.optString("state")
                    // A terminal state removes the id and stops the loop; done also calls
                    // refreshCore and renderHead so the quota pill updates.
                    if (state in TERMINAL) {
                        polling.remove(id); continueLoop = false
                        if (state == "done") { refreshCore(); renderHead() }
                    } else if (c.optBoolean("needs_password") && state == "awaiting_password") {
                        openSecureCard(c)
                    }
                } catch (_: Exception) {}
                // A failed fetch still reschedules; the loop continues every 2000 ms only while
                // the id is in polling, which onDestroyView clears.
                if (continueLoop && id in polling) handler.postDelayed({ tick() }, 2000)
            }
        }
        // The first tick runs 1200 ms after the call, later ones 2000 ms after each tick's request
        // returns.
        handler.postDelayed({ tick() }, 1200)
    }

    private fun commandAction(action: String, item: ChatItem, choice: String?) {
        // Items without a command ignore card actions.
        val cmd = item.command ?: return
        val id = cmd.optString("id")
        lifecycleScope.launch {
            try {
                when (action) {
                    "confirm" -> Api.confirm(id)
                    "cancel" -> Api.cancelCmd(id)
                    "clarify" -> Api.clarify(id, choice ?: "")
                    "retry" -> { sendText(item.msg.optString("body"), "command"); return@launch }
                }
            } catch (_: Exception) {}
            // Polling restarts so the card shows the new state; if the loop is still running,
            // pollCommand returns at once. Retry resends the body in the command lane without
            // changing the selected lane and skips this.
            pollCommand(id)
        }
    }

    // ---- secure password card ----
    fun openSecureCard(cmd: JSONObject) {
        val id = cmd.optString("id")
        // A command stays in awaiting_password across many poll ticks. This check stops a new
        // dialog or upgrade prompt opening on each tick; secureCardFor is cleared only by Cancel
        // or Send.
        if (secureCardFor == id) return
        secureCardFor = id
        // A free user gets the upgrade prompt instead; secureCardFor is already set, so later
        // ticks for this id do not prompt again.
        if (!Session.isPaid()) { upgradePrompt(requireActivity(), "Pro"); return }
        val dl = DialogSecurePasswordBinding.inflate(layoutInflater)
        // The target falls back to "the login" when missing and is passed back to securePassword
        // as shown.
        val target = cmd.optString("password_target", "the login")
        val pcname = Session.curPc()?.optString("name") ?: ""
        dl.spTarget.text = "$target · $pcname"

        // Not cancelable, so only Cancel or Send closes it, and both clear secureCardFor.
        val dialog = AlertDialog.Builder(requireContext()).setView(dl.root).setCancelable(false).create()
        // The password field is cleared before the dialog goes away.
        dl.spCancel.setOnClickListener { dl.spPassword.text.clear(); secureCardFor = null; dialog.dismiss() }
        dl.spSend.setOnClickListener {
            val pw = dl.spPassword.text.toString()
            val save = dl.spSave.isChecked
            lifecycleScope.launch {
                // The dialog closes and polling resumes whether or not the request succeeded; the
                // system line says which, and a command still waiting opens the card again.
                var line = "Password filled via Secure Card"
                // An ApiException swaps the success line for the mapped error line; the dialog
                // still closes.
                try { Api.securePassword(id, pw, save, target) } catch (e: ApiException) { line = Errors.line(e.kind) }
                dl.spPassword.text.clear(); secureCardFor = null
                dialog.dismiss()
                addLocal(JSONObject().put("author", "system").put("body", line))
                // Resumes polling; if the loop is still running, this returns at once.
                pollCommand(id)
            }
        }
        dialog.show()
    }

    // ---- full-size proof image, fetched through the API and shown in a dialog ----
    private fun showFullProof(url: String) {
        lifecycleScope.launch {
            // A null bitmap shows nothing.
            val bmp = Api.fetchBitmap(url) ?: return@launch
            val img = ImageView(requireContext()).apply { setImageBitmap(bmp) }
            AlertDialog.Builder(requireContext()).setView(img).setPositiveButton("Close", null).show()
        }
    }

    // ---- photo / camera help ----
    private fun sendPhoto(uri: Uri) {
        val f = File(requireContext().cacheDir, "camera-help-${System.currentTimeMillis()}.jpg")
        // Copies the picked content into a cache file so the upload works from a plain File with
        // the same naming as camera captures.
        requireContext().contentResolver.openInputStream(uri)?.use { ins ->
            FileOutputStream(f).use { ins.copyTo(it) }
        }
        uploadPhoto(f)
    }

    private fun uploadPhoto(f: File) {
        lifecycleScope.launch {
            try {
                // The PC id is null when no PC is selected.
                val r = Api.sendPhoto(f, Session.curPc()?.optString("id"))
                val msg = r.optJSONObject("message")
                // A returned message is appended directly; otherwise the thread reloads to pick it
                // up.
                if (msg != null) addLocal(msg) else loadMessages()
            } catch (e: ApiException) {
                // Only an ApiException shows an error line.
                addLocal(JSONObject().put("author", "system").put("body", Errors.line(e.kind)))
            }
        }
    }

    override fun onDestroyView() {
        // Removes every pending tick; clearing polling stops ticks whose fetch is in flight from
        // rescheduling; the binding is released after super.
        handler.removeCallbacksAndMessages(null)
        polling.clear()
        super.onDestroyView()
        _b = null
    }
}
