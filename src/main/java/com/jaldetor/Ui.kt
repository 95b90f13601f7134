package com.jaldetor

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast

/** Refresh profile, PCs, subscription and config; if the stored PC is gone, fall back to the first remaining PC. */
suspend fun refreshCore() {
    try { val u = Api.me(); Session.user = u.optJSONObject("user") ?: u; Session.persistUser() } catch (_: Exception) {}
    try {
        val a = Api.pcs().optJSONArray("pcs") ?: org.json.JSONArray()
        Session.pcs = (0 until a.length()).map { a.getJSONObject(it) }
    } catch (_: Exception) {}
    try { Session.sub = Api.subscription() } catch (_: Exception) {}
    try { Session.config = Api.config() } catch (_: Exception) {}
    if (Session.pcs.none { it.optString("id") == Session.pcId }) {
        Session.pcId = Session.pcs.firstOrNull()?.optString("id")
    }
}

fun showErr(view: TextView, kind: String?) {
    val p = Errors.pair(kind ?: "generic")
    view.text = "${p.first}\n${p.second}"; view.visibility = View.VISIBLE
}

/** A failed request's error lines as a toast, on screens without an error line of their own. */
fun toastErr(context: Context, kind: String) = Toast.makeText(context, Errors.line(kind), Toast.LENGTH_LONG).show()

/** Upgrade dialog for a feature that needs a higher tier; the button opens the Plan tab. */
fun upgradePrompt(activity: Activity, featureTier: String = "Pro") {
    val msg = if (featureTier == "Pro") "Pro: 9,900 ကျပ်/လ (KPay/Wave)" else "Max — AI Full Power"
    AlertDialog.Builder(activity)
        .setMessage(
            "ဒါက $featureTier အစီအစဉ်မှာ ပါပါတယ် — သင် ${Session.tier().replaceFirstChar { it.uppercase() }} သုံးနေပါတယ်။ $msg" +
            "\n\nစျေးနှုန်းများသည် အဆိုပြုထားဆဲ (proposed) ဖြစ်ပြီး စမ်းသပ်ကာလ ဖြစ်ပါတယ်။"
        )
        .setPositiveButton("Upgrade to $featureTier") { _, _ ->
            activity.startActivity(
                Intent(activity, MainActivity::class.java).putExtra("tab", "plan")
            )
        }
        .setNegativeButton("Later", null).show()
}

fun afterLoginRoute(activity: Activity) {
    if (Session.pcs.isEmpty()) activity.startActivity(Intent(activity, SetupActivity::class.java))
    else activity.startActivity(Intent(activity, MainActivity::class.java))
    activity.finish()
}
