/*
 * A popup window that lists a fixed set of presets, built completely during construction. init
 * inflates the layout, sets up the RecyclerView with the given presets and eqConfig, and installs
 * it as the content view. The click listener is attached afterwards through
 * setOnPresetSelectedListener, which passes it to the adapter.
 */
package com.dalviren.bassbooster

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalviren.bassbooster.presets.Preset

class PresetPopupWindow (
    private val context: Context,
    private val presets: List<Preset>,
    private val eqConfig: EqualizerConfig

) : PopupWindow (context) {

    private var adapter: PresetAdapter? = null
    
    private lateinit var recyclerView: RecyclerView

    init {
        initViews ()
    }

    private fun initViews() {
        val v = LayoutInflater.from(context).inflate(R.layout.popup_preset, null)
        
        // Initializing RecyclerView
        this.recyclerView = v.findViewById(R.id.recyclerView)
        // The popup's size does not depend on what the adapter holds.
        recyclerView.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))

        this.adapter = PresetAdapter(context, presets, eqConfig)
        this.recyclerView.adapter = adapter

        // Set views
        this.contentView = v

        // Set properties
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, the content is clipped to its outline and casts a 4dp shadow.
            v.clipToOutline = true
            this.elevation = 4.0f
        }
        // A transparent window background leaves the inflated layout's own look visible.
        this.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent))
    }

    /**
     * Call this after construction. init has already created the adapter, so the listener reaches
     * it.
     */
    fun setOnPresetSelectedListener (listener: PresetAdapter.OnPresetClickListener) {
        this.adapter?.setListener (listener)
    }

}
