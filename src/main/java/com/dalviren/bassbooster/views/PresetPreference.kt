/*
 * A dialog preference that persists the id of the selected preset as a long, where -1 means none,
 * and shows that preset's name, equalizer curve and two indicators in its row. setSelectedPresetId
 * lets a change listener veto the id, then persists it and calls notifyChanged so the row is bound
 * again. Binding draws the empty state first, then fills the row from the repository through the
 * same callback.
 */
package com.dalviren.bassbooster.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.DialogPreference
import androidx.preference.PreferenceViewHolder
import com.dalviren.bassbooster.EqualizerConfig
import com.dalviren.bassbooster.R
import com.dalviren.bassbooster.audiofx.AudioEffectTester
import com.dalviren.bassbooster.database.PresetDaoProvider
import com.dalviren.bassbooster.presets.Preset
import com.dalviren.bassbooster.presets.PresetRepository

class PresetPreference : DialogPreference {
    /**
     * Property initialisers run after the superclass constructor, so context is already set when
     * these are built.
     */
    private val equalizerConfig: EqualizerConfig = AudioEffectTester.loadConfig(context)
    private val presetStore: PresetRepository =
        PresetDaoProvider.createRepository(context)
    /**
     * Starts as true and changes only through the styleable attribute, so the one-argument
     * constructor keeps true.
     */
    private var previewEnabled = true
    /**
     * -1 means no preset is selected, and binding then skips the repository lookup.
     */
    private var selectedPresetId: Long = -1

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        setLayoutResource(R.layout.preference_preset)
        loadAttributes(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setLayoutResource(R.layout.preference_preset)
        loadAttributes(context, attrs)
    }

    constructor(context: Context?) : super(context) {
        setLayoutResource(R.layout.preference_preset)
    }

    private fun loadAttributes(context: Context?, attrs: AttributeSet?) {
        val attributes =
            context!!.obtainStyledAttributes(attrs, R.styleable.PresetPreference)
        // Index 0 is the first attribute of the PresetPreference styleable, and the current value
        // is the fallback.
        previewEnabled = attributes.getBoolean(
            0,
            previewEnabled
        )
        attributes.recycle()
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // Uses the stored long when there is one, otherwise defaultValue if it is a Long, else -1.
        // Going through setSelectedPresetId lets the change listener veto even the initial value.
        this.setSelectedPresetId(
            getPersistedLong((defaultValue as? Long) ?: -1L)
        )
    }

    fun setSelectedPresetId(presetId: Long) {
        val listener = onPreferenceChangeListener
        // If the listener returns false, the id is rejected and nothing is stored or redrawn.
        if (listener != null && !listener.onPreferenceChange(this, presetId)) {
            return
        }

        selectedPresetId = presetId
        persistLong(selectedPresetId)
        notifyChanged()
    }

    fun previewEnabled(): Boolean {
        return this.previewEnabled
    }

    override fun onBindViewHolder(preferenceViewHolder: PreferenceViewHolder?) {
        super.onBindViewHolder(preferenceViewHolder)

        if (preferenceViewHolder == null) {
            return
        }

        // A missing or wrongly typed view ends binding early and leaves the row unfilled.
        val preview = preferenceViewHolder.findViewById(R.id.preset_preview) as? EqualizerSurface
            ?: return

        val presetName = preferenceViewHolder.findViewById(R.id.preset_name) as? TextView
            ?: return

        val fxControl =
            preferenceViewHolder.findViewById(R.id.controlFX) as? TextView
                ?: return

        val voControl =
            preferenceViewHolder.findViewById(R.id.controlVO) as? TextView
                ?: return

        val previewLayout =
            preferenceViewHolder.findViewById(R.id.item_preset_layout)
                ?: return

        previewLayout.setBackgroundResource(android.R.color.transparent)
        preview.equalizerConfig = equalizerConfig

        // Both the reset and the repository result pass through this one callback, so the empty
        // and filled states are drawn by the same code.
        val callback: (Preset?) -> Unit = { preset  ->
            if (preset == null) {
                presetName.text = context.getString(R.string.no_preset_selected)
                for (i in 0..<preview.equalizerConfig.bands.size) {
                    preview.setBandLevel(i, 0.0)
                }

                preview.setEnabled(false)
                fxControl.visibility = View.INVISIBLE
                voControl.visibility = View.INVISIBLE
            } else {
                presetName.text = preset.name

                // Sets bands by their position in preset.bands, and draws them flat at 0 when
                // controlEQ is off.
                var i = 0
                for (band in preset.bands) {
                    preview.setBandLevel(
                        i, (if (preset.controlEQ) band.gain else 0.0)
                    )
                    i++
                }

                // The effects indicator is enabled only when controlBB, controlRV and controlVZ
                // are all set, but it is shown if any one of them is.
                fxControl.isEnabled = preset.controlBB && preset.controlRV && preset.controlVZ
                voControl.isEnabled = preset.controlVolume
                preview.setEnabled(preset.controlEQ)
                // Both indicators share one visibility, shown if any of the four flags is set. For
                // example, with only controlVolume set, the effects indicator is visible too but
                // disabled.
                val visibility =
                    if (preset.controlBB || preset.controlRV || preset.controlVZ || preset.controlVolume) View.VISIBLE else View.INVISIBLE
                fxControl.visibility = visibility
                voControl.visibility = visibility
            }
        }

        // The empty state is drawn first and stays in place when no id is selected.
        callback(null)

        if (this.selectedPresetId != -1L) {
            this.presetStore
                .getByIdWithCallback(this.selectedPresetId, callback)
        }
    }

    override fun getDialogLayoutResource(): Int {
        return R.layout.dialog_select_preset
    }
}
