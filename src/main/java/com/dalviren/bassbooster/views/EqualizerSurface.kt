package com.dalviren.bassbooster.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.dalviren.bassbooster.AppUtils
import com.dalviren.bassbooster.EqualizerConfig
import com.dalviren.bassbooster.R
import com.dalviren.bassbooster.audiofx.FloatWrapper
import com.dalviren.bassbooster.audiofx.responseDb
import com.dalviren.bassbooster.audiofx.LevelConverters
import com.dalviren.bassbooster.audiofx.LevelProperty
import com.dalviren.bassbooster.audiofx.controlPoints
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A View that implements the standard equalizer UI
 */
class EqualizerSurface(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var viewWidth = 0
    private var viewHeight = 0
    private var textSize = 0f // Text size for band labels, in pixels.
    private var lineHeight = 0f // The height of each line of band label text.
    private var labelTopPadding = 0f // The padding between top edge of the view and top label text.
    private var labelGap = 0f // The gap between the two lines of text for each top label
    private var labelTopY = 0f // Top label text y position
    private var labelBottomY = 0f // Lower set of labels text y position
    private var labelsHeight = 0f // Total height of the bottom text views, in pixels.
    private var graphHeight = 0f // The height of the graph area within which the curve is drawn

    private var graphTop = 0f
    private var paddingTop = 0f
    private var graphBottom = 0f
    private var knobRadius = 16f

    var oneBandPerTouch = true

    var onLevelsChangeListener: OnLevelsChangeListener? = null

    companion object {
        private const val TAG = "EqualizerSurface"

        /**
         * Value returned when no band can be selected
         */
        private const val ERROR_NO_CONTROLS = -1
    }

    private var previewMode = false

    fun interface OnLevelsChangeListener {
        fun onLevelsChanged(values: DoubleArray, fromUser: Boolean)
    }

    var equalizerConfig = EqualizerConfig()
        set(config) {
        val bandCount = config.bands.size
        // Resize the array of levels when the count of controls in the EQ changes
        bandLevels = if (configApplied && field.bands.isNotEmpty()) { // EQ has levels previously set
            LevelConverters.convertLevels(bandLevels, config, field)
        } else { // initialize EQ levels from scratch
            DoubleArray(bandCount)
        }
        bandStates = Array(bandCount) { FloatWrapper() }

        // Running springs are cancelled before being replaced, so old animations stop updating
        // FloatWrapper objects that have just been discarded.
        for (i in bandSprings.indices) {
            if (bandSprings[i].isRunning) {
                bandSprings[i].cancel()
            }
        }

        bandSprings = Array<SpringAnimation>(bandCount) { i ->
            SpringAnimation(bandStates[i], LevelProperty("v")).apply {
                spring = SpringForce().apply {
                    // A high stiffness lets each band's animated state follow quickly;
                    // setBandLevel animates it to the new level, and drawing reads bandStates,
                    // not bandLevels. The final position is set there, before each start.
                    stiffness = 4000f
                }
            }
        }
        for (i in bandSprings.indices) {
            bandSprings[i].addUpdateListener {  _, _, _ ->
                invalidate()
            }
        }
        // There are two more curve points than bands: one pseudo point before the first band and
        // one after the last, so the Bezier path gets anchors beyond the band range.
        curvePoints = Array(bandCount + 2) { PointF(0f, 0f) }
        if (config.bands.isNotEmpty()) {
            // set X positions for both pseudo bands (which are slightly less and more than the real range)
            val bandwidthFactor = config.bands[1].centerFreq / config.bands[0].centerFreq
            curvePoints.first().x = frequencyToFraction(config.bands[0].centerFreq / bandwidthFactor, config)
            curvePoints.last().x = frequencyToFraction(config.maxFreq * bandwidthFactor, config)
        }
        for (i in config.bands.indices) {
            curvePoints[i + 1].x = frequencyToFraction(config.bands[i].centerFreq, config)
        }
        // The first config assignment is treated as a fresh start; only later ones convert
        // existing levels.
        configApplied = true
        field = config
        invalidate()
    }

    private val drawAsLines = true // Draws the response curve as line segments instead of a Bezier path

    /**
     * dB values of the control points that are used to draw the graph.
     */
    private var bandLevels = DoubleArray(equalizerConfig.bandCount)
    /**
     * These initial arrays are sized from the default config and are rebuilt by the
     * equalizerConfig setter.
     */
    private var bandStates = Array(equalizerConfig.bandCount) { FloatWrapper() }
    private var bandSprings = Array(equalizerConfig.bandCount) { i ->
        SpringAnimation(bandStates[i], LevelProperty("v"))
    }
    private var curvePoints = Array(equalizerConfig.bands.size + 2) { PointF(0f, 0f) }
    /**
     * Paint objects that is reused
     */
    private val linePaint: Paint
    private val guidePaint: Paint
    private val textPaint: Paint
    private val knobPaint: Paint
    private val curvePaint: Paint // Outlines the curve shape that represents the Bands' levels.
    private var isActive = false // True when the touch gesture has ended or was canceled
    private val highlightPaint: Paint
    private val disabledPaint: Paint
    private val gradientColors: IntArray
    private val gradientPositions: FloatArray
    /**
     * The latest X position value that was received via an onTouch event, in pixel units;
     * screen coordinates with [0, VIEW_WIDTH]
     */
    private var touchX = 0f

    /**
     * The latest Y position value that was received via an onTouch event, in pixel units;
     * screen coordinates with [0, VIEW_HEIGHT]
     */
    private var touchY = 0f

    /**
     * The X and Y movement since the previous onTouch event, in pixel units.
     */
    private var deltaX = 0f
    private var deltaY = 0f


    /**
     * A flag indicating whether the current touch event is the one that started the gesture.
     */
    private var touchDown = false

    /**
     * This flag is used to only draw the guidance line when the use is actively touching the
     * surface
     */
    private var highlightVisible = false

    /**
     * The ID of the control that is currently closest to where the user tapped on the frequency
     * range.  The selection for this control at and above the touch frequency can be manipulated by
     * the user.
     */
    private var selectedBand = 0

    private val numCurveSamples = 70 // Number of segments drawn for the frequency Response curve

    /**
     * A cache of the points used to draw line segments when plotting a frequency response curve.
     * This is a performance optimization; [onDraw] reuses this array instead of allocating
     * memory each time it needs to draw the curve line segments.
     */
    private val curveLinePoints = FloatArray((numCurveSamples + 1) * 4)

    private val curvePath: Path
    private var savedLevels: DoubleArray? = null
    private var configApplied = false

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.EqualizerSurface)
        previewMode = attributes.getBoolean(R.styleable.EqualizerSurface_previewMode, previewMode)
        attributes.recycle()

        setWillNotDraw(false) // This allows our View to draw
        knobRadius = resources.getDimension(R.dimen.circle_radius)

        // Create and initialize the paint objects
        linePaint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        guidePaint = Paint(linePaint).apply {
            color = getThemeColor(R.color.control_bar)
            strokeWidth = resources.getDimension(R.dimen.secondary_stroke_width)
        }

        Paint(guidePaint).apply {
            color = getThemeColor(R.color.cross_hair)
            strokeWidth = 0f
        }

        textPaint = Paint().apply {
            style = Paint.Style.FILL
            color = getThemeColor(R.color.white)
            textAlign = Paint.Align.CENTER
            textSize = resources.getDimension(R.dimen.smallTextSize)
            isAntiAlias = true
            setShadowLayer(textSize / 5f, 0f, 0f, getThemeColor(R.color.eq_bloom_highlight))
        }

        Paint(textPaint).apply {
            textAlign = Paint.Align.LEFT
        }

        knobPaint = Paint().apply {
            style = Paint.Style.FILL
            color = getThemeColor(R.color.white)
            isAntiAlias = true
            setShadowLayer(knobRadius, 0f, 0f, getThemeColor(R.color.eq_bloom_highlight))
        }

        curvePaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimension(R.dimen.main_stroke_width)
            color = getThemeColor(R.color.main_stroke)
            isAntiAlias = true
            setShadowLayer(strokeWidth, 0f, 0f, getThemeColor(R.color.eq_bloom_highlight))
        }

        highlightPaint = Paint().apply {
            color = getThemeColor(R.color.touchedBandOverlay)
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        disabledPaint = Paint().apply {
            color = getThemeColor(R.color.disabledOverlayMultiply)
            xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        updateLayoutMetrics()
        setupTouchListener()

        // For the layout editor we set a default config here.
        if (isInEditMode) {
            equalizerConfig = EqualizerConfig() // Use default EQ bands
            setBandLevel(0, 6.0)
            setBandLevel(1, 7.0)
            setBandLevel(2, 1.0)
            setBandLevel(3, -4.0)
            setBandLevel(4, 0.0)
        }
        isActive = true

        // Gradient used to fade the grid lines at the top and bottom of the graph
        gradientColors = intArrayOf(getThemeColor(R.color.grid_lines_fade),
            getThemeColor(R.color.grid_lines),
            getThemeColor(R.color.grid_lines_fade))
        gradientPositions = floatArrayOf(0f, 0.5f, 1f)

        curvePath = Path()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The hardware layer lets the shadow layers and the MULTIPLY overlay render off-screen.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        buildLayer()
    }

    protected override fun onDraw(canvas: Canvas) {
        // Transparent black with the default SRC_OVER blend leaves the canvas unchanged.
        canvas.drawARGB(0, 0, 0, 0) // make the entire canvas transparent

        canvas.save()

        // Draw grid lines on the graph
        canvas.translate(0f, graphTop)

        if (!previewMode) {
            drawFrequencyGrid(canvas)
            drawHorizontalGrid(canvas)
            drawKnobs(canvas)
        }

        // Draw curve that represents EQ controls levels
        drawCurve(canvas)

        if (!previewMode) {
            drawSelectionHighlight(canvas)

            // Restored and saved again so that the labels are translated by graphBottom alone, not
            // by graphTop plus graphBottom.
            canvas.restore() // Undo the translation on the canvas
            canvas.save()

            canvas.translate(0f, graphBottom)

            drawBandLabels(canvas)
        }

        canvas.restore()

        // If the View is disabled or any ancestor is disabled, draw a partially transparent overlay to show the effect
        if (!isEnabled || hasDisabledAncestor(parent)) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), disabledPaint)
        }
    }

    private fun hasDisabledAncestor(parent: ViewParent?): Boolean {
        return if (parent is View) {
            // Returns true as soon as any ancestor is disabled, and false when the chain reaches a
            // non-View parent with all ancestors enabled.
            if (parent.isEnabled) hasDisabledAncestor(parent.parent) else true
        } else {
            false
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        viewWidth = right - left
        viewHeight = bottom - top

        updateLayoutMetrics()
        // The gradient height depends on graphHeight, so it is only rebuilt when the bounds
        // changed.
        if (changed) {
            linePaint.shader = LinearGradient(0f, 0f, 0f, graphHeight, gradientColors, gradientPositions, Shader.TileMode.CLAMP)
        }
    }

    private fun updateLayoutMetrics() {
        // How much space will be at the top of the View.  This can be used create a top margin.
        paddingTop = resources.getDimension(R.dimen.eq_padding_top)

        // Space used below graph to draw text
        textSize = textPaint.textSize
        lineHeight = textSize * 1.4f
        // A factor of 0 means the top labels start flush with the bottom of the graph.
        labelTopPadding = textSize * 0.0f
        labelGap = textSize * 0.4f

        labelTopY = labelTopPadding + (0 * (lineHeight + labelGap)) + lineHeight
        labelBottomY = labelTopY + (0 * (lineHeight + labelGap)) + lineHeight
        // Two lines plus two gaps, e.g. 10 px text gives 2*4 + 2*14 = 36 px below the graph.
        labelsHeight = 2 * labelGap + 2 * lineHeight

        // (H - space used for labels) - space used at top
        graphHeight = (viewHeight - labelsHeight) - paddingTop
        graphTop = paddingTop
        graphBottom = graphTop + graphHeight

        // If previewMode enabled we need to adjust sizing
        if (previewMode) {
            paddingTop =
                resources.getDimension(R.dimen.eq_preview_padding_vertical)
            graphTop = paddingTop
            // (H - space used at top) - space used at bottom
            graphHeight = viewHeight - 2 * paddingTop
            labelsHeight = 0F
            // In preview mode no labels are drawn, so both the label area and the graph bottom
            // offset are zero.
            graphBottom = 0F
        }
    }

    /**
     * Draws the vertical grid lines, stepping by 10, 100, 1000 or 10000 Hz depending on the decade.
     *
     * @param canvas the canvas on which the grid will be drawn
     */
    private fun drawFrequencyGrid(canvas: Canvas) {
        var f = equalizerConfig.minFreq
        while (f < equalizerConfig.maxFreq) { // draw vertical lines of grid
            if (f != equalizerConfig.minFreq) {
                val x = frequencyToFraction(f) * viewWidth
                canvas.drawLine(x, 0f, x, graphHeight, linePaint)
            }
            // Steps are fixed per decade, so lines sit at 20 to 90, 100 to 900, and so on; the
            // starting line at minFreq is skipped because it coincides with the left edge.
            f += if (f < 100) {
                10.0
            } else if (f < 1000) {
                100.0
            } else if (f < 10000) {
                1000.0
            } else {
                10000.0
            }
        }
    }

    private fun drawHorizontalGrid(canvas: Canvas) {
        // Draw horizontal lines
        var fgDb = equalizerConfig.minDb
        // The first line is drawn 3 dB above minDb, and lines within 3 dB of maxDb are skipped so
        // none touches the top edge.
        while (true) { // Draw a horizontal line every 3 dB
            fgDb += 3.0
            if (!(fgDb <= equalizerConfig.maxDb - 3)) break
            // fgDb defines where to draw this line in the view
            val y = levelToFraction(fgDb) * graphHeight
            canvas.drawLine(0f, y, viewWidth.toFloat(), y, linePaint)
        }
        // Draw hard line at 0dB only when in full mode
        val zeroDBy = levelToFraction(0.0) * graphHeight
        // Rounding to a whole pixel keeps the 0 dB guide line crisp.
        canvas.drawLine(0f, zeroDBy.roundToInt().toFloat(), viewWidth.toFloat(), zeroDBy.roundToInt().toFloat(),
            guidePaint)
    }

    private fun drawBandLabels(canvas: Canvas) {
        // set and draw the band labels
        val size = equalizerConfig.bands.size
        for (i in 0 until size) {
            val frequency = equalizerConfig.bands[i].centerFreq
            var x = frequencyToFraction(frequency) * viewWidth.toFloat()
            val strFrequency: String
            strFrequency =
                if (frequency < 1000.0) {
                    String.format("%.0f Hz", frequency)
                } else {
                    String.format("%.0f kHz", frequency / 1000.0)
                }
            val strDb = String.format("%+1.1f dB", bandLevels[i])

            // Only the first and last labels are clamped, keeping them 4 px inside the view edges.
            if (i == 0 || i == equalizerConfig.bands.size - 1) {
                val halfLabelWidth = max(textPaint.measureText(strFrequency),
                    textPaint.measureText(strDb)) / 2
                // outer most edge of last label past outer most edge of view
                if (x + halfLabelWidth > viewWidth - 4f) {
                    x = viewWidth - halfLabelWidth - 4f
                } else if (x - halfLabelWidth < 4f) {
                    x = halfLabelWidth + 4f
                }
            }
            canvas.drawText(strFrequency, x, labelTopY, textPaint)
            canvas.drawText(strDb, x, labelBottomY, textPaint)
        }
    }

    private fun drawCurve(canvas: Canvas) {
        val numSamples = min(numCurveSamples,
            width / 5) // Fewer segments on narrow views
        if (drawAsLines) { // Draw curve as straight line segments
            // Uses the animated spring states, so the curve follows knob animations rather than
            // jumping to the target level.
            val levels = bandStates.map { it.asDouble() }.toDoubleArray()
            var xLast = 0f
            var yLast = 0f
            if (numSamples >= 0) {
                for (i in 0..numSamples) {
                    val freq = fractionToFrequency(i / numSamples.toFloat())
                    val vdB = responseDb(freq, levels, equalizerConfig) // convert frequency to magnitude using current band and level configuration
                    val x = frequencyToFraction(freq) * viewWidth
                    val y = levelToFraction(vdB) * graphHeight
                    if (i > 0) curveLinePoints[4 * i] = xLast
                    if (i > 0) curveLinePoints[4 * i + 1] = yLast
                    if (i > 0) curveLinePoints[4 * i + 2] = x
                    if (i > 0) curveLinePoints[4 * i + 3] = y
                    xLast = x
                    yLast = y
                }
            }
            canvas.drawLines(curveLinePoints, curvePaint)
        } else { // Draw the curve between points at each Band using Bezier curve algorithm
            curvePath.reset()
            curvePoints.first().y = levelToFraction(0.0)
            for (i in bandStates.indices) {
                curvePoints[i + 1].y = levelToFraction(bandStates[i].asDouble())
            }
            curvePoints.last().y = levelToFraction(0.0)

            val controlPoints: List<Pair<PointF, PointF>> = controlPoints(curvePoints)
            if (controlPoints.isEmpty()) {
                return
            }
            for (i in curvePoints.indices) {
                val newX = curvePoints[i].x * viewWidth
                val newY = curvePoints[i].y * graphHeight
                if (i == 0) curvePath.moveTo(newX, newY) else {
                    val last1X = controlPoints[i - 1].second.x * viewWidth
                    val last1Y = controlPoints[i - 1].second.y * graphHeight
                    val last2X = controlPoints[i].first.x * viewWidth
                    val last2Y = controlPoints[i].first.y * graphHeight
                    curvePath.cubicTo(last1X, last1Y, last2X, last2Y, newX, newY)
                }
            }
            canvas.drawPath(curvePath, curvePaint)
        }
    }

    private fun fractionToFrequency(fraction: Float): Double {
        // Logarithmic frequency by the fraction, assuming f=0 is excluded
        val logMin = ln(equalizerConfig.minFreq)
        val logMax = ln(equalizerConfig.maxFreq)
        return exp(logMin + (logMax - logMin) * fraction)
    }

    private fun frequencyToFraction(f: Double,
                                    config: EqualizerConfig = equalizerConfig): Float { // Logarithmic frequency by the fraction
        return ((ln(f) - ln(config.minFreq)) / (ln(config.maxFreq) - ln(config.minFreq))).toFloat()
    }

    private fun getThemeColor(@ColorRes resId: Int): Int {
        return ContextCompat.getColor(context, resId)
    }

    fun setBandLevel(i: Int,
                     level: Double) {
        bandLevels[i] = level
        bandSprings[i].animateToFinalPosition(level.toFloat())
        postInvalidate()
    }

    private fun drawKnobs(canvas: Canvas) {
        for (i in equalizerConfig.bands.indices) {
            canvas.drawCircle(frequencyToFraction(equalizerConfig.bands[i].centerFreq) * viewWidth,
                levelToFraction(bandStates[i].asDouble()) * graphHeight,
                knobRadius,
                knobPaint)
        }
    }

    /**
     * Inverted so that maxDb maps to 0 (top) and minDb to 1 (bottom).
     */
    private fun levelToFraction(level: Double,
                                config: EqualizerConfig = equalizerConfig) = (1 - (level - config.minDb) / (config.maxDb - config.minDb)).toFloat()

    private fun nearestBandIndex(x: Float): Int {
        // Both guards are also repeated in findBandIndex; a size mismatch can occur while
        // equalizerConfig is being replaced.
        if (bandLevels.size != equalizerConfig.bands.size) {
            return ERROR_NO_CONTROLS
        }
        if (equalizerConfig.bands.isEmpty()) {
            return ERROR_NO_CONTROLS
        }

        // This algorithm finds the band frequency that is closest to the user's touch point
        var indexMinDistance = bandLevels.indices.fold((0 to 1E9f)) { acc, index ->
            val xToFreq = frequencyToFraction(equalizerConfig.bands[index].centerFreq) * viewWidth
            val distance = abs(xToFreq - x) // distance between touched x coordinate and X value of the band control
            if (distance < acc.second) index to distance
            else acc
        }

        // return the ID of the control that is closest to the current touch point
        return indexMinDistance.first
    }

    private fun findBandIndex(x: Float): Int { // We cannot proceed if the level array doesn't match the current band list size.
        if (bandLevels.size != equalizerConfig.bands.size) {
            return ERROR_NO_CONTROLS
        }
        if (equalizerConfig.bands.isEmpty()) {
            return ERROR_NO_CONTROLS
        }

        // touchDown is set on ACTION_DOWN only, so the nearest band is searched once per gesture;
        // later moves either keep it or step to a neighbour.
        if (touchDown) { // On touch down, find the control's frequency that is closest to the user's touch point
            return nearestBandIndex(x)
        } else if (oneBandPerTouch) { // Re-use last one we found
            return selectedBand
        }
        // The divisor shrinks when deltaX/Y is large (user moving fast) so we transition to a nearby band more easily.
        val curveSlope = hypot(deltaX, deltaY).coerceIn(0f, 12f)
        var curveWidth = 2.5f - 1.5f * curveSlope / 12f

        // Attempt to switch to nearby band if the user's touch has moved from
        // the selected band.  Nearby is defined as either one band away.
        val seedId = selectedBand // First guess their intended band is the one whose line they initially touched
        val xToSeed = frequencyToFraction(equalizerConfig.bands[seedId].centerFreq) * viewWidth
        val touchDistance = abs(xToSeed - x) // distance between touched x coordinate and X value of the band control
        curveWidth = touchDistance / curveWidth
        // Only the immediate neighbours are tried, lower one first, so one event moves the
        // selection by at most one band.
        val newIds = intArrayOf(seedId - 1, seedId + 1)

        // Check that the band is a valid ID and is closer than the threshold
        return newIds.firstOrNull {
            (it >= 0) && it < equalizerConfig.bands.size && abs(frequencyToFraction(equalizerConfig.bands[it].centerFreq) * viewWidth - x) < curveWidth
        } ?: seedId
    }

    private fun drawSelectionHighlight(canvas: Canvas) {
        if (!highlightVisible) return

        // Indexes with selectedBand; this assumes it is still valid for the current band list.
        val band = equalizerConfig.bands[selectedBand]

        if (!oneBandPerTouch) {
            canvas.drawLine(touchX, 0f, touchX, graphHeight, guidePaint)
        }
        canvas.drawLine(0f, touchY, viewWidth.toFloat(), touchY, guidePaint)
        canvas.drawRect(frequencyToFraction(band.lowerFreq) * viewWidth,
            0f,
            frequencyToFraction(band.upperFreq) * viewWidth,
            graphHeight,
            highlightPaint)
    }

    /**
     * Installs the touch listener that lets the user drag the band levels.
     */
    private fun setupTouchListener() {
        // The listener is never installed in preview mode, and previewMode is fixed once
        // attributes are read.
        if (previewMode) {
            return
        }
        setOnTouchListener setup@{ _, event: MotionEvent -> // Ignore touches on this non-interactive preview element
            if (previewMode) {
                return@setup false
            }

            // isActive is true only on ACTION_UP or ACTION_CANCEL, so listeners receive fromUser =
            // true only for the final event of a gesture and false for the intermediate drag
            // events.
            isActive = event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL
            touchDown = (event.action == MotionEvent.ACTION_DOWN)
            highlightVisible = !isActive
            // Save level of all controls in case touch gesture gets canceled
            if (event.action == MotionEvent.ACTION_DOWN) {
                saveCurrentLevels()
            }

            // Touch was canceled, restore original levels in our bandLevels and UI
            if (event.action == MotionEvent.ACTION_CANCEL) {
                AppUtils.logDebug(TAG, "Touch CANCEL -> restoring levels")
                restoreSavedLevels()
                return@setup true
            }

            // Get UI coordinates where user pressed or dragged their finger
            val newX = event.x
            // Subtracts paddingTop so touchY uses the same origin as the graph, which onDraw
            // translates down by graphTop before drawing the curve and knobs.
            val newY = event.y - paddingTop
            // On ACTION_DOWN the deltas are zeroed, because touchX and touchY still hold the
            // previous gesture's position and the difference would be meaningless.
            deltaX = if (touchDown) 0f else newX - touchX
            deltaY = if (!touchDown) newY - touchY else 0f
            touchX = newX
            touchY = newY
            val bandId = findBandIndex(newX)
            // A negative id means the level array and band list sizes differ or there are no
            // bands; returning false leaves the gesture unconsumed.
            if (bandId < 0) { // No control was matched
                return@setup false
            }
            selectedBand = bandId

            // Calculate the new level of the control based on the Y position of the touch
            val newClampedDBLevel = (((touchY / graphHeight).toDouble() * (equalizerConfig.minDb - equalizerConfig.maxDb))
                    + equalizerConfig.maxDb).coerceIn(equalizerConfig.minDb, equalizerConfig.maxDb)

            // Update band levels
            setBandLevel(bandId, newClampedDBLevel)
            // The same bandLevels array is passed each time instead of a copy, so later edits show
            // up in any reference the listener keeps.
            onLevelsChangeListener?.onLevelsChanged(bandLevels, isActive)
            return@setup true
        }
    }

    private fun restoreSavedLevels() {
        val savedLevels = savedLevels ?: return
        // A snapshot taken under another band layout is dropped rather than applied.
        if (savedLevels.size != bandLevels.size) {
            return  // Nothing to do since wrong size
        }
        // Cancel was activated, lets restore savedLevels and update Activity's button values
        for (id in savedLevels.indices) {
            setBandLevel(id, savedLevels[id])
        }
        // Cleared so that a second cancel cannot replay the same snapshot.
        this.savedLevels = null
        onLevelsChangeListener?.onLevelsChanged(bandLevels, isActive)
    }

    /**
     * Save a copy of bandLevels so we can restore them later
     */
    private fun saveCurrentLevels() {
        savedLevels = bandLevels.copyOf()
    }
}
