package com.dalviren.bassbooster.audiofx

/** A wrapper class around a float. **/
data class FloatWrapper(var v: Float = 0F) {
    /**
     * Copies v into a Double each time it is read.
     */
    fun asDouble(): Double = v.toDouble()
}
