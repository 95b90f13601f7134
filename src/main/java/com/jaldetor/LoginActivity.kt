/*
 * Signs a user in by username and password, Google, Facebook or a phone one-time code; every route
 * ends by storing the token, setting and persisting the Session user, then calling refreshCore and
 * afterLoginRoute. When a token is already stored at start, that final step runs at once and no
 * layout is shown. The phone route runs in order: send the code, fill six digit boxes, then
 * verify. A single CountDownTimer in phoneTimer drives the expiry display and unlocks the resend
 * button between those steps.
 */
package com.jaldetor

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.facebook.CallbackManager
import com.jaldetor.databinding.ActivityLoginBinding
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {
    /**
     * Assigned only after the token check, so on the early-return path it stays uninitialised and
     * no view code may run.
     */
    private lateinit var b: ActivityLoginBinding
    /**
     * One manager per activity; it is handed to SocialAuth.facebook and also receives the results
     * forwarded in onActivityResult.
     */
    private val fbCallback = CallbackManager.Factory.create()
    /**
     * The single live countdown; it is cancelled before a new one starts and on successful
     * verification, so only one timer updates the views.
     */
    private var phoneTimer: CountDownTimer? = null
    /**
     * Set only when Send is pressed with non-empty input; resend and verify reuse it, so both
     * target the number last sent.
     */
    private var phoneNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SecureStore is initialised before Session loads from it and before the token is read.
        SecureStore.init(this)
        Session.loadFromStore()
        if (SecureStore.token != null) {
            lifecycleScope.launch { refreshCore(); afterLoginRoute(this@LoginActivity) }
            return
        }
        b = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(b.root)

        // Username + password
        b.btnLogin.setOnClickListener {
            b.loginError.visibility = View.GONE
            // Disabled during the request so a second tap can't start a parallel login; it is
            // restored after success or any caught error.
            b.btnLogin.isEnabled = false; b.btnLogin.text = "Logging in…"
            lifecycleScope.launch {
                try {
                    // The username is trimmed, but the password is sent exactly as typed.
                    val res = Api.login(b.etUsername.text.toString().trim(), b.etPassword.text.toString())
                    SecureStore.token = res.optString("token"); Session.user = res.optJSONObject("user"); Session.persistUser()
                    refreshCore(); afterLoginRoute(this@LoginActivity)
                } catch (e: ApiException) {
                    // Both 400 and 401 show the fixed two-language credentials message; other
                    // ApiException statuses go through showErr with the exception's kind, and any
                    // other exception uses "generic".
                    if (e.status == 401 || e.status == 400) {
                        b.loginError.text = "အမည် သို့မဟုတ် စကားဝှက် မှားနေပါတယ် — ပြန်စမ်းကြည့်ပါ\nUsername or password is incorrect"
                        b.loginError.visibility = View.VISIBLE
                    } else showErr(b.loginError, e.kind)
                } catch (e: Exception) { showErr(b.loginError, "generic") }
                b.btnLogin.isEnabled = true; b.btnLogin.text = "Log In"
            }
        }

        // Other screens and social sign-in
        b.btnForgot.setOnClickListener { startActivity(Intent(this, ForgotActivity::class.java)) }
        b.btnCreate.setOnClickListener { startActivity(Intent(this, CreateAccountActivity::class.java)) }
        b.btnGoogle.setOnClickListener {
            lifecycleScope.launch {
                // On success this repeats the refresh-and-route step of the password path; on
                // failure the message is shown in loginError.
                SocialAuth.google(this@LoginActivity, lifecycleScope,
                    { lifecycleScope.launch { refreshCore(); afterLoginRoute(this@LoginActivity) } },
                    { msg -> b.loginError.text = msg; b.loginError.visibility = View.VISIBLE })
            }
        }
        b.btnFacebook.setOnClickListener {
            SocialAuth.facebook(this, fbCallback, lifecycleScope,
                { lifecycleScope.launch { refreshCore(); afterLoginRoute(this@LoginActivity) } },
                { msg -> b.loginError.text = msg; b.loginError.visibility = View.VISIBLE })
        }

        // Phone OTP
        b.btnPhone.setOnClickListener { b.passwordForm.visibility = View.GONE; b.phoneForm.visibility = View.VISIBLE }
        b.btnBackToPassword.setOnClickListener { b.phoneForm.visibility = View.GONE; b.passwordForm.visibility = View.VISIBLE }
        // The boxes are built even while the password form is showing, so they exist before any
        // code is sent.
        buildPhoneBoxes()
        b.btnSendCode.setOnClickListener {
            phoneNumber = b.etPhone.text.toString().trim()
            // Empty input is ignored, with no message.
            if (phoneNumber.isNotEmpty()) sendPhoneCode()
        }
        b.btnResend.setOnClickListener { sendPhoneCode() }
        b.btnVerifyPhone.setOnClickListener {
            // The code joins each box's text in order, so an empty box shortens it; for example,
            // boxes 1,2,3,empty,5,6 give "12356".
            val code = (0 until b.phoneBoxes.childCount).joinToString("") { (b.phoneBoxes.getChildAt(it) as EditText).text.toString() }
            lifecycleScope.launch {
                try {
                    val res = Api.phoneVerify(phoneNumber, code)
                    SecureStore.token = res.optString("token"); Session.user = res.optJSONObject("user"); Session.persistUser()
                    phoneTimer?.cancel(); refreshCore(); afterLoginRoute(this@LoginActivity)
                } catch (e: Exception) {
                    b.phoneCodeError.text = "Code မှားတယ် သို့မဟုတ် သက်တမ်း ကုန်သွားပါပြီ — ပြန်စစ်ပြီး ထပ်ရိုက်ပါ\nThat code is wrong or expired - check it and try again"
                }
            }
        }
    }

    /** 6 single-digit boxes; focus moves to the next box once a digit is typed. */
    private fun buildPhoneBoxes() {
        // Clearing first keeps exactly six boxes if this is called again.
        b.phoneBoxes.removeAllViews()
        val boxes = ArrayList<EditText>()
        for (i in 0 until 6) {
            val e = EditText(this).apply {
                layoutParams = LinearLayout.LayoutParams(120, 150).apply { setMargins(6, 0, 6, 0) }
                textSize = 24f; gravity = Gravity.CENTER; inputType = InputType.TYPE_CLASS_NUMBER
                filters = arrayOf(InputFilter.LengthFilter(1))
            }
            e.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, a: Int, c: Int, d: Int) {}
                override fun onTextChanged(s: CharSequence?, a: Int, c: Int, d: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Focus only moves forward: the last box (i = 5) has no next box, and deleting
                    // leaves length 0, so focus stays put. boxes holds all six entries by the time
                    // a user types.
                    if (s?.length == 1 && i < 5) boxes[i + 1].requestFocus()
                }
            })
            boxes.add(e)
            b.phoneBoxes.addView(e)
        }
    }

    private fun sendPhoneCode() {
        lifecycleScope.launch {
            try {
                val res = Api.phoneSend(phoneNumber)
                b.phoneStep2.visibility = View.VISIBLE
                // Only mode "test" shows the chip and the test line; any other value, or a missing
                // one, shows the sent line.
                b.phoneTestChip.visibility = if (res.optString("mode") == "test") View.VISIBLE else View.GONE
                b.phoneSentLine.text = if (res.optString("mode") == "test")
                    "Test mode — SMS တကယ် မပို့သေးပါ။ စမ်းသပ်ဖို့ code ကို Orbit admin panel မှာ ကြည့်ပါ။"
                else "Code ပို့ထားပါတယ် — ဖုန်းမှာ စစ်ကြည့်ပါ။"
                // Falls back to 600 s expiry and 60 s before resend when the response lacks these
                // fields.
                val expSec = res.optLong("expires_in", 600)
                val resendSec = res.optLong("resend_after", 60)
                b.btnResend.isEnabled = false
                phoneTimer?.cancel()
                // Ticks each second for expSec seconds; ms/1000 is shown as m:ss, so 545 s
                // displays as "9:05".
                phoneTimer = object : CountDownTimer(expSec * 1000, 1000) {
                    override fun onTick(ms: Long) {
                        val s = ms / 1000
                        b.phoneCountdown.text = "Code သက်တမ်း: ${s / 60}:${(s % 60).toString().padStart(2, '0')}"
                        // Resend unlocks once elapsed time (expSec − s) reaches resendSec; with
                        // the defaults, that is when s drops to 540.
                        if (expSec - s >= resendSec) b.btnResend.isEnabled = true
                    }
                    override fun onFinish() {
                        b.phoneCountdown.text = "Code သက်တမ်း ကုန်သွားပါပြီ — Resend နှိပ်ပြီး အသစ် တောင်းပါ"
                        // Expiry always enables resend, even if resendSec is longer than expSec.
                        b.btnResend.isEnabled = true
                    }
                }.start()
            } catch (e: ApiException) { showErr(b.loginError, e.kind) }
            catch (e: Exception) { showErr(b.loginError, "generic") }
        }
    }

    override fun onDestroy() {
        // The code's countdown touches this screen's views, so it ends with the screen.
        phoneTimer?.cancel()
        super.onDestroy()
    }

    // Hands the activity result to the Facebook callback used by SocialAuth.facebook.
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every request code is forwarded, with no filtering here.
        fbCallback.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
