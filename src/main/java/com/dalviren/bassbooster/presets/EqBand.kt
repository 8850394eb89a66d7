package com.dalviren.bassbooster.presets

/**
 * Contains settings values for the equalizer band
 * Part of the Preset class that contains information about a preset
 */
data class EqBand ( var bandId: Long = 0, var presetId: Long = 0, var enabled:Boolean = true,
                    var cutoffFrequency: Double = 0.0, var gain: Double = 0.0 )
{
}
