/*
 * Initializes SecureStore at process start, before any activity is created.
 */
package com.jaldetor

import android.app.Application

class JaldeTorApp : Application() {
    override fun onCreate() {
        super.onCreate()
        SecureStore.init(this)
    }
}
