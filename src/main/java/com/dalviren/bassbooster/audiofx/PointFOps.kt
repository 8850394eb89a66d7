/*
 * Adds component-wise minus and plus operators to PointF, each returning a new PointF.
 */
package com.dalviren.bassbooster.audiofx

import android.graphics.PointF

operator fun PointF.minus(p2: PointF) = PointF(x - p2.x, y - p2.y)

operator fun PointF.plus(p2: PointF) = PointF(x + p2.x, y + p2.y)
