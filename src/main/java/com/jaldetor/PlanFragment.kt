/*
 * Shows the subscription plan screen: the current tier, status notes, three plan cards and the
 * receipt history, all rebuilt from Session data by render. Choosing a paid plan opens a payment
 * dialog that lists the configured transfer accounts, lets the user attach a receipt image through
 * a content picker, and sends the form with Api.submitReceipt. The picker callback and the dialog
 * share receiptFile and pendingReceiptLabel, so the image picked last is the one sent. After the
 * view loads and after a successful submission, refreshCore runs in lifecycleScope, and render
 * runs only if the binding still exists.
 */
package com.jaldetor

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.jaldetor.databinding.FragmentListBinding
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

class PlanFragment : Fragment() {
    private var _binding: FragmentListBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, which is why code that resumes in a
     * coroutine checks _binding before calling render.
     */
    private val b get() = _binding!!
    /**
     * The receipt button in paymentSheet sets this just before it launches the picker, so the
     * callback can mark the label of the dialog that is open.
     */
    private var pendingReceiptLabel: TextView? = null
    /**
     * Holds the copy of the last picked image and is passed to submitReceipt; it stays null until
     * the user picks an image.
     */
    private var receiptFile: File? = null

    /**
     * Registered as a property initializer because the Activity Result API needs registration
     * before the fragment reaches STARTED.
     */
    private val pickReceipt =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                // A millisecond timestamp gives each pick its own cache file; the .jpg suffix is
                // fixed whatever image type was chosen.
                val tmp = File(requireContext().cacheDir, "receipt-${System.currentTimeMillis()}.jpg")
                // The use blocks close both the input and output streams even if the copy fails.
                requireContext().contentResolver.openInputStream(uri)?.use { input ->
                    tmp.outputStream().use { input.copyTo(it) }
                }
                receiptFile = tmp
                pendingReceiptLabel?.text = "Receipt Screenshot ✓"
            }
        }

    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        _binding = FragmentListBinding.inflate(i, c, false); return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        b.listTitle.text = "Plan"
        render()
        // Renders once at once from cached Session state, then again after refreshCore; the
        // _binding check covers the view being destroyed while the coroutine was suspended.
        lifecycleScope.launch { refreshCore(); if (_binding != null) render() }
    }

    /**
     * Groups thousands with commas in every device locale, so 99000 becomes "99,000".
     */
    private fun fmt(n: Long) = String.format(Locale.US, "%,d", n)

    private fun render() {
        data class Card(val id: String, val name: String, val price: String, val lines: List<String>)

        b.listBody.apply {
            /**
             * Clears the old rows first, so render can run again without duplicating them.
             */
            removeAllViews()
            val s = Session.sub
            /**
             * Any tier value other than "pro" or "max" shows as Free.
             */
            val tierTxt = when (Session.tier()) { "pro" -> "Pro"; "max" -> "Max"; else -> "Free" }
            addView(rowTitle(tierTxt, 18f))
            addView(rowText(
                "Testing — စမ်းသပ်ကာလ ဖြစ်ပါတယ်။ အခုချိန် ရောင်းချခြင်း မရှိသေးပါ။ စျေးနှုန်းများသည် အဆိုပြုထားဆဲ (proposed) ဖြစ်ပါတယ်။",
                true))
            if (s != null) {
                val periodEnd = s.optString("period_end")
                // The remaining-days line appears only for paid tiers that have a non-empty
                // period_end.
                if ((Session.tier() == "pro" || Session.tier() == "max") && periodEnd.isNotEmpty()) {
                    val days = try {
                        // take(19) keeps the "yyyy-MM-ddTHH:mm:ss" part and drops any fractional
                        // seconds or zone suffix; the parser then reads that text in the device's
                        // default time zone.
                        val d = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(periodEnd.take(19))
                        // toDays truncates, so 36 hours left shows 1 day; an end in the past is
                        // clamped to 0, and a parse exception yields -1, which drops the day
                        // suffix.
                        TimeUnit.MILLISECONDS.toDays((d?.time ?: 0L) - System.currentTimeMillis()).coerceAtLeast(0L)
                    } catch (_: Exception) { -1L }
                    // Shows period_end_text when the server sends it and falls back to the raw
                    // period_end string otherwise.
                    addView(rowText(
                        "${s.optString("period_end_text", periodEnd)} အထိ" +
                            if (days >= 0) " · ${fmt(days)} ရက် ကျန်ပါသေးတယ်" else ""))
                }
                // A state other than these three adds no row.
                when (s.optString("state")) {
                    "expired" -> addView(rowText(
                        "အစီအစဉ် သက်တမ်း ကုန်သွားလို့ Free အဖြစ် ပြောင်းထားပါတယ် — PC ချိတ်ထားတာ မပျက်ပါ, အချိန်မရွေး ပြန်တက်နိုင်ပါတယ်"))
                    "pending" -> addView(rowText(
                        "Receipt စစ်ဆေးနေဆဲပါ — များသောအားဖြင့် တစ်ရက်အတွင်း ပြီးပါတယ်"))
                    "grace" -> addView(rowText(
                        "သက်တမ်း ကုန်သွားပါပြီ — အစီအစဉ် ဆက်သုံးဖို့ သက်တမ်းတိုးပါ (Free အဖြစ် ပြန်ကျမှာ မဟုတ်သေးပါ)"))
                }
            }
            val cards = listOf(
                Card("free", "Free", "0 MMK",
                    listOf("1 PC", "Basic commands — 20/day (proposed)", "Chat with Jarvis")),
                Card("pro", "Pro — Most Popular", "Monthly — 9,900 MMK/month · Yearly — 99,000 MMK/year (2 months free) (proposed)",
                    listOf("2 PCs", "Unlimited basic commands", "Voice · File transfer · Live View", "Secure Password Card + Vault")),
                Card("max", "Max", "Price to be proposed",
                    listOf("3 PCs", "AI Full Power — goal-level jobs", "Background jobs · Watch tasks · Routines", "Priority lane")))
            cards.forEach { c ->
                addView(rowTitle(c.name))
                addView(rowText(c.price))
                c.lines.forEach { addView(rowText("• $it", true)) }
                // Only paid cards get a button, and never the card for the tier the user already
                // has.
                if (c.id != "free" && Session.tier() != c.id) {
                    // Takes the first word of the name, so "Pro — Most Popular" becomes "Choose
                    // Pro".
                    val btn = actionBtn("Choose ${c.name.substringBefore(" ")}", true)
                    btn.setOnClickListener { paymentSheet(c.id, c.name) }
                    addView(btn)
                }
            }
            addView(rowTitle("Receipt History"))
            val receipts = Session.sub?.optJSONArray("receipts")
            /**
             * An absent subscription, a missing array or an empty array all show the single
             * empty-history row.
             */
            if (receipts == null || receipts.length() == 0)
                addView(rowText("ပြေစာ မှတ်တမ်း မရှိသေးပါ", true))
            else for (i in 0 until receipts.length()) {
                val r = receipts.getJSONObject(i)
                addView(rowText(
                    "${r.optString("submitted_text")} · ${r.optString("plan")} · ${fmt(r.optLong("amount_mmk"))} ကျပ် · ${r.optString("status")}"))
                // A reason row appears only for rejected receipts that carry a non-empty reason.
                if (r.optString("status") == "rejected" && r.optString("reject_reason").isNotEmpty())
                    addView(rowText(r.optString("reject_reason")))
            }
        }
    }

    private fun paymentSheet(planId: String, planName: String) {
        val ctx = requireContext()
        val wrap = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 8)
        }
        val payment = Session.config?.optJSONObject("payment")
        // Only the pro plan has an amount; for any other plan it is 0, the Amount row is hidden
        // and "0" is sent.
        val amount = if (planId == "pro") 9900L else 0L
        // JSONObject.isNull is also true for missing keys, so a payment object without either rail
        // gets the info-only dialog and no form.
        if (payment == null || (payment.isNull("kpay") && payment.isNull("wave"))) {
            wrap.addView(TextView(ctx).apply { text =
                "ငွေလွှဲ အချက်အလက် မသတ်မှတ်ရသေးပါ — စမ်းသပ်ကာလ ဖြစ်လို့ ပြေစာ တင်တာကို နောက်မှ ဖွင့်ပါမယ်။" })
            AlertDialog.Builder(ctx).setTitle("Payment — $planName").setView(wrap)
                .setPositiveButton("Close", null).show()
            return
        }
        payment.optJSONObject("kpay")?.let { k ->
            wrap.addView(TextView(ctx).apply { text = "KPay — ${k.optString("number")} (${k.optString("name")})" })
        }
        payment.optJSONObject("wave")?.let { w ->
            wrap.addView(TextView(ctx).apply { text = "Wave — ${w.optString("number")} (${w.optString("name")})" })
        }
        if (amount > 0) wrap.addView(TextView(ctx).apply { text = "Amount — ${fmt(amount)} ကျပ်" })
        val receiptBtn = TextView(ctx).apply {
            text = "Receipt Screenshot — tap to choose"
            setPadding(0, 24, 0, 8)
            // The label must be set before launching, because the picker result is delivered later
            // to the shared callback.
            setOnClickListener { pendingReceiptLabel = this; pickReceipt.launch("image/*") }
        }
        wrap.addView(receiptBtn)
        fun field(hint: String) = EditText(ctx).apply { this.hint = hint; minHeight = 72 }
        val txnRef = field("Transaction Reference")
        val sender = field("Sender Name")
        val senderNum = field("Sender Phone Number")
        val railField = field("Paid With (kpay / wave)")
        // Prefilled with "kpay"; whatever the user types is sent trimmed, without checking it
        // against the listed rails.
        railField.setText("kpay")
        listOf(txnRef, sender, senderNum, railField).forEach { wrap.addView(it) }
        wrap.addView(TextView(ctx).apply {
            textSize = 13f
            setPadding(0, 12, 0, 0)
            text = "စစ်ဆေးရာတွင် လွှဲငွေ မှတ်တမ်းနှင့် တိုက်စစ်ပါတယ် — ref တစ်ခုကို တစ်ခါပဲ သုံးနိုင်ပါတယ်။"
        })
        // This one red line shows both the local duplicate error and server errors.
        val err = TextView(ctx).apply { setTextColor(0xFFD92B20.toInt()) }
        wrap.addView(err)
        val dlg = AlertDialog.Builder(ctx).setTitle("Payment — $planName").setView(wrap)
            .setNegativeButton("Close", null).setPositiveButton("Submit Receipt", null).create()
        dlg.setOnShowListener {
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // A reference already in the receipt history is refused before submitting.
                val subObj = Session.sub
                if (subObj != null) {
                    val receipts = subObj.optJSONArray("receipts")
                    // Compares each stored txn_ref with the trimmed input; with no receipts the
                    // range is empty and dup is false.
                    val dup = (0 until (receipts?.length() ?: 0)).any {
                        receipts!!.getJSONObject(it).optString("txn_ref") == txnRef.text.toString().trim()
                    }
                    if (dup) { err.text = "ဒီ ref ကို တင်ပြီးသားပါ"; return@setOnClickListener }
                }
                lifecycleScope.launch {
                    try {
                        // Every field goes as a trimmed string, with the period fixed to monthly
                        // and the picked file attached, or null if none.
                        Api.submitReceipt(mapOf(
                            "plan" to planId, "period" to "monthly",
                            "rail" to railField.text.toString().trim(),
                            "txn_ref" to txnRef.text.toString().trim(),
                            "sender_name" to sender.text.toString().trim(),
                            "sender_number" to senderNum.text.toString().trim(),
                            "amount_mmk" to amount.toString()
                        ), receiptFile)
                        // Reached only when submitReceipt returns without throwing.
                        dlg.dismiss()
                        AlertDialog.Builder(ctx)
                            .setMessage("Receipt ရပါပြီ — စစ်ပြီးတာနဲ့ အကြောင်းကြားပါမယ်")
                            .setPositiveButton("OK") { _, _ ->
                                lifecycleScope.launch {
                                    // Refreshes only after the user confirms, and checks the
                                    // binding again because the view may be gone by then.
                                    refreshCore(); if (_binding != null) render()
                                }
                            }.show()
                    } catch (e: ApiException) {
                        // A 409 status shows the duplicate-ref message, and other API errors are
                        // mapped by kind; exceptions other than ApiException are not caught here.
                        err.text = if (e.status == 409) "ဒီ ref ကို တင်ပြီးသားပါ" else Errors.line(e.kind)
                    }
                }
            }
        }
        dlg.show()
    }

    /**
     * Dropping the binding lets the view hierarchy be released while the fragment itself lives on.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
