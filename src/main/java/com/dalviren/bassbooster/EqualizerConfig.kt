package com.dalviren.bassbooster

import android.os.Build

/**
 * Holds the band layout and dB limits; the defaults describe 5 bands from -10 to +10 dB at 44100
 * Hz.
 */
data class EqualizerConfig(
        var bandCount: Int = 0,
        val bands: MutableList<EQBandConfig> = mutableListOf(),
        var minDb: Double = -10.0, // the min amount of decibels that a band can be set to
        var maxDb: Double = 10.0, // the max amount of decibels that a band can be set to
        var minFreq: Double = 30.0,
        var maxFreq: Double = 20000.0,
        val samplingRate: Double = 44100.0,
        var isEqCompatible: Boolean = true,
        var isBbCompatible: Boolean = true,
        var configVersion: Int = VERSION_NUM,
        var androidVersion: Int = Build.VERSION.SDK_INT,
        var isCompatibilityDataFromTest: Boolean = false,
        var isConfigDataFromDevice: Boolean = false
) {
    /**
     * Runs after the constructor arguments are stored; an empty band list gets the default five
     * bands, and bands passed in (as copy() does) are kept.
     */
    init {
        if (bands.isEmpty()) resetToDefaultBands()
    }

    /**
     * A config saved by another config version or Android SDK level counts as stale.
     */
    private val isConfigCurrent: Boolean
        get() = configVersion == VERSION_NUM && androidVersion == Build.VERSION.SDK_INT

    /**
     * Whether or not the amount of bands is actually a valid amount
     *
     * @return True if we have a known-good amount of bands.
     */
    val isBandCountValid: Boolean
        get() {
            // Fails on a stale config, on zero bands, or when bandCount disagrees with the list
            // size.
            return isConfigCurrent && bandCount != 0 && bandCount == bands.size
        }

    /**
     * Prints the configuration information to the log.
     */
    fun logConfig() {
        AppUtils.logDebug("EqualizerConfig", "Band count: $bandCount")
        for ((index, band) in bands.withIndex()) {
            AppUtils.logDebug("EqualizerConfig", "Band $index:\t${band.lowerFreq}Hz\t${band.centerFreq}Hz\t${band.upperFreq}Hz")
        }

        AppUtils.logDebug("EqualizerConfig", "Min dB: $minDb")
        AppUtils.logDebug("EqualizerConfig", "Max dB: $maxDb")
        AppUtils.logDebug("EqualizerConfig", "EQ compatible: $isEqCompatible")
        AppUtils.logDebug("EqualizerConfig", "BB compatible: $isBbCompatible")
        // This line prints compatibilityDataIsFromTest under the label "from device".
        AppUtils.logDebug("EqualizerConfig", "Compatibility data from device: $isCompatibilityDataFromTest")
        AppUtils.logDebug("EqualizerConfig", "Config data from device: $isConfigDataFromDevice")
    }

    /**
     * Resets bands to the default 5-band EQ. Also updates the frequency range to match it.
     */
    fun resetToDefaultBands() {
        bands.clear()
        bands.addAll(listOf(
                EQBandConfig(35.0, 60.0, 120.0), // 0 - sub bass
                EQBandConfig(120.0, 230.0, 500.0), // 1 - bass
                EQBandConfig(500.0, 910.0, 2000.0), // 2 - low mids
                EQBandConfig(2000.0, 4000.0, 7000.0), // 3 - high mids
                EQBandConfig(7000.0, 14000.0, 21000.0) // 4 - treble
        ))

        // bandCount is set by hand and must match the five entries added above.
        bandCount = 5
        // With these bands minFreq becomes 35.0 and maxFreq 21000.0.
        updateFrequencyRange()
    }

    /**
     * Resets bands to a 6-band setup. Also updates the frequency range to match it.
     */
    fun setSixBandLayout() {
        bands.clear()
        bands.addAll(listOf(
                // Upper frequencies match the lower frequency of the next band,
                // leaving no gaps in the frequency range.
                EQBandConfig(10.0, 16.0, 30.0),
                EQBandConfig(30.0, 62.0, 124.0),
                EQBandConfig(124.0, 250.0, 500.0),
                EQBandConfig(500.0, 1000.0, 2000.0),
                EQBandConfig(2000.0, 5000.0, 8000.0),
                EQBandConfig(8000.0, 16000.0, 21000.0)
        ))

        // bandCount is set by hand and must match the six entries added above.
        bandCount = 6
        // With these bands minFreq becomes 10.0 and maxFreq 21000.0.
        updateFrequencyRange()
    }

    /**
     * Updates the frequency range for the current band configuration.
     */
    fun updateFrequencyRange() {
        // Validate we have at least one band before proceeding.
        if (bands.isEmpty()) return

        // Assumes the bands are sorted in ascending order; the range comes only from the first and
        // last band.
        minFreq = bands.first().lowerFreq
        maxFreq = bands.last().upperFreq
    }

    companion object {
        /**
         * Identifies the version of this configuration data.
         */
        const val VERSION_NUM: Int = 1
    }
}
