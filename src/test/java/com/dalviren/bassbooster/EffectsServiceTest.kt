/*
 * Drives BassBoosterService through Robolectric service controllers. Effect settings go in the
 * default preferences and user options in a separate file. The tests then check the foreground
 * notification text, which effects are live, the recorded audio app, stopping and the repeat
 * alarm. Every test starts from forgetDatabase, and start builds a fresh service on each call, so
 * a test that calls it twice checks two instances.
 */
package com.dalviren.bassbooster

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EffectsServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val userPrefs = app.getSharedPreferences("bassbooster_user_settings", Context.MODE_PRIVATE)

    @Before
    fun setUp() = forgetDatabase()

    /**
     * Runs one create and one start command with start id 1, and returns the instance that the
     * assertions inspect.
     */
    private fun start(intent: Intent = Intent(app, BassBoosterService::class.java)) =
        Robolectric.buildService(BassBoosterService::class.java, intent).create().startCommand(0, 1).get()

    /**
     * An effect that was never made counts as off, the same as a disabled one.
     */
    private fun BassBoosterService.bassBoostOn() = effect("bassBoost")?.enabled == true

    @Test
    fun startRecordsTheAudioAppAndShowsTheEffects() {
        prefs.edit().putBoolean("bassboost_enabled_key", true).putInt("bassboost_strength_key", 500).commit()
        val service = start(Intent(app, BassBoosterService::class.java)
            .putExtra("aa_package", "org.example.player").putExtra("aa_session_id", 7).putExtra("aa_closed", false))
        assertEquals(100, shadowOf(service).lastForegroundNotificationId)
        // A strength of 500 shows as 50% (420 shows as 42% below), while a reverb level of 5 is
        // shown unchanged.
        assertEquals("BB: 50%", notificationText())
        val app0 = AudioAppsManager(app, true).getApps().single()
        // single fails unless exactly one app was recorded, and a session that did not close
        // counts as active.
        assertEquals(Triple("org.example.player", 7, true), Triple(app0.packageName, app0.sessionId, app0.active))
    }

    @Test
    fun eachStartAndTheServiceEndReleaseTheEffectsTheyReplace() {
        prefs.edit().putBoolean("bassboost_enabled_key", true).putBoolean("equalizer_enabled_key", true)
            .putBoolean("KEY_VIRT_ENABLED", true).putBoolean("KEY_REV_ENABLED", true).commit()
        // Speaker protection is off so that bass boost is live without a headset.
        userPrefs.edit().putBoolean("protect_internal_speaker", false).commit()
        val service = Robolectric.buildService(BassBoosterService::class.java, Intent(app, BassBoosterService::class.java)).create()
        val effects = { listOf("bassBoost", "equalizer", "virtualizer", "reverb").map { service.get().effect(it)!! } }
        val first = service.startCommand(0, 1).let { effects() }
        val second = service.startCommand(0, 2).let { effects() }
        service.destroy()
        // A released AudioEffect throws when read, so every effect from both starts must be
        // released: the first set by the second start, and the rest by destroy.
        assertTrue((first + second).all { runCatching { it.enabled }.isFailure })
    }

    @Test
    fun startAppliesTheStoredVirtualizerAndReverb() {
        prefs.edit().putBoolean("KEY_VIRT_ENABLED", true).putInt("virtualizer_strength_key", 420)
            .putBoolean("KEY_REV_ENABLED", true).putInt("reverb_strength_key", 5).commit()
        val service = start()
        assertEquals("VI: 42%  -  RE: 5", notificationText())
        assertTrue(service.effect("virtualizer")!!.enabled && service.effect("reverb")!!.enabled)
    }

    @Test
    fun notificationNamesTheLastPresetWhileItsBandsMatch() {
        val bass = settledPresets()[1]
        prefs.edit().putBoolean("equalizer_enabled_key", true).putLong("preset_last_selected", bass.preset.id).apply {
            // Each stored gain must equal the preset's band for the notification to name the
            // preset.
            bass.bands.forEachIndexed { i, band -> putFloat(AppUtils.eqBandGainKey(i), band.gain.toFloat()) }
        }.commit()
        start()
        assertEquals("EQ: Bass", notificationText())
    }

    @Test
    fun nothingOnGivesTheOffTextOrStopsTheService() {
        userPrefs.edit().putBoolean("stop_service_when_fx_off", false).commit()
        start()
        assertEquals("All effects are off", notificationText())
        userPrefs.edit().putBoolean("stop_service_when_fx_off", true).commit()
        // With this option on, a start with nothing enabled makes the service stop itself.
        assertTrue(shadowOf(start()).isStoppedBySelf)
    }

    @Test
    fun bassBoostSparesTheInternalSpeakerUntilAHeadsetIsPlugged() {
        prefs.edit().putBoolean("bassboost_enabled_key", true).commit()
        val service = start()
        // Speaker protection is on when the user setting is absent, so bass boost stays off
        // without a headset.
        assertFalse(service.bassBoostOn())
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The plug broadcast reaches the running service, which turns bass boost on without a new
        // start command.
        assertTrue(service.bassBoostOn())
        userPrefs.edit().putBoolean("protect_internal_speaker", false).commit()
        assertTrue(start().bassBoostOn())
    }

    @Test
    fun repeatAlarmIsKeptOnlyWhileAnEffectRunsInBackground() {
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        prefs.edit().putBoolean("bassboost_enabled_key", true).commit()
        userPrefs.edit().putBoolean("run_in_background", true).commit()
        start()
        assertNotNull(alarms.nextScheduledAlarm)
        prefs.edit().putBoolean("bassboost_enabled_key", false).commit()
        start()
        // After bass boost is turned off, the next start cancels the alarm, so none remains
        // scheduled.
        assertNull(alarms.nextScheduledAlarm)
    }
}
