/*
 * Checks the settings screens: which preferences show, where their entries lead, how
 * permission-gated switches wait for a grant, and how the preset preference, picker activity and
 * picker dialog store or return a tapped preset. open() builds a settings activity and idles the
 * main looper so its fragments are attached, screen() takes the topmost preference fragment, and
 * pref() looks a key up in it, failing when it is absent. User settings live in their own named
 * preferences file, apart from the default preferences that hold effect state.
 */
package com.dalviren.bassbooster

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.LayoutInflater
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceViewHolder
import androidx.preference.TwoStatePreference
import androidx.recyclerview.widget.RecyclerView
import com.dalviren.bassbooster.audiofx.PreferenceStore
import com.dalviren.bassbooster.settings.AdvancedSettingsFragment
import com.dalviren.bassbooster.settings.SettingsActivity
import com.dalviren.bassbooster.settings.SettingsFragment
import com.dalviren.bassbooster.views.PresetPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The file the settings fragments write to, as the first test confirms.
     */
    private val userPrefs = app.getSharedPreferences("bassbooster_user_settings", Context.MODE_PRIVATE)

    @Before
    fun setUp() = forgetDatabase()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(type: Class<out SettingsActivity> = SettingsActivity::class.java): SettingsActivity {
        val activity = Robolectric.buildActivity(type).setup().get()
        idle()
        return activity
    }

    private fun SettingsActivity.screen() = supportFragmentManager.fragments.last() as PreferenceFragmentCompat

    private fun SettingsActivity.pref(key: String) = screen().findPreference<Preference>(key)!!

    /**
     * Robolectric records started activities instead of running them, and each call takes the next
     * recorded intent.
     */
    private fun sent() = shadowOf(app).nextStartedActivity

    @Test
    fun bothSettingsScreensShowTheRootPreferencesWithProKeysHidden() {
        for (type in listOf(SettingsActivity::class.java, InterstitialSettingsActivity::class.java)) {
            val settings = open(type)
            assertTrue(settings.screen() is SettingsFragment)
            assertEquals("bassbooster_user_settings", settings.screen().preferenceManager.sharedPreferencesName)
            assertFalse(settings.pref("auto_detect_genre").isVisible)
            assertEquals("v5.0.5", settings.pref("about").summary)
        }
    }

    @Test
    fun entriesOpenTheirScreensAndMails() {
        val settings = open()
        settings.pref("compatibility").performClick()
        assertEquals(AudioSessionActivity::class.java.name, sent().component!!.className)
        settings.pref("get_pro").performClick()
        // With no app store installed, the Pro entry shows a toast instead of opening one.
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast())
        // Registering a handler for the store's details intent lets the rate entry launch it.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalviren.bassbooster")),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "store"; name = "Store" } })
        settings.pref("rate").performClick()
        assertEquals("market://details?id=com.dalviren.bassbooster", sent().dataString)
        settings.pref("missing_a_feature").performClick()
        assertEquals("[Feedback] Bass Booster", sent().getStringExtra(Intent.EXTRA_SUBJECT))
        settings.pref("contact").performClick()
        val report = sent()
        assertEquals(Intent.ACTION_SEND, report.action)
        val log = report.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.dalviren.bassbooster.provider", log.authority)
        // The contact entry attaches a log through the app's file provider, and reading that
        // stream back must find the device report header.
        assertTrue(app.contentResolver.openInputStream(log)!!.bufferedReader().readText().contains("DEVICE REPORT"))
    }

    @Test
    fun fallbackPresetShowsOnlyForApplyDefault() {
        val settings = open()
        val behavior = settings.pref("preset_fallback_behavior")
        // callChangeListener runs the preference's listener without storing the value, which is
        // enough to toggle the fallback preset's visibility.
        behavior.callChangeListener("ApplyDefault")
        assertTrue(settings.pref("preset_fallback").isVisible)
        behavior.callChangeListener("DoNothing")
        assertFalse(settings.pref("preset_fallback").isVisible)
    }

    @Test
    fun permissionsAreAskedFirstAndTheirResultTaken() {
        val settings = open()
        // Without the permission the listener returns false, so the switch stays off while the
        // permission is requested.
        assertFalse(settings.pref("auto_detect_genre").callChangeListener(true))
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(settings).lastRequestedPermission.requestedPermissions.single())
        // Granting it through the activity's result callback turns the switch on and stores it in
        // the user settings.
        settings.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(userPrefs.getBoolean("auto_detect_genre", false))
        assertTrue((settings.pref("auto_detect_genre") as TwoStatePreference).isChecked)
        assertFalse(settings.pref("show_visualizer").callChangeListener(true))
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(settings).lastRequestedPermission.requestedPermissions.single())
        assertFalse(settings.pref("preset_on_call").callChangeListener(3L))
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(settings).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Once the phone permission is held, the same change is accepted at once.
        assertTrue(settings.pref("preset_on_call").callChangeListener(3L))
    }

    @Test
    fun detectConfigDropsTheDeviceConfigAndTurnsEffectsOff() {
        val prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(app)
        // A stored config and an enabled effect give the detect action something to clear.
        prefs.edit().putString("KEY_DEVICE_EQ_CONFIG", "{}").putBoolean("bassboost_enabled_key", true).commit()
        val settings = open()
        settings.screen().preferenceScreen.let { screen ->
            (0 until screen.preferenceCount).map { screen.getPreference(it) }.first { it.fragment != null }.performClick()
        }
        idle()
        assertTrue(settings.screen() is AdvancedSettingsFragment)
        assertEquals("Advanced", settings.title)
        settings.pref("detect_config").performClick()
        assertNull(prefs.getString("KEY_DEVICE_EQ_CONFIG", null))
        assertFalse(prefs.getBoolean("bassboost_enabled_key", true))
        // Dropping the config is followed by a service start and a toast asking for a restart.
        assertEquals(BassBoosterService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals("Restart Bass Booster", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun presetPreferenceShowsAndStoresTheTappedPreset() {
        val bass = settledPresets()[1].preset
        val settings = open()
        val fallback = settings.pref("preset_fallback") as PresetPreference
        fallback.performClick()
        idle()
        // The tag is the one PreferenceFragmentCompat gives to preference dialogs.
        val dialog = settings.supportFragmentManager.findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG") as PresetPreferenceDialog
        val list = dialog.dialog!!.findViewById<RecyclerView>(R.id.recyclerView)
        // The dialog's list fills asynchronously; the takeIf yields null until it holds all 21
        // presets.
        waitFor { list.adapter!!.itemCount.takeIf { it == 21 } }
        list.measure(0, 0)
        list.layout(0, 0, 400, 4000)
        // Position 1 is Bass, and its id is stored under the fallback key in the user settings.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(bass.id, userPrefs.getLong("preset_fallback", 0))

        val row = LayoutInflater.from(settings).inflate(R.layout.preference_preset, null)
        // Binding a fresh row shows the stored preset; its name loads later, so it is awaited
        // until it replaces No preset.
        fallback.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(row))
        assertEquals("Bass", waitFor { row.findViewById<TextView>(R.id.preset_name).text.toString().takeIf { it != "No preset" } })
        assertEquals("Fallback preset", row.findViewById<TextView>(android.R.id.title).text)
    }

    @Test
    fun pickersApplyOrReturnTheTappedPreset() {
        val rock = settledPresets()[8].preset
        val picker = Robolectric.buildActivity(PresetPickerActivity::class.java).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter!!.itemCount.takeIf { it == 21 } }
        list.measure(0, 0)
        list.layout(0, 0, 400, 4000)
        // Position 8 is the same preset that settledPresets lists at index 8.
        list.findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        assertEquals(rock.id, PreferenceStore(app).presetLastSelected)
        assertTrue(picker.isFinishing)
        // Applying sets the last selected preset, finishes the picker and starts the service.
        assertEquals(BassBoosterService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        var picked: Any? = "nothing yet"
        val dialog = PresetPickerDialog(picker) { picked = it }
        dialog.show()
        // Backing out of the dialog reports null, replacing the placeholder string.
        dialog.onBackPressed()
        assertNull(picked)
    }
}
