package com.dalviren.bassbooster

/**
 * Holds the configuration of a single equalizer band.
 * Each band holds a lower frequency, center frequency, and an upper frequency.
 */
data class EQBandConfig(val lowerFreq: Double, val centerFreq: Double, var upperFreq: Double)
