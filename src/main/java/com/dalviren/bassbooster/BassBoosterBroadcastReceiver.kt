package com.dalviren.bassbooster

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import androidx.core.content.ContextCompat
import com.dalviren.bassbooster.audiofx.PreferenceStore

/**
 * Custom implementation of [android.content.BroadcastReceiver]
 */
class BassBoosterBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A fresh PreferenceStore is read on each broadcast, so the stored settings at delivery
        // time decide what happens.
        val prefs = PreferenceStore(context)

        // If auto-start were enabled
        if (prefs.isAutoStartOnPhoneBoot()) {
            // Just start the service normally the first time
            ContextCompat.startForegroundService(context, Intent(context, BassBoosterService::class.java))

            // If run in background isn't checked, try to start the service a few more times
            // after a delay.
            if (!prefs.isRunInBackground()) {
                // The three retries at 30, 70 and 90 seconds are independent; each starts the
                // service again even if an earlier attempt succeeded.
                Handler().postDelayed(ServiceStartDelayed30s(context), 30000)

                Handler().postDelayed(ServiceStartDelayed70s(context), 70000)

                Handler().postDelayed(ServiceStartDelayed90s(context), 90000)
            }
        }
    }
}
