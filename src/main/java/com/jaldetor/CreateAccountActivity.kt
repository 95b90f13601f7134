/*
 * Signs a user up from a username, email, password and display-name form, or hands sign-in to
 * SocialAuth for Google or Facebook. Every successful path ends the same way: inside
 * lifecycleScope, refreshCore runs first and afterLoginRoute then leaves the screen. Every failure
 * shows text in createError. After a successful register call, the token goes to SecureStore, the
 * just_signed_up flag goes to md_local preferences, and the user goes to Session.
 */
package com.jaldetor

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.facebook.CallbackManager
import com.jaldetor.databinding.ActivityCreateBinding
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Create-account screen: username/email/password sign-up plus Google and Facebook sign-in. */
class CreateAccountActivity : AppCompatActivity() {

    lateinit var b: ActivityCreateBinding
    /**
     * One instance serves the whole activity. The same object is passed to SocialAuth.facebook and
     * fed in onActivityResult, so the SDK's results reach the waiting callback.
     */
    private val fbCallback = CallbackManager.Factory.create()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityCreateBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, a: Int, c: Int, af: Int) {}
            override fun onTextChanged(s: CharSequence?, a: Int, c: Int, n: Int) {}
            // The hint shows only for 1 to 7 characters. For example, 5 characters shows it, while
            // 0 or 8 hides it. This matches the under-8 check in the create click handler.
            override fun afterTextChanged(s: Editable?) {
                // Live minimum-length hint as the customer types.
                b.passHint.visibility = if ((s?.length ?: 0) in 1..7) View.VISIBLE else View.GONE
            }
        })

        val socialFail: (String) -> Unit = {
            b.createError.text = it
            b.createError.visibility = View.VISIBLE
        }
        // On success: refresh the core data, then route out of the auth screens.
        val socialDone: () -> Unit = {
            lifecycleScope.launch {
                refreshCore()
                afterLoginRoute(this@CreateAccountActivity)
            }
        }

        b.btnCreate.setOnClickListener {
            // Check the minimum password length before calling the server.
            if (b.etPassword.text.length < 8) {
                b.createError.text = "စကားဝှက် အနည်းဆုံး ၈ လုံး ရှိရပါမယ်"
                b.createError.visibility = View.VISIBLE
                return@setOnClickListener
            }
            b.btnCreate.isEnabled = false
            lifecycleScope.launch {
                try {
                    val reg = JSONObject()
                        .put("username", b.etUsername.text.toString().trim())
                        .put("email", b.etEmail.text.toString().trim())
                        .put("password", b.etPassword.text.toString())
                        .put("display_name", b.etName.text.toString().trim())
                    val r = Api.register(reg)
                    // optString gives an empty string when the token key is absent. In that case
                    // no token is stored and the previous stored value stays.
                    val t = r.optString("token"); if (t.isNotEmpty()) SecureStore.token = t
                    // Flag the fresh sign-up for the rest of the app.
                    getSharedPreferences("md_local", MODE_PRIVATE)
                        .edit().putBoolean("just_signed_up", true).apply()
                    Session.user = r.optJSONObject("user")
                    Session.persistUser()
                    // Load core data before leaving the auth screen.
                    refreshCore()
                    afterLoginRoute(this@CreateAccountActivity)
                } catch (e: ApiException) {
                    // A missing error body gives an empty string, which falls through to the
                    // offline or generic message.
                    val raw = e.data?.optString("message") ?: ""
                    // Branches are tested in order, and the matches ignore case. A message naming
                    // both email and username with "taken" gets the email text. The offline kind
                    // is reached only when no duplicate wording matches. Any other non-empty
                    // server message is shown as-is.
                    b.createError.text = when {
                        raw.contains("email", true) &&
                            (raw.contains("exist", true) || raw.contains("already", true) || raw.contains("taken", true)) ->
                            "ဒီ အီးမေးလ် နဲ့ အကောင့် ရှိပြီးသားပါ — ဝင်ကြည့်ပါ"
                        raw.contains("username", true) &&
                            (raw.contains("exist", true) || raw.contains("already", true) || raw.contains("taken", true)) ->
                            "ဒီ Username နဲ့ အကောင့် ရှိပြီးသားပါ — ဝင်ကြည့်ပါ"
                        e.kind == "offline" -> Errors.line("offline")
                        raw.isNotEmpty() -> raw
                        else -> Errors.line("generic")
                    }
                    b.createError.visibility = View.VISIBLE
                } catch (e: Exception) { showErr(b.createError, "generic") }
                b.btnCreate.isEnabled = true
            }
        }
        // Native Google sign-in
        b.btnGoogle.setOnClickListener {
            lifecycleScope.launch { SocialAuth.google(this@CreateAccountActivity, lifecycleScope, socialDone, socialFail) }
        }
        // Native Facebook sign-in
        b.btnFacebook.setOnClickListener { SocialAuth.facebook(this, fbCallback, lifecycleScope, socialDone, socialFail) }
    }

    // Route Facebook results back into the SDK.
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes the result to the Facebook SDK before the superclass handles it.
        fbCallback.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
