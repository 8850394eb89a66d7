/*
 * Tasker configuration screen for an apply-preset action. The user picks a preset through a dialog
 * and a restore slot from a spinner, and those choices go into three fields. When Tasker asks for
 * them, inputForTasker packs the fields into a BBApplyPresetTaskerInput. onCreate wires every view
 * before calling controller.onCreate, and assignFromInput later pushes a saved input back into the
 * spinner and the preset label, so the views must exist by then. Back and Done both go through
 * controller.
 */
package com.dalviren.bassbooster

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalviren.bassbooster.database.PresetDaoProvider
import com.dalviren.bassbooster.presets.Preset
import com.joaomgcd.taskerpluginlibrary.config.TaskerPluginConfig
import com.joaomgcd.taskerpluginlibrary.input.TaskerInput

/**
 * Tasker edit screen (apply preset).
 */
class BBApplyPresetActionConfigActivity : AppCompatActivity(), TaskerPluginConfig<BBApplyPresetTaskerInput> {

    /**
     * Lazy, so the helper is built on first use, after the activity instance exists.
     */
    private val controller by lazy { BBApplyPresetTaskerHelper(this) }

    override val context: Context get() = applicationContext

    /**
     * An id of -1 means no preset is chosen yet; applyPreset falls back to it when given null.
     */
    private var presetId: Long = -1
    private var presetName: String = ""
    /**
     * The spinner listener keeps this in step with the spinner; the default equals the one in
     * BBApplyPresetTaskerInput.
     */
    private var slot: String = "tasker_default"

    private lateinit var viewModel: PresetSelectionViewModel
    private lateinit var presetButton: Button
    private lateinit var selectedPresetText: TextView
    private lateinit var restoreSlotSpinner: Spinner

    /**
     * Built from the current fields on every read, so it carries the latest spinner and dialog
     * choices.
     */
    override val inputForTasker: TaskerInput<BBApplyPresetTaskerInput>
        get() {
            val input = BBApplyPresetTaskerInput(
                presetId = presetId,
                presetName = presetName,
                slot = slot,
            )
            return TaskerInput(input)
        }

    override fun onBackPressed() {
        controller.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = ViewGroup.inflate(this, R.layout.activity_tasker_config, null)
        setContentView(layout)

        viewModel = PresetDaoProvider.createPresetSelectionViewModel(context)
        presetButton = findViewById(R.id.selectPresetButton)
        selectedPresetText = findViewById(R.id.selectedPresetTextView)
        restoreSlotSpinner = findViewById(R.id.restoreSlotSpinner)
        // The banner may be absent from the layout, hence the nullable lookup and the safe call.
        findViewById<TextView?>(R.id.demoOnlyBanner)?.setOnClickListener { AppUtils.openProStorePage(this) }

        restoreSlotSpinner.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            slotNames(this)
        )
        // Position 0 is the one selectSlot uses for "tasker_default".
        restoreSlotSpinner.setSelection(0)
        restoreSlotSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                // Turns the spinner position into the stored slot name; selectSlot does the
                // reverse by reading the digits back out of the name.
                slot = AppUtils.taskerChannelName(pos)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        presetButton.setOnClickListener {
            // A null result from the picker leaves the current selection unchanged.
            PresetPickerDialog(this@BBApplyPresetActionConfigActivity) { preset ->
                if (preset != null) applyPreset(preset)
            }.show()
        }

        findViewById<Button>(R.id.doneButton).setOnClickListener { controller.finishForTasker() }
        controller.onCreate()
    }

    override fun assignFromInput(input: TaskerInput<BBApplyPresetTaskerInput>) {
        // Only the saved id is used here; the name that is shown comes from the preset the view
        // model loads and passes to applyPreset in the callback.
        viewModel.loadPreset(input.regular.presetId) { applyPreset(it) }
        val savedSlot = input.regular.slot
        // Uses the restore screen's decoder so both screens map slot names to positions the same
        // way.
        BBRestoreActionConfigActivity.selectSlot(savedSlot, restoreSlotSpinner)
    }

    /**
     * A null preset resets the id to -1 and shows the no-preset string, so the label is always
     * filled.
     */
    private fun applyPreset(preset: Preset?) {
        presetId = preset?.id ?: -1
        presetName = preset?.name ?: getString(R.string.no_preset_selected)
        selectedPresetText.text = getString(R.string.tasker_preset_to_apply, presetName)
    }
}
