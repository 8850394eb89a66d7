/*
 * A preference dialog that picks a preset and stores the chosen id on the PresetPreference that
 * opened it. onBindDialogView finds a list and two buttons in the layout and fills the list from
 * PresetSelectionViewModel's LiveData. Each click writes its id at once and dismisses the dialog.
 * onPrepareDialogBuilder empties the standard buttons, so onDialogClosed has nothing to save. The
 * no-preset button stores -1.
 */
package com.dalviren.bassbooster

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalviren.bassbooster.audiofx.AudioEffectTester
import com.dalviren.bassbooster.database.PresetDaoProvider
import com.dalviren.bassbooster.presets.Preset
import com.dalviren.bassbooster.views.PresetPreference

class PresetPreferenceDialog : PreferenceDialogFragmentCompat() {

    companion object {
        /**
         * The framework finds the preference through the "key" argument, so it must match the
         * preference's key.
         */
        fun newInstance(key: String?) = PresetPreferenceDialog().apply {
            arguments = Bundle(1).apply {
                putString("key", key)
            }
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: PresetAdapter
    private lateinit var viewModel: PresetSelectionViewModel
    private lateinit var buttonNoPreset: Button
    private lateinit var buttonCancel: Button

    override fun onBindDialogView(view: View?) {
        super.onBindDialogView(view)

        // Each required view throws if the layout lacks it, rather than failing later on a
        // lateinit access.
        recyclerView = view?.findViewById(R.id.recyclerView)
                ?: throw IllegalStateException("Dialog view must contain a RecyclerView with id 'recyclerView'")

        buttonNoPreset = view?.findViewById(R.id.buttonNoPreset)
            ?: throw IllegalStateException("Dialog view must contain a Button with id 'buttonNoPreset'")

        buttonCancel = view?.findViewById(R.id.buttonCancel)
            ?: throw IllegalStateException("Dialog view must contain a Button with id 'buttonCancel'")

        // The no-preset choice is offered only when the preference reports preview as enabled.
        buttonNoPreset.visibility = if (preference.previewEnabled()) View.VISIBLE else View.GONE

        val config = AudioEffectTester.loadConfig(requireContext())

        val mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mLayoutManager.reverseLayout = true
        recyclerView.layoutManager = mLayoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
        adapter = PresetAdapter(requireContext(), emptyList(), config)
        recyclerView.adapter = adapter
        adapter.setListener(object : PresetAdapter.OnPresetClickListener {
            override fun onPresetClick(position: Int, preset: Preset) {
                preference.setSelectedPresetId(preset.id)
                dismiss()
            }
        })

        viewModel = PresetDaoProvider.createPresetSelectionViewModel(requireContext())
        viewModel.loadPresets()
        // When there is no activity, this returns before observing, so the title and both button
        // listeners are also left unset.
        if (activity == null) {
            return
        }
        // Observing with the fragment as owner stops updates once the fragment is gone.
        viewModel.getPresets()?.observe(this, Observer<List<Preset>> {
            adapter.setPresets(it)
        })

        dialog?.setTitle("")

        // No preset button
        buttonNoPreset.setOnClickListener {
            // -1 records that no preset is selected.
            preference.setSelectedPresetId(-1)
            dismiss()
        }

        // Cancel dialog
        buttonCancel.setOnClickListener {
            dismiss()
        }

    }

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder?) {
        super.onPrepareDialogBuilder(builder)

        // Clear the standard Yes/No buttons
        builder?.setPositiveButton("", PositiveNoOpListener)
        builder?.setNegativeButton("", NegativeNoOpListener)
        builder?.setMessage(null)
    }

    override fun getPreference(): PresetPreference {
        val preference = super.getPreference()
        // Throws when the dialog was opened for any other preference type.
        return (preference as? PresetPreference)
            ?: throw IllegalStateException("Preference is not a PresetPreference")
    }

    /**
     * Empty on purpose: clicks have already saved the choice, and a cancel leaves it unchanged.
     */
    override fun onDialogClosed(positiveResult: Boolean) {
        // The choice is stored when a preset or button is clicked
    }
}
