/*
 * Immutable complex number: each arithmetic method returns a new instance and leaves its operands
 * unchanged.
 */
package com.dalviren.bassbooster.views

import kotlin.math.sqrt

class Complex(private val real: Double, private val imag: Double) {
    fun magnitude(): Double {
        return sqrt((real * real + imag * imag))
    }

    fun multiply(other: Complex): Complex {
        val newReal = real * other.real - imag * other.imag
        val newImag = real * other.imag + imag * other.real
        return Complex(newReal, newImag)
    }

    fun conjugate(): Complex {
        return Complex(real, -imag)
    }

    fun add(other: Complex): Complex {
        return Complex(real + other.real, imag + other.imag)
    }

    fun divide(other: Complex): Complex {
        // Multiplies by the conjugate and then divides by |other|², so 1 / i = (1)(-i) / 1 = -i. A
        // zero divisor gives a zero denominator and NaN or infinite parts, not an exception.
        val denominator = other.real * other.real + other.imag * other.imag
        return this.multiply(other.conjugate())
            .scale(denominator)
    }

    /**
     * Divides both parts by scalar rather than multiplying them, and divide relies on this.
     */
    fun scale(scalar: Double): Complex {
        val newReal = real / scalar
        val newImag = imag / scalar
        return Complex(newReal, newImag)
    }
}
