/*
 * Helpers shared by the effect screens: shortening labels, starting BassBoosterService and sending
 * a refresh broadcast, checking whether a saved preset still matches the current settings, and
 * converting between music stream steps and volume ratios. The ratio helpers assume 25 steps when
 * no AudioManager is given. A ratio of 0.5 then becomes 12, because round sends the tie 12.5 to
 * the even integer, and 12 steps turn back into 0.48.
 */
package com.dalviren.bassbooster.audiofx

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import androidx.core.content.ContextCompat
import com.dalviren.bassbooster.BassBoosterService
import com.dalviren.bassbooster.EqualizerConfig
import com.dalviren.bassbooster.presets.Preset
import kotlin.math.round

/** Truncates a string to ellipsize it, adding a trailing ellipsis if needed. */
fun ellipsize(str: String, maxLength: Int) = if (str.length > maxLength){
    // Four characters are held back for the ellipsis; at least one character is always kept, so a
    // small maxLength can give a result longer than maxLength.
    val startLength = maxLength - 4
    // With maxLength 6, a ten-letter string keeps its first 2 characters and gives a 3-character
    // result.
    str.take(startLength.coerceAtLeast(1)) + "\u2026"
} else str

/** Starts [BassBoosterService] to refresh the app status. */
fun startServiceAndRefresh(context: Context, appWidget: Boolean = true) {
    // Starts the service in the foreground with the "service" action, then asks the activity to
    // refresh by a broadcast.
    Intent(context, BassBoosterService::class.java)
            .apply {
                action = "service"
                // When appWidget is false this extra is left out, and the service gets only the
                // action.
                if (appWidget) putExtra("appwidget", true)
            }.also {
                ContextCompat.startForegroundService(context, it)
            }
    // The broadcast goes out right after the start request, so a receiver may see it before the
    // service has run.
    context.sendBroadcast(Intent("com.dalviren.bassbooster.REFRESH_ACTIVITY"))
}

/**
 * If the preset exists and is outdated, returns true. Else, returns false.
 *
 * @return `true` if the provided preset exists and is outdated.
 */
fun isPresetOutdated(
        existingPreset: Preset?,
        bbPrefs: PreferenceStore,
        audioManager: AudioManager?,
        eqConfig: EqualizerConfig
) =
        if (existingPreset != null) {
            // Reads the current settings into a new preset so they can be compared.
            val currentSettings = Preset()
            // A null existingPreset skips this step and makes the whole function return true.
            bbPrefs.populatePreset(currentSettings, audioManager, eqConfig)
            // existingPreset is the receiver here, so its control flags choose which sections are
            // compared.
            existingPreset.differsFrom(currentSettings)
        } else true

/**
 * Determines whether any differences exist between `this` and the provided
 * [state]
 *
 * @param state The new preset to compare against.
 * @return `true` if any differences exist between `this` and the provided [state].
 */
fun Preset?.differsFrom(state: Preset) =
        when {
            // A null preset always counts as different.
            this == null -> true
            // Only the sections the preset controls are compared; with none of them set the result
            // is false.
            controlEQ && !hasSameBands(state) -> true
            // The checks stop at the first mismatch; with the equalizer controlled and matching, a
            // controlled bass boost that differs gives true and nothing after it is checked.
            controlBB && !isSameBassBoost(state) -> true
            controlVZ && !isSameVirtualizer(state) -> true
            controlRV && !isSameReverb(state) -> true
            controlVolume && !isSameVolume(state) -> true
            else -> false
        }

/**
 * Current fraction (from 0 to 1) of the media max volume.
 * Eg, if the volume is set to 1/3 its max, will return 0.33
 */
fun AudioManager?.currentVolumeRatio() =
    volumeFraction(this?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0, this)


/**
 * Converts a stream volume value to its corresponding fraction (from 0 to 1) of the media max volume
 * Eg, if the volume is set to 1/3 its max, will return 0.33
 */
fun volumeFraction(
        streamVolume: Int,
        manager: AudioManager?,
) =
        (streamVolume.toDouble() / (manager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 25))
                .coerceIn(0.0, 1.0)


/**
 *
 * Converts a media volume level ratio double to the corresponding streamVolume value.
 */
fun toStreamVolume(volumeRatio: Double, manager: AudioManager?) =
    round(volumeRatio * (manager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 25)).toInt()
