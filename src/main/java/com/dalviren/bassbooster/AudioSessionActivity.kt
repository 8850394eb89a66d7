/*
 * Shows the audio apps that AudioAppsManager knows in a vertical list, with a placeholder text
 * when there are none.
 */
package com.dalviren.bassbooster

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Lists the audio apps detected on the device; tapping one makes its session the one the effects
 * use.
 */
class AudioSessionActivity : AppCompatActivity() {
    private lateinit var adapter: AudioAppAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_session)
        // The adapter starts empty, and onResume, which always follows onCreate, fills it.
        adapter = AudioAppAdapter(ArrayList(), this)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview_audioapps)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Apps are read again on every resume, so sessions recorded while the screen was away
        // appear on return.
        val apps = AudioAppsManager(this, false).getApps()
        adapter.updateApps(apps)
        findViewById<View>(R.id.textview_audioapps_empty).visibility = if (apps.isEmpty()) View.VISIBLE else View.GONE
    }
}
