/*
 * A switch preference that reports clicks on its switch and clicks on the rest of its row
 * separately, to one SwitchClickListener. Binding finds the first Switch in the row, shows the
 * stored boolean on it and routes its clicks to onSwitchChanged. Row clicks go to onClick.
 */
package com.dalviren.bassbooster.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat

class SwitchPlusClickPreference : SwitchPreferenceCompat {
    interface SwitchClickListener {
        fun onSwitchChanged(switchView: Switch?, checked: Boolean)

        fun onClick(view: View?)
    }

    var listener: SwitchClickListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Depth-first search that returns view itself if it is a Switch, otherwise the first Switch
     * among its descendants in child order, or null if there is none.
     */
    private fun findSwitch(view: View?): Switch? {
        if (view is Switch) {
            return view
        }

        if (view is ViewGroup) {
            for (i in 0..<view.getChildCount()) {
                val child = view.getChildAt(i)

                if (child is ViewGroup) {
                    val innerSwitch = findSwitch(child)
                    if (innerSwitch != null) return innerSwitch
                }

                if (child is Switch) {
                    return child
                }
            }
        }

        return null
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)

        if (holder == null) {
            return
        }

        val itemView = holder.itemView ?: return

        val switchView = findSwitch(itemView)
        if (switchView != null) {
            switchView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (listener != null) {
                        // By the time this listener runs the Switch has already toggled, so
                        // isChecked is the new state. Nothing here writes that state to the
                        // preferences.
                        listener!!.onSwitchChanged(view as Switch, view.isChecked())
                    }
                }
            })
            // Shows the value stored under key, or false if there is none.
            switchView.setChecked(sharedPreferences.getBoolean(this.key, false))
            switchView.setFocusable(true)
            switchView.setEnabled(true)
        }

        // Set after super.onBindViewHolder, so it replaces any row click listener set there.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (listener != null) {
                    listener!!.onClick(view)
                }
            }
        })
    }
}
