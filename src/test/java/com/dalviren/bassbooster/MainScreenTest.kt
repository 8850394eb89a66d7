/*
 * Drives the main screen under Robolectric and checks what each control writes to the default
 * shared preferences, what the screen and notification then show, and which activities, dialogs
 * and toasts follow. Most tests go through start(), which calls runningService() and then builds
 * the activity through its whole lifecycle, so every check sees a created, resumed and visible
 * screen. Each test stands alone: setUp clears the preset database and animations first, and
 * tearDown resets the failing flag that one test turns on.
 */
package com.dalviren.bassbooster

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.dalviren.bassbooster.audiofx.controlPoints
import com.dalviren.bassbooster.audiofx.responseDb
import com.dalviren.bassbooster.database.PresetDaoProvider
import com.dalviren.bassbooster.settings.SettingsActivity
import com.dalviren.bassbooster.views.EqualizerSurface
import kotlinx.coroutines.isActive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same default preferences the app reads, so tests both seed state and read results back
     * through them.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        forgetDatabase()
        forgetAnimations()
    }

    @After
    fun tearDown() {
        // failing is set on DeviceEqualizer itself, not on an instance, so it outlives a test;
        // clearing it here keeps the next test from seeing a broken equalizer.
        DeviceEqualizer.failing = false
    }

    private fun start(): BassBoosterActivity {
        runningService()
        // setup() runs create, start, resume and visible, so views are in place before any click.
        return Robolectric.buildActivity(BassBoosterActivity::class.java).setup().get()
    }

    private fun BassBoosterActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun openingDetectsTheEqualizerAndShowsTheControls() {
        val activity = start()
        // Detection stores the device's equalizer layout as JSON, and a five-band equalizer shows
        // up as its bandCount entry.
        assertTrue(prefs.getString("KEY_DEVICE_EQ_CONFIG", "")!!.contains("\"bandCount\":5"))
        assertEquals("No preset", activity.text(R.id.presetTrigger))
        assertEquals("Bass boost: off", activity.text(R.id.bbButton))
        assertNotNull(activity.findViewById(R.id.adView))
        assertNotNull(activity.supportActionBar)
    }

    @Test
    fun anIncompatibleEqualizerTurnsOnCompatibilityMode() {
        DeviceEqualizer.failing = true
        start()
        assertTrue(prefs.getBoolean("compatibility_mode", false))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the work posted by the positive button run, so the
        // session-picker activity has been started before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(AudioSessionActivity::class.java.name in startedActivities())
    }

    @Test
    fun effectsLeftOnBeforeDetectionAreTurnedOffAndTheScreenCloses() {
        // The equalizer flag is on while no device config has been detected yet, which the screen
        // answers by switching effects off and finishing.
        prefs.edit().putBoolean("equalizer_enabled_key", true).commit()
        // Android goes no further than onCreate with an activity that finishes there.
        val activity = Robolectric.buildActivity(BassBoosterActivity::class.java).create().get()
        assertTrue(activity.isFinishing)
        assertFalse(prefs.getBoolean("equalizer_enabled_key", true))
        assertEquals("Effects were on: they are now off, open the app again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bassBoostToggleAndStrengthAreStoredAndShown() {
        val activity = start()
        activity.findViewById<TextView>(R.id.bbButton).performClick()
        val seekBar = activity.findViewById<SeekBar>(R.id.strengthSeekBar)
        // Progress 50 is stored as 500 and shown as 50%, both on the button and as BB in the
        // notification.
        seekBar.progress = 50
        activity.onStopTrackingTouch(seekBar)
        assertTrue(prefs.getBoolean("bassboost_enabled_key", false))
        assertEquals(500, prefs.getInt("bassboost_strength_key", 0))
        assertEquals("Bass boost: 50%", activity.text(R.id.bbButton))
        assertEquals("BB: 50%", notificationText())
    }

    @Test
    fun draggingAnEqualizerBandStoresItsGain() {
        val activity = start()
        activity.findViewById<TextView>(R.id.eqButton).performClick()
        val surface = activity.findViewById<EqualizerSurface>(R.id.equalizerGraph)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A tap at x 2 and a fifth of the way down the graph lands on band 0 above the centre
            // line, which turns the equalizer on and raises that band's gain.
            surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2f, surface.height * 0.2f, 0))
        }
        assertTrue(prefs.getBoolean("equalizer_enabled_key", false))
        val gain = prefs.getFloat("eq_band_gain_0", 0f)
        assertTrue(gain > 3f)
        assertEquals("EQ on", notificationText())
        // Once the springs have run, band 1 is drawn at 0 dB (half the graph's height) and band 0 at its gain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val canvas = Canvas(Bitmap.createBitmap(surface.width, surface.height, Bitmap.Config.ARGB_8888))
        surface.draw(canvas)
        val knobY = (0..1).map { shadowOf(canvas).getDrawnCircle(it).centerY }
        // getDrawnCircle takes circles in drawing order. With band 1 at the centre c, band 0 is
        // expected at c·(1 − gain/15), so 15 dB reaches the top edge; for example gain 6 on a 400
        // px graph puts the knob at 200 × 0.6 = 120, within half a pixel.
        assertEquals(knobY[1] * (1 - gain / 15), knobY[0], 0.5f)
    }

    @Test
    fun graphMathTakesOneBandClosedCurvesAndCopiedLayouts() {
        val sixBands = EqualizerConfig().apply { setSixBandLayout() }
        sixBands.copy()
        assertEquals(6, sixBands.bands.size)
        // Removing indexes 1 to 4 of the default five bands leaves a single band, and the response
        // of that lone 6 dB band at 1000 comes back as exactly 6.
        val oneBand = EqualizerConfig().apply { bands.subList(1, 5).clear() }
        assertEquals(6.0, responseDb(1000.0, doubleArrayOf(6.0), oneBand), 1e-9)
        // For a closed curve of three points, controlPoints returns one entry per point.
        assertEquals(3, controlPoints(arrayOf(PointF(0f, 0f), PointF(1f, 1f), PointF(2f, 0f)), isClosed = true).size)
    }

    @Test
    fun virtualizerAndReverbAreStoredAndShown() {
        val activity = start()
        activity.findViewById<TextView>(R.id.virtualizerButton).performClick()
        activity.findViewById<TextView>(R.id.reverbButton).performClick()
        assertEquals("Virtualizer: 100%", activity.text(R.id.virtualizerButton))
        assertEquals("Reverb: large room", activity.text(R.id.reverbButton))
        assertEquals("VI: 100%  -  RE: 3", notificationText())
    }

    @Test
    fun aPresetFromThePopupAppliesWhatItControls() {
        settledPresets()
        val activity = start()
        // The takeIf makes the block yield null until the repository's live list holds all 21
        // built-in presets.
        waitFor { PresetDaoProvider.createRepository(app).presets?.value?.takeIf { it.size == 21 } }
        activity.findViewById<TextView>(R.id.presetTrigger).performClick()
        val list = shadowOf(app).latestPopupWindow.contentView as RecyclerView
        list.measure(0, 0)
        // The popup's list has no window to lay it out, so measuring and laying it out by hand
        // creates the view holders that are then clicked.
        list.layout(0, 0, 400, 2000)
        // Position 1 is the built-in Bass preset, whose first band is 8 dB.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(8f, prefs.getFloat("eq_band_gain_0", 0f))
        assertEquals("Bass", activity.text(R.id.presetTrigger))
        // Bass boost is not part of what this preset sets, so toggling it keeps the plain name.
        activity.findViewById<TextView>(R.id.bbButton).performClick()
        assertEquals("Bass", activity.text(R.id.presetTrigger))
        prefs.edit().putFloat("eq_band_gain_0", 2f).commit()
        activity.findViewById<TextView>(R.id.eqButton).performClick()
        // Two clicks leave the equalizer as it was, and the label afterwards reflects the band 0
        // gain changed directly in preferences, now 2 instead of 8.
        activity.findViewById<TextView>(R.id.eqButton).performClick()
        assertEquals("Bass (modified)", activity.text(R.id.presetTrigger))
    }

    @Test
    fun presetContextMenuOpensTheSaveDialogAndLocksDelete() {
        val activity = start()
        assertTrue(activity.onContextItemSelected(RoboMenuItem(R.id.action_preset_create)))
        val dialog = ShadowDialog.getLatestDialog() as PresetSaveDialog
        dialog.findViewById<TextView>(R.id.button_save)!!.performClick()
        // No app store resolves under Robolectric, so pressing save ends in this toast.
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast())
        dialog.dismiss()
        // Dismissing the dialog must unregister its observer on system settings and cancel its
        // view model, whose private field is read by reflection because isActive is the
        // coroutine-scope extension.
        assertTrue(shadowOf(app.contentResolver).getContentObservers(Settings.System.CONTENT_URI).isEmpty())
        assertFalse((PresetSaveDialog::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.get(dialog) as PresetSaveViewModel).isActive)
        // A stored selection and a loaded list of 21 presets give the delete item a selected
        // preset before it answers with the Pro toast.
        prefs.edit().putLong("preset_last_selected", 5).commit()
        waitFor { PresetDaoProvider.createRepository(app).presets?.value?.takeIf { it.size == 21 } }
        activity.onContextItemSelected(RoboMenuItem(R.id.action_preset_delete))
        assertEquals("Get Pro to unlock this feature", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun mainMenuOpensScreensAndQuitTurnsEverythingOff() {
        val activity = start()
        // Its result is discarded; each later call is compared against just the one activity that
        // the preceding menu click started.
        startedActivities()
        shadowOf(activity).clickMenuItem(R.id.menu_settings)
        assertEquals(listOf(InterstitialSettingsActivity::class.java.name), startedActivities())
        // The settings item opens the interstitial subclass, so it is still a SettingsActivity.
        assertTrue(SettingsActivity::class.java.isAssignableFrom(InterstitialSettingsActivity::class.java))
        shadowOf(activity).clickMenuItem(R.id.menu_manage_presets)
        assertEquals(listOf(PresetManagerActivity::class.java.name), startedActivities())
        shadowOf(activity).clickMenuItem(R.id.menu_tasker_plugin)
        assertEquals("The Tasker plug-in is included", ShadowToast.getTextOfLatestToast())
        shadowOf(activity).clickMenuItem(R.id.menu_shortcut_config)
        assertEquals("Get Pro to unlock this feature", ShadowToast.getTextOfLatestToast())
        // Turning bass boost on first shows that quit switches it back off.
        activity.findViewById<TextView>(R.id.bbButton).performClick()
        shadowOf(activity).clickMenuItem(R.id.menu_quit)
        assertFalse(prefs.getBoolean("bassboost_enabled_key", true))
        assertTrue(activity.isFinishing)
    }
}
