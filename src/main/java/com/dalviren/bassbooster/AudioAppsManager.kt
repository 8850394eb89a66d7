/*
 * Keeps the list of apps that have opened audio sessions, stored as a Gson JSON array in default
 * SharedPreferences under KEY_AUDIO_SESSIONS. The constructor loads it at once. addOrUpdateApp
 * edits it in memory, and saveApps sorts it newest first, writes it and broadcasts
 * NEW_AUDIO_SESSION_INFO. Saving and the installed check use context!!, so both need a non-null
 * context.
 */
package com.dalviren.bassbooster

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.preference.PreferenceManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonParser

class AudioAppsManager(private val context: Context?, private val keepMissing: Boolean) {
    private val TAG = "AudioAppsManager"
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val gson = Gson()
    private var apps = ArrayList<AudioApp>()

    init {
        loadApps()
    }

    private fun saveApps() {
        apps.sort()
        val appsJSON = gson.toJson(apps)
        prefs.edit().putString("KEY_AUDIO_SESSIONS", appsJSON).apply()

        // Tell listeners the stored audio sessions changed
        context!!.sendBroadcast(Intent("com.dalviren.bassbooster.NEW_AUDIO_SESSION_INFO"))
    }

    /**
     * Returns the live list, but loadApps replaces it with a new one, so a list fetched earlier
     * stops tracking later loads.
     */
    fun getApps(): ArrayList<AudioApp> {
        return apps
    }

    /**
     * Reading the stored apps might return the list of apps which are
     * not currently installed.
     */
    fun loadApps(): ArrayList<AudioApp> {
        apps = ArrayList()
        if (!prefs.contains("KEY_AUDIO_SESSIONS")) return apps
        val serialized = prefs.getString("KEY_AUDIO_SESSIONS", null)

        var legacy = false
        // Entries holding a key "a" are read in the old format and converted, and any such entry
        // makes the whole list be saved back in the current format.
        val appsJSON = JsonParser().parse(serialized).asJsonArray
        for (aa in appsJSON) {
            var app: AudioApp? = null
            try {
                if (aa.asJsonObject.has("a")) {
                    AppUtils.logDebug(TAG, "############## FROM LEGACY $aa")
                    legacy = true
                    app = gson.fromJson(aa, LegacyAudioApp::class.java).toAudioApp()
                } else {
                    app = gson.fromJson(aa, AudioApp::class.java)
                }
                AppUtils.logDebug(TAG, gson.toJson(app))
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                AppUtils.logError(TAG, "Couldn't parse AudioApp: $aa", e)
            }
            if (app != null) apps.add(app)
        }

        // This save runs before uninstalled apps are filtered out, so they stay in storage.
        if (legacy) saveApps()

        if (keepMissing) return apps

        val iterator = apps.iterator()
        while (iterator.hasNext()) {
            val app = iterator.next()
            // Remove the app from the list if it's not installed
            if (isInstalled(app.packageName)) {
                // Fills the transient icon and label, which the stored JSON never carries.
                app.loadAppInfo(context)
            } else {
                iterator.remove()
            }
        }

        return apps
    }

    fun addOrUpdateApp(app: AudioApp) {
        val pos = indexOfPackage(app.packageName)
        if (pos < 0) {
            AppUtils.logVerbose(TAG, "saving new app " + app.packageName)
            // Front insertion is overridden by the sort in saveApps, which orders by timestamp.
            apps.add(0, app)
        } else {
            AppUtils.logVerbose(TAG, "updating " + app.packageName)
            // Only the session id is copied; the stored timestamp and active flag stay as they
            // were.
            apps[pos].sessionId = app.sessionId
        }
        saveApps()
    }

    private fun isInstalled(packageName: String): Boolean {
        return try {
            context!!.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun findApp(packageName: String): AudioApp {
        for (app in apps) {
            if (packageName == app.packageName) return app
        }
        // This fallback is not added to the list, so it is neither saved nor found by later
        // lookups.
        return AudioApp(packageName)
    }

    private fun indexOfPackage(packageName: String): Int {
        for (i in apps.indices) {
            if (packageName == apps[i].packageName) return i
        }
        return -1
    }

}
