/*
 * Probes the device's Android audio effects and caches the result as a JSON EqualizerConfig in the
 * default SharedPreferences under KEY_DEVICE_EQ_CONFIG. loadConfig returns the cached config when
 * it parses and was read from the device; otherwise it builds a new one by calling
 * testEqualizerOnSession on up to two audio sessions and stores that. runCompatibilityTests
 * separately checks whether an Equalizer and a BassBoost can be driven on session 0 and writes the
 * same cache key. Effect priorities come from PreferenceStore.fxPriority, and both short tests
 * refuse to run while the user's own effect flag is on.
 */
package com.dalviren.bassbooster.audiofx

import android.content.Context
import android.content.SharedPreferences
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.os.Build
import androidx.preference.PreferenceManager
import com.dalviren.bassbooster.AppUtils
import com.dalviren.bassbooster.EQBandConfig
import com.dalviren.bassbooster.EqualizerConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

object AudioEffectTester {

    fun loadConfig(context: Context): EqualizerConfig {
        val devicePrefs = PreferenceManager.getDefaultSharedPreferences(context)

        // A parse failure yields null, and the takeIf below also drops configs with an invalid
        // band count or not read from the device, so either case falls through to a fresh probe.
        val configStored = devicePrefs.getString("KEY_DEVICE_EQ_CONFIG", null)?.let {
            try {
                Gson().fromJson(it, EqualizerConfig::class.java)
            } catch (e: Exception) {
                AppUtils.logWarning("AFXTestUtils", "Failed to parse EqualizerConfig from pref cache.")
                e.printStackTrace()
                null
            }
        }?.takeIf { it.isBandCountValid && it.isConfigDataFromDevice }

        // The fresh config is saved even when every session fails; isConfigDataFromDevice then
        // stays false, so the next call discards it and probes again.
        return configStored ?: EqualizerConfig().apply {
            configVersion = EqualizerConfig.VERSION_NUM
            androidVersion = Build.VERSION.SDK_INT
            isCompatibilityDataFromTest = false
            isConfigDataFromDevice = false
            // With no usable stored session (0, e.g. compatibility mode off) the sessions tried
            // are 10 then 0; with a stored id of 42 they are 42 then 0.
            val sessions = readAudioSessionId(devicePrefs).let {
                if (it == 0) arrayOf(10, 0) else arrayOf(it, 0)
            }
            // Stop at the first session on which the test succeeds
            for (sessionId in sessions) {
                // A true result means failure, so false here is the success case.
                val failed = testEqualizerOnSession(this, sessionId, context)
                if (!failed) break
            }
            updateFrequencyRange()
            devicePrefs.edit()
                .putString("KEY_DEVICE_EQ_CONFIG", Gson().toJson(this))
                .putInt("KEY_DEVICE_EQ_CONFIG_VERSION", EqualizerConfig.VERSION_NUM)
                .apply()
        }
    }

    /**
     * Returns true once an Equalizer on session 0, which the Android effect API treats as the
     * global output mix, can be created, enabled, set and released; two attempts, false if both
     * throw. Throws IllegalStateException while equalizer_enabled_key is on, the flag
     * PreferenceStore writes when applying a preset.
     */
    fun testEqualizer(preferences: SharedPreferences, context: Context): Boolean {
        // Check to see if  the Equalizer is in use by the user
        if (preferences.getBoolean("equalizer_enabled_key", false)) {
            AppUtils.logWarning("AFXTestUtils", "Can't test Equalizer because it's busy.")
            throw IllegalStateException("Can't test the Equalizer if it's busy.")
        }

        // Get the effect priority number
        val priority = PreferenceStore(context).fxPriority

        // Try the test up to two times
        for (i in 0..1) {
            val session = 0
            var equalizer: Equalizer? = null
            try {
                // Create the system equalizer object
                equalizer = Equalizer(priority, session)

                // Turn the equalizer on
                equalizer.enabled = true

                // Set every band to the same small level
                val maxIndex = equalizer.numberOfBands.toInt()
                for (j in 0 until maxIndex) {
                    // Band levels are in millibels, so 10 is 0.1 dB.
                    equalizer.setBandLevel(j.toShort(), 10.toShort())
                }

                // Turn the equalizer off and release
                equalizer.enabled = false
                equalizer.release()

                return true
            } catch (ex: Exception) {
                AppUtils.logWarning("AFXTestUtils", "Equalizer test failed with: ${ex.message}")
                ex.printStackTrace()
                // Frees the native effect before the next attempt or the final false.
                equalizer?.release()
            }
        }

        return false
    }

    /**
     * Returns the id under key_audio_session_id only when compatibility_mode is on; otherwise, or
     * when none is stored, returns 0.
     */
    fun readAudioSessionId(preferences: SharedPreferences): Int {
        return when (preferences.getBoolean("compatibility_mode", false)) {
            true -> preferences.getInt("key_audio_session_id", 0)
            else -> 0
        }
    }

    // Reads the device's equalizer layout into the config; returns true when the test failed
    fun testEqualizerOnSession(config: EqualizerConfig, session: Int, context: Context): Boolean {
        val crashlytics = FirebaseCrashlytics.getInstance()
        AppUtils.logDebug("AFXTestUtils", "Trying test EQ on session $session")
        val priority = PreferenceStore(context).fxPriority

        var equalizer: Equalizer? = null
        try {
            // Uses fxPriority plus one, e.g. 10002 with the default 10001.
            equalizer = Equalizer(priority + 1, session)
            val range = equalizer.bandLevelRange
            // bandLevelRange is in millibels, so dividing by 100 gives dB: [-1500, 1500] becomes
            // -15.0 and 15.0.
            config.minDb = 1.0 * range[0] / 100
            config.maxDb = 1.0 * range[1] / 100
            config.bandCount = equalizer.numberOfBands.toInt()
            // Clearing first lets a retry on the next session start from an empty band list.
            config.bands.clear()
            for (i in 0 until equalizer.numberOfBands) {
                val shortBandIndex = i.toShort()
                val freqRange = equalizer.getBandFreqRange(shortBandIndex)
                // Frequencies come back in milliHertz; dividing by 1000 gives Hz, e.g. 60000
                // becomes 60.0.
                val band = EQBandConfig(
                    1.0 * freqRange[0] / 1000,
                    1.0 * equalizer.getCenterFreq(shortBandIndex) / 1000,
                    1.0 * freqRange[1] / 1000
                )
                // A band reporting an upper edge below its centre gets twice the centre instead:
                // centre 14000 Hz with upper 0 becomes 28000 Hz. Centres of 5 Hz or less are left
                // alone.
                if (band.upperFreq < band.centerFreq && band.centerFreq > 5) {
                    band.upperFreq = 2 * band.centerFreq
                }
                config.bands.add(band)
            }
            config.isConfigDataFromDevice = true
            equalizer.release()
            return false
        } catch (e: Exception) {
            AppUtils.logWarning("AFXTestUtils", "Equalizer test failed with: ${e.message}")
            e.printStackTrace()
            crashlytics.recordException(e)
            equalizer?.release()
            return true
        }
    }

    /**
     * Same two-attempt pattern on session 0 as testEqualizer, guarded by bassboost_enabled_key;
     * strength 10 is on the effect's 0 to 1000 scale.
     */
    private fun testBassBoost(preferences: SharedPreferences, context: Context): Boolean {
        // Check to see if  the BassBoost is in use by the user
        if (preferences.getBoolean("bassboost_enabled_key", false)) {
            AppUtils.logWarning("AFXTestUtils", "Can't test BassBoost because it's busy.")
            throw IllegalStateException("Can't test the Equalizer if it's busy.")
        }

        // Get the effect priority number
        val priority = PreferenceStore(context).fxPriority

        // Try the test up to two times
        for (i in 0..1) {
            val session = 0
            var bassboost: BassBoost? = null
            try {
                // Create the system bass boost object
                bassboost = BassBoost(priority, session)

                // Set the bassboost strength if supported
                if (bassboost.strengthSupported) {
                    bassboost.setStrength(10.toShort())
                }

                // Turn the bass boost on, then off, and release
                bassboost.enabled = true
                bassboost.enabled = false
                bassboost.release()

                return true
            } catch (ex: Exception) {
                AppUtils.logWarning("AFXTestUtils", "BassBoost test failed with: ${ex.message}")
                ex.printStackTrace()
                bassboost?.release()
            }
        }

        return false
    }

    fun runCompatibilityTests(eqConfig: EqualizerConfig, context: Context) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        try {
            eqConfig.isEqCompatible = testEqualizer(preferences, context)
            // Set only when the equalizer test ran without throwing.
            eqConfig.isCompatibilityDataFromTest = true
        } catch (e: IllegalStateException) {
            AppUtils.logInfo("AFXTestUtils", "Failed to test the Equalizer for compatibility.")
        }
        try {
            eqConfig.isBbCompatible = testBassBoost(preferences, context)
        } catch (e: IllegalStateException) {
            AppUtils.logInfo("AFXTestUtils", "Failed to test the BassBoost for compatibility.")
        }
        // A busy BassBoost leaves isBbCompatible unchanged but does not block the save; a config
        // that already carried the flag is also saved.
        if (eqConfig.isCompatibilityDataFromTest) {
            preferences.edit()
                .putString("KEY_DEVICE_EQ_CONFIG", Gson().toJson(eqConfig))
                .putInt("KEY_DEVICE_EQ_CONFIG_VERSION", EqualizerConfig.VERSION_NUM)
                .apply()
        }
    }

}
