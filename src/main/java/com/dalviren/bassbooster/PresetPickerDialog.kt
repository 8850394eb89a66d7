/*
 * Shows a dialog that lists the stored presets and reports the user's choice through
 * onPresetPicked. onCreate builds the list, sends each row click to the callback, then loads
 * presets through a view model whose LiveData fills the adapter. The callback gets the preset on a
 * row click and null on back press. The cancel button and a touch outside close the dialog without
 * calling it.
 */
package com.dalviren.bassbooster

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalviren.bassbooster.audiofx.AudioEffectTester
import com.dalviren.bassbooster.database.PresetDaoProvider
import com.dalviren.bassbooster.presets.Preset

class PresetPickerDialog(
    private val activity: AppCompatActivity?,
    val onPresetPicked: (Preset?) -> Unit
) : AppCompatDialog(activity) {

    /**
     * Loaded once, when the dialog is constructed, and handed to the adapter so it can draw every
     * row.
     */
    private val config = AudioEffectTester.loadConfig(context)
    private lateinit var adapter: PresetAdapter

    private lateinit var viewModel: PresetViewModel

    override fun onBackPressed() {
        // The back press both cancels the dialog and reports null, so the caller still gets an
        // answer.
        super.onBackPressed()
        // Back pressed: no preset picked
        onPresetPicked.invoke(null)
        this.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_select_preset)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        setCancelable (true)
        setCanceledOnTouchOutside (true)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!

        val mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // With reverseLayout set, the first preset sits at the bottom and later ones stack above
        // it.
        mLayoutManager.reverseLayout = true
        recyclerView.layoutManager = mLayoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
        // Starts empty; the rows only appear once the observer below delivers the loaded list.
        adapter = PresetAdapter(context, emptyList(), config)
        recyclerView.adapter = adapter
        adapter.setListener(object : PresetAdapter.OnPresetClickListener {
            override fun onPresetClick(position: Int, preset: Preset) {
                onPresetPicked.invoke(preset)
                dismiss()
            }
        })

        // Hide the no preset button
        findViewById<View>(R.id.buttonNoPreset)?.visibility = View.GONE

        // Cancel dialog
        findViewById<View>(R.id.buttonCancel)?.setOnClickListener {
            dismiss()
        }

        viewModel = PresetDaoProvider.createPresetViewModel(context)
        viewModel.loadPresets()
        // The activity is the lifecycle owner for observing, so without one the list stays empty.
        if (activity == null) {
            return
        }
        viewModel.presets?.observe(activity, Observer<List<Preset>> {
            adapter.setPresets(it)
        })
    }
}
