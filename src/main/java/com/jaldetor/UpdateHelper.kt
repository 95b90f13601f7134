package com.jaldetor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File

/**
 * In-app APK self-update driven by the config fields
 * latest_android_version, android_apk_url and whats_new.
 */
object UpdateHelper {

    /** Non-null = the config names a version other than this build's. Null = none or the same. */
    fun newerVersionAvailable(): String? {
        val latest = Session.config?.optString("latest_android_version").orEmpty()
        if (latest.isEmpty() || latest == BuildConfig.VERSION_NAME) return null
        return latest
    }

    fun whatsNew(): String =
        Session.config?.optString("whats_new").orEmpty()
            .ifEmpty { "အသစ် ပြင်ထားတာတွေ ပါပါတယ်" }

    fun apkUrl(): String =
        Session.config?.optString("android_apk_url").orEmpty()
            .ifEmpty { "https://downloads.example/android" }

    /** Download the APK then launch the system installer. Caller handles the progress UI. */
    suspend fun downloadAndInstall(activity: Activity, onProgress: (Boolean) -> Unit) {
        val dir = File(activity.cacheDir, "updates").apply { mkdirs() }
        val file = File(dir, "JaldeTor-update.apk")
        onProgress(true)
        val ok = Api.downloadTo(apkUrl(), file)
        onProgress(false)
        if (!ok) return
        // Android 8+ requires the "install unknown apps" permission for this source.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
            activity.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}"))
            ); return
        }
        activity.getSharedPreferences("md_local", Context.MODE_PRIVATE).edit()
            .putString("pending_update_version", newerVersionAvailable() ?: "").apply()
        val uri = FileProvider.getUriForFile(activity, "com.jaldetor.fileprovider", file)
        activity.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }
}
