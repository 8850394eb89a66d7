/*
 * Main effects screen for bass boost, equalizer, virtualizer and reverb: every user change is
 * first written to the default SharedPreferences, then the bound BassBoosterService is asked to
 * reload and apply it. onCreate loads and checks the equalizer configuration, may switch all
 * effects off and finish, then wires the views, starts and binds the service, and handles an
 * audio-effect control panel intent. Each update*Ui method reads preferences back into a toggle
 * and seek bar and refreshes the preset label. Each apply* method does nothing until
 * onServiceConnected stores the service. ActionReceiver is registered in onResume and removed in
 * onPause, and it refreshes controls, the session subtitle or the now-playing line.
 */
package com.dalviren.bassbooster

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.res.Configuration
import android.media.AudioManager
import android.media.audiofx.AudioEffect
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager

import com.dalviren.bassbooster.AppUtils.eqBandGainKey
import com.dalviren.bassbooster.AppUtils.isPackageInstalled
import com.dalviren.bassbooster.AppUtils.launchPackage
import com.dalviren.bassbooster.AppUtils.logDebug
import com.dalviren.bassbooster.AppUtils.openMarketPage
import com.dalviren.bassbooster.audiofx.AudioEffectTester
import com.dalviren.bassbooster.audiofx.LevelConverters
import com.dalviren.bassbooster.audiofx.PreferenceStore
import com.dalviren.bassbooster.audiofx.ellipsize
import com.dalviren.bassbooster.audiofx.isPresetOutdated
import com.dalviren.bassbooster.audiofx.throttleFirst
import com.dalviren.bassbooster.database.PresetDaoProvider
import com.dalviren.bassbooster.presets.Preset
import com.dalviren.bassbooster.settings.SettingsActivity
import com.dalviren.bassbooster.views.EqualizerSurface
import com.dalviren.bassbooster.views.PresetMenus
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Date

import kotlinx.coroutines.Dispatchers

/**
 * Base activity holding the effect controls.
 */
abstract class BassBoosterBaseActivity : AppCompatActivity(), SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * A BroadcastReceiver which receives new audio session information, and
     * refreshes the controls
     */
    private inner class ActionReceiver : BroadcastReceiver() {
        /**
         * Runs on the main thread while the activity sits between onResume and onPause, since only
         * that window has the receiver registered; any action other than the three filtered ones
         * is ignored.
         */
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.dalviren.bassbooster.REFRESH_ACTIVITY" -> refreshAllControls()

                "com.dalviren.bassbooster.NEW_AUDIO_SESSION_INFO" -> updateSessionSubtitle()

                "com.dalviren.bassbooster.LAST_PLAYED_SONG_CHANGED" -> updateNowPlaying()
            }
        }
    }

    /**
     * Holds the result of bindService so that onDestroy unbinds only a binding that was actually
     * accepted; unbinding a connection that was never bound would throw.
     */
    private var serviceBound = false

    private val logTag = "ABassBoosterActivity"

    /**
     * Stays null until onServiceConnected runs and again after a disconnect; while null, every
     * apply* method silently does nothing, so changes then live only in preferences until the
     * connection callback reapplies them.
     */
    private var bassBoosterService: BassBoosterService? = null
    private var actionReceiver: ActionReceiver? = null
    private var audioManager: AudioManager? = null

    /*
     * Actions listened to by the ActionReceiver
     */
    private var intentFilter = IntentFilter()
    /**
     * Default SharedPreferences shared with the service: the enabled flags and strengths written
     * here are what reloadPreset and the apply*State calls read back.
     */
    protected lateinit var preferences: SharedPreferences
    protected lateinit var bassBoostPrefs: PreferenceStore

    // Intent used to start the service
    private var serviceIntent: Intent? = null

    /**
     * Assigned in onCreate before any view is wired, because setupEqualizerListener and
     * loadEqualizerBands both read its band list.
     */
    protected lateinit var equalizerConfig: EqualizerConfig

    /**
     * Handles Equalizer actions.
     */
    private var equalizerSurface: EqualizerSurface? = null

    private var bassBoostToggle: AppCompatToggleButton? = null

    /**
     * Handles Bass Boost actions.
     */
    private var bassBoostSeekBar: SeekBar? = null

    private var equalizerToggle: AppCompatToggleButton? = null

    private var virtualizerToggle: AppCompatToggleButton? = null
    private var virtualizerSeekBar: SeekBar? = null
    private var reverbToggle: AppCompatToggleButton? = null
    private var reverbSeekBar: SeekBar? = null

    private var presetButton: AppCompatButton? = null
    private var toolbar: Toolbar? = null
    private var compatInfoView: TextView? = null

    // Used to show clickeable info about last listened song
    private var currentMusicLine1View: TextView? = null
    private var currentMusicLine2View: TextView? = null
    private var groupCurrentMusic: View? = null

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    protected lateinit var presetViewModel: PresetViewModel

    /**
     * A callback that fires when the equalizer levels change. The work done in
     * this callback is throttled to once every 500ms.
     */
    val equalizerCallback: (ignored: Any?) -> Unit = throttleFirst(500, Dispatchers.Main) {
        // Invoked only from the non-user branch of the equalizer listener, so long presses on the
        // graph give audible feedback without reloading the service on every level change.
        applyEqualizerEffects()
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            // The cast assumes the service returns its LocalBinder; the service must be stored
            // before refreshing and applying, otherwise applyAllEffects would find it null and do
            // nothing.
            setBassBoosterService((binder as BassBoosterService.LocalBinder).service)
            refreshAllControls()
            applyAllEffects()
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            // Clearing the reference turns every later apply* call into a no-op until the service
            // connects again.
            setBassBoosterService(null)
        }
    }

    private fun bindBassBoosterService() {
        // BIND_AUTO_CREATE creates the service if it is not already running; the connection
        // callbacks arrive later on the main thread, not during this call.
        serviceBound = bindService(Intent(this, BassBoosterService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Because the update*Ui methods assign isChecked, a programmatic state change also re-enters
     * this listener and writes the same stored value back before applying it again.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // OnCheckedChangeListener for all the AppCompatToggleButtons
        if (isChecked) {
            // The tutorial is shown at most once: showTutorialDialog sets KEY_SHOWED_TUTORIAL
            // before showing the dialog, and only turning a toggle on can trigger it.
            if (!preferences.getBoolean("KEY_SHOWED_TUTORIAL", false)) {
                showTutorialDialog()
            }
        }
        when (buttonView.id) {
            // Updates the MSharedPreferences, the GUI and applies the effects
            R.id.bbButton -> {
                preferences
                        .edit()
                        .putBoolean("bassboost_enabled_key", isChecked)
                        .apply()
                // The preference is written before the UI refresh and the apply call because both
                // read their state back from preferences rather than from the button.
                updateBassBoostUi()
                if (isChecked) {
                    onBassBoostEnabled()
                }
                applyBassBoostEffects()
            }
            R.id.virtualizerButton -> {
                preferences
                        .edit()
                        .putBoolean("KEY_VIRT_ENABLED", isChecked)
                        .apply()
                updateVirtualizerUi()
                applyVirtualizerEffects()
            }
            R.id.reverbButton -> {
                preferences
                        .edit()
                        .putBoolean("KEY_REV_ENABLED", isChecked)
                        .apply()
                updateReverbUi()
                applyReverbEffects()
            }
            R.id.eqButton -> {
                // Disables the seekBar and the graph (grey them out)
                preferences
                        .edit()
                        .putBoolean("equalizer_enabled_key", isChecked)
                        .apply()
                // Re-reading the bands also pushes the new enabled flag onto the toggle and the
                // graph, which greys the graph out when turned off.
                loadEqualizerBands()
                applyEqualizerEffects()
            }
        }
        // Started after every toggle change so the service is running, in the foreground, to pick
        // up the new state; serviceIntent is set in onCreate before any listener is attached,
        // which keeps the non-null assertion valid.
        ContextCompat.startForegroundService(this, serviceIntent!!)
    }

    /**
     * Handles the preset context menu opened from the preset button; create starts from an empty
     * Preset, overwrite reuses the last selected one.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        val currentPreset = getCurrentPreset()

        when (item.itemId) {

            // The false flag means the save dialog does not preselect the last used preset.
            R.id.action_preset_create -> savePreset(Preset(), false)

            R.id.action_preset_delete -> if (currentPreset == null) {
                Toast.makeText(this, R.string.error_preset_not_found, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, R.string.toast_buy_pro_to_unlock_feature, Toast.LENGTH_SHORT).show()
            }

            R.id.action_preset_overwrite -> if (currentPreset == null) {
                Toast.makeText(this, R.string.error_preset_not_found, Toast.LENGTH_SHORT).show()
            } else {
                // The true flag makes the dialog present the last used preset by default, so its
                // stored properties get replaced with the current effect state.
                savePreset(currentPreset, true)
            }

            else -> return super.onContextItemSelected(item)
        }
        return true
    }

    /**
     * Called when the activity is created. Here every control is initialized
     * and set up, and then the refreshes are called to fill them in.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters below: preferences and the equalizer configuration must exist before the
        // config checks, and views must be found before the limits, listeners and service binding
        // that touch them.
        super.onCreate(savedInstanceState)
        setContentView(View.inflate(this@BassBoosterBaseActivity, R.layout.activity_main, null))

        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        bassBoostPrefs = PreferenceStore(this)
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Loads the equalizer configuration
        equalizerConfig = AudioEffectTester.loadConfig(this)
        // If the compatibility data wasn't obtained with a test yet, run it now
        if (!equalizerConfig.isCompatibilityDataFromTest) {
            // Runs the effect compatibility test only when the stored data did not come from an
            // earlier test, so the test normally happens once per install.
            AudioEffectTester.runCompatibilityTests(equalizerConfig, this)
        }
        equalizerConfig.logConfig()

        // Checks if one or more effect are already ON. If so, turn them off and close the activity.
        val isEqOn = preferences.getBoolean("equalizer_enabled_key", false)
        val isBbOn = preferences.getBoolean("bassboost_enabled_key", false)
        // True when either the band configuration or the compatibility data did not come from the
        // device or a test, meaning the stored data may not match the hardware.
        val isCrashlyticsNeeded = !equalizerConfig.isConfigDataFromDevice ||
                !equalizerConfig.isCompatibilityDataFromTest
        val isRestartAlreadyDone = preferences.getBoolean("KEY_ALREADY_SHOWN_RESTART_FOR_CONFIG", false)
        // With untrusted config data and an effect already on, all four enabled flags are cleared
        // and the effects re-applied (a no-op here, since the service is not yet bound), then the
        // activity finishes before any view is wired; the return is required because the rest of
        // onCreate assumes the activity stays open.
        if (isCrashlyticsNeeded && (isEqOn || isBbOn) && !isRestartAlreadyDone) {
            logDebug(logTag, "Data isn't from test, but FX are on: restarting...")
            preferences.edit()
                    .putBoolean("equalizer_enabled_key", false)
                    .putBoolean("bassboost_enabled_key", false)
                    .putBoolean("KEY_REV_ENABLED", false)
                    .putBoolean("KEY_VIRT_ENABLED", false)
                    .apply()
            applyAllEffects()
            Toast.makeText(this, R.string.toast_couldnt_detect_config_due_to_fx_enabled, Toast.LENGTH_LONG).show()
            finish()
            return
        }
        // If the compatibility data couldn't be obtained at all, show a toast and send report to Crashlytics
        if (!equalizerConfig.isCompatibilityDataFromTest) {
            Toast.makeText(this, R.string.toast_couldnt_detect_config, Toast.LENGTH_SHORT).show()
            FirebaseCrashlytics.getInstance().recordException(RuntimeException("Impossible to detect EQ compatibility."))
        }
        // If the equalizer configuration data couldn't be obtained from device, reset it to defaults
        if (!equalizerConfig.isConfigDataFromDevice) {
            Toast.makeText(this, R.string.toast_couldnt_detect_config_at_all, Toast.LENGTH_LONG).show()
            FirebaseCrashlytics.getInstance().recordException(RuntimeException("Impossible to detect EQ config."))
            // Falls back to default bands so that the graph and the band gain keys still have a
            // band list to work with.
            equalizerConfig.resetToDefaultBands()
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)

        checkVersionMigration()

        // Important setup when the equalizer isn't compatible
        when {
            // Only one path does anything: an incompatible equalizer whose verdict came from a
            // real test and whose warning has not been shown before; every other combination falls
            // through silently.
            !equalizerConfig.isEqCompatible -> when {
                equalizerConfig.isCompatibilityDataFromTest -> when {
                    // No global session: need to display an AlertDialog that prompts the user to choose
                    // an active app
                    !preferences.getBoolean("KEY_SHOWN_NO_GLOBABL_SESSION", false) -> {
                        // Compatibility mode is switched on immediately, before the user answers
                        // the dialog; updateSessionSubtitle, updateCompatibilityInfo and
                        // handleAudioSessionIntent all branch on this flag.
                        preferences.edit().putBoolean("compatibility_mode", true).apply()
                        FirebaseCrashlytics.getInstance().setCustomKey("compatibility_mode", true)
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle(getString(R.string.title_dialog_warning))
                        builder.setMessage(getString(R.string.dialog_message_no_global_session))
                        builder.setIcon(R.drawable.ic_info_white_24dp)
                        builder.setCancelable(false)
                        // The dialog cannot be cancelled, so OK is the only way out; it records
                        // that the warning was shown and opens AudioSessionActivity to choose an
                        // app.
                        builder.setPositiveButton(getString(android.R.string.ok)) { dialog, _ ->
                            preferences.edit().putBoolean("KEY_SHOWN_NO_GLOBABL_SESSION", true).apply()
                            startActivity(Intent(this@BassBoosterBaseActivity, AudioSessionActivity::class.java))
                            dialog.dismiss()
                        }
                        builder.show()
                        FirebaseCrashlytics.getInstance().recordException(RuntimeException("EQ seems incompatible."))
                        FirebaseAnalytics.getInstance(this).logEvent("compatibility_mode_on", null)
                    }
                }
            }
        }

        // Views reference
        bassBoostSeekBar = findViewById(R.id.strengthSeekBar)
        bassBoostToggle = findViewById(R.id.bbButton)
        equalizerToggle = findViewById(R.id.eqButton)
        presetButton = findViewById(R.id.presetTrigger)
        compatInfoView = findViewById(R.id.textview_compatibility)
        currentMusicLine1View = findViewById(R.id.textviewCurrentMusicLine1)
        currentMusicLine2View = findViewById(R.id.textviewCurrentMusicLine2)
        groupCurrentMusic = findViewById(R.id.groupCurrentMusic)

        equalizerSurface = findViewById(R.id.equalizerGraph)

        reverbToggle = findViewById(R.id.reverbButton)
        reverbSeekBar = findViewById(R.id.reverbSeekBar)
        virtualizerToggle = findViewById(R.id.virtualizerButton)
        virtualizerSeekBar = findViewById(R.id.virtualizerSeekBar)

        // Must be created before updatePresetLabel can run, since every update*Ui path ends by
        // looking up the current preset through it.
        presetViewModel = PresetDaoProvider.createPresetViewModel(this)

        // Runs after the views are found so the free-flavor hiding and the constraint change have
        // widgets to act on.
        applyProControlLimits()
        setupEqualizerListener()

        serviceIntent = Intent(this, BassBoosterService::class.java)
        // The service is both started and bound: starting keeps it alive after this activity
        // unbinds in onDestroy, binding gives direct method access.
        ContextCompat.startForegroundService(this, serviceIntent!!)
        bindBassBoosterService()

        // Built here but registered only in onResume, so the receiver is active only while the
        // activity is in the foreground.
        intentFilter = IntentFilter("com.dalviren.bassbooster.REFRESH_ACTIVITY")
        intentFilter.addAction("com.dalviren.bassbooster.NEW_AUDIO_SESSION_INFO")
        intentFilter.addAction("com.dalviren.bassbooster.LAST_PLAYED_SONG_CHANGED")

        reverbSeekBar?.setOnSeekBarChangeListener(this)
        virtualizerSeekBar?.setOnSeekBarChangeListener(this)
        bassBoostToggle?.setOnCheckedChangeListener(this)
        bassBoostSeekBar?.setOnSeekBarChangeListener(this)
        equalizerToggle?.setOnCheckedChangeListener(this)


        // Tapping the compatibility hint opens the session picker and hides the hint permanently
        // by clearing KEY_SHOW_COMPAT_INFO, which updateCompatibilityInfo checks on the next
        // resume.
        compatInfoView?.setOnClickListener {
            startActivity(Intent(this@BassBoosterBaseActivity, AudioSessionActivity::class.java))
            preferences.edit().putBoolean("KEY_SHOW_COMPAT_INFO", false).apply()
        }

        groupCurrentMusic?.setOnClickListener {
            savePresetOrOpenMenu()
        }

        virtualizerToggle?.setOnCheckedChangeListener(this)
        virtualizerSeekBar?.setOnSeekBarChangeListener(this)

        reverbToggle?.setOnCheckedChangeListener(this)
        reverbSeekBar?.setOnSeekBarChangeListener(this)

        setupPresetButton()

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        applySeekBarThumbs()

        // This observes presets and triggers an automatic update of the preset label
        presetViewModel.loadPresets()
        // Fires once with the loaded list and again on every later change to the presets, keeping
        // the label in sync after edits made elsewhere.
        presetViewModel.presets?.observe(this, Observer<List<Preset>> {
            updatePresetLabel()
            releaseEffects()
        })
        // Handles a control panel intent that launched the activity; later intents arrive through
        // onNewIntent.
        handleAudioSessionIntent(intent)
    }

    override fun onCreateContextMenu(menu: ContextMenu?, view: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, view, menuInfo)
        // Only the preset button registers for a context menu, so other views get just the default
        // behaviour.
        if (view != null && menu != null && view.id == R.id.presetTrigger) {
            menuInflater.inflate(R.menu.preset_context_menu, menu)
            // Adjusts the inflated items to the last selected preset, which may be null when none
            // is found.
            PresetMenus.updatePresetMenu(getCurrentPreset(), menu, this)
        }
    }

    /**
     * Inflates the main menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    public override fun onDestroy() {
        // Unbinds but does not stop the service, which was also started and keeps running on its
        // own.
        if (serviceBound) {
            unbindService(serviceConnection)
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // setIntent makes later getIntent calls, including the one in restartActivity, see this
        // newest intent.
        setIntent(intent)
        handleAudioSessionIntent(intent)
    }

    /**
     * Handles the menu buttons
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.menu_shortcut_config -> Toast.makeText(this, R.string.toast_buy_pro_to_unlock_feature, Toast.LENGTH_SHORT).show()

            R.id.menu_manage_presets -> startActivity(Intent(this@BassBoosterBaseActivity, PresetManagerActivity::class.java))

            // Opens the same preset context menu that a long press on the preset button shows.
            R.id.menu_save_to_custom -> openContextMenu(presetButton)

            R.id.menu_tasker_plugin -> {
                // Launches the named automation app when it is installed, otherwise opens its
                // store page; the toast is shown in both cases.
                if (isPackageInstalled("net.dinglisch.android.taskerm", packageManager)) {
                    // Opens Tasker
                    launchPackage(this, "net.dinglisch.android.taskerm")
                } else {
                    // Prompts the user to download Tasker
                    openMarketPage("net.dinglisch.android.taskerm", this)
                }
                Toast.makeText(this, R.string.toast_tasker_plugin_included, Toast.LENGTH_LONG).show()
            }
            R.id.menu_settings -> startActivity(Intent(this@BassBoosterBaseActivity, SettingsActivity::class.java))

            R.id.menu_quit -> {
                Toast.makeText(this@BassBoosterBaseActivity, R.string.toast_quitting, Toast.LENGTH_LONG).show()
                // Clearing all four enabled flags and then applying lets stopIfUnused shut the
                // effects down before the activity finishes.
                preferences.edit()
                        .putBoolean("equalizer_enabled_key", false)
                        .putBoolean("bassboost_enabled_key", false)
                        .putBoolean("KEY_VIRT_ENABLED", false)
                        .putBoolean("KEY_REV_ENABLED", false)
                        .apply()
                applyAllEffects()
                finish()
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Called when the activity loses focus
     */
    public override fun onPause() {
        // The receiver object is kept and reused, so only its registration is undone here.
        if (actionReceiver != null) {
            try {
                // The platform throws IllegalArgumentException when unregistering a receiver that
                // is not registered, for example if onResume did not reach the registration.
                unregisterReceiver(actionReceiver)
            } catch (e: IllegalArgumentException) {
                logDebug(logTag,
                        "unregisterReceiver called on unregistered receiver in AbstractBassBoosterActivity. Please ignore.")
            }

        }
        super.onPause()
    }

    /**
     * Only persists the converted strength and refreshes the labels while dragging; the service is
     * not touched until the finger lifts in onStopTrackingTouch.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (seekBar.id) {
            R.id.strengthSeekBar -> {// BB strength
                preferences.edit().putInt("bassboost_strength_key", LevelConverters.scaleUpTen(progress)).apply()
                updateBassBoostUi()
            }
            R.id.virtualizerSeekBar -> {// Virtualizer strength
                preferences.edit().putInt("virtualizer_strength_key", LevelConverters.multiplyByTen(progress)).apply()
                updateVirtualizerUi()
            }
            R.id.reverbSeekBar -> {// Reverb strength
                preferences.edit().putInt("reverb_strength_key", LevelConverters.increment(progress)).apply()
                updateReverbUi()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // The final progress is stored again and this time the matching effect is applied, so the
        // service is reloaded once per drag rather than on every step.
        val strength = seekBar.progress
        when (seekBar.id) {
            R.id.strengthSeekBar -> {
                // BB strength
                preferences.edit().putInt("bassboost_strength_key", LevelConverters.scaleUpTen(strength)).apply()
                updateBassBoostUi()
                applyBassBoostEffects()
            }
            R.id.virtualizerSeekBar -> {
                // Virtualizer strength
                preferences.edit().putInt("virtualizer_strength_key", LevelConverters.multiplyByTen(strength)).apply()
                updateVirtualizerUi()
                applyVirtualizerEffects()
            }
            R.id.reverbSeekBar -> {
                // Reverb strength
                preferences.edit().putInt("reverb_strength_key", LevelConverters.increment(strength)).apply()
                updateReverbUi()
                applyReverbEffects()
            }
        }
    }

    /**
     * Registers the receiver, applies the effects and refreshes every control.
     */
    @SuppressLint("NewApi")
    public override fun onResume() {
        // When a customization change is pending the activity restarts; restartActivity clears the
        // flag first, so the new instance does not restart again.
        if (bassBoostPrefs.isCustomizationUpdateNeeded) {
            restartActivity()
        }
        onResumeHook()
        if (actionReceiver == null) {
            actionReceiver = ActionReceiver()
        }
        // Registered on every resume and paired with the unregister in onPause, so the same
        // receiver object is never registered twice.
        registerReceiver(actionReceiver, intentFilter)
        // Effects are applied before the controls refresh; both rely only on preferences and the
        // service, which may still be null on the first resume.
        applyAllEffects()
        refreshAllControls()

        updateCompatibilityInfo()
        updateSessionSubtitle()

        updateNowPlaying()

        super.onResume()
    }

    private fun onResumeHook() {

    }

    private fun onBassBoostEnabled() {

    }

    /**
     * Updates the GUI elements related to the reverb.
     */
    fun updateReverbUi() {
        // Reverb strength is stored as an index into the reverb_values string array, defaulting to
        // 3, so the stored value must stay within that array's bounds.
        val reverbEnabled = preferences.getBoolean("KEY_REV_ENABLED", false)
        val reverbStrength = preferences.getInt("reverb_strength_key", 3)

        reverbSeekBar?.progress = LevelConverters.decrement(reverbStrength)
        reverbSeekBar?.isEnabled = reverbEnabled

        val reverbArray = resources.getStringArray(R.array.reverb_values)
        // The toggle shows the array entry for the strength when on and a fixed off title
        // otherwise; text, textOn and textOff all get the same string so the label never switches
        // on check.
        val reverbTitle = if (reverbEnabled) reverbArray[reverbStrength] else getString(R.string.reverbTitleOff)

        reverbToggle?.text = reverbTitle
        reverbToggle?.textOn = reverbTitle
        reverbToggle?.textOff = reverbTitle
        // Setting isChecked here re-enters onCheckedChanged when the value actually changes.
        reverbToggle?.isChecked = reverbEnabled
        updatePresetLabel()
    }

    /**
     * Loads previously saved bands gain levels.
     */
    private fun loadEqualizerBands() {
        // One stored gain is read per band in the current configuration, defaulting to 0 for bands
        // never saved.
        for (i in 0 until equalizerConfig.bands.size) {
            val levelDouble = preferences.getFloat(eqBandGainKey(i), 0f).toDouble()
            equalizerSurface?.setBandLevel(i, levelDouble)
        }
        val eqEnabled = preferences.getBoolean("equalizer_enabled_key", false)
        equalizerToggle?.isChecked = eqEnabled
        equalizerSurface?.isEnabled = eqEnabled
        // Re-read on every load so a change to the one-band-per-touch setting takes effect without
        // recreating the graph.
        equalizerSurface?.oneBandPerTouch = bassBoostPrefs.isOneBandPerTouch
        updatePresetLabel()
    }

    /**
     * Saves a preset. A dialog is shown so that if a preset exists, its
     * properties will be saved. If not, a new preset will be created.
     *
     *
     * @param isSaveTo Whether the preset to present by default is the last used
     */
    private fun savePreset(preset: Preset, isSaveTo: Boolean) {
        // Fills the preset with the current effect state from preferences and the audio manager
        // before the dialog lets the user name and save it.
        bassBoostPrefs.populatePreset(preset, audioManager, equalizerConfig)
        val presetSaveDialog = PresetSaveDialog(this, preset, isSaveTo, false)
        presetSaveDialog.show()
    }

    /**
     * Applies all effect levels according to SharedPreferences current values.
     * Should be avoided, but useful for instance after changing a preferences
     * that could affect *all* effects (like the notification toggle)
     */
    private fun applyAllEffects() {
        // Unlike the per-effect methods, this reapplies every effect and the output route; it is
        // used after changes that can affect all of them at once, such as turning every effect
        // off.
        if (bassBoosterService != null) {
            bassBoosterService?.reloadPreset()
            bassBoosterService?.applyEqualizerState()
            bassBoosterService?.updateOutputRoute(3)
            bassBoosterService?.applyVirtualizerState()
            bassBoosterService?.applyReverbState()
            bassBoosterService?.stopIfUnused()
            bassBoosterService?.updateWidget()
        }
    }

    /**
     * Applies the state (disabled, enabled and strength) of every parameters to
     * the equalizer object in BassBoosterService
     */
    private fun applyEqualizerEffects() {
        if (bassBoosterService != null) {
            bassBoosterService?.reloadPreset()
            bassBoosterService?.applyEqualizerState()
            bassBoosterService?.stopIfUnused()
            bassBoosterService?.updateWidget()
        }
    }

    /**
     * Returns the last selected preset, if it can be found.
     */
    private fun getCurrentPreset(): Preset? {
        // Returns null when no preset id was stored or the view model holds no preset with that
        // id.
        val id = bassBoostPrefs.presetLastSelected
        return presetViewModel.findPresetById(id)
    }

    /**
     * Turns of the effects that are not currently in use.
     */
    private fun releaseEffects() {
        bassBoosterService?.stopIfUnused()
    }

    /**
     * Restarts the activity without animation.
     */
    private fun restartActivity() {
        // Cleared before restarting so the new instance's onResume does not see the flag and
        // restart in a loop.
        bassBoostPrefs.isCustomizationUpdateNeeded = false

        // The transition override is called around finish and the no-animation flag is added to
        // the same intent, so neither the close nor the relaunch animates.
        overridePendingTransition(0, 0)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
    }

    /**
     * Updates the preset TextView with the current preset name. If there are
     * changes between the preset and the actual state of effects, show the
     * appropriate info.
     */
    private fun updatePresetLabel() {
        val currentPreset = getCurrentPreset()
        val isOutdated = isPresetOutdated(currentPreset, bassBoostPrefs, audioManager, equalizerConfig)
        val presetName = currentPreset?.name ?: "---"
        presetButton?.text =
                if (currentPreset == null || currentPreset.id == -1L) {
                    getString(R.string.no_preset_selected)
                } else if (isOutdated) {
                    getString(R.string.preset_modified, ellipsize(presetName, 28))
                } else {
                    ellipsize(presetName, 38)
                }
    }

    /**
     * Updates the GUI element related to the Virtualizer.
     */
    @SuppressLint("StringFormatInvalid")
    fun updateVirtualizerUi() {
        val virtEnabled = preferences.getBoolean("KEY_VIRT_ENABLED", false)
        // Strength defaults to 1000, and the title shows it divided by 10, so the default reads
        // 100 in the virtualizerTitleOn string.
        val virtStrength = preferences.getInt("virtualizer_strength_key", 1000)
        virtualizerSeekBar?.progress = LevelConverters.tenthsToUnits(virtStrength)
        virtualizerSeekBar?.isEnabled = virtEnabled
        val virtTitle = if (virtEnabled)
            getString(R.string.virtualizerTitleOn, virtStrength / 10)
        else
            getString(R.string.virtualizerTitleOff)
        virtualizerToggle?.text = virtTitle
        virtualizerToggle?.textOn = virtTitle
        virtualizerToggle?.textOff = virtTitle
        virtualizerToggle?.isChecked = virtEnabled
        updatePresetLabel()
    }

    private fun applySeekBarThumbs() {
        val thumb = ContextCompat.getDrawable(this, R.drawable.ic_thumb_transp)
        bassBoostSeekBar?.thumb = thumb
        virtualizerSeekBar?.thumb = thumb
        reverbSeekBar?.thumb = thumb
    }

    private fun setupEqualizerListener() {
        // The surface needs the configuration before any levels are set so that its band count
        // matches the stored gains.
        equalizerSurface?.equalizerConfig = equalizerConfig
        equalizerSurface?.onLevelsChangeListener = EqualizerSurface.OnLevelsChangeListener { gains, fromUser ->
            val editor = preferences.edit()
            // All band gains are written in one editor and applied once, so preferences never hold
            // a half-updated set of bands.
            for (i in gains.indices) {
                editor.putFloat(eqBandGainKey(i), gains[i].toFloat())
            }
            editor.apply()
            // fromUser marks a finished touch: the effect is applied and the label updated right
            // away; otherwise the throttled callback applies at most one update per 500 ms during
            // the gesture.
            if (fromUser) {
                // Immediately apply effect since user pushed release
                // finger
                applyEqualizerEffects()
                updatePresetLabel()
            } else {
                // Start throttled immeditate effect to give feedback
                // for long presses
                equalizerCallback(null)
            }
        }
    }

    private fun setupPresetButton() {
        presetButton?.setOnClickListener { showPresetPicker() }
        // Registering the button for a context menu means a long press opens the preset actions
        // while a plain click opens the picker.
        presetButton?.let { registerForContextMenu(it) }
    }

    private fun showPresetPicker() {
        // The relative compound drawable method exists from API 17 on, so the up arrow shown while
        // the popup is open is skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            presetButton?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.baseline_arrow_drop_up_white_24, 0)
        }
        // Gets the list of presets, or an empty one
        val presetList = presetViewModel.presets?.value ?: emptyList()
        val popup = PresetPopupWindow(this, presetList, equalizerConfig)
        val popupWidth = this.window.decorView.width
        popup.height = LinearLayout.LayoutParams.WRAP_CONTENT
        // The popup takes three quarters of the window width, for example 810 px on a 1080 px wide
        // window; the height wraps its content.
        popup.width = (popupWidth * 0.75f).toInt()
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        popup.showAsDropDown(presetButton)
        popup.setOnPresetSelectedListener(object : PresetAdapter.OnPresetClickListener {
            /**
             * Updates all GUI and effects according the selected preset.
             */
            override fun onPresetClick(position: Int, preset: Preset) {
                popup.dismiss()
                val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // applyPreset writes the preset's values into preferences; the steps below then
                // refresh and apply only the effects the preset controls, leaving the others
                // untouched.
                bassBoostPrefs.applyPreset(preset, audioManager)

                if (preset.controlEQ) {
                    loadEqualizerBands()
                    applyEqualizerEffects()
                }
                if (preset.controlBB) {
                    updateBassBoostUi()
                    applyBassBoostEffects()
                }
                if (preset.controlVZ) {
                    updateVirtualizerUi()
                    applyVirtualizerEffects()
                }
                if (preset.controlRV) {
                    updateReverbUi()
                    applyReverbEffects()
                }
            }
        })
        // Restores the down arrow whenever the popup closes, whether by a selection or by an
        // outside touch.
        popup.setOnDismissListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                presetButton?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.baseline_arrow_drop_down_white_24_stateful, 0)
            }
        }
    }

    private fun applyProControlLimits() {
        // In the free flavor the reverb and virtualizer controls are disabled and removed from the
        // layout entirely.
        if (BuildConfig.FLAVOR == "free") {
            reverbToggle?.setEnabled(false)
            reverbToggle?.visibility = View.GONE
            reverbSeekBar?.setEnabled(false)
            reverbSeekBar?.visibility = View.GONE

            virtualizerToggle?.setEnabled(false)
            virtualizerToggle?.visibility = View.GONE
            virtualizerSeekBar?.setEnabled(false)
            virtualizerSeekBar?.visibility = View.GONE

            // In portrait, attach the top of the equalizer button to the top of the bass boost bottom space
            if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                val mainLayout = findViewById<ConstraintLayout>(R.id.main_layout)
                val cs = ConstraintSet()
                cs.clone(mainLayout)
                cs.clear(R.id.eqButton, ConstraintSet.TOP)
                cs.connect(R.id.eqButton, ConstraintSet.TOP, R.id.bbBottomSpace, ConstraintSet.TOP)
                cs.applyTo(mainLayout)
            }
        }
    }

    /**
     * Displays the first launch tutorial that guides the user to enable at
     * least one effect.
     */
    private fun showTutorialDialog() {
        // The flag is saved before the dialog shows, so the tutorial is not shown again even if
        // the user leaves without pressing OK.
        preferences.edit().putBoolean("KEY_SHOWED_TUTORIAL", true).apply()
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.dialog_tutorial_title)
        builder.setMessage(R.string.dialog_tutorial_message)
        builder.setIcon(R.drawable.ic_info_white_24dp)
        builder.setPositiveButton(resources.getString(android.R.string.ok), DismissClickListener)
        builder.show()
    }

    /**
     * Stores the current version code if it differs from the stored one.
     */
    private fun checkVersionMigration() {
        // The stored value defaults to 0, so a first run always writes the current code;
        // afterwards it is written only when the two differ.
        val current = 505
        val storedVersion = preferences.getInt("CURRENT_VERSION_1ST", 0)
        if (current != storedVersion) {
            // Update the shared preferences with the current version
            // code
            preferences.edit().putInt("CURRENT_VERSION_1ST", current).apply()
        }
    }

    /**
     * Enable or disable the reverb unit using the controller values.
     */
    private fun applyReverbEffects() {
        if (bassBoosterService != null) {
            bassBoosterService?.reloadPreset()
            bassBoosterService?.applyReverbState()
            bassBoosterService?.stopIfUnused()
            bassBoosterService?.updateWidget()
        }
    }

    /**
     * Enables or disables the virtualizer unit using the controller values.
     */
    private fun applyVirtualizerEffects() {
        if (bassBoosterService != null) {
            bassBoosterService?.reloadPreset()
            bassBoosterService?.applyVirtualizerState()
            bassBoosterService?.stopIfUnused()
            bassBoosterService?.updateWidget()
        }
    }

    private fun applyBassBoostEffects() {
        if (bassBoosterService != null) {
            bassBoosterService?.reloadPreset()
            // Bass boost has no dedicated apply call here; it is applied through the output route
            // update after the preset reload.
            bassBoosterService?.updateOutputRoute(3)
            bassBoosterService?.stopIfUnused()
            bassBoosterService?.updateWidget()
        }
    }

    /**
     * Update bass boost toggle label and image according to its current state in
     * [SharedPreferences].
     *
     *
     * Also populates the seek bar
     */
    @SuppressLint("StringFormatInvalid")
    private fun updateBassBoostUi() {
        val bbEnabled = preferences.getBoolean("bassboost_enabled_key", false)
        // Strength defaults to 1000 and the title shows it divided by 10, for example 650 is shown
        // as 65 in the bbTitleOn string.
        val bbStrength = preferences.getInt("bassboost_strength_key", 1000)
        val bbTitle = if (bbEnabled)
            getString(R.string.bbTitleOn, bbStrength / 10)
        else
            getString(R.string.bbTitleOff)
        bassBoostToggle?.text = bbTitle
        bassBoostToggle?.textOff = bbTitle
        bassBoostToggle?.textOn = bbTitle
        bassBoostSeekBar?.isEnabled = bbEnabled
        bassBoostSeekBar?.progress = LevelConverters.divideByTen(bbStrength)
        bassBoostToggle?.isChecked = bbEnabled
        updatePresetLabel()
    }

    private fun updateCompatibilityInfo() {
        compatInfoView?.visibility =
                if (preferences.getBoolean("KEY_SHOW_COMPAT_INFO", true) && !preferences.getBoolean("compatibility_mode", false))
                    View.VISIBLE
                else
                    View.GONE
    }

    private fun updateNowPlaying() {
        val title = bassBoostPrefs.lastPlayedTitle
        val artist = bassBoostPrefs.lastPlayedArtist
        // An album equal to the artist is dropped so the second line does not repeat the same
        // text.
        val album = bassBoostPrefs.lastPlayedAlbum.let { it -> if (it == artist) null else it }
        val genre = bassBoostPrefs.lastPlayedGenre
        val lastPlayedTime = bassBoostPrefs.lastPlayedTime
        val isShowLastPlayed = bassBoostPrefs.isShowLastPlayed
        val isThereSomething = !(artist.isNullOrBlank() && title.isNullOrBlank())
        // Recent means played within the last hour: a song stored at time T is shown until T plus
        // 3600000 ms has passed.
        val isRecent = Date(lastPlayedTime + (UPDATE_NOW_PLAYING_AFTER)).after(Date())
        if (isShowLastPlayed && isThereSomething && isRecent) {
            groupCurrentMusic?.visibility = View.VISIBLE
            currentMusicLine1View?.text = title
            // Line two is built as artist, then " - " only when both artist and album exist, then
            // the album, then the genre in parentheses; for example artist A, album B and genre G
            // give "A - B (G)", while album B alone gives "B".
            var line2 = artist ?: ""
            if (!artist.isNullOrEmpty() && !album.isNullOrBlank()) {
                line2 += " - "
            }
            if (!album.isNullOrBlank()) {
                line2 += album
            }
            if (!genre.isNullOrBlank()) {
                line2 += " ($genre)"
            }
            currentMusicLine2View?.text = line2
            // Selecting both views lets marquee scrolling run on long titles.
            currentMusicLine1View?.setSelected(true)
            currentMusicLine2View?.setSelected(true)
        } else {
            groupCurrentMusic?.visibility = View.GONE
        }
    }

    private fun savePresetOrOpenMenu() {
        val currentPreset = getCurrentPreset()
        // An unchanged existing preset opens a read-only view of it; a modified or missing preset
        // opens the context menu so the state can be saved.
        if (!isPresetOutdated(currentPreset, bassBoostPrefs, audioManager, equalizerConfig) && currentPreset != null) {
            PresetSaveDialog(this, currentPreset, contextMenu = true, readOnly = true).show()
        } else {
            openContextMenu(presetButton)
        }
    }

    /**
     * Each update method ends with updatePresetLabel, so the label is recomputed four times per
     * refresh.
     */
    private fun refreshAllControls() {
        loadEqualizerBands()
        updateBassBoostUi()
        updateVirtualizerUi()
        updateReverbUi()
    }

    /**
     * Updates the current audio session subtitle
     */
    private fun updateSessionSubtitle() {
        // Returns silently if the toolbar has not been found yet.
        val toolbar = toolbar ?: return
        if (!preferences.getBoolean("compatibility_mode", false)) {
            toolbar.subtitle = ""
            toolbar.setOnClickListener(null)
        } else {
            val audioAppsManager = AudioAppsManager(this, false)
            val activeApps = audioAppsManager.getApps()
            val currentSessionId = preferences.getInt("key_audio_session_id", 0)
            // A stored session id of 0 means no session was captured; the subtitle then tells
            // apart a closed player (some apps active) from no player detected at all.
            if (currentSessionId == 0) {
                if (activeApps.size > 0) {
                    toolbar.setSubtitle(R.string.toolbar_subtitle_player_closed)
                } else {
                    toolbar.setSubtitle(R.string.toolbar_subtitle_no_player_detected)
                }
            } else {
                var found = false
                // The loop does not stop at the first match, so if several apps share the session
                // id the last one's label is shown.
                for (i in activeApps.indices) {
                    if (activeApps[i].sessionId == currentSessionId) {
                        toolbar.subtitle = getString(R.string.toolbar_subtitle_session_prefix) + activeApps[i].label
                        found = true
                    }
                }
                if (!found) {
                    toolbar.setSubtitle(R.string.toolbar_subtitle_session_unknown)
                }
            }
            // In compatibility mode tapping the toolbar opens the session picker; outside it the
            // click listener is removed.
            toolbar.setOnClickListener { startActivity(Intent(this@BassBoosterBaseActivity, AudioSessionActivity::class.java)) }
        }
    }

    /**
     * Parses an incoming ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL intent. In
     * compatibility mode, the given audio session is stored. The session is then
     * forwarded to the AudioSessionIdReceiver.
     *
     * @param intent the incoming intent
     */
    private fun handleAudioSessionIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val isValidAction = AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL == intent.action
        if (!isValidAction) {
            return
        }
        val action = intent.action
        logDebug(  "onNewAudioSession",
                "Received : $action from $callingPackage")
        // -4 is the fallback when the intent carries no session extra; only positive ids are
        // stored, and only in compatibility mode, so a missing or non-positive id never overwrites
        // the stored session.
        val sessionId = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -4)
        if (preferences.getBoolean("compatibility_mode", false) && sessionId != -4 && sessionId > 0) {
            preferences.edit().putInt("key_audio_session_id", sessionId).apply()
        }
        refreshAllControls()
        applyAllEffects()

        // The session is forwarded to AudioSessionIdReceiver even when it was not stored;
        // callingPackage can be null when this activity was not started for a result.
        val localIntent = Intent(this, AudioSessionIdReceiver::class.java)
        localIntent.action = AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION
        localIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, callingPackage)
        localIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId)
        sendBroadcast(localIntent)
    }

    /**
     * Used by the service connection to store or clear the service reference.
     */
    protected fun setBassBoosterService(bassBoosterService: BassBoosterService?) {
        this.bassBoosterService = bassBoosterService
    }
    companion object {
        /**
         * Added in milliseconds to the last played time in updateNowPlaying.
         */
        const val UPDATE_NOW_PLAYING_AFTER = 3600000 // One hour
    }
}
