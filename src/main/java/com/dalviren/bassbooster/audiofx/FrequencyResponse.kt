/*
 * Estimates an equalizer's total gain in decibels at one frequency. The first band's level sets a
 * flat base gain. Each boundary between neighbouring bands adds a filter whose gain is the level
 * step across that boundary. The filter magnitudes are multiplied with the base gain and converted
 * back to decibels.
 */
package com.dalviren.bassbooster.audiofx

import com.dalviren.bassbooster.EqualizerConfig
import com.dalviren.bassbooster.views.BiquadFilter
import com.dalviren.bassbooster.views.Complex
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

private fun toDecibels(x: Double) =
    if (x != 0.0) {
        // This is 20·log10(x), so a ratio of 10 gives 20 dB; zero returns -99.9 instead of
        // negative infinity.
        ln(x) / ln(10.0) * 20
    } else -99.9


fun responseDb(
    frequency: Double,
    levels: DoubleArray,
    eqConfig: EqualizerConfig,
): Double {

    require(levels.size == eqConfig.bands.size) {
        "size of levels (${levels.size}) doesn't match the number of bands in eqConfig (${eqConfig.bands.size})."
    }


    require(levels.isNotEmpty()) {
        "not enough bands to evaluate response"
    }

    // Converts decibels to a linear amplitude ratio, e.g. 6 dB becomes about 1.995.
    val outerGain = 10.0.pow(levels[0] / 20)


    // The value 2w equals 2π·frequency/samplingRate, so e lies on the unit circle at the
    // frequency's normalized angle.
    val w = frequency / eqConfig.samplingRate * PI

    val e = Complex(
            cos(2 * w),
            sin(2 * w)
    )

    val bandFilters = with(ArrayList<BiquadFilter>()) {
        // N bands give N-1 filters, one at each band's upper edge; for levels [0, 6] the single
        // filter gets 6 dB.
        for (band in 0 until eqConfig.bands.size - 1) {
            add(
                    BiquadFilter().apply {
                        updateCoefficients(
                                centerFreq = eqConfig.bands[band].upperFreq,
                                sampleRate = eqConfig.samplingRate,
                                dbGain = levels[band + 1] - levels[band],
                                slope = 1.0
                        )
                    }
            )
        }
        this
    }

    // With a single band there are no filters, so the response is 1 and the result is levels[0].
    val response =
            if (bandFilters.isEmpty()) 1.0
            else bandFilters.map { it.evaluate(e).magnitude() }.reduce { acc, n -> acc * n }

    return toDecibels(response * outerGain)
}
