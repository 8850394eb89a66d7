/*
 * Holds small integer and ratio conversions, plus convertLevels, which moves EQ levels from one
 * band layout to another. convertLevels samples the old configuration's combined response
 * (responseDb) at each new band's center frequency.
 */
package com.dalviren.bassbooster.audiofx

import com.dalviren.bassbooster.AppUtils
import com.dalviren.bassbooster.EqualizerConfig

class LevelConverters {

    companion object Converter {

        fun decrement(from: Int) = from - 1

        fun increment(from: Int) = from + 1
        /**
         * For example, 50 becomes 0.5.
         */
        fun percentToRatio(from: Int) = from / 100.toDouble()

        /**
         * The float result is truncated toward zero, so 15 gives 1 and -15 gives -1.
         */
        fun tenthsToUnits(from: Int) = (from / 10f).toInt()

        fun divideByTen(from: Int) = (from / 10f).toInt()

        fun multiplyByTen(from: Int) = from * 10

        fun scaleUpTen(from: Int) = (from * 10f).toInt()

        fun convertLevels(
            oldLevels: DoubleArray,
            newConfig: EqualizerConfig,
            oldConfig: EqualizerConfig,
        ): DoubleArray {

            // Entries that are never assigned keep the array's default of 0.0.
            return DoubleArray(newConfig.bandCount).apply {
                for (i in newConfig.bands.indices) {

                    try {
                        val conversion =
                            responseDb(
                                    frequency = newConfig.bands[i].centerFreq,
                                    levels = oldLevels,
                                    eqConfig = oldConfig)

                        this[i] = conversion
                    }
                    catch (e: IllegalArgumentException){
                        AppUtils.logError(
                                "FXValueConverter",
                                "Could not convert EQ levels.",
                                e)
                        // responseDb's requirements depend only on oldLevels and oldConfig, so a
                        // mismatch fails at the first index and leaves every entry 0.0.
                        break
                    }
                }
            }
        }
    }
}
