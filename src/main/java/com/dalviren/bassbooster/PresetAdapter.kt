/*
 * Binds a list of presets to RecyclerView rows. Each row shows the preset's name, an
 * EqualizerSurface preview of its band gains, and two indicator views for effects and volume.
 * setPresets replaces the list and redraws every row, and a tap on a row goes to the listener
 * given to setListener, along with the row's position and preset.
 */
package com.dalviren.bassbooster

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalviren.bassbooster.presets.Preset
import com.dalviren.bassbooster.views.EqualizerSurface

class PresetAdapter(
    private var context: Context,
    private var presets: List<Preset>,
    private val eqConfig: EqualizerConfig
) : RecyclerView.Adapter<PresetAdapter.PresetViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var listener: OnPresetClickListener? = null

    fun setPresets(presets: List<Preset>) {
        this.presets = presets
        // notifyDataSetChanged rebinds every row, because the new list is not compared with the
        // old one.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): PresetViewHolder {
        val view = inflater.inflate(R.layout.item_preset, viewGroup, false)
        return PresetViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: PresetViewHolder, position: Int) {
        val preset = presets[position]
        viewHolder.presetName.text = preset.name
        // i is the band index, so the order of preset.bands sets each band's position in the
        // preview; a preset without EQ control shows every band at 0.0 gain.
        var i = 0
        preset.bands.forEach {
            viewHolder.preview.setBandLevel(i, if (preset.controlEQ) it.gain else 0.0)
            i++
        }
        // The listener is read when the row is tapped, so setting it after binding still works;
        // with no listener set, a tap does nothing.
        viewHolder.container.setOnClickListener { listener?.onPresetClick(position, preset) }

        // fxControl is enabled only when controlBB, controlRV and controlVZ are all true, while
        // visibility below needs just one of four flags, so a row can show a disabled indicator.
        viewHolder.fxControl.isEnabled = preset.controlBB && preset.controlRV && preset.controlVZ
        viewHolder.voControl.isEnabled = preset.controlVolume
        viewHolder.preview.isEnabled = preset.controlEQ

        // Any one of the four flags makes both indicators visible; INVISIBLE keeps their space in
        // the row layout.
        val visibility = when {
            preset.controlBB -> View.VISIBLE
            preset.controlRV -> View.VISIBLE
            preset.controlVZ -> View.VISIBLE
            preset.controlVolume -> View.VISIBLE
            else -> View.INVISIBLE
        }
        viewHolder.fxControl.visibility = visibility
        viewHolder.voControl.visibility = visibility
    }

    override fun getItemCount(): Int = presets.size

    /**
     * Row ids come from the preset's id, not from its position.
     */
    override fun getItemId(position: Int): Long = presets[position].id

    fun setListener(listener: OnPresetClickListener) {
        this.listener = listener
    }

    //region Inner Class
    inner class PresetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val presetName: TextView = itemView.findViewById(R.id.preset_name)
        val preview: EqualizerSurface = itemView.findViewById(R.id.preset_preview)
        val fxControl: View = itemView.findViewById(R.id.controlFX)
        val voControl: View = itemView.findViewById(R.id.controlVO)
        val container: View = itemView

        init {
            // Each holder's preview gets the adapter's eqConfig once, when the holder is created,
            // not on every bind.
            preview.equalizerConfig = eqConfig
        }
    }
    //endregion

    //region Interface
    interface OnPresetClickListener {
        fun onPresetClick(index: Int, preset: Preset)
    }
    //endregion
}
