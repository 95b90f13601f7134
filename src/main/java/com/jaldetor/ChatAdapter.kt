/*
 * Shows chat items in a RecyclerView as either plain text bubbles or command cards. Which one is
 * used depends on whether the item carries a command. A command card is rebuilt from its command
 * JSON on every bind: state lines, error line, proof image or text, action buttons and clarifying
 * choices. Taps are not handled here but passed to the onAction and onProofTap callbacks. Proof
 * images load in coroutines launched on the supplied scope, and updateCommand swaps one card's
 * command in place by id.
 */
package com.jaldetor

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldetor.databinding.ItemBubbleBinding
import com.jaldetor.databinding.ItemCommandBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * The scope is held for the adapter's lifetime and a new proof fetch is launched in it on each
 * bind of a finished card with a proof URL.
 */
class ChatAdapter(
    private val scope: CoroutineScope,
    private val onAction: (action: String, item: ChatItem, choice: String?) -> Unit,
    private val onProofTap: (url: String) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The live backing list, not a snapshot. */
    val items = mutableListOf<ChatItem>()

    /**
     * Replaces the whole contents and redraws everything; code that edits items directly must call
     * a notify method itself.
     */
    fun setItems(list: List<ChatItem>) { items.clear(); items.addAll(list); notifyDataSetChanged() }

    /** Patch the command payload of the item with the matching id, then rebind. */
    fun updateCommand(cmd: JSONObject) {
        // Only the first matching item is changed, and items without a command never match because
        // their null id is compared to a string.
        val idx = items.indexOfFirst { it.command?.optString("id") == cmd.optString("id") }
        if (idx >= 0) {
            val old = items[idx]
            // The message is copied through its JSON text so the old item's object is left
            // untouched; the new command replaces the old one whole rather than merging fields.
            val newMsg = JSONObject(old.msg.toString())
            newMsg.put("command", cmd)
            items[idx] = ChatItem(newMsg)
            notifyItemChanged(idx)
        }
    }

    /**
     * Type 1 means command card and 0 means bubble; onCreateViewHolder must use the same numbers.
     */
    override fun getItemViewType(position: Int): Int = if (items[position].isCommand) 1 else 0
    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inf = LayoutInflater.from(parent.context)
        return if (viewType == 1) CommandVH(ItemCommandBinding.inflate(inf, parent, false))
        else BubbleVH(ItemBubbleBinding.inflate(inf, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is BubbleVH) holder.bind(item)
        else if (holder is CommandVH) holder.bind(item)
    }

    inner class BubbleVH(private val b: ItemBubbleBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(item: ChatItem) {
            val who = item.msg.optString("author")
            val body = item.msg.optString("body")
            // Bubbles from "jarvis" get a name line before the body, for example "Jarvis\nhello".
            b.bubbleText.text = if (who == "jarvis") "Jarvis\n$body" else body
            // The cast needs the bubble's parent to be a LinearLayout. Every branch sets gravity,
            // background and text colour so a recycled view keeps nothing from its last item.
            val lp = b.bubbleText.layoutParams as LinearLayout.LayoutParams
            when (who) {
                "user" -> { lp.gravity = Gravity.END; b.bubbleText.setBackgroundColor(0xFF1B74E4.toInt()); b.bubbleText.setTextColor(0xFFFFFFFF.toInt()) }
                "system" -> { lp.gravity = Gravity.CENTER; b.bubbleText.setBackgroundColor(Color.TRANSPARENT); b.bubbleText.setTextColor(0xFF65676B.toInt()) }
                else -> { lp.gravity = Gravity.START; b.bubbleText.setBackgroundColor(0xFFF5F6F7.toInt()); b.bubbleText.setTextColor(0xFF1C1E21.toInt()) }
            }
            // Setting the params back is what makes the changed gravity take effect.
            b.bubbleText.layoutParams = lp
        }
    }

    inner class CommandVH(private val b: ItemCommandBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(item: ChatItem) {
            // Command views are only made for items whose isCommand is true, which uses the same
            // null check, so this return is not expected to be hit.
            val c = item.command ?: return
            b.cmdText.text = item.msg.optString("body")
            val state = c.optString("state")
            // status trail: render each state as a line.
            val sb = StringBuilder()
            // A non-empty trail shows one line per past state, such as understood then running;
            // otherwise only the current state is shown.
            val trail = c.optJSONArray("trail")
            if (trail != null && trail.length() > 0) {
                for (i in 0 until trail.length()) {
                    sb.append(stateLine(trail.getJSONObject(i))).append("\n")
                }
            } else {
                sb.append(stateLine(c))
            }
            // Trim drops the newline left after the last trail line.
            b.cmdState.text = sb.toString().trim()

            // error
            if (state == "failed") {
                b.cmdError.visibility = View.VISIBLE
                // A failed command without an error_kind is shown as "generic".
                b.cmdError.text = Errors.line(c.optString("error_kind", "generic"))
            } else b.cmdError.visibility = View.GONE

            // proof: thumbnail (tap to open) + proof text when done, or "proof missing"
            val proofUrl = c.optString("proof_url")
            val proofText = c.optString("proof_text")
            // The view keeps the URL of its current item, so a fetch that ends after a rebind is dropped.
            b.cmdProof.tag = proofUrl
            if (state == "done") {
                if (proofUrl.isNotEmpty()) {
                    b.cmdProof.visibility = View.VISIBLE
                    // Clearing first stops a recycled view from showing the previous item's image
                    // while the new one loads.
                    b.cmdProof.setImageBitmap(null)
                    scope.launch {
                        val bmp = Api.fetchBitmap(proofUrl)
                        // The bitmap is applied only if the view is still bound to this URL.
                        if (bmp != null && b.cmdProof.tag == proofUrl) b.cmdProof.setImageBitmap(bmp)
                    }
                    b.cmdProof.setOnClickListener { onProofTap(proofUrl) }
                } else b.cmdProof.visibility = View.GONE
            } else b.cmdProof.visibility = View.GONE

            // Proof text wins over the proof_missing notice when both are present, and neither
            // shows unless the state is done.
            if (state == "done" && proofText.isNotEmpty()) {
                b.cmdProofText.visibility = View.VISIBLE
                b.cmdProofText.text = proofText
            } else if (state == "done" && c.optBoolean("proof_missing")) {
                b.cmdProofText.visibility = View.VISIBLE
                b.cmdProofText.text = "\u1015\u102f\u1036\u101b\u102d\u1015\u103a \u1019\u101b\u1015\u102b \u2014 \u1021\u101c\u102f\u1015\u103a \u1015\u103c\u102e\u1038\u1015\u102b\u1015\u103c\u102e"
            } else b.cmdProofText.visibility = View.GONE

            // confirm / cancel / retry buttons by state
            val needsConfirm = state == "awaiting_confirm"
            b.btnConfirm.visibility = if (needsConfirm) View.VISIBLE else View.GONE
            b.btnCancel.visibility = if (needsConfirm) View.VISIBLE else View.GONE
            b.btnRetry.visibility = if (state == "failed") View.VISIBLE else View.GONE
            // Listeners are set on each bind even when hidden, and each one captures the item
            // bound at that time.
            b.btnConfirm.setOnClickListener { onAction("confirm", item, null) }
            b.btnCancel.setOnClickListener { onAction("cancel", item, null) }
            b.btnRetry.setOnClickListener { onAction("retry", item, null) }

            // clarifying question + tappable alternatives
            b.cmdClarify.removeAllViews()
            val clarify = c.optJSONObject("clarify")
            if (clarify != null && state == "clarifying") {
                b.cmdClarify.visibility = View.VISIBLE
                val q = TextView(b.root.context)
                q.text = clarify.optString("question")
                b.cmdClarify.addView(q)
                val opts = clarify.optJSONArray("options")
                if (opts != null) {
                    for (i in 0 until opts.length()) {
                        // Each option becomes a button that sends its own text as the choice with
                        // the "clarify" action.
                        val choice = opts.optString(i)
                        val btn = Button(b.root.context)
                        btn.text = choice
                        btn.minHeight = 132
                        btn.setOnClickListener { onAction("clarify", item, choice) }
                        b.cmdClarify.addView(btn)
                    }
                }
            } else b.cmdClarify.visibility = View.GONE
        }

        /**
         * Turns one state object into a display line; unknown states are shown as their raw state
         * string. For example, running with steps ["open","type"] gives "Running", the dots, then
         * "type".
         */
        private fun stateLine(c: JSONObject): String = when (c.optString("state")) {
            "understood" -> "Understood \u2014 ${c.optString("understood")}"
            "running" -> {
                val steps = c.optJSONArray("steps")
                val dots = "\u25cf\u25cf\u25cf"
                val last = if (steps != null && steps.length() > 0) steps.optString(steps.length() - 1) else ""
                "Running $dots $last"
            }
            "awaiting_confirm" -> "Confirm \u2014 ${c.optString("confirm_text")}"
            "sent" -> "\u2713 Sent"
            "done" -> "\u2713 Done ${c.optString("elapsed")}"
            "failed" -> "Failed"
            "cancelled" -> "\u101b\u1015\u103a\u101c\u102d\u102f\u1000\u103a\u1015\u102b\u1015\u103c\u102e"
            "queued_locked" -> "Queued \u2014 PC lock \u1016\u103c\u1005\u103a\u1014\u1031\u1015\u102b\u1010\u101a\u103a \u2014 unlock \u101c\u102f\u1015\u103a\u1015\u103c\u102e\u1038\u101b\u1004\u103a \u1006\u1000\u103a\u101c\u102f\u1015\u103a\u1015\u102b\u1019\u100a\u103a"
            "queued_offline" -> "Queued \u2014 PC \u1021\u103d\u1014\u103a\u101c\u102d\u102f\u1004\u103a\u1038 \u1019\u101b\u103e\u102d\u101e\u1031\u1038\u1015\u102b \u2014 \u1015\u103c\u1014\u103a\u1010\u1000\u103a\u101c\u102c\u101b\u1004\u103a \u101c\u102f\u1015\u103a\u1015\u1031\u1038\u1015\u102b\u1019\u100a\u103a"
            else -> c.optString("state")
        }
    }
}
