/*
 * Exercises the older screens through Robolectric: the home-screen widget, the preset dialog, the
 * shortcut handler, the custom preset manager and the settings checkboxes. Each test acts on a
 * screen, then checks the stored preferences. Through runStartedService it also checks what
 * BassBoosterService applies when started with the intent those screens sent. Robolectric keeps
 * started services in a queue, so every startedService or runStartedService call takes the next
 * one, and a test's calls must follow the order of the starts.
 */
package com.dalviren.bassbooster

import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.media.audiofx.Equalizer
import android.os.Looper
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import android.widget.VerticalSeekBar
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LegacyScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Widget clicks and posted updates run on the main looper, so tests run the looper before
     * reading results.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun startedService() = shadowOf(app).nextStartedService.component!!.className

    /** Runs the effects service with the intent of the last start, as Android would. */
    private fun runStartedService(): ServiceController<BassBoosterService> {
        val start = shadowOf(app).nextStartedService
        assertEquals(BassBoosterService::class.java.name, start.component!!.className)
        // The intent is the one recorded at the start, so its action and extras reach
        // onStartCommand as they would on a device.
        return Robolectric.buildService(BassBoosterService::class.java, start).create().startCommand(0, 1)
    }

    /** The service's equalizer band levels, in millibels. */
    private fun BassBoosterService.bandLevels() = (effect("equalizer") as Equalizer).let { eq -> (0..4).map { eq.getBandLevel(it.toShort()).toInt() } }

    @Before
    fun setUp() = forgetDatabase()

    @Test
    fun widgetDrawsFromThePreferencesAndItsButtonsStepTheEffects() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(BassBoosterWidget::class.java, R.layout.appwidget)
        assertEquals("BB: Off", widgets.getViewFor(id).findViewById<TextView>(R.id.appwidgetBBButton).text)
        widgets.getViewFor(id).findViewById<TextView>(R.id.appwidgetBBButton).performClick()
        idle()
        assertTrue(prefs.getBoolean("bassboost_enabled_key", false))
        // The first tap switches bass boost on at its first step, shown as 20%.
        assertEquals("BB: 20%", widgets.getViewFor(id).findViewById<TextView>(R.id.appwidgetBBButton).text)
        assertEquals(BassBoosterService::class.java.name, startedService())
        widgets.getViewFor(id).findViewById<TextView>(R.id.appwidgetEQButton).performClick()
        idle()
        // After the equalizer tap the preset button reads None, since no preset has been chosen.
        assertEquals("None", widgets.getViewFor(id).findViewById<TextView>(R.id.appwidgetEQPButton).text)
        widgets.getViewFor(id).findViewById<TextView>(R.id.appwidgetEQPButton).performClick()
        idle()
        assertTrue(PresetDialogActivity::class.java.name in startedActivities())
    }

    @Test
    fun widgetVirtualizerAndReverbTapsReachTheService() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(BassBoosterWidget::class.java, R.layout.appwidget)
        val tap = { button: Int -> widgets.getViewFor(id).findViewById<TextView>(button).performClick(); idle() }
        tap(R.id.appwidgetVIButton)
        tap(R.id.appwidgetREButton)
        val service = runStartedService()
        // One tap each turns the virtualizer on at 20% and the reverb on at level 2.
        assertEquals("VI: 20%  -  RE: 2", notificationText())
        repeat(3) { tap(R.id.appwidgetREButton) }
        service.startCommand(0, 2)
        // Three more reverb taps turn it off, so after the second start command the text no longer
        // shows reverb.
        assertEquals("VI: 20%", notificationText())
    }

    @Test
    fun aTapOnEitherPlacedWidgetRedrawsBoth() {
        prefs.edit().putInt("virtualizer_strength_key", 200).commit()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val first = widgets.createWidget(BassBoosterWidget::class.java, R.layout.appwidget)
        val second = widgets.createWidget(BassBoosterWidget::class.java, R.layout.appwidget)
        widgets.getViewFor(first).findViewById<TextView>(R.id.appwidgetVIButton).performClick()
        idle()
        // A stored 200 shows as 60% after one tap, and the second widget, which was never tapped,
        // shows the same.
        assertEquals(listOf("VI: 60%", "VI: 60%"), listOf(first, second).map { widgets.getViewFor(it).findViewById<TextView>(R.id.appwidgetVIButton).text })
    }

    @Test
    fun presetDialogStoresTheTappedPresetForTheServiceAndTheWidget() {
        prefs.edit().putBoolean("equalizer_enabled_key", true).commit()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(BassBoosterWidget::class.java, R.layout.appwidget)
        val dialog = Robolectric.buildActivity(PresetDialogActivity::class.java).setup().get()
        shadowOf(dialog.findViewById<ListView>(R.id.presetsDialogListView)).performItemClick(9)
        // Item 9 is stored as the selected preset together with its band values, here the rock
        // values.
        assertEquals(9, prefs.getInt("equalizer_selected_preset_key", 0))
        assertEquals(AppUtils.ROCK_VALUES_5[0], prefs.getInt("equalizer_value_key0", 0))
        assertTrue(dialog.isFinishing)
        // The tap also starts the service, which sets the five rock levels on the equalizer.
        assertEquals(AppUtils.ROCK_VALUES_5.toList(), runStartedService().get().bandLevels())
        idle()
        // The widget label changes only after the looper runs.
        assertEquals("Rock", widgets.getViewFor(id).findViewById<TextView>(R.id.appwidgetEQPButton).text)
    }

    @Test
    fun shortcutAppliesItsExtrasEvenWithoutAnEffectOne() {
        val shortcut = Intent(app, ShortCutHandler::class.java).putExtra("bassboost_enabled_shortcutkey", true)
            .putExtra("bassboost_strength_shortcutkey", 600).putExtra("equalizer_enabled_shortcutkey", true)
            .putExtra("equalizer_selected_preset_id_shortcutkey", 9).putExtra("equalizer_value_shortcutkey2", -600)
            .putExtra("virtualizer_strength_shortcutkey", 600)
        assertTrue(Robolectric.buildActivity(ShortCutHandler::class.java, shortcut).create().get().isFinishing)
        // Each shortcut extra lands under the matching preference key, for example strength 600
        // and band 2 at -600.
        assertEquals(listOf<Any>(true, 600, 9, -600), listOf(prefs.getBoolean("bassboost_enabled_key", false),
            prefs.getInt("bassboost_strength_key", 0), prefs.getInt("equalizer_selected_preset_key", 0), prefs.getInt("equalizer_value_key2", 0)))
        assertEquals("Configuration updated", ShadowToast.getTextOfLatestToast())
        // Preset 9 supplies the rock levels, and the explicit band 2 value replaces its third
        // level.
        assertEquals(AppUtils.ROCK_VALUES_5.toMutableList().apply { set(2, -600) }, runStartedService().get().bandLevels())
        // Strengths of 600 show as 60%.
        assertEquals("EQ on  -  BB: 60%  -  VI: 60%", notificationText())

        // A shortcut holding only the auto-detect extra still switches that option on and starts
        // the service.
        Robolectric.buildActivity(ShortCutHandler::class.java, Intent(app, ShortCutHandler::class.java).putExtra("autodetect_preset_shortcutkey", true)).create()
        assertTrue(prefs.getBoolean("auto_detect_current_preset", false))
        assertEquals(BassBoosterService::class.java.name, startedService())
    }

    @Test
    fun managerEditsAndDeletesLegacyCustomPresets() {
        prefs.edit().putInt("number_of_saved_custom_presets", 2)
            .putString("equalizer_custom_values_key1_name", "First").putString("equalizer_custom_values_key2_name", "Second").commit()
        val manager = Robolectric.buildActivity(PresetsManagerActivity::class.java).setup().get()
        val list = manager.findViewById<ListView>(R.id.presetsListView)
        assertEquals(2, list.count)

        shadowOf(list).performItemClick(0)
        val editor = ShadowDialog.getLatestDialog() as AlertDialog
        // Progress 150 on band 0 is saved as 500 when the editor's positive button is pressed.
        editor.findViewById<VerticalSeekBar>(R.id.eqBand0InEditor).setProgressAndThumb(150)
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(500, prefs.getInt("equalizer_custom_values_key1_band0", 0))

        // When the editor is reopened, its negative button brings up a second dialog whose
        // positive button deletes the preset.
        shadowOf(list).performItemClick(0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(1, prefs.getInt("number_of_saved_custom_presets", 0))
        // The remaining preset moves down into slot 1, and the list shrinks without the screen
        // being reopened.
        assertEquals("Second", prefs.getString("equalizer_custom_values_key1_name", null))
        assertEquals(1, list.count)
    }

    @Test
    fun legacySettingsStoreTheirCheckBoxes() {
        val settings = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
        settings.findViewById<CheckBox>(R.id.forceBassBoostCheckBox).performClick()
        // The first checkbox stores its setting and shows a dialog at once.
        assertTrue(prefs.getBoolean("force_bass_boost_everywhere", false))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        settings.findViewById<CheckBox>(R.id.processCheckBox).performClick()
        // Because the default here is true, this check passes only if false was stored.
        assertFalse(prefs.getBoolean("run_in_background", true))
        assertEquals(BassBoosterService::class.java.name, startedService())
    }
}
