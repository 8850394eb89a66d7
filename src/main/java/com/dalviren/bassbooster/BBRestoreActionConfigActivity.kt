/*
 * Tasker configuration screen for the restore action. It reuses the apply-preset layout, hides the
 * preset button and label, retitles the spinner, and keeps only the chosen slot. The spinner
 * listener writes slot, inputForTasker wraps it in a BBRestoreTaskerInput, and assignFromInput
 * moves a saved slot back into the spinner through selectSlot. The apply-preset screen calls
 * selectSlot too.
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
import com.joaomgcd.taskerpluginlibrary.config.TaskerPluginConfig
import com.joaomgcd.taskerpluginlibrary.input.TaskerInput

/**
 * Tasker edit screen (restore).
 */
class BBRestoreActionConfigActivity : AppCompatActivity(), TaskerPluginConfig<BBRestoreTaskerInput> {

    companion object {
        /**
         * Example: "tasker_default" selects position 0, and "abc2" strips to "2" and selects 2. A
         * name with no digits strips to nothing, toIntOrNull returns null, and position 0 is
         * chosen.
         */
        fun selectSlot(slot: String, spinner: Spinner) {
            // The digits of any other slot name are its position in the spinner
            spinner.setSelection(
                if (slot == "tasker_default") 0
                else Regex("[^0-9]+").replace(slot, "").toIntOrNull() ?: 0
            )
        }
    }

    private val controller by lazy { BBRestoreTaskerHelper(this) }

    override val context: Context get() = applicationContext

    /**
     * Same default as BBRestoreTaskerInput, so an untouched spinner saves the same value.
     */
    private var slot: String = "tasker_default"

    private lateinit var restoreSlotSpinner: Spinner
    private lateinit var presetButton: Button
    private lateinit var selectedPresetText: TextView

    override val inputForTasker: TaskerInput<BBRestoreTaskerInput>
        get() = TaskerInput(BBRestoreTaskerInput(slot = slot))

    override fun onBackPressed() {
        controller.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = ViewGroup.inflate(this, R.layout.activity_tasker_config, null)
        setContentView(layout)

        PresetDaoProvider.createPresetSelectionViewModel(context)
        presetButton = findViewById(R.id.selectPresetButton)
        selectedPresetText = findViewById(R.id.selectedPresetTextView)
        restoreSlotSpinner = findViewById(R.id.restoreSlotSpinner)
        // The layout is shared with the apply screen, so only this title text differs.
        findViewById<TextView>(R.id.restoreSlotTitle).setText(R.string.tasker_spinner_restore_slot_title_for_restore)
        findViewById<TextView?>(R.id.demoOnlyBanner)?.setOnClickListener { AppUtils.openProStorePage(this) }

        // Restore uses no preset; GONE hides both controls and also frees the space they would
        // take.
        presetButton.visibility = View.GONE
        selectedPresetText.visibility = View.GONE

        restoreSlotSpinner.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            slotNames(this)
        )
        restoreSlotSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                // Same position-to-name mapping as the apply screen, so selectSlot can read the
                // saved values back.
                slot = AppUtils.taskerChannelName(pos)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        findViewById<Button>(R.id.doneButton).setOnClickListener { controller.finishForTasker() }
        controller.onCreate()
    }

    override fun assignFromInput(input: TaskerInput<BBRestoreTaskerInput>) {
        val savedSlot = input.regular.slot
        // The spinner's adapter is set in onCreate, which has to run before this for the selection
        // to take effect.
        selectSlot(savedSlot, restoreSlotSpinner)
    }
}
