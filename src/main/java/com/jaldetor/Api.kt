/*
 * Wraps the app's HTTP backend in suspend functions that run blocking OkHttp calls on the IO
 * dispatcher. Every JSON endpoint goes through req and every multipart upload through reqForm;
 * both build their request with build, which prefixes the configured base URL and attaches a
 * bearer token read from SecureStore at call time. A non-2xx response becomes an ApiException
 * carrying an error kind, the status code and the parsed body, while an IOException becomes kind
 * "offline" with code 0. Image and file downloads take separate paths that return null or false
 * instead of throwing.
 */
package com.jaldetor

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

object Api {
    private val JSON = "application/json; charset=utf-8".toMediaType()
    /**
     * One shared client serves every call, so its 15-second connect and 30-second read timeouts
     * apply to JSON requests, uploads and downloads alike.
     */
    private val client = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
    private val BASE = BuildConfig.API_BASE

    private fun isApiOrigin(url: String): Boolean {
        val u = url.toHttpUrlOrNull() ?: return false
        val base = BASE.toHttpUrlOrNull() ?: return false
        return u.scheme == base.scheme && u.host == base.host && u.port == base.port
    }

    /**
     * The path is appended to BASE as-is, including any query string. The token is read on every
     * call, so a login or logout takes effect on the next request. Any method other than GET,
     * DELETE or PATCH is sent as POST. PATCH and POST with a null body send "{}", and DELETE drops
     * the body.
     */
    internal fun build(method: String, path: String, body: RequestBody?): Request {
        val b = Request.Builder().url("$BASE$path")
        SecureStore.token?.let { b.header("Authorization", "Bearer $it") }
        when (method) {
            "GET" -> b.get()
            "DELETE" -> b.delete()
            "PATCH" -> b.patch(body ?: "{}".toRequestBody(JSON))
            else -> b.post(body ?: "{}".toRequestBody(JSON))
        }
        return b.build()
    }

    private suspend fun req(method: String, path: String, json: JSONObject? = null): JSONObject = withContext(Dispatchers.IO) {
        val body = json?.toString()?.toRequestBody(JSON)
        try {
            client.newCall(build(method, path, body)).execute().use { resp ->
                val text = resp.body?.string()
                // A blank or non-JSON body becomes an empty object instead of an error, so a
                // successful call with such a body returns {}.
                val j = try { if (text.isNullOrBlank()) JSONObject() else JSONObject(text) } catch (e: Exception) { JSONObject() }
                if (!resp.isSuccessful) {
                    // The error kind comes from "error_kind", then "error", then "http_<code>".
                    // For example, a 404 with body {"error":"not_found"} gives "not_found", and a
                    // 500 with an empty body gives "http_500".
                    val kind = j.optString("error_kind", j.optString("error", "http_${resp.code}"))
                    throw ApiException(kind, resp.code, j)
                }
                j
            }
        } catch (e: IOException) { throw ApiException("offline", 0) }
    }

    /**
     * Parses the response and maps errors exactly as req does, but always POSTs. setType(FORM) is
     * needed because MultipartBody.Builder defaults to multipart/mixed.
     */
    private suspend fun reqForm(path: String, form: MultipartBody.Builder): JSONObject = withContext(Dispatchers.IO) {
        val body = form.setType(MultipartBody.FORM).build()
        try {
            client.newCall(build("POST", path, body)).execute().use { resp ->
                val text = resp.body?.string()
                val j = try { if (text.isNullOrBlank()) JSONObject() else JSONObject(text) } catch (e: Exception) { JSONObject() }
                if (!resp.isSuccessful) {
                    val kind = j.optString("error_kind", j.optString("error", "http_${resp.code}"))
                    throw ApiException(kind, resp.code, j)
                }
                j
            }
        } catch (e: IOException) { throw ApiException("offline", 0) }
    }

    // ---- auth
    suspend fun login(username: String, password: String) =
        req("POST", "/auth/login", JSONObject().put("username", username).put("password", password))

    suspend fun register(body: JSONObject) = req("POST", "/auth/register", body)
    suspend fun forgot(email: String) = req("POST", "/auth/forgot-password", JSONObject().put("email", email))
    suspend fun resendVerification() = req("POST", "/auth/resend-verification", JSONObject())
    /**
     * Endpoints that take no input still pass an empty JSONObject, so they POST "{}".
     */
    suspend fun logout() = req("POST", "/auth/logout", JSONObject())
    suspend fun signOutEverywhere() = req("POST", "/auth/sign-out-everywhere", JSONObject())
    suspend fun deleteAccount() = req("DELETE", "/auth/account")
    suspend fun me() = req("GET", "/auth/me")

    suspend fun googleToken(idToken: String) = req("POST", "/auth/google/token", JSONObject().put("id_token", idToken))
    suspend fun googleLink(pending: String, password: String) =
        req("POST", "/auth/google/link", JSONObject().put("pending_token", pending).put("password", password))

    suspend fun facebookToken(accessToken: String) =
        req("POST", "/auth/facebook/token", JSONObject().put("access_token", accessToken))
    suspend fun facebookLink(pending: String, password: String) =
        req("POST", "/auth/facebook/link", JSONObject().put("pending_token", pending).put("password", password))

    suspend fun phoneSend(phone: String) = req("POST", "/auth/phone/send", JSONObject().put("phone", phone))
    suspend fun phoneVerify(phone: String, code: String) =
        req("POST", "/auth/phone/verify", JSONObject().put("phone", phone).put("code", code))

    // ---- config / pcs
    suspend fun config() = req("GET", "/config")
    suspend fun pcs() = req("GET", "/pcs")
    suspend fun pair(code: String) = req("POST", "/pcs/pair", JSONObject().put("code", code))
    suspend fun renamePc(id: String, name: String) = req("PATCH", "/pcs/$id", JSONObject().put("name", name))
    suspend fun revokePc(id: String) = req("DELETE", "/pcs/$id")

    // ---- chat
    suspend fun messages(limit: Int = 60) = req("GET", "/chat/messages?limit=$limit")
    suspend fun send(body: JSONObject) = req("POST", "/chat/messages", body)
    suspend fun command(id: String) = req("GET", "/commands/$id")
    suspend fun confirm(id: String) = req("POST", "/commands/$id/confirm", JSONObject())
    suspend fun cancelCmd(id: String) = req("POST", "/commands/$id/cancel", JSONObject())
    suspend fun clarify(id: String, option: String) =
        req("POST", "/commands/$id/clarify", JSONObject().put("option", option))
    suspend fun securePassword(id: String, password: String, saveVault: Boolean, target: String) =
        req("POST", "/commands/$id/secure-password", JSONObject().put("password", password).put("save_vault", saveVault).put("target", target))

    /**
     * The part is always labelled image/jpeg whatever the file holds. pc_id is left out entirely
     * when null.
     */
    suspend fun sendPhoto(file: File, pcId: String?): JSONObject {
        val form = MultipartBody.Builder()
            .addFormDataPart("photo", file.name, file.asRequestBody("image/jpeg".toMediaType()))
        if (pcId != null) form.addFormDataPart("pc_id", pcId)
        return reqForm("/chat/photo", form)
    }

    // ---- live
    suspend fun liveStart(pcId: String) = req("POST", "/pcs/$pcId/live/start", JSONObject())
    suspend fun liveStop(pcId: String) = req("POST", "/pcs/$pcId/live/stop", JSONObject())

    /**
     * Builds a path and makes no request. The current time in milliseconds goes into t, so every
     * call yields a distinct URL. Being relative, this path goes through build when it is passed
     * to fetchBitmap.
     */
    fun liveFramePath(pcId: String) = "/pcs/$pcId/live/frame?t=${System.currentTimeMillis()}"

    // ---- billing / vault / receipts
    suspend fun subscription() = req("GET", "/subscription")
    /**
     * Each map entry becomes a plain text part in iteration order. The screenshot part is added
     * only when a file is given.
     */
    suspend fun submitReceipt(fields: Map<String, String>, file: File?): JSONObject {
        val form = MultipartBody.Builder()
        fields.forEach { (k, v) -> form.addFormDataPart(k, v) }
        if (file != null) form.addFormDataPart("screenshot", file.name, file.asRequestBody("image/*".toMediaType()))
        return reqForm("/receipts", form)
    }
    suspend fun vault() = req("GET", "/vault")
    suspend fun deleteVault(id: String) = req("DELETE", "/vault/$id")
    suspend fun deleteHistory() = req("DELETE", "/chat/history")

    /** Fetches an image as a bitmap; full URLs are used as given, other paths go through the API base. Returns null on failure. */
    suspend fun fetchBitmap(path: String): Bitmap? = withContext(Dispatchers.IO) {
        try {
            // An absolute URL (any path starting with "http") is used unchanged, and it gets the
            // bearer token only when it shares the API origin, so other hosts never receive it.
            val req = (if (path.startsWith("http")) Request.Builder().url(path).also { b ->
                if (isApiOrigin(path)) SecureStore.token?.let { b.header("Authorization", "Bearer $it") }
            }.build() else {
                // A leading "/api" is stripped before the base is prefixed. For example,
                // "/api/pcs/7/live/frame" is requested as BASE + "/pcs/7/live/frame".
                if (path.startsWith("/api/")) build("GET", path.removePrefix("/api"), null) else build("GET", path, null)
            })
            // Returns null on a non-2xx status, when decodeStream cannot decode the bytes, or on
            // any exception.
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext null
                resp.body?.byteStream()?.let { BitmapFactory.decodeStream(it) }
            }
        } catch (e: Exception) { null }
    }

    /**
     * The URL is used exactly as given, with no Authorization header. Any existing content in dest
     * is overwritten. Returns false on a non-2xx status or on any exception.
     */
    suspend fun downloadTo(url: String, dest: File): Boolean = withContext(Dispatchers.IO) {
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext false
                resp.body?.byteStream()?.use { ins -> dest.outputStream().use { out -> ins.copyTo(out) } }
            }
            true
        } catch (e: Exception) { false }
    }
}
