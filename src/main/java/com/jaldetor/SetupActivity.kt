/*
 * Walks a signed-in user through linking a PC. It greets them from Session.user and shows either
 * an email-verification step or the scan step, depending on the email_verified flag. It also
 * offers the PC download link. The user then supplies an eight-character pairing code, either from
 * a QR scan or from eight typed boxes. Both paths end in submitCode, which limits attempts, calls
 * Api.pair and refreshes session state; once Session.pcs is non-empty, the start button hands off
 * to MainActivity.
 */
package com.jaldetor

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.jaldetor.databinding.ActivitySetupBinding
import kotlinx.coroutines.launch

class SetupActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySetupBinding
    private val codeBoxes = mutableListOf<EditText>()
    /**
     * Counts consecutive ApiException failures; it is cleared on a successful pair and when a lock
     * begins.
     */
    private var failures = 0
    /**
     * Epoch-millisecond deadline before which submissions are refused; 0 means no lock.
     */
    private var lockUntil = 0L

    /**
     * Registered as a field so it exists before the activity starts; a cancelled scan gives null
     * contents and is ignored.
     */
    private val scanLauncher = registerForActivityResult(ScanContract()) { r ->
        val raw = r.contents ?: return@registerForActivityResult
        // take the first 8-character code in the scanned text, else the whole trimmed text
        val m = Regex("[A-Za-z0-9]{8}").find(raw)
        // For scanned text "pair:AB12cd34x" the regex matches "AB12cd34", which is sent as
        // "AB12CD34"; text with no eight-character alphanumeric run is sent whole.
        submitCode((m?.value ?: raw.trim()).uppercase())
    }

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        binding = ActivitySetupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // optString returns "" for a missing key, so a blank display_name falls back to username,
        // and a null user gives "".
        val name = Session.user?.optString("display_name")?.takeIf { it.isNotEmpty() }
            ?: Session.user?.optString("username") ?: ""
        binding.greet.text = "မင်္ဂလာပါ, $name"

        // Show the email-verification step only when the user's email is not verified.
        val needsVerify = Session.user?.let { !it.optBoolean("email_verified", true) } ?: false
        binding.verifyStep.visibility = if (needsVerify) View.VISIBLE else View.GONE
        binding.scanStep.visibility = if (needsVerify) View.GONE else View.VISIBLE

        binding.btnResend.setOnClickListener {
            lifecycleScope.launch {
                // Errors are swallowed, and the label changes to "Sent ✓" immediately, whatever
                // the call's outcome.
                try { Api.resendVerification() } catch (_: Exception) {}
            }
            binding.btnResend.text = "Sent ✓"
        }

        // Open or copy the Windows download link.
        binding.btnDownload.setOnClickListener {
            // Uses the built-in URL when config is null or the key is empty; the copy button below
            // repeats the same lookup.
            val url = Session.config?.optString("windows_download_url")?.takeIf { it.isNotEmpty() }
                ?: "https://downloads.example/windows"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        binding.btnCopyLink.setOnClickListener {
            val url = Session.config?.optString("windows_download_url")?.takeIf { it.isNotEmpty() }
                ?: "https://downloads.example/windows"
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("DeskLink PC download", url))
            binding.btnCopyLink.text = "Copied ✓"
        }

        // Scan the QR code shown on the PC.
        binding.btnScan.setOnClickListener {
            val opts = ScanOptions()
                .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                .setPrompt("Scan the QR on Your PC")
                .setBeepEnabled(false)
            scanLauncher.launch(opts)
        }

        // Enter Code manually.
        binding.btnTyped.setOnClickListener { binding.codeWrap.visibility = View.VISIBLE }
        buildCodeBoxes()
        binding.btnPair.setOnClickListener {
            // Empty boxes add nothing, so a partly filled code is shorter than 8 and is rejected
            // locally without calling the API.
            submitCode(codeBoxes.joinToString("") { it.text.toString() }.uppercase())
        }

        binding.btnStart.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java)); finish()
        }

        // A user who already has a paired PC sees the confirmation at once.
        if (Session.pcs.isNotEmpty()) showPaired()
    }

    /** 8 single-character boxes split 4-dash-4 for typed entry. */
    private fun buildCodeBoxes() {
        binding.codeBoxes.removeAllViews(); codeBoxes.clear()
        for (i in 0 until 8) {
            // The dash goes into the layout before box 4 but not into codeBoxes, so list index i
            // always matches box i.
            if (i == 4) { // dash between the two halves
                val dash = TextView(this); dash.text = "-"; dash.textSize = 22f
                binding.codeBoxes.addView(dash)
            }
            val et = EditText(this).apply {
                // Sizes and margins are raw pixels, not density-scaled.
                layoutParams = LinearLayout.LayoutParams(110, 150).apply { setMargins(4, 0, 4, 0) }
                textSize = 22f; gravity = Gravity.CENTER
                inputType = android.text.InputType.TYPE_CLASS_TEXT or
                        android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                filters = arrayOf(android.text.InputFilter.LengthFilter(1))
                addTextChangedListener(object : android.text.TextWatcher {
                    override fun afterTextChanged(s: android.text.Editable?) {
                        // Typing a character moves focus forward; the last box keeps focus, and
                        // deleting does not move back.
                        if (s?.length == 1 && i < 7) codeBoxes[i + 1].requestFocus()
                    }
                    override fun beforeTextChanged(a: CharSequence?, s: Int, c: Int, x: Int) {}
                    override fun onTextChanged(a: CharSequence?, s: Int, b: Int, c: Int) {}
                })
            }
            codeBoxes.add(et); binding.codeBoxes.addView(et)
        }
    }

    private fun submitCode(code: String) {
        // The lock is checked before the length, so any attempt during a lock only shows the wait
        // message and does not count as a failure.
        if (System.currentTimeMillis() < lockUntil) {
            binding.codeMsg.text = "ခဏ စောင့်ပေးပါ — 1 မိနစ် ပြည့်ရင် ပြန်ရိုက်နိုင်ပါပြီ"
            binding.scanMsg.text = binding.codeMsg.text; return
        }
        if (code.length < 8) {
            binding.codeMsg.text = "Code မှားပါတယ် — ပြန်စစ်ပြီး ထပ်ရိုက်ပါ"; return
        }
        lifecycleScope.launch {
            try {
                Api.pair(code)
                failures = 0
                refreshCore()
                if (Session.pcs.isNotEmpty()) showPaired()
                else Toast.makeText(this@SetupActivity, "Paired ✓", Toast.LENGTH_SHORT).show()
            } catch (e: ApiException) {
                failures++
                if (failures >= 10) { lockUntil = System.currentTimeMillis() + 60000; failures = 0 }
                val msg = when {
                    // A code counts as expired if kind is "expired" or the message mentions
                    // "expired"; otherwise offline errors get their own line and everything else
                    // is reported as a wrong code.
                    e.kind != "expired" && !(e.message ?: "").contains("expired", ignoreCase = true) ->
                        if (e.kind == "offline") Errors.line("offline") else "Code မှားပါတယ် — ပြန်စစ်ပြီး ထပ်ရိုက်ပါ"
                    else -> "Code သက်တမ်း ကုန်သွားပါပြီ — PC မှာ [New Code] နှိပ်ပြီး QR အသစ်ကို scan လုပ်ပါ"
                }
                binding.codeMsg.text = msg; binding.scanMsg.text = msg
            } catch (e: Exception) {
                // Non-API exceptions neither count toward the lock nor update scanMsg.
                binding.codeMsg.text = Errors.line("generic")
            }
        }
    }

    /** Show the success confirmation and the start button. */
    private fun showPaired() {
        // Only the first paired PC is named.
        binding.waitLine.text = "✓ Connected! ${Session.pcs.firstOrNull()?.optString("name").orEmpty()}"
        binding.btnStart.visibility = View.VISIBLE
    }
}
