/*
 * Wraps two SharedPreferences files: a private "bassbooster_user_settings" file for user options
 * and the app's default preferences for effect state, playback history and flags that
 * AudioEffectTester also reads. Several keys are resolved once from string resources at
 * construction; the rest are literals. applyPreset writes a Preset's effect settings into the
 * default preferences and populatePreset reads them back into a Preset, so both must use the same
 * keys, including the per-band gain keys from AppUtils.eqBandGainKey. migrateToV5 runs a one-time
 * translation of older integer-keyed settings onto current preset ids. Every setter uses apply(),
 * which updates memory at once and writes to disk asynchronously.
 */
package com.dalviren.bassbooster.audiofx

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import androidx.preference.PreferenceManager
import com.dalviren.bassbooster.AppUtils
import com.dalviren.bassbooster.EqualizerConfig
import com.dalviren.bassbooster.R
import com.dalviren.bassbooster.presets.EqBand
import com.dalviren.bassbooster.presets.Preset

class PreferenceStore(private val context: Context) {
    /**
     * restoreBehavior parses the stored string with valueOf, so stored values must be constant
     * names; label matches the name for all three.
     */
    enum class RestoreBehavior(val label: String) {
        RestoreManual("RestoreManual"),
        DoNothing("DoNothing"),
        ApplyDefault("ApplyDefault")
    }

    private val userPrefs: SharedPreferences = context.getSharedPreferences("bassbooster_user_settings", Context.MODE_PRIVATE)
    private val defaultPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    private val presetFallbackKey = context.getString(R.string.prefkey_preset_fallback)
    private val presetOnCallKey = context.getString(R.string.prefkey_preset_on_call)
    private val presetOnConversationKey = context.getString(R.string.prefkey_preset_on_conversation)
    private val enforcePresetAssociationsKey = context.getString(R.string.prefkey_enforce_preset_associations)
    private val enforcePresetAssociationsWhenFxOffKey = context.getString(R.string.prefkey_enforce_preset_associations_when_fx_off)
    private val autoDetectGenreKey = context.getString(R.string.prefkey_auto_detect_genre)
    private val showLastPlayedKey = context.getString(R.string.prefkey_show_last_played)
    private val showVisualizerKey = context.getString(R.string.prefkey_show_visualizer)
    private val presetFallbackBehaviorKey = context.getString(R.string.prefkey_preset_fallback_behavior)

    /**
     * A missing value gives RestoreManual; valueOf throws IllegalArgumentException for any string
     * that is not one of the three names.
     */
    val restoreBehavior: RestoreBehavior
        get() = RestoreBehavior.valueOf(userPrefs.getString(presetFallbackBehaviorKey, null) ?: RestoreBehavior.RestoreManual.label)

    fun getPresetOnCallKey(): String = presetOnCallKey

    /**
     * Reads -1 when nothing has been stored.
     */
    var presetLastSelected: Long
        get() = defaultPrefs.getLong("preset_last_selected", -1L)
        set(value) {
            defaultPrefs.edit().putLong("preset_last_selected", value).apply()
        }

    /**
     * Stored as a string and parsed on every read, default 10001; a non-numeric value makes toInt
     * throw NumberFormatException. AudioEffectTester creates its test effects at this priority or
     * one above it.
     */
    val fxPriority: Int
        get() = (userPrefs.getString("fx_priority", null) ?: "10001").toInt()

    /**
     * Reads true until something sets it false.
     */
    var isCustomizationUpdateNeeded: Boolean
        get() = defaultPrefs.getBoolean("customization_update_needed", true)
        set(value) {
            defaultPrefs.edit().putBoolean("customization_update_needed", value).apply()
        }

    val isProtectInternalSpeaker: Boolean
        get() = userPrefs.getBoolean("protect_internal_speaker", true)

    fun setFallbackPreset(presetID: Long) {
        userPrefs.edit().putLong(presetFallbackKey, presetID).apply()
    }

    fun setPresetOnCall(presetID: Long) {
        userPrefs.edit().putLong(presetOnCallKey, presetID).apply()
    }

    fun setPresetOnConversation(presetID: Long) {
        userPrefs.edit().putLong(presetOnConversationKey, presetID).apply()
    }

    fun isAutoStartOnPhoneBoot(): Boolean = userPrefs.getBoolean("auto_start_on_phone_boot", true)

    val isCompatibilityMode: Boolean get() = defaultPrefs.getBoolean("compatibility_mode", false)

    val isShowLastPlayed: Boolean get() = userPrefs.getBoolean(showLastPlayedKey, true)

    val isOneBandPerTouch: Boolean get() = userPrefs.getBoolean("one_band_per_touch", true)

    val isReleaseAudioSessionOnDestroy: Boolean get() = userPrefs.getBoolean("release_audio_session_on_destroy", true)

    val isStopServiceWhenFxOff: Boolean get() = userPrefs.getBoolean("stop_service_when_fx_off", true)

    fun isRunInBackground(): Boolean = userPrefs.getBoolean("run_in_background", false)

    val lastPlayedGenre: String?
        get() = defaultPrefs.getString("last_played_genre", null)

    val lastPlayedTitle: String?
        get() = defaultPrefs.getString("last_played_title", null)

    val lastPlayedArtist: String?
        get() = defaultPrefs.getString("last_played_artist", null)

    val lastPlayedAlbum: String?
        get() = defaultPrefs.getString("last_played_album", null)

    val lastPlayedTime: Long
        get() = defaultPrefs.getLong("last_played_time", 0L)

    fun isNeverGoGlobal(): Boolean {
        return userPrefs.getBoolean("KEY_NEVER_GO_GLOBAL", false)
    }

    fun setProtectInternalSpeaker(value: Boolean) {
        userPrefs.edit().putBoolean("protect_internal_speaker", value).apply()
    }

    fun getShowVisualizerKey(): String {
        return showVisualizerKey
    }

    fun setShowVisualizer(value: Boolean) {
        userPrefs.edit().putBoolean(showVisualizerKey, value).apply()
    }

    fun getAutoDetectGenreKey(): String {
        return autoDetectGenreKey
    }

    fun setAutoDetectGenre(value: Boolean) {
        userPrefs.edit().putBoolean(autoDetectGenreKey, value).apply()
    }

    fun setLastPlayedGenre(value: String?) {
        defaultPrefs.edit().putString("last_played_genre", value).apply()
    }

    fun setLastPlayedTitle(value: String?) {
        defaultPrefs.edit().putString("last_played_title", value).apply()
    }

    fun setLastPlayedArtist(value: String?) {
        defaultPrefs.edit().putString("last_played_artist", value).apply()
    }

    fun setLastPlayedAlbum(value: String?) {
        defaultPrefs.edit().putString("last_played_album", value).apply()
    }

    fun setLastPlayedTime(value: Long) {
        defaultPrefs.edit().putLong("last_played_time", value).apply()
    }

    /**
     * Writes equalizer_enabled_key, which AudioEffectTester.testEqualizer checks before testing,
     * and one gain per band keyed by index; stored gains for indexes beyond the preset's band list
     * are left untouched.
     */
    private fun saveEqualizerState(preset: Preset) {
        val edit = defaultPrefs.edit()
        edit.putBoolean("equalizer_enabled_key", preset.eqEnabled)
        preset.bands.forEachIndexed { i, band -> edit.putFloat(AppUtils.eqBandGainKey(i), band.gain.toFloat()) }
        edit.apply()
    }

    /**
     * bassboost_enabled_key written here likewise blocks the BassBoost compatibility test.
     */
    private fun saveBassBoostState(preset: Preset) {
        val edit = defaultPrefs.edit()
        edit.putBoolean("bassboost_enabled_key", preset.bbEnabled)
        edit.putInt("bassboost_strength_key", preset.bbStrength)
        edit.apply()
    }

    private fun saveVirtualizerState(preset: Preset) {
        val edit = defaultPrefs.edit()
        edit.putBoolean("KEY_VIRT_ENABLED", preset.vzEnabled)
        edit.putInt("virtualizer_strength_key", preset.vzStrength)
        edit.apply()
    }

    private fun saveReverbState(preset: Preset) {
        val edit = defaultPrefs.edit()
        edit.putBoolean("KEY_REV_ENABLED", preset.rvEnabled)
        edit.putInt("reverb_strength_key", preset.rvStrength)
        edit.apply()
    }

    /**
     * Fills preset from the default preferences the save functions write; missing keys give
     * effects off, strengths 1000 and reverb 3. Bands are rebuilt from eqConfig, one per device
     * band: index i keeps the preset's bandId if it had an i-th band, else 0, takes upperFreq as
     * cutoff and the stored gain for i, default 0. With a 5-band device and a 3-band preset, bands
     * 3 and 4 get bandId 0.
     */
    fun populatePreset(preset: Preset, manager: AudioManager?, eqConfig: EqualizerConfig) {
        preset.bbEnabled = defaultPrefs.getBoolean("bassboost_enabled_key", false)
        preset.eqEnabled = defaultPrefs.getBoolean("equalizer_enabled_key", false)
        preset.vzEnabled = defaultPrefs.getBoolean("KEY_VIRT_ENABLED", false)
        preset.rvEnabled = defaultPrefs.getBoolean("KEY_REV_ENABLED", false)
        preset.bbStrength = defaultPrefs.getInt("bassboost_strength_key", 1000)
        preset.vzStrength = defaultPrefs.getInt("virtualizer_strength_key", 1000)
        preset.rvStrength = defaultPrefs.getInt("reverb_strength_key", 3)
        val newBands = eqConfig.bands.mapIndexed { i, eq ->
            EqBand(
                presetId = preset.id,
                bandId = if (i < preset.bands.size) preset.bands[i].bandId else 0L,
                enabled = true,
                cutoffFrequency = eq.upperFreq,
                gain = defaultPrefs.getFloat(AppUtils.eqBandGainKey(i), 0.0F).toDouble()
            )
        }
        preset.bands = newBands.toMutableList()
        // builtIn and legacyId are zeroed whatever the preset held before.
        preset.builtIn = 0
        preset.legacyId = 0
        preset.volume = manager.currentVolumeRatio()
    }

    private fun applyPresetVolume(preset: Preset, manager: AudioManager) {
        // Any negative volume leaves the music stream unchanged; flags 0 sets it without showing
        // the system volume UI.
        if (preset.volume < 0) return
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, toStreamVolume(preset.volume, manager), 0)
    }

    private fun migrateLegacyPresets(presets: List<Preset>) {
        // Old settings held a band count (default 5) and one int per band under
        // equalizer_value_key plus index; each is converted with LevelConverters.percentToRatio
        // and rewritten under the new per-band gain key.
        val oldEqBandCount = defaultPrefs.getInt("number_of_eq_bands_key", 5)
        defaultPrefs.edit().let { newPrefs ->
            for (i in 0 until oldEqBandCount) {
                val value = defaultPrefs.getInt("equalizer_value_key$i", 0)
                val bandGain = LevelConverters.percentToRatio(value)
                newPrefs.putFloat(AppUtils.eqBandGainKey(i), bandGain.toFloat())
            }
            newPrefs.apply()
        }
        // Old settings referenced presets by int id; findPresetById maps them to the preset with a
        // matching legacyId, and nothing is written when no preset matches.
        val lastPreset = presets.findPresetById(defaultPrefs.getInt("equalizer_selected_preset_key", 0))
        lastPreset?.id?.let { this.presetLastSelected = it }
        val fallbackPreset = presets.findPresetById(defaultPrefs.getInt("default_preset_to_switch_back_to", 0))
        fallbackPreset?.id?.let { this.setFallbackPreset(it) }
        // The on-call and during-call presets carry over only when their old switches were on.
        if (defaultPrefs.getBoolean("change_eq_preset_on_call", false)) {
            presets.findPresetById(defaultPrefs.getInt("preset_to_set_on_call", 0))?.id?.let {
                this.setPresetOnCall(it)
            }
        }
        if (defaultPrefs.getBoolean("change_eq_preset_during_call", false)) {
            presets.findPresetById(defaultPrefs.getInt("preset_to_set_during_call", 0))?.id?.let {
                this.setPresetOnConversation(it)
            }
        }
        // The old force_bass_boost_everywhere flag is stored inverted as protect_internal_speaker,
        // so a missing old flag gives true.
        this.setProtectInternalSpeaker(!(defaultPrefs.getBoolean("force_bass_boost_everywhere", false)))
        this.setAutoDetectGenre(defaultPrefs.getBoolean("auto_detect_current_preset", false))
    }

    /**
     * Records the preset as last selected unless its id is 0, then saves only the effect groups
     * whose control flag is set, so uncontrolled groups keep their stored values; volume changes
     * only when controlVolume is true.
     */
    fun applyPreset(preset: Preset, audio: AudioManager) {
        if (preset.id != 0L) this.presetLastSelected = preset.id
        preset.takeIf { it.controlEQ }?.let(this::saveEqualizerState)
        preset.takeIf { it.controlBB }?.let(this::saveBassBoostState)
        preset.takeIf { it.controlVZ }?.let(this::saveVirtualizerState)
        preset.takeIf { it.controlRV }?.let(this::saveReverbState)
        when (preset.controlVolume) {
            true -> this.applyPresetVolume(preset, audio)
            else -> Unit
        }
    }

    /**
     * The done flag is written only after migrateLegacyPresets returns, so a throw inside it
     * leaves the flag unset and the migration runs again on the next call.
     */
    fun migrateToV5(allPresets: List<Preset>) {
        if (!defaultPrefs.getBoolean("v5_migration_done", false)) {
            migrateLegacyPresets(allPresets)
            defaultPrefs.edit().putBoolean("v5_migration_done", true).apply()
        }
    }

    /**
     * A null list or no match yields null; with duplicate legacyIds the first match wins.
     */
    private fun List<Preset>?.findPresetById(oldPresetId: Int): Preset? = this?.find { it.legacyId == oldPresetId }
}
