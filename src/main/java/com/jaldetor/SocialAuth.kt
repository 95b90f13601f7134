/*
 * Drives social sign-in. Google via Credential Manager and Facebook via LoginManager each obtain a
 * provider token, then pass a token-exchange call and a link call to exchange. exchange runs the
 * first call in the caller's scope. A link_required flag, found either in a successful response or
 * in an ApiException's data, opens a password dialog that runs the link call with the pending
 * token. Every successful response ends in finish, which updates SecureStore and Session before
 * onDone, and failures reach onFail as a display string.
 */
package com.jaldetor

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Social login flows: native Google (Credential Manager) + native Facebook, plus
 * the "Link Your Account" step a social sign-in opens when the email already
 * belongs to an account. Both native SDKs are feature-gated on a `*Configured()`
 * flag so nothing crashes before its account is registered.
 */
object SocialAuth {
    /** False until the Google client is registered → "still pending" message. */
    fun googleConfigured() = BuildConfig.GOOGLE_CONFIGURED
    /** False until the Meta app is registered → "still pending" message. */
    fun facebookConfigured() = BuildConfig.FACEBOOK_CONFIGURED

    /** Google Sign-In via Credential Manager (One Tap). Exchanges the ID token. */
    suspend fun google(activity: Activity, scope: CoroutineScope, onDone: () -> Unit, onFail: (String) -> Unit) {
        // Returning here means a build without the flag reports a message to the user and never
        // touches Credential Manager.
        if (!googleConfigured()) {
            onFail("Google sign-in is not configured yet — the Google client registration is still pending. Username / Phone sign-in works.")
            return
        }
        val cm = CredentialManager.create(activity)
        // Turning off the authorized-accounts filter offers every Google account on the device,
        // not only ones already used with this app, and the server client id sets which client the
        // returned ID token is issued for.
        val option = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(BuildConfig.GOOGLE_WEB_CLIENT_ID) // web OAuth client id
            .build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
        try {
            // getCredential suspends until the user picks an account or dismisses the sheet; a
            // dismissal arrives as the GetCredentialException caught below.
            val result = cm.getCredential(activity, request)
            val idToken = GoogleIdTokenCredential.createFrom(result.credential.data).idToken
            // The lambdas defer both network calls so exchange can run them inside its own
            // launched coroutine, and this function returns right after reading the token.
            exchange(activity, scope,
                { Api.googleToken(idToken) }, { (t, p) -> Api.googleLink(t, p) }, onDone, onFail)
        } catch (e: GetCredentialException) {
            onFail("Google sign-in was cancelled or failed — ပြန်စမ်းကြည့်ပါ")
        }
    }

    /** Native Facebook login. Feeds the LoginManager result into [exchange] via the
     *  given CallbackManager — same link handling. */
    fun facebook(activity: Activity, callbackManager: com.facebook.CallbackManager,
                 scope: CoroutineScope, onDone: () -> Unit, onFail: (String) -> Unit) {
        if (!facebookConfigured()) {
            onFail("Facebook sign-in is not configured yet — the Meta app registration is still pending. Username / Phone sign-in works.")
            return
        }
        // The callback is registered before the login starts because the SDK delivers the outcome
        // through this CallbackManager.
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
            object : com.facebook.FacebookCallback<com.facebook.login.LoginResult> {
                override fun onSuccess(result: com.facebook.login.LoginResult) {
                    val token = result.accessToken.token
                    exchange(activity, scope, { Api.facebookToken(token) },
                        { (t, p) -> Api.facebookLink(t, p) }, onDone, onFail)
                }
                override fun onCancel() = onFail("Facebook sign-in was cancelled")
                override fun onError(error: com.facebook.FacebookException) =
                    onFail("Facebook sign-in failed — ပြန်စမ်းကြည့်ပါ")
            })
        com.facebook.login.LoginManager.getInstance()
            .logInWithReadPermissions(activity, listOf("public_profile", "email"))
    }

    /** Run a social 1st call; on link_required open the "Link Your Account" dialog,
     *  otherwise sign in. */
    private fun exchange(activity: Activity, scope: CoroutineScope, call: suspend () -> JSONObject,
                         linkCall: suspend (Pair<String, String>) -> JSONObject,
                         onDone: () -> Unit, onFail: (String) -> Unit) {
        scope.launch {
            try {
                val r = call()
                // optBoolean yields false when the key is absent, so an ordinary sign-in response
                // goes straight to finish.
                if (r.optBoolean("link_required")) {
                    askLinkPassword(activity, scope, r.optString("pending_token"),
                        r.optString("email"), linkCall, onDone, onFail)
                } else finish(r, onDone)
            } catch (e: ApiException) {
                // The server may instead report link_required with an error status, so the error
                // body is checked the same way and either shape opens the same dialog.
                val d = e.data
                if (d != null && d.optBoolean("link_required")) {
                    askLinkPassword(activity, scope, d.optString("pending_token"),
                        d.optString("email"), linkCall, onDone, onFail)
                } else onFail(Errors.line(e.kind))
            } catch (e: Exception) { onFail(Errors.line("generic")) }
        }
    }

    /** 2nd step: enter the existing account's password → link → signed in. */
    private fun askLinkPassword(activity: Activity, scope: CoroutineScope, pending: String,
                                email: String, linkCall: suspend (Pair<String, String>) -> JSONObject,
                                onDone: () -> Unit, onFail: (String) -> Unit) {
        // A password-masked input is built in code and wrapped in a padded vertical layout so it
        // fits the AlertDialog's custom view; minHeight is 48 * 3 = 144 pixels.
        val field = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            hint = "Password"; minHeight = (48 * 3)
        }
        val wrap = android.widget.LinearLayout(activity).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 16, 48, 8); addView(field)
        }
        android.app.AlertDialog.Builder(activity)
            .setTitle("Link Your Account")
            .setMessage("ဒီ အကောင့် ($email) နဲ့ တူတဲ့ JaldeTor အကောင့် ရှိပြီးသားပါ။ ဆက်ချိတ်ဖို့ သင့် JaldeTor စကားဝှက်ကို ရိုက်ထည့်ပါ။")
            .setView(wrap)
            .setPositiveButton("Confirm & Link") { _, _ ->
                scope.launch {
                    try {
                        // Pairs the pending token from the first response with the typed password;
                        // an empty field is sent as an empty string.
                        val r = linkCall(pending to field.text.toString())
                        finish(r, onDone)
                    } catch (e: ApiException) {
                        // Both 400 and 401 are shown as a wrong password, while any other status
                        // is mapped through Errors.line using the exception's kind.
                        onFail(if (e.status == 401 || e.status == 400)
                            "စကားဝှက် မှားနေပါတယ် — ပြန်စမ်းကြည့်ပါ\nPassword is incorrect"
                        else Errors.line(e.kind))
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Shared last step for direct sign-in and linking alike.
     */
    private fun finish(r: JSONObject, onDone: () -> Unit) {
        // Only a non-empty token overwrites the stored one, so a response without a token keeps
        // the previous token.
        r.optString("token").takeIf { it.isNotEmpty() }?.let { SecureStore.token = it }
        // A response with no user object keeps the current Session.user instead of clearing it.
        Session.user = r.optJSONObject("user") ?: Session.user
        // Persisting happens after both updates so the saved user matches the new session before
        // onDone runs.
        Session.persistUser()
        onDone()
    }
}
