/*
 * Builds the main settings screen. It inflates the root preference XML, attaches click and change
 * listeners, and enables or disables entries according to compatibility mode. Toggles that need a
 * runtime permission reject their own change and start a request instead, with request codes 1, 2
 * and 3; the hosting activity receives the answer and sets the toggle itself. The support
 * listeners build mail intents, and the contact one gathers a device report from build data,
 * stored preferences and a package-manager scan for other audio-effect apps.
 */
package com.dalviren.bassbooster.settings

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.audiofx.AudioEffect
import android.os.Build
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.dalviren.bassbooster.AppUtils
import com.dalviren.bassbooster.AudioSessionActivity
import com.dalviren.bassbooster.PresetPreferenceDialog
import com.dalviren.bassbooster.R
import com.dalviren.bassbooster.audiofx.PreferenceStore
import com.dalviren.bassbooster.views.PresetPreference
import java.util.Locale

class SettingsFragment : PreferenceFragmentCompat() {

    private lateinit var bbPrefs: PreferenceStore

    private fun findPreference(@StringRes resId: Int): Preference? {
        return findPreference(getString(resId))
    }

    /**
     * Each permission getter checks again on every read, so grants made after the screen opened
     * are picked up.
     */
    private val storagePermissionGranted: Boolean
        get() {
            return ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }

    private val phoneStatePermissionGranted: Boolean
        get() {
            return ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        }

    private val recordAudioPermissionGranted: Boolean
        get() {
            return ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Built by plain string concatenation with one labelled line per item, followed by one
     * indented line for each conflicting package.
     */
    private val deviceReport: String
        get() {
            var retval = ""

            val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())

            retval += "App: ${getString(R.string.app_name)} v5.0.5\n"
            retval += "Package: com.dalviren.bassbooster v505\n"
            retval += "Flavor: freeAdsGoogleplay\n"
            retval += "Android API level: ${Build.VERSION.CODENAME} ${Build.VERSION.RELEASE} API ${Build.VERSION.SDK_INT}\n"
            retval += "DeviceName: ${com.jaredrummler.android.device.DeviceName.getDeviceName()}\n"
            retval += "Build.product: ${Build.PRODUCT}\n"
            retval += "Build.model: ${Build.MODEL}\n"
            retval += "Build.manufacturer: ${Build.MANUFACTURER}\n"
            retval += "Locale: ${Locale.getDefault()}\n"
            retval += "Compatibility Mode: ${(if(prefs.getBoolean("compatibility_mode", false)) "on" else "off")}\n"
            // This uses contains() instead of the value. A mode that was turned on and later off
            // shows off on the line above but true here.
            retval += "Tried Compatibility Mode: ${prefs.contains("compatibility_mode")}\n"
            // If no sessions were stored, this falls back to an empty string and the line keeps
            // only its label.
            retval += "Detected apps: ${prefs.getString("KEY_AUDIO_SESSIONS", "")}\n"
            retval += "Conflicting apps:\n"

            conflictingApps.forEach {
                retval += "    $it\n"
            }

            return retval
        }

    /**
     * Collects packages in three passes: known names that are installed, then apps with an
     * audio-effect control panel activity, then apps that receive the open-session broadcast. The
     * contains() checks keep each package to a single entry. At the end this app's own package is
     * removed, so it is never listed.
     */
    private val conflictingApps: ArrayList<String>
        get() {
            val knownConflictingApps = arrayOf(
                "com.android.musicfx",
                "com.smartandroidapps.equalizer",
                "music.bassbooster.equalizer",
                "com.devdnua.equalizer.free",
                "com.doodleapp.equalizer",
                "com.seattle.apps.music.equalizer",
                "hr.podlanica",
                "com.equalizer87.boosterbass",
                "com.music.hero.equalizer")

            return ArrayList<String>().also {
                for (pkg in knownConflictingApps) if (isPackageInstalled(pkg)) it.add(pkg)
                val pm = requireContext().packageManager
                val audioEffectPkgs = pm.queryIntentActivities(Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL), 0)
                audioEffectPkgs.forEach { resolveInfo ->
                    if (!it.contains(resolveInfo.activityInfo.packageName)) it.add(resolveInfo.activityInfo.packageName)
                }
                val audioSessionBroadcastReceivers = pm.queryBroadcastReceivers(Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION), 0)
                audioSessionBroadcastReceivers.forEach { resolveInfo ->
                    if (!it.contains(resolveInfo.activityInfo.packageName)) it.add(resolveInfo.activityInfo.packageName)
                }
                it.remove(requireContext().packageName)
            }
        }

    /**
     * Call and conversation presets are enabled only outside compatibility mode, and their warning
     * entries only inside it, so exactly one of each pair can be used at a time.
     */
    private fun updatePreferenceStates() {
        findPreference(R.string.prefkey_preset_on_conversation)?.isEnabled = !bbPrefs.isCompatibilityMode
        findPreference(R.string.prefkey_preset_on_call)?.isEnabled = !bbPrefs.isCompatibilityMode
        findPreference<Preference>("preset_on_call_compatibility_warning")?.isEnabled = bbPrefs.isCompatibilityMode
        findPreference<Preference>("preset_on_conversation_compatibility_warning")?.isEnabled = bbPrefs.isCompatibilityMode
    }

    override fun onResume() {
        super.onResume()

        // Runs again on resume so that coming back from another screen shows the current
        // compatibility mode.
        updatePreferenceStates()
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        // Only PresetPreference gets a custom dialog, built from its key. Every other type goes to
        // the library's default dialog handling.
        val dialogFragment = when (preference) {
            is PresetPreference -> PresetPreferenceDialog.newInstance(preference.key)
            else -> null
        }

        if (dialogFragment != null) {
            dialogFragment.setTargetFragment(this, 0)
            dialogFragment.show(parentFragmentManager, "android.support.v7.preference.PreferenceFragment.DIALOG")
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    /**
     * Probes with getPackageInfo and treats NameNotFoundException as not installed. Any other
     * exception propagates.
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            requireContext().packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun setFallbackEnabled(newValue: Any) {
        // Compares the raw value with the label of ApplyDefault. Choosing that option shows the
        // fallback preset entry, and any other value hides it. This is called from the change
        // listener with the incoming value and once at setup with the stored behaviour.
        val isEnabled = newValue == (PreferenceStore.RestoreBehavior.ApplyDefault).label

        findPreference(R.string.prefkey_preset_fallback)?.isVisible = isEnabled
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceManager.sharedPreferencesName = "bassbooster_user_settings"
        setPreferencesFromResource(R.xml.root_preferences, rootKey)

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)

        bbPrefs = PreferenceStore(requireContext())

        findPreference(R.string.prefkey_compatibility)?.setOnPreferenceClickListener {
            startActivity(
                Intent(context, AudioSessionActivity::class.java)
            )
            true
        }

        // Pro-only preferences are hidden; setup stops at the first one that is missing
        for (key in PRO_ONLY_KEYS) {
            findPreference(key)?.apply {
                icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_get_pro)
                isVisible = false
            } ?: return
        }

        findPreference(R.string.prefkey_get_pro)?.setOnPreferenceClickListener {
            AppUtils.openMarketPage("com.dalviren.bassboosterpro", requireActivity())
            true
        }

        findPreference(R.string.prefkey_about)?.apply {
            summary = "v5.0.5"
        }

        // Returning false rejects the change, so the toggle stays off until the permission answer
        // arrives and the activity sets it. Turning the toggle off, or on while the permission is
        // held, is accepted and flags a customisation update.
        findPreference<Preference>(bbPrefs.getShowVisualizerKey())?.setOnPreferenceChangeListener { _, newValue ->

            if (!recordAudioPermissionGranted && newValue == true) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    2
                )

                false
            } else {
                bbPrefs.isCustomizationUpdateNeeded = true

                true
            }
        }

        // Same rejection pattern as the visualizer, but with request code 1 and no update flag.
        findPreference<Preference>(bbPrefs.getAutoDetectGenreKey())?.setOnPreferenceChangeListener { _, newValue ->
            if (!storagePermissionGranted && newValue == true) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    1
                )

                false
            } else {
                true
            }
        }

        findPreference<PresetPreference>(bbPrefs.getPresetOnCallKey())?.apply {
            setOnPreferenceChangeListener { _, newValue ->
                if (!phoneStatePermissionGranted && newValue != -1L) {
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.READ_PHONE_STATE),
                        3
                    )
                    false
                } else {
                    true
                }
            }
        }

        findPreference(R.string.prefkey_contact)?.apply {
            onPreferenceClickListener = SendReportListener(
                    this,
                    this@SettingsFragment
            )
        }

        findPreference(R.string.prefkey_missing_a_feature)?.setOnPreferenceClickListener {

            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"

                putExtra(Intent.EXTRA_EMAIL, arrayOf("team@support.example"))
                putExtra(Intent.EXTRA_SUBJECT, "[Feedback] ${getString(R.string.app_name)}")
                putExtra(Intent.EXTRA_TEXT, "")
            }

            startActivity(intent)

            true
        }

        findPreference(R.string.prefkey_rate)?.setOnPreferenceClickListener {
            AppUtils.openMarketPage("com.dalviren.bassbooster", requireActivity())
            true
        }

        // Visibility is updated from the incoming value because the stored value is still the old
        // one when this listener runs.
        findPreference(R.string.prefkey_preset_fallback_behavior)?.setOnPreferenceChangeListener { s, newValue ->
            setFallbackEnabled(newValue)
            true
        }

        // Runs once here so that states are correct before the first onResume.
        updatePreferenceStates()

        setFallbackEnabled(bbPrefs.restoreBehavior.label)
    }

    // Sends the device report by mail, attached as a log file when one could be written
    internal class SendReportListener(private val preference: Preference,
                                      private val fragment: SettingsFragment)
        : Preference.OnPreferenceClickListener {

        override fun onPreferenceClick(preference: Preference): Boolean {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "text/plain"

            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("team@support.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.app_name))

            // The report is written to the debug log before the log file is created.
            val report = fragment.deviceReport

            AppUtils.logDebug("BBPhoneReport", "\n\n===============================\n======== DEVICE REPORT ========\n===============================\n\n$report\n")

            val logFile = AppUtils.createLogFile(this.preference.context)

            // If no log file could be made, the report text goes into the body. With a file, the
            // attachment carries the data and the receiving app is granted read access to it.
            if (logFile != null) {

                // The authority is the application package plus .provider, which has to match the
                // FileProvider authority declared for the app, or the URI cannot be built.
                val attachmentUri = FileProvider.getUriForFile(
                        this.preference.context,
                        this.preference.context.applicationContext.packageName + ".provider",
                        logFile
                )

                emailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri)
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                emailIntent.putExtra(Intent.EXTRA_TEXT, report)
            }

            fragment.startActivity(emailIntent)

            return true
        }
    }

    companion object {
        /**
         * Resource IDs of entries hidden in this build. Each one is resolved through the
         * resource-based findPreference above.
         */
        private val PRO_ONLY_KEYS = arrayOf(
            R.string.prefkey_show_visualizer,
            R.string.prefkey_auto_detect_genre,
            R.string.prefkey_preset_fallback,
            R.string.prefkey_preset_fallback_behavior,
            R.string.prefkey_preset_on_call,
            R.string.prefkey_preset_on_conversation,
            R.string.prefkey_enforce_preset_associations,
            R.string.prefkey_enforce_preset_associations_when_fx_off
        )
    }
}
