/*
 * Shows one PC from the session and lets the user rename it, open chat with it selected, view its
 * live screen, or revoke it. onCreate picks the PC by the "pc_id" extra and stores it in pc.
 * render() redraws every view from that object, so actions that change the PC update pc or the
 * session and then render again or close the screen. Rename and revoke run in lifecycleScope and
 * report ApiException kinds through toastErr.
 */
package com.jaldetor

import android.app.AlertDialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jaldetor.databinding.ActivityPcDetailBinding
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * PC management: rename, revoke/disconnect, and for a Mac PC its permission statuses
 * with "Open This Setting" deep links.
 */
class PcDetailActivity : AppCompatActivity() {

    lateinit var b: ActivityPcDetailBinding
    var pc: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityPcDetailBinding.inflate(layoutInflater)
        setContentView(b.root)

        val pcId = intent.getStringExtra("pc_id")
        // If the extra is missing or matches no PC in Session.pcs, the current session PC is used
        // instead. If that is null too, render() changes nothing and rename, live view and revoke
        // return early.
        pc = Session.pcs.firstOrNull { it.optString("id") == pcId } ?: Session.curPc()
        render()

        b.btnSaveName.setOnClickListener {
            val cur = pc ?: return@setOnClickListener
            lifecycleScope.launch {
                try {
                    val res = Api.renamePc(cur.optString("id"), b.etRename.text.toString().trim())
                    // The old object is kept when the response has no "pc". On a failed call the
                    // old name stays on screen and the error is shown.
                    res.optJSONObject("pc")?.let { pc = it }
                    // render() draws from pc, not from Session.pcs, so the name the server
                    // returned shows right after refreshCore() completes.
                    refreshCore(); render()
                } catch (e: ApiException) { toastErr(this@PcDetailActivity, e.kind) }
            }
        }

        // "Command this PC" opens the chat tab with this PC already selected.
        b.btnCommand.setOnClickListener {
            // Session.pcId is set before MainActivity starts. finish() takes this screen off the
            // back stack, so Back does not return here.
            pc?.let { Session.pcId = it.optString("id") }
            startActivity(android.content.Intent(this, MainActivity::class.java).putExtra("tab", "chat"))
            finish()
        }

        // View Live Screen: paid feature, works only while the PC is online.
        b.btnLive.setOnClickListener {
            val cur = pc ?: return@setOnClickListener
            // The paid check comes before the online check, so a free user gets the upgrade prompt
            // even when the PC is online.
            if (!Session.isPaid()) { upgradePrompt(this, "Pro"); return@setOnClickListener }
            if (!cur.optBoolean("online")) {
                AlertDialog.Builder(this)
                    .setMessage("PC အွန်လိုင်း မရှိသေးပါ — နောက်ဆုံး မြင်ရတာ: ${cur.optString("last_seen_text", "—")}")
                    .setPositiveButton("OK", null).show()
                return@setOnClickListener
            }
            startActivity(
                android.content.Intent(this, LiveActivity::class.java)
                    .putExtra("pc_id", cur.optString("id"))
                    .putExtra("pc_name", cur.optString("name"))
            )
        }

        b.btnRevoke.setOnClickListener {
            val cur = pc ?: return@setOnClickListener
            AlertDialog.Builder(this)
                .setMessage("ဒီ PC ကို ဖြုတ်ရင် ဒီ PC ကနေ ချက်ချင်း ချိတ်ဆက်မှု ပြတ်သွားပါမယ်။ ပြန်ချိတ်ချင်ရင် ကုဒ် အသစ်နဲ့ ပြန်ချိတ်ရပါမယ်။")
                .setPositiveButton("Disconnect") { _, _ ->
                    lifecycleScope.launch {
                        try {
                            Api.revokePc(cur.optString("id"))
                            // The screen refreshes and closes only once the server has revoked the PC.
                            refreshCore(); finish()
                        } catch (e: ApiException) { toastErr(this@PcDetailActivity, e.kind) }
                    }
                }
                .setNegativeButton("Cancel", null).show()
        }
    }

    /**
     * Fills the header, status line, metadata and rename field from pc, then rebuilds the
     * permission card from scratch. Example: paired_at "x" and agent_version "1.2" give "Paired x
     * · Agent v1.2".
     */
    fun render() {
        val cur = pc ?: return
        b.pcName.text = cur.optString("name")
        b.pcStatus.text = if (cur.optBoolean("online")) "🟢 Online · just now"
        else "⚪ Offline · last seen ${cur.optString("last_seen_text", "—")}"
        b.pcMeta.text = (if (cur.optString("paired_at").isNotEmpty()) "Paired ${cur.optString("paired_at")} · " else "") +
            (if (cur.optString("agent_version").isNotEmpty()) "Agent v${cur.optString("agent_version")}" else "")
        // The field is reset to the stored name on every render, which discards any unsaved edit.
        b.etRename.setText(cur.optString("name"))

        val perms = cur.optJSONArray("permissions")
        // The card appears only for os "mac" when a permissions array is present. In every other
        // case it is hidden.
        if (cur.optString("os") == "mac" && perms != null) {
            b.permCard.visibility = android.view.View.VISIBLE
            // Clearing first keeps repeated renders from stacking duplicate rows.
            b.permCard.removeAllViews()
            b.permCard.addView(bodyText("Permissions", 16f))
            for (i in 0 until perms.length()) {
                val p = perms.getJSONObject(i)
                val row = android.widget.LinearLayout(this).apply {
                    orientation = android.widget.LinearLayout.HORIZONTAL
                    addView(bodyText(p.optString("name")).apply {
                        // A width of 0 with weight 1 lets the permission name fill whatever space
                        // the status text or button leaves.
                        layoutParams = android.widget.LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    })
                    if (p.optBoolean("granted")) addView(bodyText("✓ Granted").apply { layoutParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT })
                    else addView(bodyBtn("Open This Setting").apply {
                        layoutParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                        setOnClickListener {
                            val link = p.optString("deep_link")
                            // An empty deep_link makes the button do nothing. If starting the link
                            // throws, for example because no app handles it, the exception is
                            // swallowed.
                            if (link.isNotEmpty()) try {
                                startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link)))
                            } catch (_: Exception) {}
                        }
                    })
                }
                b.permCard.addView(row)
            }
        } else b.permCard.visibility = android.view.View.GONE
    }
}
