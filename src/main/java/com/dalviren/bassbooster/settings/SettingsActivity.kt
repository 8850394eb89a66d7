/*
 * Hosts the settings fragments in one container, opens the sub-screens that preference entries ask
 * for, and passes runtime-permission answers back to the matching toggles. onCreate puts the root
 * SettingsFragment in place. Each sub-screen is pushed onto the back stack, and both the up button
 * and the back-stack listener rely on that stack to return to the root and restore its title.
 */
package com.dalviren.bassbooster.settings

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import com.dalviren.bassbooster.R
import com.dalviren.bassbooster.audiofx.PreferenceStore

open class SettingsActivity : AppCompatActivity(),
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Only the last attached fragment is checked. When a sub-screen is on top, the cast gives
     * null, so the toggle update below is skipped.
     */
    private fun <T : Preference> findPreference(key: String): T? {
        return (supportFragmentManager.fragments.last() as? SettingsFragment)?.findPreference(key)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val prefs = PreferenceStore(this)

        if (requestCode == 1) {
            // An empty result array counts as denied.
            val granted = grantResults.firstOrNull()?.let { it == PackageManager.PERMISSION_GRANTED } ?: false
            prefs.setAutoDetectGenre(granted)
            findPreference<TwoStatePreference>(prefs.getAutoDetectGenreKey())?.isChecked = granted
        } else if (requestCode == 2) {
            val granted = grantResults.firstOrNull()?.let { it == PackageManager.PERMISSION_GRANTED } ?: false
            prefs.setShowVisualizer(granted)
            findPreference<TwoStatePreference>(prefs.getShowVisualizerKey())?.isChecked = granted
            // Only the visualizer answer flags a customisation update. The toggle's own change
            // listener does the same when it accepts a change.
            prefs.isCustomizationUpdateNeeded = true
        }
    }

    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        val args = pref.extras

        // The class name comes from the preference's fragment attribute, and the preference's
        // extras become the new fragment's arguments.
        val fragment = supportFragmentManager.fragmentFactory.instantiate(
                classLoader,
                pref.fragment
        ).apply {
            arguments = args
            setTargetFragment(caller, 0)
        }

        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.slide_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out)
            replace(R.id.settings, fragment)
            addToBackStack(null)
            commit()
        }

        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        // Pops one sub-screen if there is one. Only when the stack is empty does up fall through
        // to default navigation.
        if (supportFragmentManager.popBackStackImmediate()) {
            return true
        }

        return super.onSupportNavigateUp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        supportFragmentManager.beginTransaction().apply {
            replace(R.id.settings, SettingsFragment())
            commit()
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        supportFragmentManager.addOnBackStackChangedListener {
            // Update your UI here.
            if (supportFragmentManager.backStackEntryCount == 0) {
                setTitle(R.string.title_activity_settings)
            }
        }
    }
}
