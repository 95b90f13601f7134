/*
 * Holds the app-wide in-memory user, subscription, config and PC list; only user is read from or
 * written to SecureStore, which must be initialised first.
 */
package com.jaldetor

import org.json.JSONObject

// App-wide shared state.
object Session {
    var user: JSONObject? = null
    var sub: JSONObject? = null
    var config: JSONObject? = null
    var pcs: List<JSONObject> = emptyList()
    var pcId: String? = null

    fun loadFromStore() { user = SecureStore.userJson?.let { try { JSONObject(it) } catch (e: Exception) { null } } }
    fun persistUser() { SecureStore.userJson = user?.toString() }

    /**
     * Subscription tier comes first, then user tier; empty strings are skipped, so if both are
     * empty the result is free.
     */
    fun tier(): String =
        sub?.optString("tier")?.takeIf { it.isNotEmpty() }
            ?: user?.optString("tier")?.takeIf { it.isNotEmpty() } ?: "free"
    fun isPaid() = tier() == "pro" || tier() == "max"
    fun curPc(): JSONObject? = pcs.firstOrNull { it.optString("id") == pcId } ?: pcs.firstOrNull()
    fun pcLimit(): Int = when (tier()) { "max" -> 3; "pro" -> 2; else -> 1 }
}
