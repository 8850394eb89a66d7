package com.dalviren.bassbooster

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

internal class ServiceStartDelayed70s
/**
 * Constructor which sets the context to be used when starting the service
 *
 * @param context The context to be used when starting the service
 */
(private val context: Context) : Runnable {
    override fun run() {
        // Posted 70 seconds after the boot broadcast; uses the context captured when the receiver
        // fired.
        ContextCompat.startForegroundService(context, Intent(context, BassBoosterService::class.java))
    }
}
