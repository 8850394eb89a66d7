/*
 * Holds one app's audio session record. Gson stores its package, Android session id, timestamp and
 * active flag, and skips the @Transient tag, icon and label, which loadAppInfo fills from
 * PackageManager. Instances sort newest timestamp first.
 */
package com.dalviren.bassbooster

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

class AudioApp(_package: String) : Comparable<AudioApp> {
    @Transient
    private val TAG = "AudioApp"

    var sessionId = -4 // id of the audio session in Android
    @Transient
    var icon: Drawable? = null

    /** Name to be displayed.  */
    @Transient
    var label = ""

    var packageName: String = _package

    private var timestamp: Long = 0
    var active = false

    /**
     * Loads the icon and label right away when a context is given; a null context leaves them at
     * their defaults.
     */
    constructor(_package: String, sessionId: Int, timestamp: Long, active: Boolean, unused: Boolean, context: Context?) : this(_package) {
        this.sessionId = sessionId
        this.timestamp = timestamp
        this.active = active
        loadAppInfo(context)
    }

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    /**
     * If the package is not found, the warning is logged, icon stays as it was and label becomes
     * "(unknown)".
     */
    fun loadAppInfo(context: Context?) {
        if (context == null) return
        val pm = context.packageManager

        var appInfo: ApplicationInfo? = null
        try {
            appInfo = pm.getApplicationInfo(packageName, 0)
            icon = pm.getApplicationIcon(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            AppUtils.logWarning(TAG, "Couldn't find package : $packageName")
        }
        label = if (appInfo != null) pm.getApplicationLabel(appInfo).toString() else "(unknown)"
    }

    override fun compareTo(other: AudioApp): Int {
        // Sorts newest first: a later timestamp makes this app come before the other.
        return other.timestamp.compareTo(timestamp)
    }
}
