package com.dalviren.bassbooster

import android.content.IntentFilter
import android.media.audiofx.AudioEffect

/**
 * The default subclass of [android.app.Application]
 */
class BassBoosterApplication : base.app.BaseApplication() {
    override fun onCreate() {
        super.onCreate()

        AppUtils.setupLogRotation(this)

        ServiceLocator.initialize(this)

        // Register for receiving notifications of audio sessions being opened and closed.
        val intentFilter = IntentFilter().apply {
            // Only apps that broadcast these two audio-effect actions are reported, so sessions
            // from players that never announce themselves go unseen.
            addAction(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
            addAction(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)
        }
        applicationContext.registerReceiver(AudioSessionIdReceiver(), intentFilter)

        // Register for receiving notifications for when the music state changes.
        val musicChangedFilter = IntentFilter().apply {
            // Every entry in AppUtils.metaChangedActions becomes an action on this one filter, so one
            // CurrentMusicReceiver handles all of them.
            for (action in AppUtils.metaChangedActions.indices) {
                addAction(AppUtils.metaChangedActions[action])
            }
        }
        applicationContext.registerReceiver(CurrentMusicReceiver(), musicChangedFilter)
    }
}
