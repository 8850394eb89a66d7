/*
 * Computes smooth curve controls for a run of points. The points, padded with wrapped neighbours
 * when the curve is closed, are copied into tempDataArr. A tridiagonal system over them is solved
 * by a forward sweep and back substitution into coeffX and coeffY. Each solved coefficient becomes
 * one anchor's outgoing control, and its mirror through the anchor is the incoming one. Open
 * curves need at least three points, and fewer give an empty list.
 */
package com.dalviren.bassbooster.audiofx

import android.graphics.PointF

/**
 * Builds a pair of cubic Bezier control points per anchor by solving a tridiagonal system over the
 * anchor coordinates, with optional padding for capped or closed curves.
 */
fun controlPoints(
        points: Array<PointF>,
        isCapped: Boolean = false,
        isClosed: Boolean = false)
        : List<Pair<PointF, PointF>> {

    // clamps an index to the last point, wrapping negative indices
    fun wrapIndex(i: Int, count: Int, closed: Boolean): Int {
        return when {
            // Kotlin's remainder keeps the sign of the dividend, so a negative index stays
            // negative here.
            i < 0 && closed -> i % count
            i < 0 -> count + i
            else -> i
        }.let { minOf(it, count - 1) }
    }

    val n = points.size

    val firstAnchor = wrapIndex(0, n, isClosed)
    // Passing n is always clamped to n - 1 by the minOf below, so this is the last point.
    val lastAnchor = wrapIndex(n, n, isClosed)

    // calculate control points between anchor points
    val controls = emptyList<Pair<PointF, PointF>>().toMutableList()

    // For n points firstAnchor is 0 and lastAnchor is n - 1 (both are -1 when there are no
    // points), so anchorStart is firstAnchor and anchorEnd is lastAnchor.
    var anchorStart =
        if (firstAnchor > lastAnchor) {
            if (isClosed) {
                firstAnchor - n
            } else lastAnchor
        } else firstAnchor

    val anchorEnd = if (firstAnchor > lastAnchor && !isClosed) {
        firstAnchor
    } else {
        lastAnchor
    }

    // Always true, so the non-inner branches below always take the nSquare values.
    val nSquare = true

    val coreRange = anchorEnd - anchorStart + 1
    val maxIterOffset = coreRange - 1
    val fwdExtension =
        if (isCapped) minOf(coreRange, 4)
        else 1
    // Closed curves borrow fwdExtension points past each end. Open curves take none before point 0
    // and none past the last point, since anchorStart is 0 and anchorEnd is n - 1.
    val backExtension =
        if (isClosed) fwdExtension
        else minOf(1, anchorStart)
    val headOffset =
        if (isClosed) fwdExtension
        else minOf(1, n - anchorEnd - 1)

    val tempDataArr = Array(coreRange + backExtension + headOffset) { PointF(0F, 0F) }

    val maxIterations = maxIterOffset + (backExtension + headOffset)

    // Returns an empty list when there are too few points to form the system.
    if (maxIterations <= 1) return controls


    // The range is inclusive, so maxIterations + 1 points are copied, starting backExtension
    // before anchorStart and wrapping modulo n.
    for (i in 0..maxIterations) {
        // With four closed points and one point of padding on each side, i from 0 to 5 reads
        // points 3, 0, 1, 2, 3, 0.
        val wrappedI = (anchorStart - backExtension + i).let {
            if (it < 0) it + n
            else it
        } % n

        tempDataArr[i] = points[wrappedI]
    }


    val p0 = tempDataArr[0]
    val p1 = tempDataArr[1]

    var xPrime = p0.x + 2 * p1.x
    var yPrime = p0.y + 2 * p1.y

    val lastIdx = maxIterations - 1

    // Used throughout the loop
    val numRange = maxIterations + 1
    val denominators = FloatArray(maxIterations)
    val dX = FloatArray(maxIterations)
    val dY = FloatArray(maxIterations)
    val coeffX = FloatArray(numRange)
    val coeffY = FloatArray(numRange)

    // First row of the forward sweep: 2 * c0 + c1 = p0 + 2 * p1.
    denominators[0] = 2F
    dX[0] = xPrime
    dY[0] = yPrime

    for (i in 1 until maxIterations) {

        val isInner = i < lastIdx

        // The last row takes the nSquare values 1, 3, 0 and 2, which gives c[i-1] + 2 * c[i] = 3 *
        // p[i].
        val multiplier1 = if (isInner || nSquare) 1 else 2
        val multiplier2 = when {
            isInner -> 4
            nSquare -> 3
            else -> 8
        }
        val multiplier3 = when {
            isInner -> 2
            nSquare -> 0
            else -> 1
        }
        val multiplier4 = when {
            isInner -> 4
            nSquare -> 2
            else -> 7
        }

        val oldD = denominators[i - 1]

        // Elimination factor for the previous row; for the inner rows the system is c[i-1] + 4 *
        // c[i] + c[i+1] = 4 * p[i] + 2 * p[i+1].
        val m = multiplier1.toFloat() / oldD
        // For four open points the denominators run 2, then 4 - 1/2 = 3.5, then 2 - 1/3.5 ≈ 1.714
        // on the last row.
        val denominator = multiplier4 - m
        denominators[i] = denominator

        xPrime = tempDataArr[i].x * multiplier2 + tempDataArr[i + 1].x * multiplier3 - dX[i - 1] * m

        yPrime = multiplier2 * tempDataArr[i].y + multiplier3 * tempDataArr[i + 1].y - dY[i - 1] * m

        dX[i] = xPrime
        dY[i] = yPrime
    }

    coeffX[lastIdx] = dX[lastIdx] / denominators[lastIdx]
    coeffY[lastIdx] = dY[lastIdx] / denominators[lastIdx]

    // Back substitution, from the last solved row down to row 0.
    for (i in maxIterations - 2 downTo 0) {
        // Every row has 1 just above its diagonal, so subtracting the next coefficient and
        // dividing by the row's denominator solves the row.
        coeffX[i] =
            (dX[i] - coeffX[i + 1]) / denominators[i]
        coeffY[i] =
            (dY[i] - coeffY[i + 1]) / denominators[i]
    }

    // The end coefficient is taken as (3 * last point - previous coefficient) / 2.
    coeffX[maxIterations] =
        (3 * tempDataArr[maxIterations].x - coeffX[lastIdx]) / 2
    coeffY[maxIterations] =
        (3 * tempDataArr[maxIterations].y - coeffY[lastIdx]) / 2


    // Dropping the head padding leaves one pair per real anchor; four closed points give
    // maxIterations 5 and indices 1 to 4.
    val controlEnd = maxIterations - headOffset

    for (i in backExtension..controlEnd) {
        // anchorStart can be negative for closed curves, so it is shifted by n before indexing.
        val currentAnchor = points[if (anchorStart < 0) anchorStart + n else anchorStart]
        // The solved coefficient is the outgoing control; with anchor (10, 0) and coefficient (14,
        // 2), cp2 is (14, 2) and cp1 is its mirror (6, -2).
        val currCtrlOffset = PointF(
                coeffX[i] - currentAnchor.x,
                coeffY[i] - currentAnchor.y)
        // second control point
        val cp2 =
            if (!isCapped && (i >= controlEnd)) {
                // An uncapped curve ends on the anchor itself, so the last segment gets no
                // outgoing pull.
                currentAnchor
            } else currentAnchor + currCtrlOffset

        // first control point
        val cp1 =
            if (isCapped || i > backExtension) {
                // Likewise, the first anchor of an uncapped curve uses itself as its incoming
                // control.
                currentAnchor - currCtrlOffset
            } else {
                currentAnchor
            }

        controls.add(Pair(cp1, cp2))
        // Advances to the next anchor; the resulting list has one pair per index in
        // backExtension..controlEnd.
        anchorStart++
    }
    return controls
}
