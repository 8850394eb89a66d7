/*
 * Shows the saved presets in a full-screen list and applies the one the user taps. In onCreate the
 * layout is set up first. Next the list and its adapter are wired, starting with an empty list.
 * Then the view model is asked to load the presets, and its observed list is pushed into the
 * adapter whenever it changes. Tapping a row applies that preset through PreferenceStore, restarts
 * the service and closes the activity.
 */
package com.dalviren.bassbooster

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalviren.bassbooster.audiofx.AudioEffectTester
import com.dalviren.bassbooster.audiofx.PreferenceStore
import com.dalviren.bassbooster.audiofx.startServiceAndRefresh
import com.dalviren.bassbooster.database.PresetDaoProvider
import com.dalviren.bassbooster.presets.Preset

class PresetPickerActivity : AppCompatActivity() {

    private lateinit var viewModel: PresetViewModel

    private lateinit var adapter: PresetAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_preset)
        supportActionBar?.hide()
        this.actionBar?.hide()
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        PreferenceManager.getDefaultSharedPreferences(this)
        val audioFxConfig = AudioEffectTester.loadConfig(this)
        val preferenceStore = PreferenceStore(this)

        val noPresetButton = findViewById<View>(R.id.buttonNoPreset)
        noPresetButton?.visibility = View.GONE

        val closeButton = findViewById<Button>(R.id.buttonCancel)
        closeButton?.setOnClickListener { finish() }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // With reverseLayout the first preset in the list is drawn at the bottom and later ones
        // stack upward.
        mLayoutManager.reverseLayout = true
        recyclerView.layoutManager = mLayoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // The adapter starts with no rows; the observer below fills it once the presets arrive.
        adapter = PresetAdapter(this, emptyList(), audioFxConfig)
        recyclerView.adapter = adapter
        adapter.setListener(object : PresetAdapter.OnPresetClickListener {
            override fun onPresetClick(position: Int, preset: Preset) {
                val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // The preset is applied before the service is started, so startServiceAndRefresh
                // sees the new settings; finish() then closes the picker.
                preferenceStore.applyPreset(preset, am)
                startServiceAndRefresh(this@PresetPickerActivity)
                finish()
            }
        })

        viewModel = PresetDaoProvider.createPresetViewModel(this)
        // Loading is requested before observing; if presets is null, no observer is attached and
        // the list stays empty.
        viewModel.loadPresets()
        viewModel.presets?.observe(this, object : Observer<List<Preset>> {
            override fun onChanged(value: List<Preset>) {
                adapter.setPresets(value)
            }
        })
    }

}
