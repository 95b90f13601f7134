/*
 * Turns a short error key into the message shown to the user, in Burmese and in English. Every
 * lookup goes through pair, which falls back to the "generic" entry when a key is not in the
 * table. line builds on pair by joining the two messages into one text, so both functions always
 * return the same wording for a given key.
 */
package com.jaldetor

/**
 * As a Kotlin object, the message table is built once and is shared by all callers.
 */
object Errors {
    // key -> (Burmese, English)
    private val MAP = mapOf(
        "offline" to ("အင်တာနက် မရှိပါ — ခဏနေ ပြန်စမ်းကြည့်ပါ" to
            "No connection - please try again shortly"),
        "app_not_found" to ("အက်ပ်ကို ရှာမတွေ့ပါ" to
            "That app could not be found on this PC"),
        "window_not_found" to ("ဝင်းဒိုးကို ရှာမတွေ့ပါ — အက်ပ် ပွင့်နေလား စစ်ကြည့်ပါ" to
            "That window could not be found - check the app is open"),
        "file_not_found" to ("ဖိုင်ကို ရှာမတွေ့ပါ" to
            "That file could not be found"),
        "permission" to ("ခွင့်ပြုချက် မရှိလို့ လုပ်မရပါ" to
            "Permission denied"),
        "blocked" to ("လုံခြုံရေး စည်းကမ်းအရ တားထားပါတယ် — ပိုင်ရှင် အတည်ပြုဖို့ လိုပါတယ်" to
            "Blocked by a safety rule - the owner's confirmation is needed"),
        "timeout" to ("အချိန်ကြာလွန်းလို့ ရပ်လိုက်ပါတယ် — ပြန်စမ်းကြည့်ပါ" to
            "It took too long and was stopped - please try again"),
        "update_failed" to ("အပ်ဒိတ် မအောင်မြင်ပါ — မူလ version အတိုင်း ဆက်အလုပ်လုပ်နေပါတယ်" to
            "The update failed - the previous version is still running"),
        "diagnostics_fault" to ("PC ကိုယ်တိုင် စစ်ဆေးချက်မှာ ပြဿနာ တွေ့ပါတယ်" to
            "The PC's self-check found a problem"),
        "no_browser" to ("ဘရောက်ဇာ ပွင့်မနေပါ" to
            "No browser window is open"),
        "uia_unavailable" to ("မျက်နှာပြင်ပေါ်က ခလုတ်/စာသား ရှာတဲ့စနစ် အလုပ်မလုပ်ပါ" to
            "The on-screen element finder is unavailable"),
        "brightness" to ("ဒီမော်နီတာရဲ့ အလင်းကို ထိန်းလို့မရပါ" to
            "This monitor's brightness cannot be controlled"),
        "bad_args" to ("လိုအပ်တဲ့ အချက် မပြည့်စုံပါ" to
            "The request is missing something it needs"),
        "generic" to ("တစ်ခုခု မှားသွားပါတယ် — အသေးစိတ်ကို PC မှတ်တမ်းမှာ ထည့်ထားပါတယ်" to
            "Something went wrong - details are in the PC's log"),
    )

    /** Pair(burmese, english) for a key. Unknown keys → the generic line. */
    fun pair(kind: String): Pair<String, String> = MAP[kind] ?: MAP.getValue("generic")

    /** The plain two-line form: Burmese line, then English line. */
    fun line(kind: String): String {
        // getValue("generic") in pair cannot throw, because "generic" is one of the keys in MAP.
        val p = pair(kind)
        // For "offline", the result is the Burmese text, then a newline, then "No connection -
        // please try again shortly".
        return "${p.first}\n${p.second}"
    }
}
