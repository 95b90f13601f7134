/*
 * Builds the help screen in code: onViewCreated fills the binding's body container with
 * collapsible FAQ entries, an Ask Jarvis button, a photo-picker button, a support contact line,
 * and buttons that start the About and Settings activities. The binding exists only between
 * onCreateView and onDestroyView, so all view work happens in that window. Navigation goes through
 * the host MainActivity, and a picked photo goes to its chat tab, which uploads it.
 */
package com.jaldetor

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.jaldetor.databinding.FragmentListBinding

/** Help screen: FAQ, support contact and links to About and Settings. */
class HelpFragment : Fragment() {
    private var _b: FragmentListBinding? = null
    /**
     * Non-null accessor that throws if read before onCreateView or after onDestroyView, when the
     * backing binding is null.
     */
    private val b get() = _b!!
    override fun onCreateView(inf: LayoutInflater, c: ViewGroup?, s: Bundle?): View { _b = FragmentListBinding.inflate(inf, c, false); return b.root }
    override fun onViewCreated(v: View, s: Bundle?) {
        // Everything below is appended to this container, so the order of the addView calls is the
        // order the entries appear.
        b.listTitle.text = "Help"; val r = b.listBody
        val faqs = listOf(
            "PC ပိတ်ထားရင် ရလား?" to "မရပါ။ PC ပွင့်ပြီး အင်တာနက် ချိတ်ထားမှ ခိုင်းလို့ရပါတယ်။ PC အိပ်နေရင် (sleep) လည်း မရပါ — App ထဲမှာ PC အွန်လိုင်း ရှိ/မရှိ အမြဲပြပေးပါတယ်။",
            "ကျွန်တော့ PC ကို တခြားသူ ခိုင်းလို့ ရလား?" to "မရပါ။ သင့်အကောင့်နဲ့ ချိတ်ထားတဲ့ PC ကို သင့်ဖုန်းကပဲ ခိုင်းနိုင်ပါတယ်။ ဖျက်တာ၊ ပိတ်တာ၊ ငွေနဲ့ဆိုင်တာတွေဆိုရင် ဖုန်းမှာ သင် ကိုယ်တိုင် အတည်ပြုမှ လုပ်ပါတယ်။",
            "မြန်မာလို ပြောလို့ ရလား?" to "ရပါတယ်။ စာရိုက်တာရော (Pro မှာ) အသံနဲ့ပါ မြန်မာ + English နှစ်မျိုးလုံး ရပါတယ်။",
            "ဘယ်လို ပေးချေရလဲ?" to "KPay / Wave နဲ့ လွှဲပြီး receipt တင်ပေးပါ — စစ်ပြီးတာနဲ့ Pro ဖွင့်ပေးပါတယ်။",
            "မကြိုက်ရင် ရပ်လို့ ရလား?" to "ရပါတယ်။ Pro/Max သက်တမ်း ကုန်ရင် Free အဖြစ် အလိုအလျောက် ပြန်ကျသွားပြီး PC ချိတ်ထားတာလည်း မပျက်ပါ။ ဘယ်တော့မှ အကောင့် ပိတ်မချပါ။",
            "Pairing code သက်တမ်း ကုန်သွားရင်?" to "PC မှာ [New Code] နှိပ်ပြီး QR အသစ်ကို scan လုပ်ပါ။ ပိတ်မိသွားရင် ပြန်ဖွင့်ရုံပဲ — install ပြန်လုပ်စရာ မလိုပါ။",
            "PC က Offline ပြနေရင်?" to "PC ပွင့်နေလား၊ အင်တာနက် ချိတ်ထားလား စစ်ကြည့်ပါ။ မရသေးရင် Camera Help နဲ့ ဓာတ်ပုံ ပို့ပြီး တစ်ဆင့်ချင်း ကူညီခိုင်းနိုင်ပါတယ်။",
            "Quota ဆိုတာ ဘာလဲ?" to "Free အစီအစဉ်မှာ အခြေခံ အမိန့် တစ်နေ့ 20 ကြိမ် (အဆိုပြုထားဆဲ) သုံးနိုင်ပါတယ် — နေ့တိုင်း သန်းခေါင် (00:00) မှာ ပြန်ပြည့်ပါတယ်။",
            "JaldeTor ကို PC ကနေ ဘယ်လို ဖြုတ်ရမလဲ?" to "JaldeTor ကို ဖြုတ်ချင်ရင် — tray icon ရဲ့ menu ထဲက 'Uninstall JaldeTor' ကို နှိပ်ရုံပါပဲ၊ အကုန် သန့်သန့် ပြုတ်သွားပါတယ်။"
        )
        for ((q, a) in faqs) {
            // Each answer starts hidden (GONE, taking no space) and is added right after its
            // question, so tapping the question opens and closes the answer beneath it.
            val t = actionBtn(q); val d = rowText(a, muted = true).apply { visibility = View.GONE }
            t.setOnClickListener { d.visibility = if (d.visibility == View.GONE) View.VISIBLE else View.GONE }
            r.addView(t); r.addView(d)
        }
        // Ask Jarvis opens the chat screen
        val askBtn = actionBtn("💬 Ask Jarvis", primary = true)
        // The safe cast makes the tap do nothing if the host is not MainActivity.
        askBtn.setOnClickListener { (activity as? MainActivity)?.openChatAsk() }
        r.addView(askBtn)
        // Camera Help
        val cameraBtn = actionBtn("📷 Camera Help")
        cameraBtn.setOnClickListener { pickPhoto.launch("image/*") }
        r.addView(cameraBtn)
        r.addView(rowText("PC မှာ ပြဿနာ တွေ့ရင် ဓာတ်ပုံ ရိုက်ပို့လိုက်ပါ — တစ်ဆင့်ချင်း ကူညီပေးပါမယ်", muted = true))
        // Contact
        r.addView(rowTitle("Support"))
        // A null config, a missing key or an empty value all fall back to the built-in address.
        val contact = Session.config?.optString("support_contact").takeIf { !it.isNullOrEmpty() } ?: "help@contact.example"
        r.addView(rowText(contact))
        // Info
        r.addView(actionBtn("About / Your Protection").apply { setOnClickListener { startActivity(Intent(requireContext(), AboutActivity::class.java)) } })
        r.addView(actionBtn("Settings").apply { setOnClickListener { startActivity(Intent(requireContext(), SettingsActivity::class.java)) } })
    }
    /**
     * Created as a property initializer so the launcher is registered before the fragment starts,
     * as the Activity Result API requires. A cancelled pick yields a null uri and leaves the tab
     * unchanged.
     */
    private val pickPhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // Switch to the Chat tab once a photo has been picked; the chat uploads it.
            (activity as? MainActivity)?.openChat(Bundle().apply { putString("photo", uri.toString()) })
        }
    }
    /**
     * Clearing the binding lets the destroyed view hierarchy be released while the fragment
     * instance lives on.
     */
    override fun onDestroyView() { super.onDestroyView(); _b = null }
}
