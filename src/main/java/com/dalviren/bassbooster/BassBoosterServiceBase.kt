/*
 * Runs a foreground service that applies bass boost, equalizer, virtualizer and preset reverb from
 * stored settings, either to the global output mix or to a stored audio session. Each start
 * re-reads the settings into activePreset and recreates or silences each of the four effects. When
 * effects are active it arms a ten-second wake-up alarm that starts the service again, then either
 * posts the status notification or leaves the foreground. The effect instances, sessionId and
 * compatibilityMode are shared state: prepareSession compares the cached mode and session with the
 * preferences and releases every effect when they differ. A broadcast receiver turns bass boost
 * off and on as headphones come and go; subclasses must supply the widget refresh.
 */
package com.dalviren.bassbooster

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.PresetReverb
import android.media.audiofx.Virtualizer
import android.os.Build
import android.os.Handler
import androidx.preference.PreferenceManager
import com.dalviren.bassbooster.AppUtils.logDebug
import com.dalviren.bassbooster.AppUtils.logError
import com.dalviren.bassbooster.AppUtils.logInfo
import com.dalviren.bassbooster.audiofx.AudioEffectTester
import com.dalviren.bassbooster.audiofx.PreferenceStore
import com.dalviren.bassbooster.database.PresetDaoProvider
import com.dalviren.bassbooster.presets.Preset
import com.dalviren.bassbooster.presets.PresetRepository
import java.util.Calendar

abstract class BassBoosterServiceBase : Service() {
    /**
     * Raw default preferences, read directly for compatibility_mode and key_audio_session_id,
     * while bbPrefs serves the effect settings.
     */
    protected lateinit var preferences: SharedPreferences
    protected lateinit var bbPrefs: PreferenceStore
    /**
     * Effect instances for the current session; each is null before its first enable, after
     * releaseSession, or after a call on it threw.
     */
    private var equalizer: Equalizer? = null
    private var bassBoost: BassBoost? = null
    private var virtualizer: Virtualizer? = null
    private var reverb: PresetReverb? = null
    private lateinit var notificationManager: NotificationManager
    private lateinit var alarmManager: AlarmManager
    private lateinit var builder: Notification.Builder
    /**
     * 0 targets the global output mix; a stored id is used only in compatibility mode.
     * resolveSessionId keeps this field in step with compatibilityMode.
     */
    private var sessionId = 0
    private var compatibilityMode = false
    private lateinit var loadingStr: String
    private lateinit var offStr: String
    /**
     * Preset last chosen by the user, loaded asynchronously; used only to name the preset in the
     * notification when its bands match the live ones.
     */
    private var lastPreset: Preset? = null
    private lateinit var audioManager: AudioManager
    private val tag = "BassBoosterService"
    private lateinit var repeatIntent: PendingIntent
    /**
     * Reused for every alarm time computation instead of allocating a new Calendar.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Live effect settings, filled in place by populatePreset on every reload; every apply method
     * reads from this one object.
     */
    private val activePreset = Preset("-")
    private lateinit var presetRepo: PresetRepository
    /**
     * Replaced in onCreate before the first populatePreset, which takes it as input.
     */
    private var equalizerConfig = EqualizerConfig()

    abstract fun updateWidget()

    /**
     * Re-reads the mode and caches both fields as a side effect. With compatibility mode off the
     * result is 0 whatever id is stored; with it on, a missing id also gives 0.
     */
    private fun resolveSessionId(): Int {
        compatibilityMode = preferences.getBoolean("compatibility_mode", false)
        sessionId = if (compatibilityMode) preferences.getInt("key_audio_session_id", 0) else 0
        return sessionId
    }

    /**
     * Returns whether effects may be created now. If the stored mode or effective session id
     * differs from the cached one, the cache is refreshed and every effect is released, so callers
     * build new instances on the new session. Example: the cached mode is off with id 0, and the
     * preferences now hold mode on with id 42. The cache becomes on/42, all effects are released,
     * and the caller's new effect binds to 42. The method returns false whenever compatibility
     * mode is on and never-go-global is set, and existing effects are then left alone.
     */
    private fun prepareSession(): Boolean {
        if (compatibilityMode != preferences.getBoolean("compatibility_mode", false)) {
            resolveSessionId()
            releaseSession(sessionId)
        } else if (sessionId != (if (compatibilityMode) preferences.getInt("key_audio_session_id", 0) else 0)) {
            resolveSessionId()
            releaseSession(sessionId)
        }
        if (compatibilityMode && bbPrefs.isNeverGoGlobal()) {
            return false
        }
        return true
    }

    /**
     * An id of 0 or less means no selection; lastPreset is cleared and onLoaded runs at once
     * instead of after the repository lookup.
     */
    private fun reloadLastSelectedPreset(onLoaded: (() -> Unit)? = null) {
        val presetId = bbPrefs.presetLastSelected
        if (presetId > 0) {
            presetRepo.getByIdWithCallback(presetId) { preset ->
                lastPreset = preset
                onLoaded?.invoke()
            }
        } else {
            lastPreset = null
            onLoaded?.invoke()
        }
    }

    /**
     * Joins one segment per enabled effect with a separator and falls back to offStr when none is
     * enabled. Example: equalizer matching preset "Rock", bass 600 and reverb preset 2 give
     * eqPreset+"Rock", then bb+"60%", then re+"2".
     */
    private fun buildNotificationText(): String {
        var text = ""
        // Adds a separator only between segments, never before the first.
        fun appendSeparator() {
            if (text.isNotEmpty()) text += "  -  "
        }
        if (activePreset.eqEnabled) {
            val currentPreset = lastPreset
            var name: String? = null
            // The saved name is shown only while the live bands still equal that preset's bands;
            // after any band edit the generic text is used.
            if (activePreset.hasSameBands(currentPreset) && currentPreset != null) {
                name = currentPreset.name
            }
            text += if (!name.isNullOrEmpty()) {
                getString(R.string.eqPreset) + name
            } else {
                getString(R.string.eqActivated)
            }
        }
        if (activePreset.bbEnabled) {
            appendSeparator()
            // Strength is in thousandths, so integer division by 10 gives a whole percent: 1000
            // shows 100%, 555 shows 55%.
            text += getString(R.string.bb) + activePreset.bbStrength / 10 + "%"
        }
        if (activePreset.vzEnabled) {
            appendSeparator()
            text += getString(R.string.vi) + activePreset.vzStrength / 10 + "%"
        }
        if (activePreset.rvEnabled) {
            appendSeparator()
            // Reverb is shown as its raw preset number, not a percentage.
            text += getString(R.string.re) + activePreset.rvStrength
        }
        if (text.isEmpty()) {
            text = offStr
        }
        return text
    }

    /**
     * The alarm is kept only while some effect is on, background running is allowed and, in
     * compatibility mode, a nonzero session is stored; otherwise any pending alarm is cancelled.
     */
    private fun updateRepeatAlarm() {
        // resolveSessionId here also refreshes the cached mode and session id, and it is only
        // reached when compatibility mode is on.
        if (activePreset.hasActiveEffect() &&
            (!bbPrefs.isCompatibilityMode || resolveSessionId() != 0) &&
            bbPrefs.isRunInBackground()
        ) {
            scheduleRepeat(10f)
        } else {
            alarmManager.cancel(repeatIntent)
        }
    }

    private fun postNotification() {
        val text = buildNotificationText()
        // Id 100 is the same id used by startForeground, so this replaces the foreground
        // notification text.
        notificationManager.notify(100, builder.setContentText(text).build())
    }

    /**
     * Applies the current preset flag; setEqualizerEnabled either builds a fresh instance or
     * zeroes the existing one.
     */
    fun applyEqualizerState() {
        setEqualizerEnabled(activePreset.eqEnabled)
    }

    /**
     * With everything off and stop-when-off set, it drops the notification and the foreground
     * state but does not stop the service itself. Otherwise it waits for the selected preset to
     * load before building the text, so the preset name can appear.
     */
    fun stopIfUnused() {
        if (activePreset.isInactive && bbPrefs.isStopServiceWhenFxOff) {
            notificationManager.cancel(100)
            stopForeground(true)
            return
        }
        reloadLastSelectedPreset {
            reloadPreset()
            // Rechecked inside the callback because reloadPreset may have changed the flags since
            // the first check.
            if (activePreset.hasActiveEffect() || !bbPrefs.isStopServiceWhenFxOff) {
                postNotification()
            }
        }
    }

    fun applyReverbState() {
        setReverbEnabled(activePreset.rvEnabled)
    }

    fun applyVirtualizerState() {
        setVirtualizerEnabled(activePreset.vzEnabled)
    }

    /**
     * Order matters: preferences, managers and equalizerConfig must exist before populatePreset
     * and resolveSessionId read them, and builder must exist before onStartCommand uses it.
     */
    override fun onCreate() {
        val pendingIntent = PendingIntent.getActivity(this, 0,
                Intent(this, BassBoosterActivity::class.java), 0)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        bbPrefs = PreferenceStore(this)
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        presetRepo = PresetDaoProvider.createRepository(this)
        loadingStr = getString(R.string.loading_for_notif)
        offStr = getString(R.string.notif_all_fx_off)
        // Starts the service again with action "repeat"; scheduleRepeat sets the alarm that fires
        // this intent.
        val repeatIntent = Intent(applicationContext, BassBoosterService::class.java)
        repeatIntent.action = "repeat"
        repeatIntent.putExtra("no_notif", true)
        this.repeatIntent = PendingIntent.getService(applicationContext, 0, repeatIntent, 0)
        equalizerConfig = AudioEffectTester.loadConfig(this)
        bbPrefs.populatePreset(activePreset, audioManager, equalizerConfig)
        resolveSessionId()
        builder = Notification.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_stat_headset)
                .setContentTitle(getString(R.string.app_name))
                .setTicker(null)
                .setWhen(0)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setContentText(loadingStr)
        // Notification channels exist only from Android O; low importance keeps the ongoing status
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)
            val description = getString(R.string.channel_description)
            val channel = NotificationChannel("fx_status", name, NotificationManager.IMPORTANCE_LOW)
            channel.description = description
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
            builder.setChannelId("fx_status")
        }
        // The receiver needs only unplug and headset events; it acts only when bass boost is on
        // and speaker protection is enabled.
        val filter = IntentFilter()
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        filter.addAction(Intent.ACTION_HEADSET_PLUG)
        registerReceiver(noisyReceiver, filter)
    }

    override fun onDestroy() {
        logDebug(tag, "Bass Booster Service destroyed.")
        // Releasing on destroy is optional, so effects can stay attached after the service ends.
        if (bbPrefs.isReleaseAudioSessionOnDestroy) {
            releaseSession(sessionId)
        }
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so a second destroy does not crash.
        try {
            unregisterReceiver(noisyReceiver)
        } catch (e: IllegalArgumentException) {
            logDebug(tag, "unregisterReceiver called more than once " +
                            "or on uninitialized receiver in BassBoosterService. Please ignore.")
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // The service enters the foreground at once with the loading text; the real text is posted
        // later by stopIfUnused once the preset has loaded.
        builder.setContentText(loadingStr)
        val notif = builder.build()
        logDebug(tag, "BBS: start foreground")
        startForeground(100, notif)
        val aaPackage = if (intent.hasExtra("aa_package")) intent.getStringExtra("aa_package") else null
        // All three aa_ extras must be present to record which app owns which session and whether
        // it is still running.
        if (aaPackage != null && intent.hasExtra("aa_session_id") && intent.hasExtra("aa_closed")) {
            logDebug(tag, "BBS: saving AudioApps")
            val apps = AudioAppsManager(this, true)
            val appInfo = apps.findApp(aaPackage)
            appInfo.sessionId = intent.getIntExtra("aa_session_id", 0)
            appInfo.active = !intent.getBooleanExtra("aa_closed", false)
            appInfo.setTimestamp(System.currentTimeMillis())
            logDebug(tag, "for app " + appInfo.packageName)
            apps.addOrUpdateApp(appInfo)
        }
        // Settings are reloaded before any effect is applied; route hint 3 lets applyBassBoost ask
        // the audio manager which output is live.
        reloadPreset()
        updateOutputRoute(3)
        applyEqualizerState()
        applyVirtualizerState()
        applyReverbState()
        if (intent.hasExtra("appwidget")) {
            updateWidget()
        }
        // Runs on every start, so each alarm-driven start arms the next alarm for as long as the
        // conditions hold.
        updateRepeatAlarm()
        stopIfUnused()
        // Same condition as the early branch of stopIfUnused; here the service is also stopped,
        // since stopIfUnused only leaves the foreground.
        if (activePreset.isInactive && bbPrefs.isStopServiceWhenFxOff) {
            logDebug(tag, "BBS: Stop service on Start")
            stopForeground(true)
            stopSelf()
            return START_NOT_STICKY
        }
        return START_NOT_STICKY
    }

    /**
     * Seconds are truncated to whole seconds: 10.7f waits 10 seconds.
     */
    private fun scheduleRepeat(seconds: Float) {
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.add(Calendar.SECOND, seconds.toInt())
        // A one-shot alarm that wakes the device; a new set with the same PendingIntent replaces
        // any pending one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, repeatIntent)
    }

    private val noisyReceiver = object : BroadcastReceiver() {
        // Turns each event into a route hint: 1 for the internal speaker, 0 for headphones, 3 for
        // unknown.
        override fun onReceive(context: Context, intent: Intent) {
            if (activePreset.bbEnabled && bbPrefs.isProtectInternalSpeaker) {
                val action = intent.action
                var route = 3
                if (action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                    route = 1
                } else if (action == Intent.ACTION_HEADSET_PLUG && intent.hasExtra("state")) {
                    val state = intent.getIntExtra("state", 0)
                    // The headset-plug extra "state" is 0 for unplugged, which maps to speaker 1,
                    // and 1 for plugged, which maps to 0; other values stay 3.
                    route = when (state) {
                        0 -> 1
                        1 -> 0
                        else -> 3
                    }
                }
                if (route != 3) {
                    updateOutputRoute(route)
                } else {
                    // An unknown route is rechecked through the audio manager after one second
                    // rather than immediately.
                    Handler().postDelayed({ updateOutputRoute(3) }, 1000)
                }
            }
        }
    }

    /**
     * Refreshes activePreset in place and starts an asynchronous reload of lastPreset without
     * waiting for it.
     */
    fun reloadPreset() {
        bbPrefs.populatePreset(activePreset, audioManager, equalizerConfig)
        reloadLastSelectedPreset()
    }

    /**
     * The id is only logged; all four effects are released whatever it is, and each field is set
     * to null even if release throws.
     */
    private fun releaseSession(sessionId: Int) {
        logDebug(tag, "ReleaseSession : $sessionId")
        if (sessionId == 0) {
            logDebug(tag, "Asked to release global audio session (0)")
        }
        // Bass boost and equalizer are silenced before release so the effect does not stop at a
        // nonzero level.
        applyBassBoost(3, false)
        try {
            bassBoost?.release()
        } catch (e: IllegalArgumentException) {
            logError(tag, "BassBoost.release failed : IllegalArgumentException.", e)
        } catch (e: UnsupportedOperationException) {
            logError(tag, "BassBoost.release failed : UnsupportedOperationException.", e)
        } catch (e: RuntimeException) {
            logError(tag, "BassBoost.release failed : IllegalStateException (RuntimeException).", e)
        } catch (e: Exception) {
            logError(tag, "BassBoost.release failed : Exception.", e)
        }
        bassBoost = null
        setEqualizerEnabled(false)
        try {
            equalizer?.release()
        } catch (e: IllegalArgumentException) {
            logError(tag, "equalizer.release failed : IllegalArgumentException.", e)
        } catch (e: UnsupportedOperationException) {
            logError(tag, "equalizer.release failed : UnsupportedOperationException.", e)
        } catch (e: RuntimeException) {
            logError(tag, "equalizer.release failed : IllegalStateException (RuntimeException).", e)
        } catch (e: Exception) {
            logError(tag, "equalizer.release failed : Exception.", e)
        }
        equalizer = null
        // Virtualizer and reverb share one try, so a virtualizer failure skips reverb.release, but
        // both fields are still cleared.
        try {
            virtualizer?.release()
            reverb?.release()
        } catch (e: Exception) {
            logError(tag, "Virtualizer or reverb release failed : Exception.", e)
        }
        virtualizer = null
        reverb = null
    }

    /**
     * Public entry for route changes; the effect stays off when the preset has it disabled,
     * whatever the route.
     */
    fun updateOutputRoute(outputDevice: Int) {
        applyBassBoost(outputDevice, activePreset.bbEnabled)
    }

    private fun applyBassBoost(outputDevice: Int, enabled: Boolean) {
        // Route hint: 0 keeps bass boost, 1 means the internal speaker, 3 asks the audio manager.
        var device = outputDevice
        // With protection off every route counts as headphones (0). Example: protection on with
        // hint 3 and nothing plugged gives 1, so bass boost is silenced even though it is enabled.
        if (!bbPrefs.isProtectInternalSpeaker || device == 0) {
            device = 0
        } else {
            device = when (device) {
                1 -> 1
                3 -> {
                    when {
                        audioManager.isWiredHeadsetOn -> 0
                        audioManager.isBluetoothA2dpOn -> 0
                        audioManager.isBluetoothScoOn -> 0
                        else -> 1
                    }
                }
                else -> 0
            }
        }

        // Bass boost is silenced (strength 0, then disabled) when it is turned off or the route is
        // the internal speaker. The instance is kept until the next enable releases it.
        if (!enabled || device != 0) {
            val bb = bassBoost
            if (bb != null) {
                try {
                    // When setStrength fails the field is cleared, so the setEnabled step below
                    // finds null and is skipped.
                    bb.setStrength(0)
                } catch (e: IllegalArgumentException) {
                    bassBoost = null
                    logInfo(tag, "BassBoost.setStrength failed : IllegalArgumentException.")
                } catch (e: UnsupportedOperationException) {
                    bassBoost = null
                    logInfo(tag, "BassBoost.setStrength failed : UnsupportedOperationException.")
                } catch (e: RuntimeException) {
                    bassBoost = null
                    logInfo(tag, "BassBoost.setStrength failed : IllegalStateException (RuntimeException).")
                } catch (e: Exception) {
                    bassBoost = null
                    logInfo(tag, "BassBoost.setStrength failed : Exception.")
                }
                try {
                    val active = bassBoost
                    if (active != null) {
                        active.setEnabled(false)
                    }
                } catch (e: IllegalArgumentException) {
                    bassBoost = null
                    logInfo(tag, "BassBoost.setEnabled failed : IllegalArgumentException.")
                } catch (e: UnsupportedOperationException) {
                    bassBoost = null
                    logInfo(tag, "BassBoost.setEnabled failed : UnsupportedOperationException.")
                } catch (e: RuntimeException) {
                    bassBoost = null
                    logInfo(tag, "BassBoost.setEnabled failed : IllegalStateException (RuntimeException).")
                } catch (e: Exception) {
                    bassBoost = null
                    logInfo(tag, "BassBoost.setEnabled failed : Exception.")
                }
            }
        } else if (prepareSession()) {
            // When prepareSession returns false no instance is created and the current one is left
            // untouched.
            try {
                // A new BassBoost is created on every enable, and the previous instance is
                // released first. Strength is applied before enabling, so the effect never runs at
                // a stale level.
                bassBoost?.release()
                // resolveSessionId is called after prepareSession, so the effect binds to the
                // session id just checked.
                bassBoost = BassBoost(bbPrefs.fxPriority, resolveSessionId()).also {
                    it.setStrength(activePreset.bbStrength.toShort())
                    it.setEnabled(true)
                }
            } catch (e: IllegalArgumentException) {
                bassBoost = null
                logInfo(tag, "BassBoost failed : IllegalArgumentException.")
            } catch (e: UnsupportedOperationException) {
                bassBoost = null
                logInfo(tag, "BassBoost failed : UnsupportedOperationException.")
            } catch (e: RuntimeException) {
                bassBoost = null
                logInfo(tag, "BassBoost failed : IllegalStateException (RuntimeException).")
            } catch (e: Exception) {
                bassBoost = null
                logInfo(tag, "BassBoost failed : Exception.")
            }
        }
    }

    /**
     * Enabling always releases the old instance and builds a new one on the current session;
     * disabling keeps the instance but zeroes it.
     */
    private fun setEqualizerEnabled(enabled: Boolean) {
        if (enabled && prepareSession()) {
            try {
                equalizer?.release()
                val eq = Equalizer(bbPrefs.fxPriority, resolveSessionId())
                equalizer = eq
                // A mismatch is only logged; the loop below still limits itself to the smaller
                // band count.
                if (equalizerConfig.bandCount.toShort() != eq.numberOfBands) {
                    logDebug(tag, "Inconsistent number of bands. Config=${equalizerConfig.bandCount} vs. ${eq.numberOfBands}")
                }
                // Example: a device with 5 bands and a preset with 10 sets bands 0 to 4 only;
                // device bands past the preset's count keep their default level.
                val bandCount = eq.numberOfBands.coerceAtMost(activePreset.bands.size.toShort())
                for (i in 0 until bandCount) {
                    // setBandLevel takes millibels, so the gain is multiplied by 100: a gain of
                    // 3.5 becomes 350 and -2 becomes -200.
                    val level = (activePreset.bands[i].gain * 100).toInt().toShort()
                    eq.setBandLevel(i.toShort(), level)
                }
                eq.setEnabled(true)
            } catch (e: IllegalArgumentException) {
                equalizer = null
                logError(tag, "Equalizer failed : IllegalArgumentException.", e)
            } catch (e: UnsupportedOperationException) {
                equalizer = null
                logError(tag, "Equalizer failed : UnsupportedOperationException.", e)
            } catch (e: RuntimeException) {
                equalizer = null
                logError(tag, "Equalizer failed : IllegalStateException (RuntimeException).", e)
            } catch (e: Exception) {
                equalizer = null
                logError(tag, "Equalizer failed : Exception.", e)
            }
        } else if (!enabled) {
            // All bands are flattened before disabling; the instance is kept, and the next enable
            // releases it.
            val curr = equalizer
            if (curr != null) {
                try {
                    for (i in 0 until curr.numberOfBands) {
                        curr.setBandLevel(i.toShort(), 0)
                    }
                    curr.setEnabled(false)
                } catch (e: IllegalArgumentException) {
                    equalizer = null
                    logError(tag, "Equalizer couldn't be disabled in service : IllegalArgumentException.", e)
                } catch (e: UnsupportedOperationException) {
                    equalizer = null
                    logError(tag, "Equalizer couldn't be disabled in service : UnsupportedOperationException.", e)
                } catch (e: RuntimeException) {
                    equalizer = null
                    logError(tag, "Equalizer couldn't be disabled in service : IllegalStateException (RuntimeException).", e)
                } catch (e: Exception) {
                    equalizer = null
                    logError(tag, "Equalizer couldn't be disabled in service : Exception.", e)
                }
            }
        }
    }

    /**
     * The reverb is rebuilt on every enable with the preset number stored in rvStrength.
     */
    private fun setReverbEnabled(enabled: Boolean) {
        if (enabled && prepareSession()) {
            try {
                reverb?.release()
                reverb = PresetReverb(bbPrefs.fxPriority, resolveSessionId()).also {
                    it.preset = activePreset.rvStrength.toShort()
                    it.setEnabled(true)
                }
            } catch (e: IllegalArgumentException) {
                reverb = null
                logError(tag, "Reverb failed : IllegalArgumentException.", e)
            } catch (e: UnsupportedOperationException) {
                reverb = null
                logError(tag, "Reverb failed : UnsupportedOperationException.", e)
            } catch (e: RuntimeException) {
                reverb = null
                logError(tag, "Reverb failed : IllegalStateException (RuntimeException).", e)
            } catch (e: Exception) {
                reverb = null
                logError(tag, "Reverb failed : Exception.", e)
            }
        } else if (!enabled) {
            val current = reverb
            if (current != null) {
                try {
                    // Preset 0 is PresetReverb.PRESET_NONE; if setting it fails the field is
                    // cleared and the disable step is skipped.
                    current.preset = 0
                } catch (e: IllegalArgumentException) {
                    reverb = null
                    logError(tag, "Reverb could not be reinitialized : IllegalArgumentException.", e)
                } catch (e: UnsupportedOperationException) {
                    reverb = null
                    logError(tag, "Reverb could not be reinitialized : UnsupportedOperationException.", e)
                } catch (e: RuntimeException) {
                    reverb = null
                    logError(tag, "Reverb could not be reinitialized : IllegalStateException (RuntimeException).", e)
                } catch (e: Exception) {
                    reverb = null
                    logError(tag, "Reverb could not be reinitialized : Exception.", e)
                }
                try {
                    val active = reverb
                    if (active != null) {
                        active.setEnabled(false)
                        // Unlike the equalizer and virtualizer, the reverb is also released when
                        // it is disabled.
                        active.release()
                    }
                } catch (e: IllegalArgumentException) {
                    reverb = null
                    logError(tag, "Reverb could not be disabled : IllegalArgumentException.", e)
                } catch (e: UnsupportedOperationException) {
                    reverb = null
                    logError(tag, "Reverb could not be disabled : UnsupportedOperationException.", e)
                } catch (e: RuntimeException) {
                    reverb = null
                    logError(tag, "Reverb could not be disabled : IllegalStateException (RuntimeException).", e)
                } catch (e: Exception) {
                    reverb = null
                    logError(tag, "Reverb could not be disabled : Exception.", e)
                }
            }
        }
    }

    /**
     * Follows the same enable and disable pattern as bass boost: a new instance on each enable,
     * with strength set before enabling.
     */
    private fun setVirtualizerEnabled(enabled: Boolean) {
        if (enabled && prepareSession()) {
            try {
                virtualizer?.release()
                virtualizer = Virtualizer(bbPrefs.fxPriority, resolveSessionId()).also {
                    it.setStrength(activePreset.vzStrength.toShort())
                    it.setEnabled(true)
                }
            } catch (e: IllegalArgumentException) {
                virtualizer = null
                logError(tag, "Virtualizer failed : IllegalArgumentException.", e)
            } catch (e: UnsupportedOperationException) {
                virtualizer = null
                logError(tag, "Virtualizer failed : UnsupportedOperationException.", e)
            } catch (e: RuntimeException) {
                virtualizer = null
                logError(tag, "Virtualizer failed : IllegalStateException (RuntimeException).", e)
            } catch (e: Exception) {
                virtualizer = null
                logError(tag, "Virtualizer failed : Exception.", e)
            }
        } else if (!enabled) {
            val current = virtualizer
            if (current != null) {
                try {
                    // Strength is dropped to 0 before disabling; the instance is kept for the next
                    // enable to release.
                    current.setStrength(0)
                } catch (e: IllegalArgumentException) {
                    virtualizer = null
                    logError(tag, "Virtualizer could not be reinitialized : IllegalArgumentException.", e)
                } catch (e: UnsupportedOperationException) {
                    virtualizer = null
                    logError(tag, "Virtualizer could not be reinitialized : UnsupportedOperationException.", e)
                } catch (e: RuntimeException) {
                    virtualizer = null
                    logError(tag, "Virtualizer could not be reinitialized : IllegalStateException (RuntimeException).", e)
                } catch (e: Exception) {
                    virtualizer = null
                    logError(tag, "Virtualizer could not be reinitialized : Exception.", e)
                }
                try {
                    val active = virtualizer
                    if (active != null) {
                        active.setEnabled(false)
                    }
                } catch (e: IllegalArgumentException) {
                    virtualizer = null
                    logError(tag, "Virtualizer could not be disabled : IllegalArgumentException.", e)
                } catch (e: UnsupportedOperationException) {
                    virtualizer = null
                    logError(tag, "Virtualizer could not be disabled : UnsupportedOperationException.", e)
                } catch (e: RuntimeException) {
                    virtualizer = null
                    logError(tag, "Virtualizer could not be disabled : IllegalStateException (RuntimeException).", e)
                } catch (e: Exception) {
                    virtualizer = null
                    logError(tag, "Virtualizer could not be disabled : Exception.", e)
                }
            }
        }
    }
}
