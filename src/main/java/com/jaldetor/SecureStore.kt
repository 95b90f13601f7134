/*
 * Persists app settings in two SharedPreferences files: the token goes in an encrypted file under
 * an AES-256-GCM master key, and the other values go in a private plain file. init must run before
 * any property is used, because both files are lateinit. Writes go through apply, so they are
 * asynchronous. clearSession resets every session value but leaves animTier.
 */
package com.jaldetor

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

object SecureStore {
    private lateinit var prefs: SharedPreferences
    private lateinit var plain: SharedPreferences

    fun init(ctx: Context) {
        // Only prefs is checked, since init assigns both files together; repeat calls return
        // early.
        if (::prefs.isInitialized) return
        val key = MasterKey.Builder(ctx).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        prefs = EncryptedSharedPreferences.create(
            ctx, "md_secure", key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        plain = ctx.getSharedPreferences("md_local", Context.MODE_PRIVATE)
    }

    var token: String?
        get() = prefs.getString("token", null)
        set(v) = prefs.edit().apply { if (v == null) remove("token") else putString("token", v) }.apply()

    var userJson: String?
        get() = plain.getString("user", null)
        set(v) = plain.edit().apply { if (v == null) remove("user") else putString("user", v) }.apply()

    var draft: String
        get() = plain.getString("draft", "") ?: ""
        set(v) = plain.edit().putString("draft", v).apply()

    var queueJson: String
        get() = plain.getString("queue", "[]") ?: "[]"
        set(v) = plain.edit().putString("queue", v).apply()

    var threadCache: String
        get() = plain.getString("thread_cache", "") ?: ""
        set(v) = plain.edit().putString("thread_cache", v.takeLast(60000)).apply()

    var animTier: String
        get() = plain.getString("anim_tier", "auto") ?: "auto"
        set(v) = plain.edit().putString("anim_tier", v).apply()

    fun clearSession() {
        token = null
        userJson = null
        draft = ""
        queueJson = "[]"
        threadCache = ""
    }
}
