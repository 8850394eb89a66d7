/*
 * Shows the advanced settings screen and connects its device-configuration entry to a reset
 * action. onCreatePreferences must run first, because it fills both lateinit stores that the click
 * listener later reads through its fragment reference. On click, the listener writes to both
 * stores, restarts the service and tells the user.
 */
package com.dalviren.bassbooster.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.dalviren.bassbooster.R
import com.dalviren.bassbooster.audiofx.PreferenceStore
import com.dalviren.bassbooster.audiofx.startServiceAndRefresh

class AdvancedSettingsFragment : PreferenceFragmentCompat() {

    private lateinit var prefs: SharedPreferences
    private lateinit var bbPrefs: PreferenceStore

    /**
     * Turns a string resource into the key used by the preference XML, so a lookup by resource ID
     * finds the same entry as a lookup by key.
     */
    private fun findPreference(@StringRes resId: Int): Preference? {
        return findPreference(getString(resId))
    }

    override fun onResume() {
        super.onResume()

        activity?.setTitle(R.string.pref_advanced_title)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // This is set before inflating so that preferences declared in the XML save into this
        // named file.
        preferenceManager.sharedPreferencesName = "bassbooster_user_settings"
        setPreferencesFromResource(R.xml.preferences_advanced, rootKey)

        prefs = PreferenceManager.getDefaultSharedPreferences(context)

        bbPrefs = PreferenceStore(requireContext())

        findPreference(R.string.prefkey_detect_config)?.apply {
            onPreferenceClickListener = ResetSettingsListener(
                    this,
                    this@AdvancedSettingsFragment
            )
        }
    }

    // Drops the detected device configuration, turns every effect off and restarts the service
    internal class ResetSettingsListener(private val preference: Preference,
                                         private val fragment: AdvancedSettingsFragment)
        : Preference.OnPreferenceClickListener {

        override fun onPreferenceClick(preference: Preference): Boolean {

            fragment.bbPrefs.isCustomizationUpdateNeeded = true
            // The config and its version are removed together so neither stays without the other,
            // and all four enabled flags are forced to false. apply() updates the in-memory values
            // at once and writes them to disk in the background.
            fragment.prefs.edit()
                    .remove("KEY_DEVICE_EQ_CONFIG")
                    .remove("KEY_DEVICE_EQ_CONFIG_VERSION")
                    .putBoolean("equalizer_enabled_key", false)
                    .putBoolean("bassboost_enabled_key", false)
                    .putBoolean("KEY_REV_ENABLED", false)
                    .putBoolean("KEY_VIRT_ENABLED", false)
                    .apply()
            startServiceAndRefresh(this.preference.context)
            Toast.makeText(this.preference.context, fragment.getString(R.string.toast_restart_bb), Toast.LENGTH_SHORT).show()
            return true
        }
    }
}
