package com.dalviren.bassbooster

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/**
 * Implementation of the main [android.app.Service] used by the application
 */
class BassBoosterService // Empty constructor
    : BassBoosterServiceBase() {

    /**
     * The instance of [android.os.Binder] which will be used to bind the service to the UI elements
     */
    private val binder = LocalBinder()

    // Every bind returns the same LocalBinder, which hands callers this service instance directly.
    override fun onBind(intent: Intent): IBinder { return binder }

    // Redraws every placed widget from the current preferences.
    override fun updateWidget() {
        val ids = AppWidgetManager.getInstance(this).getAppWidgetIds(ComponentName(this, BassBoosterWidget::class.java))
        sendBroadcast(Intent(this, BassBoosterWidget::class.java).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
    }

    /**
     * Custom instance of [android.os.Binder] used to bind the service to the main UI of the
     * application.
     */
    inner class LocalBinder : Binder() {
        // get instance of the service
        val service: BassBoosterService
            get() = this@BassBoosterService
    }
}
