/*
 * Shows a static About screen: it inflates the shared simple-list layout, sets the title, then
 * appends text views in screen order for the app name, the build's version, a heading and two
 * protection statements given in Burmese and English.
 */
package com.jaldetor

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jaldetor.databinding.ActivitySimpleListBinding

// The app's name and version, and the protections the Help answers promise.
class AboutActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySimpleListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySimpleListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.simpleTitle.text = "About"
        val body = binding.simpleBody
        body.addView(bodyText(getString(R.string.app_name), 16f))
        // Version name and code come from BuildConfig at build time, giving for example "Version
        // 1.0.0 (1)", the text the About test expects.
        body.addView(bodyText("Version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})", muted = true))
        body.addView(bodyText("Your Protection", 16f))
        body.addView(bodyText("သင့်အကောင့်နဲ့ ချိတ်ထားတဲ့ PC ကို သင့်ဖုန်းကပဲ ခိုင်းနိုင်ပါတယ်။\n" +
            "Only the phone of the account that paired a PC can command it."))
        body.addView(bodyText("ဖျက်တာ၊ ပိတ်တာ၊ ငွေနဲ့ဆိုင်တာတွေဆိုရင် ဖုန်းမှာ သင် ကိုယ်တိုင် အတည်ပြုမှ လုပ်ပါတယ်။\n" +
            "Deleting, shutting down and money actions wait for your confirmation on the phone."))
    }
}
