/*
 * Turns each audio-effect session broadcast into a start of BassBoosterService carrying the
 * package, the session id and whether the session closed.
 */
package com.dalviren.bassbooster

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.audiofx.AudioEffect
import androidx.core.content.ContextCompat

/**
 * Hands each opened or closed audio-effect session to [BassBoosterService], which records its app.
 */
class AudioSessionIdReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing session id arrives as 0, and any action other than the close one is sent as an
        // opened session.
        val serviceIntent = Intent(context, BassBoosterService::class.java)
            .putExtra("aa_package", intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME))
            .putExtra("aa_session_id", intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0))
            .putExtra("aa_closed", intent.action == AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)
        ContextCompat.startForegroundService(context, serviceIntent)
    }
}
