/*
 * Computes the six coefficients of a high-shelf biquad from frequency, sample rate, gain and
 * slope, then evaluates its transfer function at a complex point using Complex arithmetic.
 * updateCoefficients must run before evaluate, because evaluate dereferences the coefficients with
 * !! and throws while they are still null.
 */
package com.dalviren.bassbooster.views

import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class BiquadFilter {
    /**
     * Each coefficient stays null until updateCoefficients runs, and each has a zero imaginary
     * part.
     */
    private var coeffA: Complex? = null
    private var coeffB: Complex? = null
    private var coeffC: Complex? = null
    private var coeffD: Complex? = null
    private var coeffE: Complex? = null
    private var coeffF: Complex? = null

    // High-shelf biquad: numerator in coeffA..coeffC, denominator in coeffD..coeffF.
    fun updateCoefficients(centerFreq: Double, sampleRate: Double, dbGain: Double, slope: Double) {
        val w0 = 2 * Math.PI * centerFreq / sampleRate
        // amp is the square root of the linear gain: a dbGain of 6 gives 10^(6/40) ≈ 1.41.
        val amp = 10.0.pow(dbGain / 40)
        // With a slope of 1 the (1/slope - 1) term is zero, so alpha = sin(w0)/2 * sqrt(2)
        // whatever the gain.
        val alpha = sin(w0) / 2 * sqrt((1 / amp + amp) * (1 / slope - 1) + 2)

        val ap1 = amp + 1
        val am1 = amp - 1

        coeffA = Complex(amp * ((ap1 + am1 * cos(w0)) + 2 * sqrt(amp) * alpha), 0.0)
        coeffB = Complex(-2 * amp * (am1 + ap1 * cos(w0)), 0.0)
        coeffC = Complex(amp * ((ap1 + am1 * cos(w0)) - 2 * sqrt(amp) * alpha), 0.0)
        coeffD = Complex(((ap1 - am1 * cos(w0)) + 2 * sqrt(amp) * alpha), 0.0)
        coeffE = Complex(2 * (am1 - ap1 * cos(w0)), 0.0)
        coeffF = Complex(((ap1 - am1 * cos(w0)) - 2 * sqrt(amp) * alpha), 0.0)
    }

    // Transfer function H(z) of the filter.
    fun evaluate(z: Complex): Complex {
        val z2 = z.multiply(z)
        // Computes (A + B/z + C/z²) / (D + E/z + F/z²); because this is a ratio, the coefficients
        // need no normalising by coeffD.
        return coeffA!!.add(this.coeffB!!.divide(z))
            .add(this.coeffC!!.divide(z2))
            .divide(
                coeffD!!.add(coeffE!!.divide(z))
                    .add(coeffF!!.divide(z2))
            )
    }
}
