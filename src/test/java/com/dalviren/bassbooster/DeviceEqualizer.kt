/*
 * A Robolectric shadow of the platform Equalizer with fixed bands. Band n spans edges[n] to
 * edges[n + 1] in milliHertz, the unit the Equalizer API uses, and its centre is their midpoint.
 */
package com.dalviren.bassbooster

import android.media.audiofx.Equalizer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEqualizer

/**
 * Device stand-in: the equalizer of a phone, 5 bands from -15 to +15 dB, where Robolectric's own
 * reports empty ranges; [failing] makes it refuse to be turned on. Set for every test in
 * robolectric.properties.
 */
@Implements(Equalizer::class)
class DeviceEqualizer : ShadowEqualizer() {
    private val edges = intArrayOf(30_000, 120_000, 460_000, 1_800_000, 7_000_000, 20_000_000)

    @Implementation
    fun getNumberOfBands(): Short = 5

    override fun native_setEnabled(enabled: Boolean): Int =
        if (failing) throw IllegalStateException("Equalizer unavailable") else super.native_setEnabled(enabled)

    @Implementation
    fun getBandLevelRange(): ShortArray = shortArrayOf(-1500, 1500)

    @Implementation
    fun getBandFreqRange(band: Short): IntArray = intArrayOf(edges[band.toInt()], edges[band + 1])

    /**
     * Band 2 reports (460000 + 1800000) / 2 = 1130000.
     */
    @Implementation
    fun getCenterFreq(band: Short): Int = (edges[band.toInt()] + edges[band + 1]) / 2

    companion object {
        /**
         * The flag lives in the companion, so it affects every equalizer at once and stays set
         * until a test sets it back.
         */
        var failing = false
    }
}
