package com.dalviren.bassbooster.audiofx

import androidx.dynamicanimation.animation.FloatPropertyCompat

/**
 * A [FloatPropertyCompat] that accesses data contained in a [FloatWrapper].
 */
class LevelProperty(name: String): FloatPropertyCompat<FloatWrapper>(name) {

        /**
         * Reads and writes FloatWrapper.v, so a spring animation can drive it directly.
         */
        override fun getValue(level: FloatWrapper): Float = level.v

        override fun setValue(level: FloatWrapper, value: Float) {level.v = value}
}
